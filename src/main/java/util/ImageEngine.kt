package util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * The image engine handed to PictureSelector: loads its images with Glide. One shared instance.
 */
class ImageEngine private constructor() : com.luck.picture.lib.engine.ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    companion object {
        private val instance by lazy { ImageEngine() }

        fun create(): ImageEngine = instance
    }
}
