/*
 * Stand-in for PictureSelector 2.x's com.luck.picture.lib.PictureSelector (the library is not served
 * by any registry). Same entry calls: PictureSelector.create(activity or fragment)
 * .openGallery(mime) / .openCamera(mime) give a PictureSelectionModel whose forResult(listener)
 * starts PictureSelectorActivity; that activity picks or takes the photo through the system's own
 * intents, crops it with the UCrop stand-in when asked, and answers the listener.
 */
package com.luck.picture.lib;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public final class PictureSelector {
    private final WeakReference<Activity> activity;

    private PictureSelector(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity());
    }

    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(this, false);
    }

    public PictureSelectionModel openCamera(int chooseMode) {
        return new PictureSelectionModel(this, true);
    }

    Activity getActivity() {
        return activity.get();
    }
}
