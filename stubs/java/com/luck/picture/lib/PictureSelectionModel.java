/*
 * Stand-in for PictureSelector 2.x's com.luck.picture.lib.PictureSelectionModel (the library is not
 * served by any registry): the builder of one pick or camera request, with the calls the app makes.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.yalantis.ucrop.UCrop;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final PictureSelectionConfig config = new PictureSelectionConfig();

    PictureSelectionModel(PictureSelector selector, boolean camera) {
        this.selector = selector;
        config.camera = camera;
    }

    /**
     * The engine is ignored here, while PictureSelector keeps it to load its thumbnails.
     */
    public PictureSelectionModel imageEngine(ImageEngine engine) {
        return this;
    }

    /** Only the system camera is used here, whatever is asked. */
    public PictureSelectionModel isUseCustomCamera(boolean isUseCustomCamera) {
        return this;
    }

    /**
     * The limit is ignored here, while PictureSelector stops a pick at this many items.
     */
    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        return this;
    }

    public PictureSelectionModel isEnableCrop(boolean enableCrop) {
        config.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        config.aspectRatioX = aspectRatioX;
        config.aspectRatioY = aspectRatioY;
        return this;
    }

    public PictureSelectionModel basicUCropConfig(UCrop.Options options) {
        config.uCropOptions = options;
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        Activity activity = selector.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PictureSelectionConfig.start(config, listener);
        activity.startActivity(new Intent(activity, PictureSelectorActivity.class));
    }
}
