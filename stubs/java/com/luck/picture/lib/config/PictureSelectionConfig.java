/*
 * Stand-in for PictureSelector 2.x's com.luck.picture.lib.config.PictureSelectionConfig (the library
 * is not served by any registry): the settings of the running request and its result listener,
 * held statically as the library does, until PictureSelectorActivity has answered.
 */
package com.luck.picture.lib.config;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.yalantis.ucrop.UCrop;

public final class PictureSelectionConfig {
    public boolean camera;
    public boolean enableCrop;
    public int aspectRatioX;
    public int aspectRatioY;
    public UCrop.Options uCropOptions;

    private static PictureSelectionConfig current;
    private static OnResultCallbackListener<LocalMedia> listener;

    public static void start(PictureSelectionConfig config,
                             OnResultCallbackListener<LocalMedia> resultListener) {
        current = config;
        listener = resultListener;
    }

    public static PictureSelectionConfig getCurrent() {
        return current;
    }

    /** Hands the listener over once and forgets the request. */
    public static OnResultCallbackListener<LocalMedia> takeListener() {
        OnResultCallbackListener<LocalMedia> result = listener;
        listener = null;
        current = null;
        return result;
    }
}
