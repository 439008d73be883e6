/*
 * Stand-in for PictureSelector 2.x's com.luck.picture.lib.config.PictureMimeType (the library is
 * not served by any registry): the choose-mode constants the app asks for.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static final String MIME_TYPE_IMAGE = "image/jpeg";

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
