/*
 * Stand-in for PictureSelector 2.x's com.luck.picture.lib.engine.ImageEngine (the library is not
 * served by any registry): how the selector loads an image into a view. The stand-in's system
 * pickers draw their own previews, so only the member the app implements is kept.
 */
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);
}
