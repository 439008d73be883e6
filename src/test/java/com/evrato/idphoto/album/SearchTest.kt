/*
 * Drives SearchActivity under Robolectric, with the keyword 教师 in its Intent and the
 * SearchRecordDao history cleared before each test. open inserts the given keywords as history
 * with times 1, 2, … and waits until the history list shows them all. Each search is checked
 * through the next started Intent, which must target SizeActivity with type 2 and carry the
 * searched keyword. The tests also check the history table after tag clicks, deletions and the
 * recreation of the search fragment's view.
 */
package com.evrato.idphoto.album

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.evrato.idphoto.R
import com.evrato.idphoto.TestSupport.clickText
import com.evrato.idphoto.TestSupport.find
import com.evrato.idphoto.TestSupport.idle
import com.evrato.idphoto.TestSupport.texts
import com.evrato.idphoto.TestSupport.waitFor
import com.evrato.idphoto.bean.SearchRecordBean
import com.evrato.idphoto.ui.activities.SearchActivity
import com.evrato.idphoto.ui.activities.SizeActivity
import dao.SearchRecordDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The search page, as SizeActivity's "more" row opens it. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val dao = SearchRecordDao()

    /**
     * Deletes the entries one by one, so each test starts with an empty history.
     */
    @Before fun clearHistory() = dao.getAll().forEach { dao.delete(it) }

    private fun open(vararg history: String): ActivityController<SearchActivity> {
        // Times follow the order given: open("护照", "签证") stores 护照 at 1 and 签证 at 2.
        history.forEachIndexed { i, keyword -> dao.insertOrUpdate(SearchRecordBean(keyword, i + 1L)) }
        val intent = Intent(app, SearchActivity::class.java).putExtra("keyWord", "教师")
        val controller = Robolectric.buildActivity(SearchActivity::class.java, intent).setup()
        // With no history there is nothing to wait for; otherwise the list must show exactly as
        // many rows as were inserted.
        waitFor { history.isEmpty() || historyList(controller.get()).adapter?.itemCount == history.size }
        return controller
    }

    private fun historyList(activity: SearchActivity) = activity.findViewById<RecyclerView>(R.id.d1)

    /** The keyword of the SizeActivity (type 2) that was started, or null when none was. */
    private fun searched(activity: SearchActivity): String? = shadowOf(activity).nextStartedActivity?.let {
        // nextStartedActivity removes the Intent it returns, so each call sees only what was
        // started after the previous call; a started Intent must name SizeActivity.
        assertEquals(SizeActivity::class.java.name, it.component!!.className)
        assertEquals(2, it.getIntExtra("type", 0))
        it.getStringExtra("keyword")
    }

    @Test
    fun searchBoxTagsAndHistorySearchAndDeleteModeRemovesEntries() {
        val activity = open("护照", "签证").get()
        val root = activity.window.decorView
        assertTrue(texts(root).containsAll(listOf("居民身份证", "离婚证", "护照", "签证")))
        // Searching with the box unchanged uses the keyword from the Intent, 教师.
        clickText(root, "搜索")
        assertEquals("教师", searched(activity))
        // IME_ACTION_SEND on the edit text searches for the typed text.
        activity.findViewById<EditText>(R.id.z).apply { setText("社保"); onEditorAction(EditorInfo.IME_ACTION_SEND) }
        idle()
        assertEquals("社保", searched(activity))
        clickText(root, "护照")
        assertEquals("护照", searched(activity))

        // After t0 is clicked, tapping a history entry starts nothing, and the first visible
        // delete icon removes 护照, leaving 签证.
        activity.findViewById<View>(R.id.t0).performClick(); idle()
        clickText(root, "签证")
        assertNull(searched(activity))
        find(historyList(activity)) { it.id == R.id.iv_delete_record && it.isShown }!!.performClick()
        waitFor { historyList(activity).adapter!!.itemCount == 1 }
        assertEquals(listOf("签证"), dao.getAll().map { it.keyword })
    }

    @Test
    fun aHotTagIsStoredOnceAndUpdatesAnExistingKeyword() {
        val controller = open("驾照", "签证")
        val activity = controller.get()
        clickText(activity.window.decorView, "驾照")
        assertEquals("驾照", searched(activity))
        // Tapping the tag 驾照, already stored at time 1, adds no row: the table keeps two entries
        // and 驾照 now comes last, with a time above 2.
        waitFor { dao.getAll().last().keyword == "驾照" }
        assertEquals(2, dao.getAll().size)
        assertTrue(dao.getAll().last().time > 2)
        // Pausing and resuming, and then recreating the fragment's view, must both show the
        // history as 签证 then 驾照, following the updated times.
        controller.pause().resume()
        waitFor { texts(historyList(activity)) == listOf("签证", "驾照") }
        val search = activity.supportFragmentManager.findFragmentById(R.id.fl_search_container)!!
        activity.supportFragmentManager.beginTransaction().detach(search).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(search).commitNow() // its view made anew
        waitFor { texts(historyList(activity)) == listOf("签证", "驾照") }
    }
}
