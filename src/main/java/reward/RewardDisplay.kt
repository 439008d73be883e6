/*
 * Shows a RewardAd in the given activity. show plays the ad only when adToShow returns one, then
 * passes its mediation manager to AdDisplay.report and logs its expiry time. onFailed toasts the
 * error message, falling back to a default text.
 */
package reward

import android.app.Activity
import com.brivaza.adbase.base.AdDisplay
import com.brivaza.base.utils.formatYmdhm
import com.brivaza.base.utils.toast

import logging.Logger

open class RewardDisplay(val activity: Activity) : AdDisplay<RewardAd> {

    override fun onFailed(wrapper: RewardAd) {
        wrapper.error()?.let { activity.toast(it.message() ?: "展示失败") }
    }

    override fun canShow(wrapper: RewardAd) = super.canShow(wrapper)

    override fun show(wrapper: RewardAd) {
        wrapper.adToShow()?.run {
            showRewardVideoAd(activity)
            AdDisplay.report(mediationManager)
            Logger.d("RewardDisplay", expirationTimestamp.formatYmdhm())
        }
    }

    override fun onFinish(wrapper: RewardAd) = Unit
}
