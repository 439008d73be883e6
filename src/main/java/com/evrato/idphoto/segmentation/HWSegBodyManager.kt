package com.evrato.idphoto.segmentation

import android.graphics.Bitmap
import android.graphics.Color
import java.util.concurrent.Callable
import kotlin.math.abs

/**
 * Body segmentation for ID photos. Huawei's ML body segmentation, which the name refers to,
 * can't be had, so this cuts the person out in the plainest way that works on an ID photo taken
 * in front of a plain wall: the background is the average colour of the photo's edge pixels, and
 * every pixel close to it (within [TOLERANCE] on each channel) becomes transparent.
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
        val background = edgeAverage(pixels, width, height)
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

    private fun edgeAverage(pixels: IntArray, width: Int, height: Int): Int {
        var red = 0L
        var green = 0L
        var blue = 0L
        val edge = (0 until width).flatMap { listOf(it, (height - 1) * width + it) } +
            (1 until height - 1).flatMap { listOf(it * width, it * width + width - 1) }
        for (i in edge) {
            red += Color.red(pixels[i])
            green += Color.green(pixels[i])
            blue += Color.blue(pixels[i])
        }
        return Color.rgb((red / edge.size).toInt(), (green / edge.size).toInt(), (blue / edge.size).toInt())
    }

    companion object {
        private const val TOLERANCE = 40

        private val instance by lazy { HWSegBodyManager() }

        fun get(): HWSegBodyManager = instance
    }
}
