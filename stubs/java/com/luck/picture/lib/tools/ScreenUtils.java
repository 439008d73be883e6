package com.luck.picture.lib.tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Stand-in for PictureSelector 2.x's ScreenUtils (com.luck.picture.lib.tools): the screen size in
 * pixels from the display metrics, as the library's own helper gives it.
 */
public class ScreenUtils {
    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * @param includeStatusBar false: less the status bar's height (the space an app can draw in).
     */
    public static int getScreenHeight(Context context, boolean includeStatusBar) {
        int height = getScreenHeight(context);
        return includeStatusBar ? height : height - getStatusBarHeight(context);
    }

    private static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
