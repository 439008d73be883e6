/*
 * Covers the home shell, the home page, the size list and the size detail under Robolectric, along
 * with the rules behind them. A backend is started for each test instance, and the default time
 * zone and teen mode are restored afterwards. Helpers start activities with extras and replay
 * started Intents into new activities. pick plays the picture selector: it writes a w×h JPEG where
 * the picker asked, answers the picker with it (or with an album URI) and runs the crop only while
 * the picker is still open. Picture sizes are then read from the confirm screen's clipPath file by
 * decoding only its bounds.
 */
package com.evrato.idphoto.home

import android.Manifest.permission.*
import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import app.dialogs.*
import com.evrato.idphoto.R
import com.evrato.idphoto.TestSupport
import com.evrato.idphoto.TestSupport.clickText
import com.evrato.idphoto.TestSupport.idle
import com.evrato.idphoto.TestSupport.latestDialog
import com.evrato.idphoto.TestSupport.texts
import com.evrato.idphoto.TestSupport.waitFor
import com.evrato.idphoto.bean.*
import com.evrato.idphoto.services.CacheClearService
import com.evrato.idphoto.ui.activities.*
import com.evrato.idphoto.utils.TeenUtils
import com.evrato.idphoto.viewModel.SizeViewModel
import com.evrato.idphoto.views.CircleColorView
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.yalantis.ucrop.UCropActivity
import dao.SearchRecordDao
import dialogs.UpdateDialog
import idphoto.util.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import storage.SpUtils
import com.evrato.idphoto.photo.TestAlbum
import idphoto.util.ImageSaver
import java.io.File
import java.time.*
import java.util.TimeZone

/** The home shell, home page, size list and size detail, and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * JUnit creates a new instance for each test, so every test gets its own server; tearDown
     * stops it.
     */
    private val server = TestSupport.startBackend()
    private val zone = TimeZone.getDefault()
    /**
     * The first argument holds three colours; the size detail test expects three circles, the
     * second of them white.
     */
    private val oneInch = SizeBean("#438EDB,#FFFFFF,#D9001B", 413, 295, 1, "info", name = "一寸", heightCm = 3.5, widthCm = 2.5)

    /**
     * The time zone and teen mode are process-wide, so they are reset to keep one test's hour
     * setting from reaching the next.
     */
    @After fun tearDown() { server.stop(); TimeZone.setDefault(zone); TeenUtils.setTeenModeEnabled(false) }

    /**
     * idle after setup lets work posted by the new activity run before the test looks at it.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null) = Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    private fun <T : Activity> start(type: Class<T>, vararg extras: Pair<String, Any>) =
        start(type, Intent(app, type).apply { extras.forEach { (k, v) -> putExtras(androidx.core.os.bundleOf(k to v)) } })

    private fun click(view: View?) { view!!.performClick(); idle() }

    private fun Activity.tap(id: Int) = click(findViewById(id))

    private fun Activity.checked(id: Int) = findViewById<RadioButton>(id).isChecked

    private fun dialogView() = latestDialog()!!.window!!.decorView

    private fun CustomSizeDialog.submit(w: String, h: String) {
        findViewById<EditText>(R.id.w).setText(w); findViewById<EditText>(R.id.v).setText(h); click(findViewById(R.id.v2))
    }

    /**
     * Takes the application's next started Intent and fails unless it targets the given class.
     */
    private fun started(type: Class<*>): Intent = shadowOf(app).nextStartedActivity.also { assertEquals(type.name, it.component?.className) }

    private fun Intent.size() = getSerializableExtra("size") as SizeBean

    private fun grant() = shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)

    /**
     * Creates the parent folders, since pick writes under picture_selector in the cache, then
     * compresses a blank RGB_565 bitmap at quality 90.
     */
    private fun jpeg(file: File, w: Int, h: Int) =
        file.apply { parentFile!!.mkdirs(); outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, it) } }

    /**
     * inJustDecodeBounds fills outWidth and outHeight without loading the pixels.
     */
    private fun pixels(path: String?) = BitmapFactory.Options().run { inJustDecodeBounds = true; BitmapFactory.decodeFile(path, this); listOf(outWidth, outHeight) }

    private fun runCrop(host: Activity) {
        // The crop was started for a result from host; its Intent runs in a real UCropActivity,
        // and that activity's result code and Intent are handed back to host.
        val request = shadowOf(host).nextStartedActivityForResult.intent
        val crop = start(UCropActivity::class.java, request)
        shadowOf(host).receiveResult(request, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        idle()
    }

    /** Plays the picker's gallery or camera with a w×h photo (in the album: [album]), then the crop if asked. */
    private fun pick(w: Int, h: Int, album: Boolean = false) {
        val picker = start(PictureSelectorActivity::class.java, shadowOf(app).nextStartedActivity)
        val request = shadowOf(picker).nextStartedActivityForResult.intent
        // When the request carries EXTRA_OUTPUT, the photo is written under that file name;
        // otherwise it is written as picked.jpg.
        val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        val photo = jpeg(File(app.cacheDir, "picture_selector/" + (output?.lastPathSegment ?: "picked.jpg")), w, h)
        // With album, the photo goes through ImageSaver and the picker receives the returned
        // string as a URI; otherwise it receives a file URI.
        val answer = if (album) Uri.parse(ImageSaver.saveImage(photo.path, app)) else Uri.fromFile(photo)
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, Intent().setData(answer))
        // The crop is run only when the picker is still open after receiving the photo.
        if (!picker.isFinishing) runCrop(picker)
    }

    private fun item(list: RecyclerView, position: Int) {
        // Scrolling first makes the row bound, because findViewHolderForAdapterPosition returns
        // null for positions without a view.
        list.scrollToPosition(position); idle()
        click(list.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    /**
     * The lists get their adapter later, so callers wait until one is set.
     */
    private fun Activity.list(id: Int = R.id.W0) = findViewById<RecyclerView>(id).also { waitFor { it.adapter != null } }

    @Test
    fun homeShell() {
        // setLastModified(1000) makes the file old; the cache clearing service is expected to
        // remove it.
        val old = File(app.cacheDir, "old.tmp").apply { writeText("x"); setLastModified(1000) }
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        val pager = home.findViewById<ViewPager>(R.id.I3)
        home.tap(R.id.N0)
        assertEquals(1, pager.currentItem)
        // Setting page 2 directly checks that the radio button P0 follows the pager.
        pager.currentItem = 2; idle()
        assertTrue(home.checked(R.id.P0))
        // Back from page 2 returns to page 0 instead of leaving.
        home.onBackPressed(); idle()
        assertEquals(0, pager.currentItem)
        assertEquals(CacheClearService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // The service is built and started by hand, since Robolectric only records the start
        // request.
        val service = Robolectric.buildService(CacheClearService::class.java).create().startCommand(0, 1).get()
        waitFor { shadowOf(service).isStoppedBySelf }
        assertFalse(old.exists())
        // camera: explanation, permission, photo, size list of type 1
        home.tap(R.id.O)
        grant()
        clickText(dialogView(), "获取")
        pick(640, 480)
        val sizes = started(SizeActivity::class.java)
        // Type 1 and the picked photo's width, 640, are passed on to the size list.
        assertEquals(listOf(1, 640), listOf(sizes.getIntExtra("type", 0), sizes.getParcelableExtra<LocalMedia>("localMedia")!!.width))
        HomeActivity.launch(home)
        // The Intent started by HomeActivity.launch is delivered as a new Intent to the running
        // home, which moves to page 3.
        controller.newIntent(shadowOf(app).nextStartedActivity); idle()
        assertTrue(pager.currentItem == 3 && home.checked(R.id.O0))
        // back: page 0, then the exit screen; "退出" closes home
        home.onBackPressed(); home.onBackPressed(); idle()
        // The second back, at page 0, starts DetainmentActivity for a result; its result code is
        // handed back to home.
        val exit = shadowOf(home).nextStartedActivityForResult.intent
        val answer = shadowOf(start(DetainmentActivity::class.java, exit).apply { clickText(window.decorView, "退出") })
        shadowOf(home).receiveResult(exit, answer.resultCode, null)
        assertTrue(home.isFinishing)
    }

    @Test
    fun updateIsForcedBelowSincevsCode() {
        // The server offers version 3 in both cases: with sincevsCode 2 the dialog cannot be
        // cancelled and its button finishes home, while with 1 it can be cancelled and home stays.
        for ((since, button) in listOf(2 to "退出应用", 1 to "以后再说")) {
            server.setUpdate(versionCode = 3, sincevsCode = since)
            val home = start(HomeActivity::class.java)
            waitFor { latestDialog() is UpdateDialog }
            assertEquals(since == 1, shadowOf(latestDialog()).isCancelable)
            clickText(dialogView(), button)
            assertEquals(since == 2, home.isFinishing)
        }
    }

    @Test
    fun teenModeDialogOnlyInRestrictedHours() {
        // Chooses the offset that makes local time the given hour; at 05:00 UTC, hour(23) gives
        // (23 − 5 + 36) % 24 − 12 = −6, and UTC−6 reads 23:00. Results stay within −12 to +11.
        fun hour(h: Int) = TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((h - ZonedDateTime.now(ZoneOffset.UTC).hour + 36) % 24 - 12)))
        TeenUtils.setTeenModeEnabled(true)
        hour(23)
        // Teen mode at 23:00 shows the dialog; after resuming at 12:00 no fragment with that tag
        // remains.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup().also { idle() }
        val fragments = controller.get().supportFragmentManager
        assertNotNull(fragments.findFragmentByTag("teen_model_dialog"))
        hour(12)
        controller.pause().resume(); idle()
        assertNull(fragments.findFragmentByTag("teen_model_dialog"))
    }

    @Test
    fun homePage() {
        val home = start(HomeActivity::class.java)
        val list = home.list(R.id.e1)
        // The list holds exactly these six labels in this order; rows 0 and 5 open different
        // screens.
        assertEquals(listOf("一寸", "二寸", "小一寸", "大一寸", "小二寸", "其他更多尺寸"), texts(list))
        item(list, 0)
        started(SizeDetailActivity::class.java)
        item(list, 5)
        started(SizeActivity::class.java)
        home.tap(R.id.C0)
        started(SizeActivity::class.java)
        // custom size, permission, pick, crop at 300:400 (max 800), confirm
        home.tap(R.id.D0)
        val dialog = latestDialog() as CustomSizeDialog
        dialog.submit("300", "400")
        grant()
        clickText(dialogView(), "获取")
        pick(1000, 1000)
        val confirm = started(ConfirmActivity::class.java)
        // With 300:400 and a 1000×1000 photo, the crop yields 600×800: the height is capped at 800
        // and the width is 3/4 of it.
        assertEquals(listOf(300, 600, 800), listOf(confirm.size().widthPx) + pixels(confirm.getStringExtra("clipPath")))
        // specification, DPI tool and background change: an album photo, no crop
        Robolectric.setupContentProvider(TestAlbum::class.java, MediaStore.AUTHORITY)
        for ((entry, screen) in listOf(R.id.F0 to SpecificationActivity::class.java, R.id.E0 to DpiActivity::class.java, R.id.B0 to ConfirmActivity::class.java)) {
            home.tap(entry)
            pick(200, 300, album = true)
            // Each screen is started from its Intent; only SpecificationActivity's text is
            // checked, showing the picked 200 * 300.
            val opened = start(screen, started(screen))
            if (opened is SpecificationActivity) assertTrue(texts(opened).contains("文件尺寸：200 * 300"))
        }
    }

    @Test
    fun sizeCacheIsUsedForThreeDaysThenRefetched() {
        // The cache holds the single size 一寸, stamped two days ago, so the first load serves it
        // without the server.
        SpUtils.putString(app, PrefKeys.sizeCacheInfo, JsonUtils.toJson(SizeWrapperBean(listOf(oneInch))))
        SpUtils.putLong(app, PrefKeys.sizeCacheTime, System.currentTimeMillis() - 2 * 86_400_000L)
        val vm = SizeViewModel()
        vm.loadSizes(0, 200)
        assertEquals(listOf("一寸"), vm.sizeLiveData.value!!.data!!.list.map { it.title })
        vm.loadSizes(2, 5) // another page comes from the server and leaves the cache alone
        waitFor { vm.sizeLiveData.value!!.data!!.list.size == 5 }
        vm.loadSizes(0, 200)
        assertEquals(listOf("一寸"), vm.sizeLiveData.value!!.data!!.list.map { it.title })
        // Four days old is past the limit, so the next page-0 load goes to the server, gets 30
        // entries and stamps the cache time anew, within a minute of now.
        SpUtils.putLong(app, PrefKeys.sizeCacheTime, System.currentTimeMillis() - 4 * 86_400_000L)
        vm.loadSizes(0, 200)
        waitFor { vm.sizeLiveData.value!!.data!!.list.size == 30 }
        assertTrue(System.currentTimeMillis() - SpUtils.getLong(app, PrefKeys.sizeCacheTime, 0) < 60_000)
    }

    @Test
    fun customSizeAcceptsOnly25To2000() {
        var chosen: SizeBean? = null
        val dialog = CustomSizeDialog(start(DetainmentActivity::class.java)).apply { show() }
        dialog.setListener(object : CustomSizeDialog.SizeSelectListener { override fun onSizeSelected(size: SizeBean) { chosen = size } })
        // Toasts are reset before each submit, so the returned text belongs to this submission
        // only.
        fun submit(w: String, h: String) = ShadowToast.reset().run { dialog.submit(w, h); ShadowToast.getTextOfLatestToast() }
        assertEquals(listOf("请输入宽度", "请输入高度"), listOf(submit("", "9"), submit("9", "")))
        // Each pair has one value outside 25 to 2000: 24 and 2001 on either side, an 11-digit
        // number too big for an Int, and a decimal 2.5.
        for ((w, h) in listOf("24" to "25", "2001" to "25", "25" to "24", "25" to "2001", "99999999999" to "25", "25" to "2.5")) assertEquals("请保持规格在25~2000范围内", submit(w, h))
        assertTrue(dialog.isShowing && chosen == null)
        // Row 1 of the dialog's list is chosen; the accepted size then carries #00BFF3 and the
        // dialog closes.
        item(dialog.findViewById(R.id.a1), 1)
        dialog.submit("25", "2000")
        assertEquals(listOf(25, 2000, "#00BFF3", false), listOf(chosen!!.widthPx, chosen!!.heightPx, chosen!!.color, dialog.isShowing))
    }

    @Test
    fun sizeListSearchAndTypes() {
        val sizes = start(SizeActivity::class.java)
        val list = sizes.list()
        val edit = sizes.findViewById<EditText>(R.id.q)
        // search on submit: the letters in order, gaps allowed
        fun search(k: String) { edit.setText(k); edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH); idle() }
        search("美签")
        // 美签 matches 美国签证 because its characters appear in order, with 国 between them; 签美 reverses
        // the order and matches nothing.
        assertEquals(listOf("美国签证", "5.1cm * 5.1cm"), texts(list))
        search("签美")
        assertEquals(0, list.adapter!!.itemCount)
        // An empty keyword shows a toast, and the list stays at all 30 sizes.
        edit.setText(""); sizes.tap(R.id.f2)
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast())
        assertEquals(30, list.adapter!!.itemCount)
        item(list, 0)
        started(SizeDetailActivity::class.java)
        // type 2: filtered, a "more" row to the search page, a history entry
        val filtered = start(SizeActivity::class.java, "type" to 2, "keyword" to "签证").list()
        // Filtered by 签证, the list has 13 rows; the last, at position 12, starts SearchActivity
        // with the keyword.
        assertEquals(13, filtered.adapter!!.itemCount)
        item(filtered, 12)
        assertEquals("签证", started(SearchActivity::class.java).getStringExtra("keyWord"))
        waitFor { SearchRecordDao().getAll().any { it.keyword == "签证" } }
        // type 1: the photo cropped at the size's ratio (max 600), confirm
        val media = LocalMedia(jpeg(File(app.cacheDir, "photo.jpg"), 1000, 1000).path, "image/jpeg", 1000, 1000, 0)
        val cropping = start(SizeActivity::class.java, "type" to 1, "localMedia" to media)
        item(cropping.list(), 0)
        runCrop(cropping)
        val confirm = started(ConfirmActivity::class.java)
        // The crop is at the size's ratio with the height capped at 600: 295/413 × 600 ≈ 428.6,
        // which comes out as 428.
        assertEquals(listOf("一寸", 428, 600), listOf(confirm.size().title) + pixels(confirm.getStringExtra("clipPath")))
    }

    @Test
    fun sizeDetailUnder100PxAndHelp() {
        val detail = start(SizeDetailActivity::class.java, "extra" to oneInch)
        // The size appears in cm as 2.5*3.5 and in px with 295 before 413.
        assertTrue(texts(detail).containsAll(listOf("一寸", "2.5cm*3.5cm", "295*413px", "info")))
        val circles = detail.findViewById<LinearLayout>(R.id.ll_back_colors)
        assertEquals(listOf(3, Color.WHITE), listOf(circles.childCount, (circles.getChildAt(1) as CircleColorView).color))
        grant()
        detail.tap(R.id.tv_select_album)
        pick(600, 800)
        val confirm = started(ConfirmActivity::class.java)
        // A 600×800 pick comes out of the crop 800 high.
        assertEquals(listOf("一寸", 800), listOf(confirm.size().title, pixels(confirm.getStringExtra("clipPath"))[1]))
        detail.tap(R.id.tv_take_photo)
        pick(800, 600)
        started(ConfirmActivity::class.java)
        // under 100 px asks first: cancel picks again, confirm goes on
        detail.tap(R.id.tv_select_album)
        pick(60, 80)
        click((latestDialog() as LowPixelConfirmDialog).findViewById(R.id.q3))
        pick(60, 80)
        click((latestDialog() as LowPixelConfirmDialog).findViewById(R.id.r3))
        // The 60×80 photo cropped at 295:413 gives a width of 80 × 295/413 ≈ 57.1, so 57.
        assertEquals(57, pixels(started(ConfirmActivity::class.java).getStringExtra("clipPath"))[0])
        detail.tap(R.id.tv_help)
        val help = start(HelpActivity::class.java, started(HelpActivity::class.java))
        // Setting page 2 checks that the radio button T0 follows the help pager.
        help.findViewById<ViewPager>(R.id.K3).currentItem = 2; idle()
        assertTrue(help.checked(R.id.T0))
    }
}
