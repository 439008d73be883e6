package com.evrato.idphoto.segmentation

import android.graphics.Bitmap
import android.graphics.Color
import java.util.concurrent.Callable
import kotlin.math.abs

/**
 * Body segmentation for ID photos. Huawei's ML body segmentation, which the name refers to,
 * can't be had, so this cuts the person out in the plainest way that works on an ID photo taken
 * in front of a plain wall: the background is the average colour of the photo's top row, which the
 * wall always fills (the shoulders reach the bottom and sides), and every pixel close to it (within
 * [TOLERANCE] on each channel) becomes transparent.
 */
class HWSegBodyManager private constructor() {

    /**
     * The task that segments [bitmap]; the answer is always at the input's size, which
     * [keepOriginalSize] asks for.
     */
    fun segbody(bitmap: Bitmap?, keepOriginalSize: Boolean): Callable<Bitmap> = Callable {
        bitmap ?: throw IllegalArgumentException("no image to segment")
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val background = topRowAverage(pixels, width)
        for (i in pixels.indices) {
            val pixel = pixels[i]
            if (abs(Color.red(pixel) - Color.red(background)) <= TOLERANCE &&
                abs(Color.green(pixel) - Color.green(background)) <= TOLERANCE &&
                abs(Color.blue(pixel) - Color.blue(background)) <= TOLERANCE
            ) {
                pixels[i] = Color.TRANSPARENT
            }
        }
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    private fun topRowAverage(pixels: IntArray, width: Int): Int {
        var red = 0L
        var green = 0L
        var blue = 0L
        for (i in 0 until width) {
            red += Color.red(pixels[i])
            green += Color.green(pixels[i])
            blue += Color.blue(pixels[i])
        }
        return Color.rgb((red / width).toInt(), (green / width).toInt(), (blue / width).toInt())
    }

    companion object {
        private const val TOLERANCE = 40

        private val instance by lazy { HWSegBodyManager() }

        fun get(): HWSegBodyManager = instance
    }
}
