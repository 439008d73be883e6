package com.evrato.idphoto.segmentation

import android.graphics.Bitmap
import java.util.concurrent.Callable

/**
 * PLAIN STAND-IN for the Huawei ML Kit body segmentation (not served in any package registry):
 * it segments nothing and hands the image back unchanged, so the background colour shows only
 * where the image itself is transparent.
 */
class HWSegBodyManager private constructor() {

    /**
     * The task that "segments" [bitmap]; [keepOriginalSize] stands for the SDK's option of
     * answering at the input's size, which this stand-in always does.
     */
    fun segbody(bitmap: Bitmap?, keepOriginalSize: Boolean): Callable<Bitmap> = Callable {
        bitmap ?: throw IllegalArgumentException("no image to segment")
    }

    companion object {
        private val instance by lazy { HWSegBodyManager() }

        fun get(): HWSegBodyManager = instance
    }
}
