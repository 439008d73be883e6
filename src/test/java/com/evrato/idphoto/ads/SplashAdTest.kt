/*
 * Tests what SplashActivity does after consent: the permission explanation, the READ_PHONE_STATE
 * request, the splash ad and the move to HomeActivity. setUp marks consent as given, initialises
 * the libraries and starts the backend server; tearDown stops the server, resets TTAdSdk and
 * clears the login. start builds the activity and polls until a given condition holds. wentHome
 * asserts that the activity is finishing and that HomeActivity was the next activity started.
 */
package com.evrato.idphoto.ads

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.brivaza.base.ui.dialogs.ConfirmDialog
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.evrato.idphoto.R
import com.evrato.idphoto.TestSupport
import com.evrato.idphoto.TestSupport.clickText
import com.evrato.idphoto.TestSupport.find
import com.evrato.idphoto.TestSupport.waitFor
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.bean.UserInfo
import com.evrato.idphoto.ui.activities.HomeActivity
import com.evrato.idphoto.ui.activities.SplashActivity
import com.evrato.idphoto.viewModel.UserManager
import idphoto.util.PrefKeys
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storage.SpUtils

/** The splash ad and the phone permission, as SplashActivity runs them after the config arrives. */
@RunWith(RobolectricTestRunner::class)
class SplashAdTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        SpUtils.putBoolean(context, PrefKeys.readProtocol, true)
        BaseApplication.app.initLibraries()
        server = TestSupport.startBackend()
    }

    @After
    fun tearDown() {
        server.stop()
        TTAdSdk.resetStandIn()
        UserManager.clearLoginState()
    }

    /**
     * done is polled through waitFor, so an assertion inside it fails the test right away, and a
     * condition that stays false fails after 10 s.
     */
    private fun start(done: (SplashActivity) -> Boolean): SplashActivity {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { done(activity) }
        return activity
    }

    /**
     * Returns true so it can also serve as a start condition. nextStartedActivity removes the
     * intent it returns, so it can be checked only once per activity.
     */
    private fun wentHome(activity: SplashActivity): Boolean {
        assertTrue(activity.isFinishing)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        return true
    }

    private fun adView(activity: SplashActivity): View? =
        find(activity.findViewById<ViewGroup>(R.id.frame_activity_splash_container)) { it.tag == TTAdSdk.TAG_AD_VIEW }

    /**
     * Null when the ConfirmDialog tagged dialog_advanced_setting was never added.
     */
    private fun explanation(activity: SplashActivity) =
        activity.supportFragmentManager.findFragmentByTag("dialog_advanced_setting") as ConfirmDialog?

    @Test
    fun firstStartExplainsAndAsksThePhonePermissionThenNoFillGoesHome() {
        // splashPermissionRequest is not set yet, so the explanation dialog comes before any ad.
        val activity = start { explanation(it)?.dialog?.isShowing == true }
        clickText(explanation(activity)!!.dialog!!.window!!.decorView, "获取")
        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
        // The denial is fed straight into the callback, since Robolectric shows no system
        // permission prompt; with no splash fill, the app then goes home.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        waitFor { activity.isFinishing }
        wentHome(activity)
        // The flag is stored after the request, so later starts skip the explanation.
        assertTrue(SpUtils.getBoolean(context, PrefKeys.splashPermissionRequest, false))
    }

    @Test
    fun refusingTheExplanationAsksNothingAndStillGoesHome() {
        val activity = start { explanation(it)?.dialog?.isShowing == true }
        clickText(explanation(activity)!!.dialog!!.window!!.decorView, "取消")
        waitFor { activity.isFinishing }
        // A null lastRequestedPermission means no permission request was made.
        assertNull(shadowOf(activity).lastRequestedPermission)
        wentHome(activity)
    }

    @Test
    fun laterStartSkipsTheExplanationAndShowsAFilledAdUntilSkipped() {
        // With the flag already set there is no explanation, so the filled ad shows at once.
        SpUtils.putBoolean(context, PrefKeys.splashPermissionRequest, true)
        TTAdSdk.setFill(TTAdSdk.FILL_SPLASH, true)
        val activity = start { adView(it) != null }
        assertNull(explanation(activity))
        assertTrue(adView(activity)!!.isShown)
        // While the ad is showing, nothing has been started; only closing it leads home.
        assertNull(shadowOf(activity).nextStartedActivity)
        find(adView(activity)!!) { it.tag == TTAdSdk.TAG_CLOSE }!!.performClick()
        waitFor { activity.isFinishing }
        wentHome(activity)
    }

    @Test
    fun adsOffForAVipOrByTheAuditConfigGoHomeAtOnce() {
        // A VIP login turns ads off: no explanation and an immediate move home.
        UserManager.setUserInfo(UserInfo(id = 1, isVip = true, token = "t"))
        val vip = start { it.isFinishing }
        assertNull(explanation(vip))
        wentHome(vip)
        // The login is cleared first, so in the second case only the audit config's ad_enable
        // false keeps the ads off.
        UserManager.clearLoginState()
        server.setConfig("app_audit_info", """{"ad_enable":false}""")
        val off = start { it.isFinishing }
        assertNull(explanation(off))
        wentHome(off)
    }
}
