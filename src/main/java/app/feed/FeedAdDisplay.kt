/*
 * Puts a loaded feed ad's view into one container and wires the ad's dislike callbacks to close
 * the wrapper; hide removes the view only from that same container.
 */
package app.feed

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.brivaza.adbase.base.AdDisplay

import report.ReporterHolder

class FeedAdDisplay(
    private val activity: Activity,
    private val container: ViewGroup,
) : AdDisplay<FeedWrapper> {


    override fun hide(wrapper: FeedWrapper) {
        // Does nothing when the wrapper holds no ad, the ad has no view, or the view sits in some
        // other parent.
        wrapper.dataOrNull()?.adView?.run {
            if (parent == container) {
                container.removeView(this)
            }
        }
    }

    override fun show(wrapper: FeedWrapper) {
        val ad: TTFeedAd = wrapper.requireData()
        // 回收之前的view
        container.removeAllViews()
        container.visibility = View.VISIBLE
        val view = ad.adView
        // After the clear, a view that was in this container has no parent and is re-added; a view
        // still attached to another parent is not moved, so the container stays empty.
        if (view?.parent == null) {
            ad.setActivityForDownloadApp(activity)
            AdDisplay.configureMediation(ad.mediationManager)
            container.removeAllViews()
            container.addView(view)
        }
        ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
            override fun onSelected(position: Int, value: String, enforce: Boolean) {
                wrapper.close()
            }

            override fun onCancel() {
                // no action
            }

            // Whether showing the dislike dialog closes the ad right away depends on the
            // reporter's setting.
            override fun onShow() {
                if (ReporterHolder.get().shouldCloseOnDislike()) {
                    wrapper.close()
                }

            }
        })
    }
}
