/*
 * Runs the ID-photo flow under Robolectric with native graphics: the confirm screen's free-use
 * gate, the editor's background, clothes and eye edits, composition by GenerateUtils, standard and
 * HD saves, the specification screen and the DPI tool. Activities are never really started. Each
 * step reads the Intent the app last asked for from the shadow application and builds that
 * activity with launch. Saved images go through TestAlbum, registered for the MediaStore authority
 * in setUp, and save records land in RecordDao, which is emptied before each test. Input photos
 * are JPEGs drawn on the fly by jpeg().
 */
package com.evrato.idphoto.photo

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.*
import android.graphics.drawable.*
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.*
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import audit.AuditInfoCache
import click.ClickUtils
import com.evrato.gifmaker.sticker.StickerView
import com.evrato.idphoto.R
import com.evrato.idphoto.TestSupport.clickText
import com.evrato.idphoto.TestSupport.idle
import com.evrato.idphoto.TestSupport.latestDialog
import com.evrato.idphoto.TestSupport.texts
import com.evrato.idphoto.TestSupport.waitFor
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.bean.RecordBean
import com.evrato.idphoto.bean.SizeBean
import com.evrato.idphoto.bean.UserInfo
import com.evrato.idphoto.dialogs.LoginDialog
import com.evrato.idphoto.dialogs.PromotionDialog
import com.evrato.idphoto.ui.activities.*
import com.evrato.idphoto.utils.GenerateUtils
import com.evrato.idphoto.viewModel.ConfirmViewModel
import com.evrato.idphoto.viewModel.UserManager
import com.google.android.material.tabs.TabLayout
import dao.RecordDao
import idphoto.util.DailyFreeManager
import idphoto.util.FileSizeFormatter
import idphoto.util.ImageSaver
import idphoto.util.PrefKeys
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import storage.SpUtils
import util.DpiReader
import util.DpiWriter
import java.io.File
import kotlin.math.abs

/** Confirm and free uses, edit, save, specification, DPI tool, and their rules. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoFlowTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * This is the one-inch size used by most tests: 295x413 pixels with three background colours.
     * The editor's preview ratio, the saved record and the composed photo are all checked against
     * it.
     */
    private val size = SizeBean("#438EDB,#FFFFFF,#D9001B", height = 413, width = 295, name = "一寸")

    @Before
    fun setUp() {
        // Registers TestAlbum for the MediaStore authority, so album inserts and reads by the app
        // go to files in the app's files dir.
        Robolectric.setupContentProvider(TestAlbum::class.java, MediaStore.AUTHORITY)
        // Resets the shared generator entry, so a value left by an earlier test is not picked up.
        BaseApplication.putShared("generator", null)
        RecordDao().deleteAll() // the database helper outlives a test
    }

    /** A real 300x400 JPEG, as the crop leaves it: grey, or a red person (shoulders to the bottom and side edges) before a blue wall. */
    private fun jpeg(person: Boolean = false): String {
        // The nanoTime-stamped name gives each call its own file in the cache dir.
        val file = File(app.cacheDir, "clip${System.nanoTime()}.jpg")
        // The wall colour fills the whole bitmap first, and the red shapes are drawn over it. The
        // lower band spans all 300 pixels from y 260 to 400, so the person meets the bottom edge
        // and both side edges.
        val bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(if (person) Color.rgb(40, 90, 200) else Color.GRAY) }
        if (person) Canvas(bitmap).apply {
            val red = Paint().apply { color = Color.RED }
            drawRect(110f, 80f, 190f, 260f, red)
            drawRect(0f, 260f, 300f, 400f, red)
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.path
    }

    private fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private fun started(): Intent? = shadowOf(app).nextStartedActivity
    private fun startedName() = started()?.component?.className
    /**
     * Waits until the app has asked for an activity without taking the Intent off the queue;
     * started() takes it later.
     */
    private fun awaitStart() = waitFor { shadowOf(app).peekNextStartedActivity() != null }
    private fun dpiOf(uri: String?) = app.contentResolver.openInputStream(Uri.parse(uri)).use { DpiReader.read(it) }

    /** Opens the activity the app asked for last, by the Intent it built. */
    private inline fun <reified T : Activity> launch(intent: Intent? = started()): T {
        // Fails if the app started another activity or none at all. The idle() after setup lets
        // posted work run before views are read.
        assertEquals(T::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle() }
    }

    private fun tap(activity: Activity, id: Int) {
        // Sets ClickUtils's private static lastClickTime to 0 through reflection before every tap,
        // so the spacing between the test's taps plays no part in whether the click is handled.
        ClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun confirm(clip: String = jpeg()): ConfirmActivity {
        ConfirmActivity.start(host(), clip, size)
        return launch()
    }

    /**
     * Passes through the confirm screen's K1 button and returns the Intent it started, which the
     * editor tests then launch.
     */
    private fun editorIntent(clip: String = jpeg()): Intent? = confirm(clip).let { tap(it, R.id.K1); started() }

    /**
     * Compares the red, green and blue bytes (shifts 16, 8 and 0) separately, each within 9, to
     * allow for JPEG loss, and ignores alpha. For example, 0xFFFEFEFE is near white, but
     * 0xFFF0FFFF is not, because its red byte is off by 15.
     */
    private fun assertNear(color: Int, pixel: Int) =
        assertTrue(listOf(16, 8, 0).all { abs((pixel shr it and 255) - (color shr it and 255)) < 10 })

    @Test
    fun freeUseGate() {
        val clip = jpeg()
        // There is one free use. The second pass below spends it, so the count drops to 0, and the
        // third pass finds none left.
        SpUtils.putInt(app, PrefKeys.dailyCount, 1) // the daily allowance, as the splash stores it
        var confirm = confirm(clip)
        tap(confirm, R.id.K1) // rewards off: straight to the editor
        assertEquals(EditActivity::class.java.name, startedName())
        assertTrue(confirm.isFinishing)

        // With reward_enable on, K1 shows the remaining count and the tap goes through the
        // free-use gate.
        AuditInfoCache.getInstance().saveAuditVal("""{"ad_enable":false,"reward_enable":true}""")
        confirm = confirm(clip)
        waitFor { confirm.findViewById<TextView>(R.id.K1).text == "开始制作(1)" }
        tap(confirm, R.id.K1) // a use left: spent, then the editor
        assertEquals(EditActivity::class.java.name, startedName())
        waitFor { DailyFreeManager.loadDailyBean().count == 0 }

        confirm = confirm(clip)
        // Waits for the free count to load, so the tap is judged against a known value.
        waitFor { ViewModelProvider(confirm)[ConfirmViewModel::class.java].freeCountData.value != null }
        tap(confirm, R.id.K1) // none left: the promotion dialog instead
        assertNull(startedName())
        // The dialog is found by the tag dialog_thumbup, and its texts must match in this order.
        val promotion = confirm.supportFragmentManager.findFragmentByTag("dialog_thumbup") as PromotionDialog
        assertEquals(listOf("今日免费次数已用完", "完成以下任意任务即可获得免费制作次数", "好评(0次)", "开通会员无限制作"), texts(promotion.requireView()))
        clickText(promotion.requireView(), "开通会员无限制作") // logged out: login first
        assertTrue(confirm.supportFragmentManager.findFragmentByTag("login") is LoginDialog)
        UserManager.setUserInfo(UserInfo(id = 1, token = "t"))
        // After login, L1 is tapped directly instead of going back through the dialog. The user's
        // isVip flag alone decides between the VIP page and the editor.
        tap(confirm, R.id.L1) // no VIP: the VIP page
        assertEquals(VipActivity::class.java.name, startedName())
        UserManager.setUserInfo(UserInfo(id = 1, token = "t", isVip = true))
        tap(confirm, R.id.L1) // a VIP edits and comes back here
        assertEquals(EditActivity::class.java.name, startedName())
        // Unlike the K1 path, the VIP route leaves the confirm screen running.
        assertFalse(confirm.isFinishing)
    }

    @Test
    fun editorSegmentsPreviewsEditsAndComposes() {
        // Only create() runs at first, so O1 can be clicked before the segmented photo has
        // arrived; the rest of the lifecycle follows.
        val controller = Robolectric.buildActivity(EditActivity::class.java, editorIntent(jpeg(person = true))).create()
        val edit = controller.get()
        edit.findViewById<View>(R.id.O1).performClick() // the segmented photo has not arrived yet
        assertEquals("状态异常", ShadowToast.getTextOfLatestToast())
        controller.start().resume().visible()
        val photo = edit.findViewById<ImageView>(R.id.N)
        waitFor { photo.drawable != null }
        // The preview takes the size's aspect ratio, 295/413 ≈ 0.714, within 0.01.
        assertEquals(295f / 413, photo.layoutParams.width.toFloat() / photo.layoutParams.height, 0.01f)

        // The second colour chip gives white, matching the size's second colour.
        edit.findViewById<RecyclerView>(R.id.rv_back_color).getChildAt(1).performClick()
        idle()
        assertEquals(Color.WHITE, (photo.background as ColorDrawable).color)
        val tabs = edit.findViewById<TabLayout>(R.id.F1)
        tabs.getTabAt(1)!!.select()
        idle()
        edit.findViewById<RecyclerView>(R.id.rv_clothes).getChildAt(1).performClick()
        idle()
        // Picking a clothes item adds exactly one entry to the StickerView's bank.
        assertEquals(1, edit.findViewById<StickerView>(R.id.C1).bank.size)
        tabs.getTabAt(2)!!.select()
        waitFor { latestDialog() == null }
        val before = (photo.drawable as BitmapDrawable).bitmap
        val eye = edit.findViewById<SeekBar>(R.id.sb_eye)
        // The slider is released twice before the first reply arrives. The test then only needs
        // the photo to change and every shown dialog to close.
        repeat(2) { shadowOf(eye).onSeekBarChangeListener.onStopTrackingTouch(eye) } // released again before the answer
        waitFor { (photo.drawable as BitmapDrawable).bitmap !== before }
        waitFor { ShadowDialog.getShownDialogs().none { it.isShowing } }

        tap(edit, R.id.O1) // composed, then the save screen: the wall gives way to the chosen white
        awaitStart()
        val composed = BitmapFactory.decodeFile(launch<SaveActivity>().intent.getStringExtra("path"))
        // The wall pixel at (5,5) must come out in the chosen white, not the original blue. The
        // pixel 10 rows above the bottom middle stays red, because the shoulder band shows below
        // the clothes.
        assertNear(Color.WHITE, composed.getPixel(5, 5))
        assertNear(Color.RED, composed.getPixel(composed.width / 2, composed.height - 10)) // below the clothes
    }

    @Test
    fun editorWithoutASizeTakesThePhotosOwn() {
        // Only clipPath is passed, with no size, so the preview follows the 300x400 clip: a ratio
        // of 0.75.
        val edit = launch<EditActivity>(Intent(app, EditActivity::class.java).putExtra("clipPath", jpeg()))
        val photo = edit.findViewById<ImageView>(R.id.N)
        waitFor { photo.drawable != null }
        assertEquals(300f / 400, photo.layoutParams.width.toFloat() / photo.layoutParams.height, 0.01f)
    }

    @Test
    fun standardSaveWritesTheAlbumFileWithTheDpiAndARecord() {
        val edit = launch<EditActivity>(editorIntent())
        waitFor { edit.findViewById<ImageView>(R.id.N).drawable != null }
        tap(edit, R.id.O1)
        awaitStart()
        // recreate() rebuilds the save screen, as a rotation would, before any button is used.
        val save = Robolectric.buildActivity(SaveActivity::class.java, started()).setup().recreate().get() // e.g. rotated
        clickText(save.window.decorView, "保存标准照")
        val params = save.supportFragmentManager.findFragmentByTag("image_quality")!!.requireView()
        // Choosing 350 in the quality dialog means the album file must carry 350 in both DPI
        // fields, and one record is written with the size's 295x413 and name.
        clickText(params, "350")
        clickText(params, "保存")
        awaitStart()
        val uri = started()!!.getStringExtra("path")
        assertArrayEquals(intArrayOf(350, 350), dpiOf(uri))
        waitFor { RecordDao().getAll().isNotEmpty() }
        val record = RecordDao().getAll().single()
        // The time and id are taken from the record itself, because the test cannot predict them.
        assertEquals(RecordBean(uri!!, record.time, 295, 413, "一寸", record.id), record)

        UserManager.setUserInfo(UserInfo(id = 1, token = "t", isVip = true))
        clickText(save.window.decorView, "保存高清照") // HD: the photo at its own size
        awaitStart()
        val hd = launch<SpecificationActivity>().intent.getStringExtra("path")
        val bitmap = app.contentResolver.openInputStream(Uri.parse(hd)).use { BitmapFactory.decodeStream(it) }
        // The HD save skips resizing to 295x413, so the decoded image keeps the clip's 300x400.
        assertEquals(300 to 400, bitmap.width to bitmap.height)
    }

    @Test
    fun specificationReadsTheFileAndHintsOnTheFirstBack() {
        val file = jpeg()
        // The file gets 350 DPI before it is copied to the album, and that value is what the
        // screen must show.
        DpiWriter.write(file, 350)
        SpecificationActivity.start(host(), ImageSaver.saveImage(file, app)!!) // an album photo
        val spec = launch<SpecificationActivity>()
        val shown = texts(spec)
        assertTrue(shown.containsAll(listOf("dpi：350", "文件尺寸：300 * 400", "文件大小：" + FileSizeFormatter.formatSize(File(file).length().toInt()))))
        // The file name and creation time vary per run, so only their patterns are checked.
        assertTrue(shown.any { it.matches(Regex("文件名：\\d+\\.jpg")) } && shown.any { it.matches(Regex("创建时间：\\d{4}-.+")) })
        spec.onBackPressed()
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast())
        assertFalse(spec.isFinishing)
        spec.onBackPressed()
        assertTrue(spec.isFinishing)
    }

    @Test
    fun dpiToolWritesACopyWithTheNewDpi() {
        DpiActivity.start(host(), jpeg()) // a picked photo
        val dpi = launch<DpiActivity>()
        // No DPI was written to this freshly drawn JPEG, and the screen shows 72 followed by a
        // trailing space.
        waitFor { dpi.findViewById<TextView>(R.id.H2).text.toString() == "72 " }
        tap(dpi, R.id.I2) // the field left empty: 300
        awaitStart()
        assertArrayEquals(intArrayOf(300, 300), dpiOf(launch<SpecificationActivity>().intent.getStringExtra("path")))
    }

    @Test
    fun hdSaveAsksForLoginThenVipAndThePayEntranceHidesIt() {
        val path = jpeg()
        SaveActivity.start(host(), path)
        val save = launch<SaveActivity>()
        val tips = save.findViewById<View>(R.id.ll_activity_save_tips)
        clickText(save.window.decorView, "说明")
        assertEquals(View.VISIBLE, tips.visibility)
        // Tapping the tips panel itself hides it again.
        tap(save, R.id.ll_activity_save_tips)
        assertEquals(View.GONE, tips.visibility)

        clickText(save.window.decorView, "保存高清照") // logged out
        clickText(latestDialog()!!.window!!.decorView, "前往")
        assertTrue(save.supportFragmentManager.findFragmentByTag("login") is LoginDialog)
        UserManager.setUserInfo(UserInfo(id = 1, token = "t")) // logged in, no VIP
        clickText(save.window.decorView, "保存高清照")
        clickText(latestDialog()!!.window!!.decorView, "前往")
        assertEquals(VipActivity::class.java.name, startedName())

        // payEnable is read when SaveActivity is built again, and with it set to false, only the
        // standard-save option is shown.
        SpUtils.putString(app, PrefKeys.payEnable, "false")
        SaveActivity.start(host(), path)
        assertEquals(listOf("保存照片", "保存标准照"), texts(launch<SaveActivity>()))
    }

    @Test
    fun composedPhotoHasTheSizesPixelsOnTheChosenBackground() {
        // Only the lower half of the 100x140 bitmap is red. The upper half stays transparent, so
        // the background colour must show through there.
        val person = Bitmap.createBitmap(100, 140, Bitmap.Config.ARGB_8888) // segmented: only the lower half
        Canvas(person).drawRect(0f, 70f, 100f, 140f, Paint().apply { color = Color.RED })
        var path: String? = null
        // generate takes two callbacks; the second receives the output path, which the test waits
        // for below.
        GenerateUtils(StickerView(host()), size, 0xFF438EDB.toInt(), person).generate({}, { path = it })
        waitFor { path != null }
        val photo = BitmapFactory.decodeFile(path)
        assertEquals(295 to 413, photo.width to photo.height)
        // At (147,60), in the transparent area, the pixel is the chosen blue. At (147,350) it is
        // red, so the person's red half reaches down near the bottom of the 413-pixel-high frame.
        assertNear(0xFF438EDB.toInt(), photo.getPixel(147, 60))
        assertNear(Color.RED, photo.getPixel(147, 350))
    }
}
