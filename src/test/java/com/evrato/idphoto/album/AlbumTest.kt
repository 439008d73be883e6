/*
 * Drives the home screen's album page under Robolectric, with a backend started for each test and
 * a record table emptied before each one. albumWith saves one bitmap per title through BitmapUtils
 * and inserts a RecordBean for each. It then starts HomeActivity, clicks the view with id N0 and
 * waits until the list adapter holds one item per title. The tests go on to click views by id and
 * check the rows, the detail screen started from a row, the record table after deletion and which
 * views end up gone.
 */
package com.evrato.idphoto.album

import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.evrato.idphoto.R
import com.evrato.idphoto.TestSupport
import com.evrato.idphoto.TestSupport.idle
import com.evrato.idphoto.TestSupport.texts
import com.evrato.idphoto.TestSupport.waitFor
import com.evrato.idphoto.bean.RecordBean
import com.evrato.idphoto.ui.activities.HomeActivity
import com.evrato.idphoto.ui.activities.ImageDetailActivity
import com.evrato.idphoto.ui.fragments.home.AlbumFragment
import dao.RecordDao
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import storage.BitmapUtils

/** The album page of the home screen over the local record table. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlbumTest {
    private lateinit var server: BackendServer
    private val dao = RecordDao()

    /**
     * The table is emptied before any activity starts, so each test sees only the records
     * albumWith inserts; the server is stopped after every test.
     */
    @Before fun setUp() { server = TestSupport.startBackend(); dao.deleteAll() }
    @After fun tearDown() = server.stop()

    /** Saves a 300×400 photo into the album as the save screen does and records it; the album page is shown. */
    private fun albumWith(vararg titles: String): HomeActivity {
        // One 300×400 bitmap is reused for every title; its size is what the rows and the detail
        // screen later show as 300 * 400.
        val photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        titles.forEachIndexed { i, title ->
            val uri = BitmapUtils.saveImage(ApplicationProvider.getApplicationContext(), "$i.jpg", "image/jpeg", photo)
            // The second field grows with the index: 1000 for the first title, 2000 for the
            // second; the stored width and height match the bitmap.
            dao.insert(RecordBean(uri, 1000L * (i + 1), 300, 400, title))
        }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.N0).performClick()
        // Returns only once the adapter count equals the number of titles, so callers can read
        // rows at once.
        waitFor { list(home).adapter?.itemCount == titles.size }
        return home
    }

    private fun list(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.b1)
    private fun click(home: HomeActivity, id: Int) { home.findViewById<View>(id).performClick(); idle() }

    @Test
    fun recordsAreListedOpenTheirDetailAndTheSelectedOneIsDeleted() {
        val home = albumWith("一寸", "二寸")
        val album = home.supportFragmentManager.fragments.single { it is AlbumFragment }
        // Detaching and re-attaching the same fragment recreates its view, checking that the list
        // is filled again for the new view and not only for the first one.
        home.supportFragmentManager.beginTransaction().detach(album).commitNow()
        home.supportFragmentManager.beginTransaction().attach(album).commitNow() // the page's view made anew
        waitFor { list(home).adapter?.itemCount == 2 }
        // containsAll ignores order, so this holds whichever way the two rows are sorted; the size
        // text comes from the stored 300 and 400.
        assertTrue(texts(list(home)).containsAll(listOf("二寸", "一寸", "300 * 400px")))
        list(home).getChildAt(0).performClick()
        // The Intent started by the row click is replayed into a fresh ImageDetailActivity, since
        // Robolectric only records the start.
        val detail = Robolectric.buildActivity(ImageDetailActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertTrue(texts(detail).contains("尺寸：300 * 400"))
        // The address line must contain a DCIM path segment, tying it to where the image saved in
        // albumWith was written.
        assertTrue(texts(detail).any { it.startsWith("地址：") && "/DCIM/" in it })

        click(home, R.id.L2)
        // Child 0 holds 二寸 here: after K2 is clicked, only 一寸 is left in the table.
        list(home).getChildAt(0).performClick(); idle()
        click(home, R.id.K2)
        // The table is polled until one record is left, then idle lets the list catch up before
        // its count is read.
        waitFor { dao.getAll().size == 1 }
        idle()
        assertEquals(listOf("一寸"), dao.getAll().map { it.title })
        assertEquals(1, list(home).adapter!!.itemCount)
        // After the deletion the L2 view shows 管理 again.
        assertEquals("管理", texts(home.findViewById(R.id.L2)).single())
    }

    @Test
    fun deleteNeedsASelectionAndDeletingAllShowsTheEmptyView() {
        val home = albumWith("一寸", "二寸")
        click(home, R.id.L2)
        // With nothing selected, K2 only raises the 请选择记录 toast and leaves both rows in place.
        click(home, R.id.K2)
        assertEquals("请选择记录", ShadowToast.getTextOfLatestToast())
        assertEquals(2, list(home).adapter!!.itemCount)

        // A0 is clicked before K2; the checks below show the table then emptied entirely.
        click(home, R.id.A0)
        click(home, R.id.K2)
        // The test waits until the view with id d is shown; with zero records the list and the L2
        // view are both GONE.
        waitFor { home.findViewById<View>(R.id.d).isShown }
        assertEquals(0, dao.getAll().size)
        assertEquals(View.GONE, list(home).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.L2).visibility)
    }
}
