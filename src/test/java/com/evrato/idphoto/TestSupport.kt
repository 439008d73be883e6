package com.evrato.idphoto

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Shared helpers of the Robolectric tests. */
object TestSupport {

    /** Starts the backend stand-in on a free port and points the app's API hosts at it. */
    fun startBackend(): BackendServer = BackendServer().start().useForApp()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds (work on Dispatchers.IO or the server finishes). */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The texts of the visible TextViews under [root], in layout order. */
    fun texts(root: View?): List<String> {
        if (root == null || root.visibility != View.VISIBLE) return emptyList()
        val own = (root as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        val children = (root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } }
        return listOfNotNull(own) + children.orEmpty()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** Clicks the visible view under [root] whose text is [text]. */
    fun clickText(root: View, text: String) {
        val view = find(root) { it is TextView && it.text.toString() == text && it.isShown }
            ?: error("no view with text $text in ${texts(root)}")
        view.performClick()
        idle()
    }

    fun find(root: View, match: (View) -> Boolean): View? {
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }
}
