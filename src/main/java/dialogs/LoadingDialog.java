package dialogs;

import android.app.Dialog;
import android.content.Context;

import com.evrato.idphoto.R;

/**
 * The app's loading dialog: a spinner with "加载中…", closed only by dismiss().
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.CoreDialogStyle);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
