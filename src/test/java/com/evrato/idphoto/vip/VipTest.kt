/*
 * Exercises VIP purchase, coupons and the order list against a BackendServer, with a user added
 * and logged in through LoginViewModel before each test. Screens are chained by taking the last
 * started Intent and building the matching activity, and later() advances the main looper's clock
 * for delayed work. Alipay outcomes come from a result preset on PayTask, which tearDown resets
 * along with the server and the login. orderScreen then alipayPage form the shared path: the VIP
 * page, the first card, the order screen, pay, then the web page, whose URL must end with the
 * newest order's id.
 */
package com.evrato.idphoto.vip

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.alipay.sdk.app.PayTask
import com.evrato.idphoto.R
import com.evrato.idphoto.TestSupport
import com.evrato.idphoto.TestSupport.clickText
import com.evrato.idphoto.TestSupport.idle
import com.evrato.idphoto.TestSupport.latestDialog
import com.evrato.idphoto.TestSupport.waitFor
import com.evrato.idphoto.ui.activities.AlipayWebActivity
import com.evrato.idphoto.ui.activities.CouponsActivity
import com.evrato.idphoto.ui.activities.OrderDetailActivity
import com.evrato.idphoto.ui.activities.OrderActivity
import com.evrato.idphoto.ui.activities.OrderRecordActivity
import com.evrato.idphoto.ui.activities.VipActivity
import com.evrato.idphoto.viewModel.LoginViewModel
import com.evrato.idphoto.viewModel.UserManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import http.PayApi
import idphoto.util.PrefKeys
import kotlinx.android.synthetic.main.activity_alipay_web.webView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import storage.SpUtils
import java.time.Duration

/** VIP purchase, coupons and orders, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class VipTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: BackendServer
    private var userId = 0L

    @Before
    fun setUp() {
        server = TestSupport.startBackend()
        // addUser returns the new user's id, which is kept to read that user's VIP flag from the
        // server later.
        userId = server.addUser("13900000009", "secret9")
        LoginViewModel().loginByPassword("13900000009", "secret9")
        // Login is asynchronous, so tests begin only once UserManager reports it.
        waitFor { UserManager.isLogin() }
    }

    @After
    fun tearDown() {
        server.stop()
        PayTask.resetStandInResult()
        UserManager.clearLoginState()
    }

    private fun <T : Activity> startNext(cls: Class<T>): T {
        // Takes the next started Intent off the queue, so each call moves on to the following
        // screen.
        val intent = shadowOf(app as android.app.Application).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Moves the main looper's clock forward by ms and runs the posts that fall due in that span,
     * such as the dialog shown after 1 s.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** VIP page → first card → order screen, paying with the given channel. */
    private fun orderScreen(alipay: Boolean): OrderActivity {
        val vip = Robolectric.buildActivity(VipActivity::class.java).setup().get()
        val cards = vip.findViewById<RecyclerView>(R.id.rv_vip)
        waitFor { cards.adapter?.itemCount == 3 }
        // A manual measure and layout at 1080x1920 gives the RecyclerView child views that can be
        // clicked.
        cards.measure(0, 0); cards.layout(0, 0, 1080, 1920)
        cards.getChildAt(0).performClick()
        val order = startNext(OrderActivity::class.java)
        assertEquals("月度会员", order.findViewById<TextView>(R.id.tv_vip_title).text)
        if (alipay) clickText(order.window.decorView, "支付宝支付")
        clickText(order.window.decorView, "立即支付")
        return order
    }

    /** Plays the Alipay page: the order's pay URL is loaded, then its navigation is intercepted. */
    private fun alipayPage(): AlipayWebActivity {
        waitFor { shadowOf(app as android.app.Application).peekNextStartedActivity() != null }
        val web = startNext(AlipayWebActivity::class.java)
        val inner = web.webView.view as android.webkit.WebView
        waitFor { shadowOf(inner).lastLoadedUrl != null }
        val url = shadowOf(inner).lastLoadedUrl
        // The URL must end with orderId= followed by the id of the newest order on the server. The
        // URL itself is the failure message.
        assertTrue(url, url.endsWith("orderId=" + server.orders().last().id))
        // Calling the client's shouldOverrideUrlLoading with the loaded URL acts as the page's
        // navigation and hands control to the app's pay handling.
        shadowOf(inner).webViewClient.shouldOverrideUrlLoading(inner, url)
        idle()
        return web
    }

    @Test
    fun paidAlipayOrderMakesTheUserVip() {
        val order = orderScreen(alipay = true)
        waitFor { server.orders().isNotEmpty() } // the order is created over HTTP
        // The order is marked paid on the server first, and then PayTask is given the result 9000.
        // After the page closes and 1.6 s pass, the user becomes VIP and the order state reads
        // paid.
        server.markPaid(server.orders().last().id)
        PayTask.setStandInResult("9000", "")
        assertTrue(alipayPage().isFinishing)
        later(1600)
        waitFor { UserManager.isVip() }
        assertEquals("支付成功", order.findViewById<TextView>(R.id.tv_order_state).text)
    }

    @Test
    fun unpaidAlipayAnswersLeaveTheUserNonVip() {
        val order = orderScreen(alipay = true)
        // With no result preset, the page still closes, and the order screen shows a cancel toast.
        assertTrue(alipayPage().isFinishing)
        waitFor { toast() == "已取消" }
        // "processing": the page stays and TipsDialog asks after 1 s: retry, give up, done
        PayTask.setStandInResult("8000", "")
        clickText(order.window.decorView, "立即支付")
        var web = alipayPage()
        assertEquals("处理中...", toast())
        later(1100)
        val inner = web.webView.view as android.webkit.WebView
        val url = shadowOf(inner).lastLoadedUrl
        // Blanking the page first makes the retry visible: after 重新支付, the pay URL must be loaded
        // again.
        inner.loadUrl("about:blank")
        clickText(latestDialog()!!.window!!.decorView, "重新支付")
        assertEquals(url, shadowOf(inner).lastLoadedUrl)
        shadowOf(inner).webViewClient.shouldOverrideUrlLoading(inner, url)
        later(1100)
        clickText(latestDialog()!!.window!!.decorView, "放弃支付")
        assertTrue(web.isFinishing)
        waitFor { toast() == "放弃支付" }
        clickText(order.window.decorView, "立即支付")
        web = alipayPage()
        later(1100)
        clickText(latestDialog()!!.window!!.decorView, "支付完成")
        assertTrue(web.isFinishing)
        later(1600)
        // The user taps 支付完成 although the server never saw a payment, so the order stays unpaid
        // and the user non-VIP.
        waitFor { order.findViewById<TextView>(R.id.tv_order_state).text == "订单未支付" }
        assertFalse(UserManager.isVip())
    }

    @Test
    fun weChatNotInstalledRefusesToPay() {
        orderScreen(alipay = false)
        // The payment is refused before any order is made, so the server's order list stays empty.
        waitFor { toast() == "没有安装微信客户端" }
        assertTrue(server.orders().isEmpty())
    }

    @Test
    fun couponFromTheClipboard() {
        val coupons = Robolectric.buildActivity(CouponsActivity::class.java, Intent(app, CouponsActivity::class.java)).setup().get()
        val root = coupons.window.decorView
        clickText(root, "粘贴")
        clickText(root, "立即使用")
        // Pasting from an empty clipboard leaves the field empty, and using it is refused.
        assertEquals("请输入抵扣劵", toast())
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("", "NOPE-1"))
        clickText(root, "粘贴")
        clickText(root, "立即使用")
        waitFor { toast() == "抵扣劵无效或已使用" }
        // The code VIP-31 exists on the server only after addCoupon. Using it makes the user VIP
        // both in UserManager and in the server's user record.
        server.addCoupon("VIP-31", 31)
        clipboard.setPrimaryClip(ClipData.newPlainText("", "VIP-31"))
        clickText(root, "粘贴")
        assertEquals("VIP-31", coupons.findViewById<EditText>(R.id.h).text.toString())
        clickText(root, "立即使用")
        waitFor { UserManager.isVip() }
        assertTrue(server.user(userId)!!.isVip)
    }

    @Test
    fun orderListPagesAndDetailRefreshesAPaidOrder() {
        SpUtils.putString(app, PrefKeys.companyEmail, "kefu@idphoto.example")
        // There are 21 orders: a first page of 20 and one more row on the second page.
        runBlocking { repeat(21) { PayApi().prepayVip("1", "2") } }
        val list = Robolectric.buildActivity(OrderRecordActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_list)
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        waitFor { rv.adapter?.itemCount == 20 }
        assertTrue(refresh.autoLoadMore())
        later(1000)
        waitFor { rv.adapter?.itemCount == 21 }
        later(1000)
        assertFalse(refresh.autoLoadMore()) // the server has no more
        // Refresh reloads from the first page, dropping back to 20 rows, after which loading more
        // is allowed again.
        assertTrue(refresh.autoRefresh())
        later(1000)
        waitFor { rv.adapter?.itemCount == 20 }
        later(1000)
        assertTrue(refresh.autoLoadMore())
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        rv.getChildAt(0).performClick()
        val detail = startNext(OrderDetailActivity::class.java)
        // The first row is the newest order, so its id matches the last order on the server.
        val id = server.orders().last().id.toString()
        val texts = TestSupport.texts(detail)
        assertTrue(texts.toString(), texts.containsAll(listOf(id, "季度会员", "19.9元", "支付宝", "订单未支付")))
        assertTrue(texts.any { it.contains("请通过kefu@idphoto.example邮箱联系我们") })
        // Tapping the order id copies it to the clipboard.
        clickText(detail.window.decorView, id)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(id, clipboard.primaryClip!!.getItemAt(0).text)
        // The order is paid on the server while the detail screen is open. 刷新 plus 1.6 s lets the
        // detail show success and the user become VIP.
        server.markPaid(id.toLong())
        clickText(detail.window.decorView, "刷新")
        later(1600)
        waitFor { UserManager.isVip() }
        assertEquals("支付成功", detail.findViewById<TextView>(R.id.tv_status).text)
    }
}
