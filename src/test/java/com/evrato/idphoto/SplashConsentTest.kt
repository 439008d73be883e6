/*
 * Drives SplashActivity under Robolectric through the consent dialog on a first start and through
 * the network check on a later start. Each test builds the activity and drains the main looper
 * with idle(), then inspects the latest showing dialog through TestSupport. Consent is read back
 * from SpUtils under PrefKeys.readProtocol. The agree test also needs the local backend server,
 * which it starts before the activity and stops in finally.
 */
package com.evrato.idphoto

import android.app.AlertDialog
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.evrato.idphoto.TestSupport.clickText
import com.evrato.idphoto.TestSupport.idle
import com.evrato.idphoto.TestSupport.latestDialog
import com.evrato.idphoto.TestSupport.texts
import com.evrato.idphoto.ui.activities.SplashActivity
import dialogs.AgreementDialog
import idphoto.util.PrefKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import startup.StartupManager
import storage.SpUtils

/** First start and consent. */
@RunWith(RobolectricTestRunner::class)
class SplashConsentTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun firstStartAsksConsentAndCancelClosesTheApp() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Runs the queued main-looper work before looking for the dialog; latestDialog returns
        // only a dialog that is currently showing.
        idle()
        val dialog = latestDialog()
        assertTrue(dialog is AgreementDialog)
        // Refusing must finish the activity and leave readProtocol unset, so reading it with a
        // false default still gives false.
        clickText(dialog!!.window!!.decorView, "不同意")
        assertTrue(activity.isFinishing)
        assertFalse(SpUtils.getBoolean(context, PrefKeys.readProtocol, false))
    }

    @Test
    fun agreeStoresConsentStartsLibrariesAndLoadsTheConfig() {
        val server = TestSupport.startBackend()
        try {
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            idle()
            clickText(latestDialog()!!.window!!.decorView, "同意")
            assertTrue(SpUtils.getBoolean(context, PrefKeys.readProtocol, false))
            assertTrue(StartupManager.isStarted)
            // The config arrives off the main thread, so this polls until the email preference is
            // written rather than asserting at once; waitFor throws after 10 s.
            TestSupport.waitFor { SpUtils.getString(context, PrefKeys.companyEmail, null) != null }
            assertEquals("support@picture-api.example", SpUtils.getString(context, PrefKeys.companyEmail, null))
        } finally {
            server.stop()
        }
    }

    @Test
    fun laterStartSkipsTheDialogAndWithoutNetworkOffersRetry() {
        // With consent already stored, the agreement dialog is skipped and the first dialog seen
        // comes from the network check.
        SpUtils.putBoolean(context, PrefKeys.readProtocol, true)
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        // A null active network makes the app see no connection, so the dialog is a plain
        // AlertDialog rather than an AgreementDialog.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle()
        val dialog = latestDialog()
        assertTrue(dialog is AlertDialog)
        assertTrue(texts(dialog!!.window!!.decorView).contains("网络异常"))
    }
}
