/*
 * Tests ad display on HomeActivity, DpiActivity and ConfirmActivity, and FeedVm's loading rules,
 * switching TTAdSdk's fill on or off for each ad type through setFill. Before each test the
 * libraries are initialised and an audit config with ads and rewards enabled is saved. tearDown
 * resets TTAdSdk after each test, because the tests change its fills. Ad views are found by the
 * TAG_AD_VIEW tag and closed through a child tagged TAG_CLOSE.
 */
package com.evrato.idphoto.ads

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.feed.FeedRequest
import audit.AuditInfoCache
import com.brivaza.adbase.base.AdStatus
import com.brivaza.adbase.feed.FeedVm
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.evrato.idphoto.R
import com.evrato.idphoto.TestSupport
import com.evrato.idphoto.ad.SplashAdManager
import com.evrato.idphoto.TestSupport.clickText
import com.evrato.idphoto.TestSupport.find
import com.evrato.idphoto.TestSupport.idle
import com.evrato.idphoto.TestSupport.waitFor
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.bean.DailyFreeBean
import com.evrato.idphoto.bean.UserInfo
import com.evrato.idphoto.ui.activities.ConfirmActivity
import com.evrato.idphoto.ui.activities.DpiActivity
import com.evrato.idphoto.ui.activities.HomeActivity
import idphoto.util.DailyFreeManager
import idphoto.util.PrefKeys
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import storage.SpUtils
import java.time.Duration
import java.util.Date

/** The feed and reward ads on the app's screens and the rules of the ad base. */
@RunWith(RobolectricTestRunner::class)
class AdPathsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // The libraries are started directly, because these tests launch screens without going
        // through the splash consent.
        BaseApplication.app.initLibraries()
        AuditInfoCache.getInstance().saveAuditVal("""{"ad_enable":true,"reward_enable":true}""")
    }

    @After
    fun tearDown() = TTAdSdk.resetStandIn()

    /**
     * find searches depth first and returns the first view tagged as an ad, or null.
     */
    private fun adView(root: View) = find(root) { it.tag == TTAdSdk.TAG_AD_VIEW }

    @Test
    fun homeShowsTheInterstitialOnlyWhenTheStrategyAllowsIt() {
        val server = TestSupport.startBackend()
        try {
            // Full-screen fill is on for both launches, and only the strategy bitmask differs:
            // SPLASH alone shows no ad, while SPLASH or HOME_INTERSTITIAL shows one.
            TTAdSdk.setFill(TTAdSdk.FILL_FULL_SCREEN, true)
            SplashAdManager.getInstance().strategy = SplashAdManager.SPLASH
            val plain = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            // Drains the looper so that a missing ad means none was added, not just that one was
            // not added yet.
            idle()
            assertNull(adView(plain.window.decorView))
            SplashAdManager.getInstance().strategy = SplashAdManager.SPLASH or SplashAdManager.HOME_INTERSTITIAL
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            waitFor { adView(home.window.decorView) != null }
        } finally {
            server.stop()
        }
    }

    @Test
    fun dpiScreenShowsAFeedAdThatItsCloseButtonRemoves() {
        TTAdSdk.setFill(TTAdSdk.FILL_FEED, true)
        val activity = Robolectric.buildActivity(DpiActivity::class.java).setup().get()
        val container = activity.findViewById<View>(R.id.I)
        waitFor { adView(container) != null }
        // Clicking the close child must remove the whole ad view from the container.
        find(adView(container)!!) { it.tag == TTAdSdk.TAG_CLOSE }!!.performClick()
        idle()
        assertNull(adView(container))
    }

    /**
     * Opens ConfirmActivity, waits until the generate label reads 开始制作, moves SystemClock a minute
     * forward, then taps generate and, in the dialog_thumbup dialog, the watch-video button.
     */
    private fun generateThenWatchVideo(): ConfirmActivity {
        val activity = Robolectric.buildActivity(ConfirmActivity::class.java).setup().get()
        val generate = activity.findViewById<TextView>(R.id.K1)
        waitFor { generate.text == "开始制作" }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        generate.performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("dialog_thumbup") as DialogFragment
        clickText(dialog.requireView(), "看视频领取次数")
        return activity
    }

    @Test
    fun rewardVideoFromThePromotionDialogGrantsFreeUsesOnlyWhenVerified() {
        // The stored reward count of 2 is what the verified reward later adds, as shown by the (2)
        // label and the count of 2.
        SpUtils.putInt(context, PrefKeys.rewardCount, 2)
        // Today's entry starts at zero free uses, so any later count comes from the reward.
        DailyFreeManager.saveBean(DailyFreeBean(UserInfo.simpleDateFormat.format(Date()), 0))
        val noFill = generateThenWatchVideo()
        // With no reward fill, loading fails with a toast, and both the label and the count stay
        // unchanged.
        waitFor { ShadowToast.getTextOfLatestToast() == "加载失败" }
        assertEquals("开始制作", noFill.findViewById<TextView>(R.id.K1).text)
        assertEquals(0, DailyFreeManager.getCachedBean().count)

        // With reward fill on, the verified video adds the stored 2 uses to today's count and to
        // the label.
        TTAdSdk.setFill(TTAdSdk.FILL_REWARD, true)
        val filled = generateThenWatchVideo()
        waitFor { filled.findViewById<TextView>(R.id.K1).text == "开始制作(2)" }
        assertEquals("您已获得2次免费制作次数", ShadowToast.getTextOfLatestToast())
        assertEquals(2, DailyFreeManager.getCachedBean().count)
    }

    @Test
    fun feedLoaderKeepsOneAdAheadAndFailsWaitersWhenTheSdkHasNone() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val vm = FeedVm()
        TTAdSdk.setFill(TTAdSdk.FILL_FEED, true)
        // The first load with feed fill on fills the ahead cache. After fill is switched off, the
        // second load still gets that cached ad. The third finds nothing cached and nothing from
        // the SDK, so it fails with the load-failed message.
        val first = vm.load(activity, FeedRequest("feed", 300f))
        waitFor { first.adToShow() != null }
        TTAdSdk.setFill(TTAdSdk.FILL_FEED, false)
        val cached = vm.load(activity, FeedRequest("feed", 300f))
        assertNotNull(cached.adToShow())
        val waiting = vm.load(activity, FeedRequest("feed", 300f))
        waitFor { waiting.status() == AdStatus.FAILED }
        assertEquals("加载失败", waiting.error()?.message())
    }
}
