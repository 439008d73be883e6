package com.evrato.gifmaker.sticker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

/**
 * One sticker: its bitmap and the matrix that places it on the [StickerView].
 */
class StickerItem(val bitmap: Bitmap) {
    val matrix = Matrix()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    /** The bitmap's centre in view coordinates. */
    fun center(): FloatArray {
        val point = floatArrayOf(bitmap.width / 2f, bitmap.height / 2f)
        matrix.mapPoints(point)
        return point
    }

    fun move(dx: Float, dy: Float) {
        matrix.postTranslate(dx, dy)
    }

    /** Turns the sticker about its centre, clockwise for positive degrees. */
    fun rotate(degrees: Float) {
        val c = center()
        matrix.postRotate(degrees, c[0], c[1])
    }

    /** Scales the sticker about its centre. */
    fun scale(factor: Float) {
        val c = center()
        matrix.postScale(factor, factor, c[0], c[1])
    }

    /** Whether the view point (x, y) falls on the sticker's bitmap. */
    fun contains(x: Float, y: Float): Boolean {
        val inverse = Matrix()
        if (!matrix.invert(inverse)) return false
        val point = floatArrayOf(x, y)
        inverse.mapPoints(point)
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.width && point[1] <= bitmap.height
    }

    fun draw(canvas: Canvas) {
        if (!bitmap.isRecycled) {
            canvas.drawBitmap(bitmap, matrix, paint)
        }
    }

    /** Frees the bitmap; the item is not drawn afterwards. */
    fun destroy() {
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
}
