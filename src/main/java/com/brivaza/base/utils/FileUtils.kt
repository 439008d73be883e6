/*
 * Writes a Bitmap to a file through BitmapSaver on the IO dispatcher, suspending the caller until
 * its Boolean result comes back.
 */
package com.brivaza.base.utils

import android.graphics.Bitmap
import helpers.BitmapSaver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

object FileUtils {
    //同步保存图片
    suspend fun saveImgSync(img: Bitmap, file: File): Boolean = withContext(Dispatchers.IO) {
        BitmapSaver.save(img, file)
    }
}
