/*
 * Tests account screens by building each activity with Robolectric, typing and clicking through
 * TestSupport, and reading the results from toasts, SpUtils, UserManager and the local backend
 * server. The @Before step flushes a userInfoLd post left undelivered by an earlier test, so the
 * setUserInfo posts made here get through. Tests that call the server run inside withBackend,
 * which stops it even when an assertion fails. For binding and deregistration the login is done
 * directly through LoginRepository with runBlocking rather than through the UI.
 */
package com.evrato.idphoto.account

import android.app.*
import android.content.ClipboardManager
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.test.core.app.ApplicationProvider
import com.evrato.idphoto.R
import com.evrato.idphoto.TestSupport
import com.evrato.idphoto.TestSupport.clickText
import com.evrato.idphoto.TestSupport.idle
import com.evrato.idphoto.TestSupport.texts
import com.evrato.idphoto.TestSupport.waitFor
import com.evrato.idphoto.bean.UserInfo
import com.evrato.idphoto.dialogs.TeenPswDialog
import com.evrato.idphoto.ui.activities.*
import com.evrato.idphoto.utils.TeenUtils
import com.evrato.idphoto.viewModel.UserManager
import idphoto.util.PrefKeys
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import repository.LoginRepository
import storage.SpUtils
import java.util.*

/** Customer service, about; teen mode, user info; bind phone; deregistration. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    // setup() takes the activity through create, start and resume and makes it visible, so its
    // views can be queried right away.
    private inline fun <reified T : Activity> start(): T = Robolectric.buildActivity(T::class.java).setup().get()

    @Before
    fun setUp() = flushStaleUserPost()

    // The server is stopped in finally, so a failing assertion does not leave it running for the
    // next test.
    private fun withBackend(block: (backend.BackendServer) -> Unit) =
        TestSupport.startBackend().let { try { block(it) } finally { it.stop() } }

    @Test
    fun customServiceCopiesEmailAndAboutShowsVersion() {
        // With no email stored, copying only shows an error toast. A fresh screen is then started
        // after the email is saved, and that screen shows and copies the address.
        clickText(start<CustomServiceActivity>().window.decorView, "复制邮箱")
        assertEquals("数据异常", toast())
        SpUtils.putString(context, PrefKeys.companyEmail, "help@picture-api.example")
        val screen = start<CustomServiceActivity>()
        assertTrue(texts(screen).any { it.contains("客服MM：help@picture-api.example。") })
        clickText(screen.window.decorView, "复制邮箱")
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        assertEquals("help@picture-api.example", clipboard.primaryClip!!.getItemAt(0).text)
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup()
        assertTrue(texts(about.get()).containsAll(listOf("证件照", "版本号：1.0.0")))
        // isActive is the kotlinx extension on CoroutineScope, so AboutActivity is itself a scope,
        // and its job must be cancelled once destroy() has run.
        about.destroy() // the screen's coroutines end with it
        assertFalse(about.get().isActive)
    }

    @Test
    fun teenModeSetThenVerifiedAndUserInfoShown() {
        val screen = start<SettingActivity>()
        val switch = screen.findViewById<SwitchCompat>(R.id.switch_teen_mode)
        // Each call toggles the switch, which opens the TeenPswDialog tagged updateTeenModel. It
        // returns the dialog's texts read before submitting, so the caller can tell the
        // set-password prompt from the verify prompt.
        fun enter(psw: String): List<String> {
            switch.performClick()
            idle()
            val view = (screen.supportFragmentManager.findFragmentByTag("updateTeenModel") as TeenPswDialog).requireView()
            val shown = texts(view)
            view.findViewById<EditText>(R.id.x).setText(psw)
            clickText(view, "确定")
            return shown
        }
        // The first entry sets 1234 and turns teen mode on. A wrong password (4321) leaves it on,
        // and the right one turns it off and unchecks the switch.
        assertTrue(enter("1234").contains("请设置密码"))
        assertTrue(TeenUtils.isTeenModeEnabled() && switch.isChecked)
        assertTrue(enter("4321").contains("请验证密码"))
        assertEquals("密码错误", toast())
        assertTrue(TeenUtils.isTeenModeEnabled() && switch.isChecked)
        enter("1234")
        assertFalse(TeenUtils.isTeenModeEnabled() || switch.isChecked)

        // setUserInfo posts to LiveData, so idle() delivers the value before the user-info screen
        // reads it.
        UserManager.setUserInfo(UserInfo(id = 7, nickname = "小明", token = "t")).also { idle() }
        assertTrue(texts(start<UserInfoActivity>()).containsAll(listOf("小明", "7", "未绑定", "非会员")))
    }

    @Test
    fun restrictedHoursAreFrom22To6() {
        // The default zone is saved and restored in finally, because TimeZone.setDefault changes
        // it for the whole JVM.
        val zone = TimeZone.getDefault()
        try {
            for ((hour, restricted) in listOf(22 to true, 5 to true, 6 to false, 21 to false)) {
                // Picks an offset that makes the local hour equal to hour. At 14 UTC, hour 22
                // needs +8 h and hour 5 needs -9 h. The minutes stay as they are, so the cases
                // check 22 and 5 as restricted and 6 and 21 as free.
                val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
                TimeZone.setDefault(SimpleTimeZone((hour - utcHour) * 3_600_000, "test"))
                assertEquals("$hour:00", restricted, TeenUtils.isTeenRestrictedTime())
            }
        } finally { TimeZone.setDefault(zone) }
    }

    @Test
    fun bindPhoneChecksInputThenBinds() = withBackend { server ->
        UserManager.setUserInfo(runBlocking { LoginRepository().loginWx("bind-me") }.data.toUserInfo())
        val screen = start<BindPhoneActivity>()
        // Fills the four fields (pw2 defaults to pw), taps the bind button and returns the latest
        // toast text.
        fun submit(phone: String, code: String, pw: String, pw2: String = pw): String? {
            val ids = listOf(R.id.et_phone, R.id.et_verify_code, R.id.et_password, R.id.et_password_confirm)
            ids.zip(listOf(phone, code, pw, pw2)).forEach { (id, text) -> screen.findViewById<EditText>(id).setText(text) }
            clickText(screen.window.decorView, "绑定")
            return toast()
        }
        // Each case breaks exactly one rule: a ten-digit phone number, a three-digit code, a five-
        // or sixteen-character password, or a mismatched confirmation.
        assertEquals("手机号长度不符合要求", submit("1370000000", "1234", "secret1"))
        assertEquals("验证码不符合规则", submit("13700000003", "123", "secret1"))
        assertEquals("密码过短", submit("13700000003", "1234", "12345"))
        assertEquals("密码不能超过 15位", submit("13700000003", "1234", "1234567890123456"))
        assertEquals("两次密码输入不一致", submit("13700000003", "1234", "secret1", "secret2"))
        clickText(screen.window.decorView, "获取验证码")
        // The code is sent through the server asynchronously, so this waits until the server has
        // recorded one for the number.
        waitFor { server.sentCode("13700000003") != null }
        val code = server.sentCode("13700000003")!!
        // Picks a code that surely differs from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        submit("13700000003", if (code == "000000") "111111" else "000000", "secret1")
        waitFor { toast() == "验证码错误" }
        submit("13700000003", code, "secret1")
        waitFor { screen.isFinishing }
        // Binding must update both sides: the stored user JSON holds the phone, and the server's
        // user holds the password.
        assertTrue(SpUtils.getString(context, PrefKeys.userBasicInfo, "")!!.contains("\"phone\":\"13700000003\""))
        assertEquals("secret1", server.userByPhone("13700000003")!!.password)
    }

    @Test
    fun deregistrationClearsLoginAndRefusalShowsMessage() = withBackend { server ->
        fun deregister(): LogoutActivity {
            val screen = start<LogoutActivity>()
            screen.findViewById<View>(R.id.tv_logout).performClick()
            idle()
            clickText(TestSupport.latestDialog()!!.window!!.decorView, "确定注销")
            return screen
        }
        // Without a login the request is refused with a toast and the screen stays open.
        val guest = deregister()
        waitFor { toast() == "请先登录" }
        assertFalse(guest.isFinishing)
        // addUser returns the id that is later used to check that the server removed the user.
        val id = server.addUser("13600000004", "secret4")
        UserManager.setUserInfo(runBlocking { LoginRepository().loginByPassword("13600000004", "secret4") }.data.toUserInfo())
        val screen = deregister()
        waitFor { screen.isFinishing }
        assertFalse(UserManager.isLogin())
        assertEquals(null, server.user(id))
    }
}
