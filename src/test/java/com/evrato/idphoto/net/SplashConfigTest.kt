/*
 * Launches SplashActivity under Robolectric against a fresh BackendServer and checks what a config
 * load leaves behind: stored preferences, DailyFreeManager counts, the VIP-button rule, the splash
 * ad strategy and the audit ad flag. setUp records the protocol as read before any launch, and the
 * server is stopped after each test. The second test takes the failure path twice, with a forced
 * HTTP status and then a removed common_config, before a valid config is accepted on a later retry
 * from the same dialog.
 */
package com.evrato.idphoto.net

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import audit.AuditInfoCache
import backend.BackendServer
import androidx.lifecycle.ViewModelProvider
import com.evrato.adder.viewModel.SplashViewModel
import com.evrato.idphoto.TestSupport
import com.evrato.idphoto.TestSupport.clickText
import com.evrato.idphoto.TestSupport.latestDialog
import com.evrato.idphoto.TestSupport.texts
import com.evrato.idphoto.ad.SplashAdManager
import com.evrato.idphoto.ui.activities.SplashActivity
import config.AppConfig
import idphoto.util.DailyFreeManager
import idphoto.util.PrefKeys
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import storage.SpUtils

/** The remote config loaded by the splash screen after consent. */
@RunWith(RobolectricTestRunner::class)
class SplashConfigTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestSupport.startBackend()
        // Recorded before the activity is built, as the consent after which the config is loaded.
        SpUtils.putBoolean(context, PrefKeys.readProtocol, true)
    }

    @After
    fun tearDown() = server.stop()

    private fun email() = SpUtils.getString(context, PrefKeys.companyEmail, null)

    /** Starts the splash screen; the answer is its view model's config result. */
    private fun startSplash(): SplashViewModel =
        ViewModelProvider(Robolectric.buildActivity(SplashActivity::class.java).setup().get())[SplashViewModel::class.java]

    @Test
    fun splashStoresTheCommonAndAuditConfig() {
        val vm = startSplash()
        // Polls for up to 30 s until the view model reports the config as loaded, because the
        // request is asynchronous.
        TestSupport.waitFor(30_000) { vm.configLiveData.value == true }
        assertEquals("support@picture-api.example", email())
        assertEquals("https://picture-api.example/download/idphoto.apk", SpUtils.getString(context, PrefKeys.shareAddress, null))
        assertEquals(2, SpUtils.getInt(context, PrefKeys.dailyCount, 0))
        assertEquals(3, DailyFreeManager.thumbupCount)
        assertEquals(1, DailyFreeManager.rewardCount)
        assertEquals(2, DailyFreeManager.loadDailyBean().count)
        assertFalse(AppConfig.shouldHideVipButton(context))
        assertEquals(3, SplashAdManager.getInstance().strategy)
        assertTrue(AuditInfoCache.getInstance().isAdEnabled())
    }

    @Test
    fun failureShowsRetryDialogThatLoadsAgain() {
        // A forced 500 fails the first load, so the error dialog appears instead of a loaded
        // config.
        server.forcedStatus = 500
        val vm = startSplash()
        TestSupport.waitFor(30_000) { latestDialog() != null }
        assertTrue(texts(latestDialog()!!.window!!.decorView).contains("数据异常"))
        // The server answers, but refuses the common config: still an error.
        server.forcedStatus = 0
        server.setConfig("common_config", null)
        clickText(latestDialog()!!.window!!.decorView, "获取")
        TestSupport.waitFor(30_000) { latestDialog() != null }
        assertTrue(texts(latestDialog()!!.window!!.decorView).contains("数据异常"))
        // Nothing is stored on a failed retry, so the company email is still absent.
        assertEquals(null, email())
        // In this config, daily_count 5 becomes the daily free allowance, and pay_entrance false
        // is what makes the last assertion find the VIP button hidden.
        server.setConfig("common_config", """{"company_email":"a@b.example","daily_count":5,"pay_entrance":false}""")
        clickText(latestDialog()!!.window!!.decorView, "获取")
        TestSupport.waitFor(30_000) { vm.configLiveData.value == true }
        assertEquals("a@b.example", email())
        assertEquals(5, DailyFreeManager.loadDailyBean().count)
        assertTrue(AppConfig.shouldHideVipButton(context))
    }
}
