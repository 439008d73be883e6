package storage

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Loading, saving and recycling bitmaps. Loads throw IOException when the image can't be decoded.
 */
object BitmapUtils {

    fun recycle(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) bitmap.recycle()
    }

    fun loadFromPath(context: Context, path: String): Bitmap =
        BitmapFactory.decodeFile(path) ?: throw IOException("can't decode $path")

    /** @param uri a content URI in its string form */
    fun loadFromUri(context: Context, uri: String): Bitmap =
        context.contentResolver.openInputStream(Uri.parse(uri))?.use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("can't decode $uri")

    /** A file path or a content URI string. */
    fun loadBitmap(context: Context, path: String?): Bitmap = when {
        path == null -> throw IOException("no image path")
        path.startsWith("content://") -> loadFromUri(context, path)
        else -> loadFromPath(context, path)
    }

    fun loadAssetBitmap(context: Context, assetPath: String): Bitmap =
        context.assets.open(assetPath).use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("can't decode asset $assetPath")

    /**
     * Writes the bitmap to [path] (its folder is created). [recycle]: the bitmap is recycled after
     * writing; [scan]: the media scanner is told, so the file shows in the gallery.
     */
    fun saveBitmap(
        context: Context, path: String, bitmap: Bitmap, format: Bitmap.CompressFormat,
        quality: Int, recycle: Boolean, scan: Boolean
    ): Boolean {
        val file = File(path)
        file.parentFile?.mkdirs()
        val ok = FileOutputStream(file).use { bitmap.compress(format, quality, it) }
        if (recycle) recycle(bitmap)
        if (scan) MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
        return ok
    }

    /**
     * Saves into the album (DCIM) through MediaStore and returns the new content URI as a string.
     * PNG when [mimeType] is image/png, JPEG otherwise.
     */
    fun saveBitmapToAlbum(context: Context, fileName: String, mimeType: String, bitmap: Bitmap, quality: Int): String {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            }
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IOException("MediaStore insert failed")
        val format = if (mimeType == "image/png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        val ok = resolver.openOutputStream(uri)?.use { bitmap.compress(format, quality, it) } ?: false
        if (!ok) {
            resolver.delete(uri, null, null)
            throw IOException("can't write $fileName")
        }
        return uri.toString()
    }

    /** Saves into the album at full quality; the content URI string. */
    fun saveImage(context: Context, fileName: String, mimeType: String, bitmap: Bitmap): String =
        saveBitmapToAlbum(context, fileName, mimeType, bitmap, 100)
}
