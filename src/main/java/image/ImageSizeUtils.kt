package image

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri

/**
 * Reads an image's pixel size without decoding it: IntArray(width, height), (0, 0) when it can't
 * be read.
 */
object ImageSizeUtils {
    fun getImageSizeFromPath(context: Context, path: String?): IntArray {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        if (path != null) BitmapFactory.decodeFile(path, options)
        return sizeOf(options)
    }

    /** @param uri a content URI in its string form */
    fun getImageSizeFromUri(context: Context, uri: String?): IntArray {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        try {
            uri?.let { context.contentResolver.openInputStream(Uri.parse(it)) }?.use {
                BitmapFactory.decodeStream(it, null, options)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sizeOf(options)
    }

    private fun sizeOf(options: BitmapFactory.Options) =
        intArrayOf(options.outWidth.coerceAtLeast(0), options.outHeight.coerceAtLeast(0))
}
