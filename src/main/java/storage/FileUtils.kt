package storage

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object FileUtils {
    /** The app's own folder [name] (external files when there are any), created if missing. */
    fun getDirPath(context: Context, name: String): String {
        val dir = context.getExternalFilesDir(name) ?: File(context.filesDir, name)
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath
    }

    /**
     * Where a saved image lies: a content URI's file path (its DATA column, else its relative path
     * and name); anything else is returned as it is.
     */
    fun address(context: Context, path: String): String {
        if (!path.startsWith("content://")) return path
        val projection = arrayOf(
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.RELATIVE_PATH,
            MediaStore.Images.Media.DISPLAY_NAME
        )
        try {
            context.contentResolver.query(Uri.parse(path), projection, null, null, null)?.use { c ->
                if (c.moveToFirst()) {
                    val data = c.getString(0)
                    if (!data.isNullOrEmpty()) return data
                    val relative = c.getString(1) ?: ""
                    val name = c.getString(2) ?: ""
                    if (name.isNotEmpty()) return relative + name
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return path
    }
}
