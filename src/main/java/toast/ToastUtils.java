package toast;

import android.content.Context;
import android.widget.Toast;

import com.evrato.idphoto.base.BaseApplication;

/**
 * Short toasts. Without a context (or with a null one) the application context is used.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(Context context, CharSequence msg) {
        Context ctx = context != null ? context : BaseApplication.context;
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(CharSequence msg) {
        show(null, msg);
    }
}
