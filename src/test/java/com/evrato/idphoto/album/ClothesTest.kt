/*
 * Exercises ClothesActivity under Robolectric with a solid blue 300×400 JPEG written to the cache
 * and handed in as a LocalMedia extra named data. A click in the cloth list places a sticker in
 * the StickerView. The tests move, turn and scale that sticker through tab and button texts,
 * reading its matrix before and after each change. save clicks tv_lock and returns the first
 * toast. On success the started ResultActivity's address extra is decoded and its pixels are
 * compared with the cloth asset and the blue photo; on failure no activity is started.
 */
package com.evrato.idphoto.album

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.evrato.gifmaker.sticker.StickerView
import com.evrato.idphoto.R
import com.evrato.idphoto.TestSupport.clickText
import com.evrato.idphoto.TestSupport.idle
import com.evrato.idphoto.TestSupport.texts
import com.evrato.idphoto.TestSupport.waitFor
import com.evrato.idphoto.ui.activities.ClothesActivity
import com.evrato.idphoto.ui.activities.ClothesUnlockActivity
import com.evrato.idphoto.ui.activities.ResultActivity
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The clothes screen, started by its Intent with a blue 300×400 photo. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClothesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Both tests write to this one file; the second test deletes it to make the save fail.
     */
    private val photo = File(app.cacheDir, "photo.jpg")

    private fun open(): ClothesActivity {
        // eraseColor fills every pixel blue, so an area the cloth leaves uncovered can be
        // recognised later by its blue and red channels.
        val blue = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // JPEG at quality 95 is lossy, which is why the later colour check uses thresholds (blue
        // above 200, red below 50) instead of exact equality.
        photo.outputStream().use { blue.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        val media = LocalMedia(photo.path, "image/jpeg", 300, 400, photo.length())
        return Robolectric.buildActivity(ClothesActivity::class.java, Intent(app, ClothesActivity::class.java).putExtra("data", media)).setup().get()
    }

    private fun stickers(activity: ClothesActivity) = activity.findViewById<StickerView>(R.id.sticker_activity_clothes)
    /**
     * Matrix(...) takes a snapshot, so a later change to the sticker's matrix does not alter a
     * value already read for comparison.
     */
    private fun matrix(activity: ClothesActivity) = Matrix(stickers(activity).currentSticker!!.matrix)
    private fun save(activity: ClothesActivity): String {
        // Resetting first means the wait below ends only on a toast raised by this save, not on
        // one left from earlier.
        ShadowToast.reset()
        activity.findViewById<View>(R.id.tv_lock).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun aClothIsPickedMovedAndSavedIntoTheResult() {
        val activity = open()
        // Child 2 is picked; the pixel check below compares the result against
        // clothes_man/cloth_2.png.
        activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(2).performClick(); idle()
        val before = matrix(activity)
        clickText(activity.window.decorView, "上移")
        assertNotEquals(before, matrix(activity))
        assertEquals("成功", save(activity))

        // The Intent that save started is replayed into ResultActivity, whose address extra is
        // parsed as a URI to decode the written image.
        val result = Robolectric.buildActivity(ResultActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val saved = app.contentResolver.openInputStream(Uri.parse(result.intent.getStringExtra("address")))!!
            .use { BitmapFactory.decodeStream(it) }
        // Pixel (60, 40) of the asset must appear at the photo's centre (150, 200) in the result,
        // tying the cloth's placement and scale to the saved output.
        val cloth = BitmapFactory.decodeStream(app.assets.open("clothes_man/cloth_2.png")).getPixel(60, 40)
        assertEquals(300, saved.width)
        assertEquals(cloth, saved.getPixel(150, 200))
        // moved up, the cloth leaves the bottom edge of the photo uncovered
        assertTrue(Color.blue(saved.getPixel(150, 396)) > 200 && Color.red(saved.getPixel(150, 396)) < 50)
        // The result screen's image is waited for instead of read at once.
        waitFor { result.findViewById<ImageView>(R.id.iv_result).drawable != null }

        // ClothesUnlockActivity is started without extras and must show its 解锁更多服装 text.
        val unlock = Robolectric.buildActivity(ClothesUnlockActivity::class.java).setup().get()
        assertTrue(texts(unlock).contains("解锁更多服装"))
    }

    @Test
    fun theTabsTurnAndScaleTheOnlyClothThePanelSlidesAndAFailureIsShown() {
        val activity = open()
        val first = stickers(activity).currentSticker!!
        // Choosing child 1 replaces the sticker present on opening: the bank still holds one
        // sticker and the first one's bitmap is recycled.
        activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1).performClick(); idle()
        assertEquals(1, stickers(activity).bank.size)
        assertTrue(first.bitmap.isRecycled)
        val root = activity.window.decorView
        // Each pair is a tab text and a button text inside that tab; every button must change the
        // matrix.
        for ((tab, button) in listOf("旋转" to "向右旋转", "缩放" to "放大")) {
            val before = matrix(activity)
            clickText(root, tab)
            clickText(root, button)
            assertNotEquals(before, matrix(activity))
        }

        val panel = activity.findViewById<View>(R.id.catAdjust)
        // The panel starts left of the screen; after gzip_control is clicked and one second of
        // main-looper time passes, it sits at x 0.
        assertTrue(panel.x < 0)
        activity.findViewById<View>(R.id.gzip_control).performClick()
        // idleFor advances the paused main looper's clock, running whatever is scheduled within
        // that second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(0f, panel.x)

        // With the source file gone, the save shows 生成出错 and starts nothing.
        photo.delete()
        assertEquals("生成出错", save(activity))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
