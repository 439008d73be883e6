/*
 * Loads an image and runs body segmentation on it off the main thread, then publishes the
 * segmented bitmap. loadSegBitmap moves the work to the IO dispatcher. There segmentBitmap picks a
 * loader from the path form and runs the segmentation callable on a one-off executor. Back on the
 * main thread, the previously published bitmap is recycled before the new one replaces it.
 */
package com.evrato.idphoto.viewModel

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.base.BaseViewModel
import com.evrato.idphoto.segmentation.HWSegBodyManager
import storage.BitmapUtils
import logging.Logger
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditViewModel : BaseViewModel() {

    val bitmapLiveData = MutableLiveData<Bitmap>()

    val parseResult = MutableLiveData<String>()

    // Loads the image (content URI or file path) and runs body segmentation on it
    private fun segmentBitmap(clipPath: String): Bitmap {
        val bitmap = when {
            clipPath.startsWith("content://") -> {
                BitmapUtils.loadFromUri(BaseApplication.context, clipPath)
            }
            else -> {
                BitmapUtils.loadFromPath(BaseApplication.context, clipPath)
            }
        }
        Logger.log("original bitmap:$bitmap")
        val callable = HWSegBodyManager.get().segbody(bitmap,true)
        val executor = Executors.newSingleThreadExecutor()
        // future.get() blocks this IO thread until segmentation finishes and rethrows any failure
        // wrapped in ExecutionException. The finally block shuts the executor down either way, so
        // its thread does not linger.
        val future = executor.submit(callable)
        try {
            return future.get()
        } finally {
            executor.shutdown()
        }
    }

    fun loadSegBitmap(clipPath: String) {

        viewModelScope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                segmentBitmap(clipPath)
            }
            BitmapUtils.recycle(bitmapLiveData.value)
            bitmapLiveData.value = bitmap
        }
    }
}
