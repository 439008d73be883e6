/*
 * Tests MineFragment inside HomeActivity against a local backend server that is started for each
 * test instance and stopped in @After. openMine sets up the activity, clicks a view and takes the
 * single attached MineFragment. Helpers then tap rows by their label, read the header name and
 * find the LoginDialog by its login tag in the fragment's child manager. Results are read from
 * started intents, toasts, DailyFreeManager counts and UserManager. The file also defines toast()
 * and flushStaleUserPost(), which AccountScreensTest in the same package uses too.
 */
package com.evrato.idphoto.account

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.view.*
import android.widget.*
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import com.evrato.idphoto.R
import com.evrato.idphoto.TestSupport
import com.evrato.idphoto.TestSupport.clickText
import com.evrato.idphoto.TestSupport.idle
import com.evrato.idphoto.TestSupport.texts
import com.evrato.idphoto.TestSupport.waitFor
import com.evrato.idphoto.dialogs.LoginDialog
import com.evrato.idphoto.ui.activities.HomeActivity
import com.evrato.idphoto.ui.fragments.home.MineFragment
import com.evrato.idphoto.viewModel.UserManager
import com.evrato.idphoto.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import dialogs.UpdateDialog
import idphoto.util.DailyFreeManager
import idphoto.util.PrefKeys
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import storage.SpUtils

/** The mine page and login. */
@RunWith(RobolectricTestRunner::class)
class MineLoginTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Started in a field initializer, and JUnit creates a new instance for each test method, so
     * every test gets its own server.
     */
    private val server = TestSupport.startBackend()
    /**
     * Only the controller is created here. openMine runs setup() later, so a test can set
     * preferences and qualifiers before the activity exists.
     */
    private val home = Robolectric.buildActivity(HomeActivity::class.java)
    private lateinit var mine: MineFragment

    @Before
    fun setUp() = flushStaleUserPost()

    @After
    fun tearDown() = server.stop()

    private fun openMine(): View {
        home.setup().get().findViewById<View>(R.id.O0).performClick()
        idle()
        // single() throws unless exactly one MineFragment is attached after the click.
        mine = home.get().supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        return mine.requireView()
    }

    private fun loginDialog() = mine.childFragmentManager.findFragmentByTag("login") as LoginDialog?
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun View.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun header() = mine.requireView().findViewById<TextView>(R.id.SetCenter_username).text.toString()

    /**
     * Clicks the parent of the matching label rather than the label itself. The !! fails at once
     * when no text matches, and unlike clickText this does not check that the view is shown.
     */
    private fun row(root: View, text: String) {
        (TestSupport.find(root) { it is TextView && it.text.toString() == text }!!.parent as View).performClick()
        idle()
    }

    @Test
    fun minePageRowsShareAndUpdate() {
        SpUtils.putString(context, PrefKeys.shareAddress, "https://share.example/app")
        val view = openMine()
        assertEquals("游客，点击登录", header())
        row(view, "分享给好友")
        // The share goes out through a chooser; the real share intent is inside EXTRA_INTENT, and
        // its text must end with the stored address.
        val chooser = shadowOf(home.get()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(chooser.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(",快来试试吧！https://share.example/app"))
        // For a guest the orders row opens the login dialog. It is dismissed so that the rows
        // below start their activities.
        row(view, "我的订单")
        loginDialog()!!.dismiss()
        for ((text, screen) in listOf("联系客服" to "CustomService", "关于我们" to "About", "设置" to "Setting", "注销账号" to "Logout")) {
            row(view, text)
            // shortClassName keeps a leading dot when the class sits under the app's package.
            assertEquals(".ui.activities.${screen}Activity", shadowOf(home.get()).nextStartedActivity.component!!.shortClassName)
        }
        row(view, "检查更新")
        waitFor { toast() == "已经是最新版本了" }
        // After setUpdate(99, 0) the server offers an update, so the same row now shows
        // UpdateDialog instead of the up-to-date toast.
        server.setUpdate(99, 0)
        row(view, "检查更新")
        waitFor { TestSupport.latestDialog() is UpdateDialog }
    }

    @Test
    fun rateRewardAfter15sAwayOnceOnlyAndTabletHidesVip() {
        // The reward checked below is start + 3, matching this stored value.
        SpUtils.putInt(context, PrefKeys.thumbupCount, 3)
        // The xlarge qualifier must take effect before openMine creates the views; with it, the
        // VIP and order-record rows are hidden.
        RuntimeEnvironment.setQualifiers("xlarge")
        val view = openMine()
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.ll_vip, R.id.rl_order_record).map { view.findViewById<View>(it).visibility })
        val start = DailyFreeManager.getCachedBean().count
        row(view, "给个好评") // no store to open: a hint, and time away earns nothing
        assertEquals("请前往应用商店搜索", toast())
        // Moving storeRedirectTime 16 s back makes the fragment see 16 s away on resume. With no
        // store to open, this still earns nothing.
        home.pause(); mine.storeRedirectTime -= 16_000; home.resume()
        assertEquals(start, DailyFreeManager.getCachedBean().count)
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
        // Registers an activity that resolves the market intent, so from now on the row opens a
        // store.
        shadowOf(context.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store.example"; name = "Store" } })
        // Being away 10 s earns nothing, 16 s earns 3, and a second 16 s earns nothing more, so
        // the reward is granted only once.
        for ((away, expected) in listOf(10L to start, 16L to start + 3, 16L to start + 3)) {
            row(view, "给个好评")
            home.pause()
            mine.storeRedirectTime -= away * 1000 // the time spent in the store
            home.resume()
            assertEquals(expected, DailyFreeManager.getCachedBean().count)
        }
    }

    @Test
    fun passwordLoginRefusesWrongPasswordThenStoresUser() {
        server.addUser("13800000001", "secret1", "小明")
        openMine().tap(R.id.ING)
        val dialog = loginDialog()!!.requireView()
        dialog.type(R.id.et_phone, "13800000001")
        dialog.type(R.id.et_password, "wrong11")
        dialog.tap(R.id.tv_login)
        waitFor { toast() == "密码错误" }
        assertFalse(UserManager.isLogin())
        // assertNotEquals(true, …) also passes when no loading dialog exists (null), not only when
        // it is hidden.
        assertNotEquals(true, idphoto.util.LoadingDialog.dialog?.isShowing) // the loading state ended
        dialog.type(R.id.et_password, "secret1")
        dialog.tap(R.id.tv_login)
        // The login finishes asynchronously; the dialog must be gone from the child fragment
        // manager as well, not just the user stored.
        waitFor { UserManager.isLogin() && loginDialog() == null }
        assertEquals("小明", header())
        mine.requireView().tap(R.id.ING)
        assertEquals(".ui.activities.UserInfoActivity", shadowOf(home.get()).nextStartedActivity.component!!.shortClassName)
    }

    @Test
    fun codeLoginCountsDownAndRefusesWrongCode() {
        openMine().tap(R.id.ING)
        val dialog = loginDialog()!!.requireView()
        dialog.type(R.id.et_phone, "13900000002")
        clickText(dialog, "验证码登录")
        clickText(dialog, "获取验证码")
        // The countdown text shows only after the server has answered, so this waits for it.
        waitFor { texts(dialog).contains("60s后重新获取") }
        val code = server.sentCode("13900000002")!!
        (dialog.findViewById<ViewGroup>(R.id.fm_verify_code_container).getChildAt(0)).performClick()
        assertEquals(code, server.sentCode("13900000002")) // no second code during the count
        // Picks a code that surely differs from the one sent.
        dialog.type(R.id.et_verify_code, if (code == "000000") "111111" else "000000")
        dialog.tap(R.id.tv_login)
        waitFor { toast() == "验证码错误" }
        dialog.type(R.id.et_verify_code, code)
        dialog.tap(R.id.tv_login)
        waitFor { UserManager.isLogin() && loginDialog() == null }
        // The new user's expected name ends with the last four digits of the phone number.
        assertEquals("用户0002", header())
    }

    @Test
    fun wechatLoginThroughTheEntryActivity() {
        openMine().tap(R.id.ING)
        clickText(loginDialog()!!.requireView(), "微信登录")
        // No WeChat app is installed under Robolectric, so the button only shows a toast; the
        // reply is then delivered by hand.
        assertEquals("没有安装微信客户端", toast())
        // WeChat's answer, sent the way the WeChat app sends it.
        val bundle = Bundle().also { SendAuth.Resp().apply { code = "wx-code-1"; errCode = 0 }.toBundle(it) }
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(context, MMessageActV2.Args().apply { targetPkgName = context.packageName; content = "weixin://sendresp"; this.bundle = bundle })
        Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(context).nextStartedActivity).setup()
        waitFor { UserManager.isLogin() && loginDialog() == null }
        assertEquals("微信用户", header())
    }
}

/**
 * The text of the latest toast, or null when none has been shown.
 */
internal fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** Robolectric drops the looper queue after each test: a userInfoLd post left undelivered would block later posts. */
internal fun flushStaleUserPost() {
    // Delivers anything still queued before checking for a pending post.
    idle()
    fun field(name: String) = LiveData::class.java.getDeclaredField(name).apply { isAccessible = true }
    // LiveData keeps mPendingData apart from NOT_SET only while a postValue is waiting, and
    // postValue does not queue a new runnable while one is waiting. Running mPostValueRunnable by
    // hand delivers the stale value, so later posts are queued again. The reflection depends on
    // these private field names.
    if (field("mPendingData").get(UserManager.userInfoLd) !== field("NOT_SET").get(null)) {
        (field("mPostValueRunnable").get(UserManager.userInfoLd) as Runnable).run()
    }
}
