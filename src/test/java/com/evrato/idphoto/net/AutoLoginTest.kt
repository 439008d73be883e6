/*
 * Checks under Robolectric that a login saved through UserManager is refreshed when SplashActivity
 * starts, and cleared when the backend refuses it. Each test starts the backend and sets
 * readProtocol to true in SpUtils. It then saves a user with UserManager.setUserInfo, reloads it
 * with init and opens the splash screen. Results are read back from the userBasicInfo JSON.
 * tearDown stops the server and clears the login state, so state held by UserManager does not
 * carry into the next test.
 */
package com.evrato.idphoto.net

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.evrato.idphoto.TestSupport
import com.evrato.idphoto.bean.UserInfo
import com.evrato.idphoto.ui.activities.SplashActivity
import com.evrato.idphoto.viewModel.UserManager
import idphoto.util.JsonUtils
import idphoto.util.PrefKeys
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import repository.LoginRepository
import storage.SpUtils

/** The saved login is refreshed on the splash screen; a refused refresh clears it. */
@RunWith(RobolectricTestRunner::class)
class AutoLoginTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestSupport.startBackend()
        SpUtils.putBoolean(context, PrefKeys.readProtocol, true)
    }

    @After
    fun tearDown() {
        server.stop()
        UserManager.clearLoginState()
        // idle lets work posted while the login state was cleared run before the next test.
        TestSupport.idle()
    }

    /** Saves [user] as the app does on login and reads it back as on the app's next start. */
    private fun startWithSavedUser(user: UserInfo) {
        UserManager.setUserInfo(user)
        UserManager.init()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
    }

    /** The user as saved for the next start. */
    private fun nickname() =
        JsonUtils.fromJson(SpUtils.getString(context, PrefKeys.userBasicInfo, null), UserInfo::class.java).nickname

    @Test
    fun savedLoginIsRefreshedFromTheServer() {
        val id = server.addUser("13800000001", "secret1")
        // A real password login against the backend provides a valid token; the nickname is
        // changed on the server afterwards, so only a refresh can bring 新昵称 into the saved user.
        val resp = runBlocking { LoginRepository().loginByPassword("13800000001", "secret1") }
        server.user(id)!!.nickname = "新昵称"
        startWithSavedUser(resp.data.toUserInfo())
        // The wait is given 30_000, longer than the other waits, for the refresh round trip.
        TestSupport.waitFor(30_000) { nickname() == "新昵称" }
        assertTrue(UserManager.isLogin())
        // The token stays the one issued at login.
        assertEquals(resp.data.token, UserManager.token())
    }

    @Test
    fun refusedRefreshClearsTheLogin() {
        // A token the server does not know is refused, and the saved user falls back to 游客.
        startWithSavedUser(UserInfo(id = 1, nickname = "旧用户", token = "unknown-token"))
        TestSupport.waitFor(30_000) { !UserManager.isLogin() }
        assertEquals("游客", nickname())
    }
}
