package helpers

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object BitmapSaver {
    /** Writes the bitmap to [file] (PNG for a .png name, JPEG otherwise); false on failure. */
    fun save(img: Bitmap, file: File): Boolean = try {
        file.parentFile?.mkdirs()
        val format = if (file.name.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        FileOutputStream(file).use { img.compress(format, 100, it) }
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
