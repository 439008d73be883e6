/*
 * Copies an image, taken from a file path or an asset name, into the shared DCIM collection. From
 * Android Q on, saveImage inserts a MediaStore entry and writes through the resolver, returning
 * the content URI as a string. Earlier versions write a file directly into the public DCIM
 * directory, broadcast a media scan and return the file path. Files are named by the current time
 * in milliseconds.
 */
package idphoto.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

object ImageSaver {

    /**
     * 刷新照片
     */
    fun scanMediaFile(context: Context, file: File) {
        // The scan broadcast lets the gallery index a file that was written directly to storage.
        val intent = Intent()
        intent.action = Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
        intent.data = Uri.fromFile(file)
        context.sendBroadcast(intent)
    }

    /**
     *  路径包含 / 时按文件读取，否则从 assets 读取
     *  @return Android Q 及以上为 uri 的 string 形式，否则为保存的文件路径
     */
    fun saveImage(path: String?, context: Context): String? {
        // A null or empty path writes nothing and returns null.
        if (TextUtils.isEmpty(path)) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveToMediaStore(path!!, context)
        } else {
            saveToDcim(path!!, context)
        }
    }

    fun saveToDcim(path: String?, context: Context): String {
        // A path containing "/" is opened as a file; anything else is treated as an asset name.
        val inputStream = if (path!!.contains("/")) {
            FileInputStream(File(path))
        } else {
            context.assets.open(path)
        }

        val timeMillis = System.currentTimeMillis()
        val filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + "/" + timeMillis + ".jpg"
        // Both streams are closed even when creating the file or copying fails.
        inputStream.use {
            FileOutputStream(filePath).use { fileOutputStream ->
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                fileOutputStream.write(buffer)
            }
        }
        // The scan is sent only after both streams are closed, so the file is complete when it is
        // indexed.
        scanMediaFile(context, File(filePath))
        return filePath
    }

    fun saveToMediaStore(path: String?, context: Context): String {
        val display_name = "${System.currentTimeMillis()}.jpg"
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, display_name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // The else branch runs only when this method is called directly below Q; it then
            // stores an absolute DCIM path in DATA.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            } else {
                put(
                    MediaStore.Images.Media.DATA,
                    "${Environment.getExternalStorageDirectory().absolutePath}/${Environment.DIRECTORY_DCIM}/${display_name}"
                )
            }
        }
        val resolver = context.contentResolver
        // The entry is created before any data is copied, and a failed insert throws.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: throw Exception("uri==null")

        val inputStream: InputStream? = if (path!!.contains("/")) {
            FileInputStream(File(path))
        } else {
            context.assets.open(path)
        }
        inputStream ?: throw Exception("inputStream == null")

        inputStream.use {
            // The output stream is opened inside the input's use block, so the input is still
            // closed if opening the output fails.
            val outputStream: OutputStream = resolver.openOutputStream(uri) ?: throw Exception("outputStream == null")
            outputStream.use {
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                outputStream.write(buffer)
            }
        }

        // The caller receives the content URI, not a file path.
        return uri.toString()
    }

}
