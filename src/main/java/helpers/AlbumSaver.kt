package helpers

import android.content.Context
import android.graphics.Bitmap
import storage.BitmapUtils

object AlbumSaver {
    /** An image to put in the album. */
    class ImageData(
        val bitmap: Bitmap,
        val fileName: String = "${System.currentTimeMillis()}.jpg",
        val mimeType: String = "image/jpeg"
    )

    /** Saves into the album; the new image's content URI string, or null on failure. */
    fun save(context: Context, data: ImageData): String? = try {
        BitmapUtils.saveBitmapToAlbum(context, data.fileName, data.mimeType, data.bitmap, 100)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
