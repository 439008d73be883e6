/*
 * Renders an ID photo into a bitmap and writes it out as a JPEG. The output is built in layers on
 * one canvas: a solid background colour, segBitmap, the StickerView's mixed sticker bitmap cropped
 * to the output's aspect ratio, and optionally a rotated, repeating text watermark. generate
 * builds it at the pixel size in sizeBean and saves it to the app cache or, through ImageSaver, to
 * the album, with an optional DPI header. saveHd builds it at segBitmap's own size and saves it
 * straight to the album. Both run prepare on the main thread, do the drawing and file work on the
 * IO dispatcher, and report back on the main thread.
 */
package com.evrato.idphoto.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Environment
import android.text.TextUtils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.evrato.gifmaker.sticker.StickerView
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.bean.SizeBean

import screen.DensityUtils

import storage.BitmapUtils
import storage.FileUtils

import util.DpiWriter
import idphoto.util.ImageSaver
import util.WatermarkUtils

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the inputs for every render. All four are var, so a caller can swap them between calls and
 * the next generate or saveHd picks them up. The ON_DESTROY cleanup only runs once this is
 * registered as an observer of a lifecycle.
 */
class GenerateUtils(
    var stickerView: StickerView,
    var sizeBean: SizeBean,
    var backgroundColor: Int,
    var segBitmap: Bitmap
) : LifecycleEventObserver {

    /**
     * Shared by every watermark pass. drawWatermark sets its anti-aliasing, text size and colour
     * each time before measuring.
     */
    private val watermarkPaint: Paint = Paint()
    /**
     * Runs on the Main dispatcher, so the prepare, success and error callbacks run on the main
     * thread; heavy work switches to IO explicitly.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    private fun getStickerBitmap(stickerView: StickerView): Bitmap {

        // Whatever this returns is recycled by the crop helpers after it is drawn.
        return stickerView.mixStickerBitmap
    }

    /**
     * Returns [width, height] of the tight ink bounds from Paint.getTextBounds, not the advance
     * width, so watermark spacing is measured from the visible glyphs.
     */
    private fun measureTextBounds(text: String, paint: Paint): IntArray {
        val bounds = IntArray(2)
        val textRect = Rect()
        paint.getTextBounds(text, 0, text.length, textRect)
        bounds[0] = textRect.width()
        bounds[1] = textRect.height()
        return bounds
    }

    /**
     * Gives the offset to add to a y so text drawn with that baseline is vertically centred on y.
     * ascent is negative: with ascent -30 and descent 8 this is 38/2 - 8 = 11, and a baseline at
     * y+11 puts the glyph box from y-19 to y+19.
     */
    private fun getTextCenterOffset(paint: Paint): Float {
        val fontMetrics = paint.fontMetrics
        val bottom = fontMetrics.descent
        val top = fontMetrics.ascent
        return (bottom - top) / 2 - bottom
    }

    /**
     * Draws bitmap scaled to cover the whole canvas, cropping the excess equally from both ends of
     * the overflowing dimension. It then recycles bitmap, so the caller must not use it
     * afterwards.
     */
    private fun drawCenterCrop(canvas: Canvas, bitmap: Bitmap) {
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height

        val screenWidth = canvas.width
        val screenHeight = canvas.height

        val bitmapRatio = bitmapWidth * 1.0f / bitmapHeight
        val screenRatio = screenWidth * 1.0f / screenHeight

        val scaleWidth: Int
        val scaleHeight: Int
        // Picks the largest centred region of the bitmap that has the canvas's aspect ratio. For
        // example, a 1000x1000 bitmap on a 500x800 canvas gives screenRatio 0.625, so the region
        // is 625x1000 and translateX is (1000-625)/2 = 187.
        if (screenRatio > bitmapRatio) {
            scaleWidth = bitmapWidth
            scaleHeight = (bitmapWidth / screenRatio).toInt()
        } else if (screenRatio < bitmapRatio) {
            scaleHeight = bitmapHeight
            scaleWidth = (screenRatio * bitmapHeight).toInt()
        } else {
            scaleWidth = bitmapWidth
            scaleHeight = bitmapHeight
        }

        val translateX = (bitmapWidth - scaleWidth) / 2
        val translateY = (bitmapHeight - scaleHeight) / 2

        // This is bitmap pixels per canvas pixel; in the example it is 625/500 = 1.25.
        val scale = scaleWidth * 1f / screenWidth

        // matrix maps canvas coordinates into the crop region (x*1.25+187). Its inverse maps
        // bitmap pixels back onto the canvas, so bitmap x 187 lands at 0, x 812 lands at 500, and
        // the height 1000 becomes 800.
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        matrix.postTranslate(translateX.toFloat(), translateY.toFloat())

        val matrixInverse = Matrix()
        matrix.invert(matrixInverse)

        canvas.save()
        canvas.drawBitmap(bitmap, matrixInverse, null)
        canvas.restore()

        BitmapUtils.recycle(bitmap)
    }

    /**
     * Performs the same crop as drawCenterCrop, but takes the target ratio and scale from sizeBean
     * rather than the canvas. It only fills the canvas exactly when the canvas is widthPx by
     * heightPx, as in composeResult. It also recycles bitmap.
     */
    private fun drawCenterCropToSize(canvas: Canvas, bitmap: Bitmap, sizeBean: SizeBean) {

        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height

        val screenWidth = sizeBean.widthPx
        val screenHeight = sizeBean.heightPx

        val bitmapRatio = bitmapWidth * 1.0f / bitmapHeight
        val screenRatio = screenWidth * 1.0f / screenHeight

        val scaleWidth: Int
        val scaleHeight: Int
        if (screenRatio > bitmapRatio) {
            scaleWidth = bitmapWidth
            scaleHeight = (bitmapWidth / screenRatio).toInt()
        } else if (screenRatio < bitmapRatio) {
            scaleHeight = bitmapHeight
            scaleWidth = (screenRatio * bitmapHeight).toInt()
        } else {
            scaleWidth = bitmapWidth
            scaleHeight = bitmapHeight
        }

        val translateX = (bitmapWidth - scaleWidth) / 2
        val translateY = (bitmapHeight - scaleHeight) / 2

        val scale = scaleWidth * 1f / screenWidth

        val matrix = Matrix()
        matrix.postScale(scale, scale)
        matrix.postTranslate(translateX.toFloat(), translateY.toFloat())

        val matrixInverse = Matrix()
        matrix.invert(matrixInverse)

        canvas.save()
        canvas.drawBitmap(bitmap, matrixInverse, null)
        canvas.restore()

        BitmapUtils.recycle(bitmap)
    }

    private fun drawWatermark(canvas: Canvas) {
        val screenWidth = canvas.width
        val screenHeight = canvas.height

        val horizontalCenter = screenWidth / 2
        val verticalCenter = screenHeight / 2
        canvas.save()
        // All text is placed in coordinates rotated about the canvas centre. The grid therefore
        // also runs to negative x, since rotated rows that start left of the origin still cross
        // the visible area.
        canvas.rotate(-30f, horizontalCenter.toFloat(), verticalCenter.toFloat())

        watermarkPaint.isAntiAlias = true
        watermarkPaint.textSize = DensityUtils.spToPx(BaseApplication.context, 14).toFloat()
        watermarkPaint.color = 0xE0FFFFFF.toInt()
        val drawText = WatermarkUtils.getText(BaseApplication.context)

        val bounds = measureTextBounds(drawText, watermarkPaint)
        val textWidth = bounds[0]
        val textHeight = bounds[1]

        // 绘制水印文字的间距
        val watermarkSpaceHorizontal: Int = DensityUtils.dpToPx(BaseApplication.context, 30)
        val watermarkSpaceVertical: Int = DensityUtils.dpToPx(BaseApplication.context, 45)

        // Example: a 600x800 canvas with text 200x40 and spacings 90 and 135 gives 600/290+1 = 3
        // columns and 800/175+2 = 6 rows. The row count is bumped to 7 so the rows split evenly
        // around a centre row, giving rowsPerSide 3.
        val horizontalTextCount = (screenWidth / (textWidth + watermarkSpaceHorizontal)) + 1
        var verticalTextCount = (screenHeight / (textHeight + watermarkSpaceVertical)) + 2
        if (verticalTextCount % 2 == 0) {
            verticalTextCount++
        }

        val rowsPerSide = verticalTextCount / 2
        // Draws the centre row and the rows above it. Each column index is drawn at both +x and
        // -x, so column 0 is drawn twice at x = 0.
        for (columnIndex in 0..horizontalTextCount) {
            for (rowIndex in 0..rowsPerSide) {
                canvas.drawText(
                    drawText,
                    (columnIndex * (textWidth + watermarkSpaceHorizontal)).toFloat(),
                    verticalCenter + getTextCenterOffset(watermarkPaint) - rowIndex * (textHeight + watermarkSpaceVertical),
                    watermarkPaint
                )
                canvas.drawText(
                    drawText,
                    -(columnIndex * (textWidth + watermarkSpaceHorizontal)).toFloat(),
                    verticalCenter + getTextCenterOffset(watermarkPaint) - rowIndex * (textHeight + watermarkSpaceVertical),
                    watermarkPaint
                )
            }
        }

        // Draws the rows below the centre. j starts at 1 because the first loop already drew the
        // centre row.
        for (i in 0..horizontalTextCount) {
            for (j in 1..rowsPerSide) {
                canvas.drawText(
                    drawText,
                    (i * (textWidth + watermarkSpaceHorizontal)).toFloat(),
                    verticalCenter + getTextCenterOffset(watermarkPaint) + j * (textHeight + watermarkSpaceVertical),
                    watermarkPaint
                )
                canvas.drawText(
                    drawText,
                    -(i * (textWidth + watermarkSpaceHorizontal)).toFloat(),
                    verticalCenter + getTextCenterOffset(watermarkPaint) + j * (textHeight + watermarkSpaceVertical),
                    watermarkPaint
                )
            }
        }

        canvas.restore()
    }

    /**
     * segBitmap is only read here, never recycled, so generate can run again. The sticker bitmap
     * is recycled by drawCenterCropToSize.
     */
    private fun composeResult(applyWatermark: Boolean): Bitmap {
        val width = sizeBean.widthPx
        val height = sizeBean.heightPx
        val outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            // This sets only the Bitmap's density field. The DPI header of the saved file is
            // handled separately through DpiWriter in generate.
            setDensity(300)
        }
        val canvas = Canvas(outputBitmap)

        // Turns on anti-aliasing and bitmap filtering for paints used on this canvas, so scaled
        // layers are smoothed.
        canvas.setDrawFilter(PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))

        // 填充长方形的背景
        canvas.drawColor(backgroundColor)


        // 绘制人像部分，除去裁去的部分
        canvas.drawBitmap(segBitmap, null, RectF(0F, 0F, width.toFloat(), height.toFloat()), null)

        // 在长方形的背景上面叠加贴纸
        val mixedBitmap = getStickerBitmap(stickerView)
        // segBitmap has just been stretched to width by height without keeping its ratio. The
        // sticker layer, by contrast, keeps its ratio and is cropped to fit.
        drawCenterCropToSize(canvas, mixedBitmap, sizeBean)

        // The watermark is drawn last, so it sits over every other layer.
        if (applyWatermark) {
            drawWatermark(canvas)
        }
        canvas.save()
        return outputBitmap
    }

    /**
     * 生成证件照
     *
     * @param prepare 开始生成前的回调
     * @param applyWatermark 是否添加水印（默认为false）
     * @param addToAlbum 是否保存到相册（默认为false）
     * @param quality 输出图片的质量（默认为100）
     * @param dpi 输出使用的DPI到图片的头文件里面
     */
    fun generate(
        prepare: () -> Unit,
        success: (String) -> Unit,
        error: () -> Unit = {},
        applyWatermark: Boolean = false,
        addToAlbum: Boolean = false,
        quality: Int = 100,
        dpi: Int? = null
    ) {
        coroutineScope.launch {
            prepare()

            val imagePath = async(Dispatchers.IO) {
                // Any exception from composing or saving is printed and becomes a null result, so
                // the launched coroutine does not fail and error() is called instead.
                try {
                    // saveToCache recycles outputBitmap in both branches.
                    val outputBitmap = composeResult(applyWatermark)
                    if (addToAlbum) {
                        val tempCachePath = saveToCache(outputBitmap, quality)
                        // The DPI is written into the cached JPEG before ImageSaver reads that
                        // path.
                        dpi?.let { dpi ->
                            DpiWriter.write(tempCachePath, dpi)
                        }
                        val path = ImageSaver.saveImage(tempCachePath, BaseApplication.context)

                        // The cache copy is deleted once ImageSaver returns; success receives the
                        // path ImageSaver returned.
                        val file = File(tempCachePath)
                        file.delete()
                        return@async path
                    } else {
                        // Without addToAlbum, the cache path itself is the result and the file is
                        // kept.
                        return@async saveToCache(outputBitmap, quality)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                null
            }.await()
            // isEmpty is true both for the null from a caught exception and for an empty path.
            if (TextUtils.isEmpty(imagePath)) {
                error()
            } else {
                // imagePath is non-null here because isEmpty returned false.
                success(imagePath!!)
            }
        }
    }

    /**
     * 生成高清证件照
     */
    fun saveHd(
        prepare: () -> Unit,
        success: (String) -> Unit,
        error: () -> Unit
    ) {

        // Unlike generate, this never watermarks, ignores sizeBean, always uses quality 100 and
        // always saves to the album.
        coroutineScope.launch {
            prepare()
            try {
                // Exceptions thrown on the IO thread are rethrown here and reach the catch, which
                // calls error() on the main thread.
                val imagePath = withContext(Dispatchers.IO) {

                    // The output takes segBitmap's native size and segBitmap is drawn unscaled at
                    // the origin. The sticker layer is cropped to this canvas's aspect ratio.
                    val width = segBitmap.width
                    val height = segBitmap.height

                    val outputBitmap = Bitmap.createBitmap(width, height,  Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(outputBitmap)

                    canvas.setDrawFilter(PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))

                    // 填充长方形的背景
                    canvas.drawColor(backgroundColor)

                    canvas.drawBitmap(segBitmap, 0F, 0F, null)

                    val mixedBitmap = getStickerBitmap(stickerView)
                    drawCenterCrop(canvas, mixedBitmap)
                    canvas.save()
                    return@withContext saveToAlbum(outputBitmap, 100)
                }

                success(imagePath)
            } catch (e: Exception) {
                e.printStackTrace()
                error()
            }
        }
    }

    /**
     * @param bitmap 要保存的图片
     * @param quality 保存的图片质量
     */
    private fun saveToAlbum(bitmap: Bitmap, quality: Int): String {
        // From API 29 (Q), the image goes through BitmapUtils.saveBitmapToAlbum with a display
        // name and MIME type, and its return value is the result. Below that, it is written to an
        // absolute path under the public DCIM/photostudio folder, and that path is returned.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val fileName = System.currentTimeMillis().toString() + ".jpg"
            BitmapUtils.saveBitmapToAlbum(
                BaseApplication.context,
                fileName,
                "image/jpg",
                bitmap,
                quality
            )
        } else {
            val savePath =
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM
                ).absolutePath + "/photostudio/" + System.currentTimeMillis() + ".jpg"
            BitmapUtils.saveBitmap(
                BaseApplication.context,
                savePath,
                bitmap,
                Bitmap.CompressFormat.JPEG,
                quality,
                false,
                true
            )
            savePath
        }
    }

    /**
     * Writes a JPEG under the directory FileUtils gives for idcard, then recycles bitmap, so the
     * caller must not draw with it again.
     */
    private fun saveToCache(bitmap: Bitmap, quality: Int = 100): String {
        val path = FileUtils.getDirPath(BaseApplication.context, "idcard")
        val savePath =
            path + "/" + System.currentTimeMillis() + ".jpg"
        BitmapUtils.saveBitmap(
            BaseApplication.context,
            savePath,
            bitmap,
            Bitmap.CompressFormat.JPEG,
            quality,
            false,
            false
        )
        BitmapUtils.recycle(bitmap)
        return savePath
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // After this, launches on the cancelled scope never run their bodies, so this instance
        // cannot generate again and segBitmap is no longer usable. segBitmap is recycled once a
        // generation still composing on the IO thread has finished.
        if (event == Lifecycle.Event.ON_DESTROY) {
            // The handler is attached before cancel() so it is registered while the scope's Job is
            // still active. If the Job has already completed, it runs straight away.
            coroutineScope.coroutineContext[Job]?.invokeOnCompletion { BitmapUtils.recycle(segBitmap) }
            coroutineScope.cancel()
        }
    }

}
