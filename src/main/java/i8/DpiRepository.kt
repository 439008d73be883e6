package i8

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.evrato.idphoto.base.BaseApplication
import idphoto.util.ImageSaver
import storage.FileUtils
import util.DpiReader
import util.DpiWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream

/**
 * The DPI tool's data: reads a photo's density and saves a copy carrying another one. A photo is
 * named by a file path or, on Android Q and later, a content URI string. Runs off the main thread.
 */
class DpiRepository {

    /** [x dpi, y dpi]; a photo that can't be opened reads as DpiReader's default. */
    fun getDpi(path: String): IntArray = runCatching { open(path) }.getOrNull().use { DpiReader.read(it) }

    /**
     * Saves a copy of the photo with [dpi] to the album (a JPEG; a photo of another format is
     * encoded at quality 100) and returns its path or URI string, null on failure.
     */
    fun generate(path: String, dpi: Int): String? {
        val context = BaseApplication.context
        val cachePath = FileUtils.getDirPath(context, "idcard") + "/" + System.currentTimeMillis() + ".jpg"
        val cacheFile = File(cachePath)
        return try {
            var bytes = open(path).use { it.readBytes() }
            if (bytes.size < 2 || bytes[0] != 0xFF.toByte() || bytes[1] != 0xD8.toByte()) {
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
                val out = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                bitmap.recycle()
                bytes = out.toByteArray()
            }
            cacheFile.parentFile?.mkdirs()
            cacheFile.writeBytes(bytes)
            DpiWriter.write(cachePath, dpi)
            ImageSaver.saveImage(cachePath, context)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            cacheFile.delete()
        }
    }

    private fun open(path: String): InputStream {
        return if (path.startsWith("content://")) {
            BaseApplication.context.contentResolver.openInputStream(Uri.parse(path))
                ?: throw IllegalArgumentException("cannot open $path")
        } else {
            File(path).inputStream()
        }
    }
}
