/*
 * Drives the app's Retrofit ApiService against a BackendServer to check SMS-code and password
 * logins that refuse wrong input, and paged order and size lists. The server starts when the class
 * is instantiated, and tearDown stops it, clears the login state and idles, so nothing carries
 * into the next test. The order steps depend on the SMS login coming first:
 * UserManager.setUserInfo with that login's data is what ties buyVip and getOrderList to a user.
 */
package com.evrato.idphoto.net

import api.ApiService
import backend.BackendServer
import com.evrato.adder.net.RetrofitUtils
import com.evrato.idphoto.TestSupport
import com.evrato.idphoto.viewModel.UserManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The stand-in answers ApiService through the app's Retrofit and the one API-host setting
 * (the base URL's host and ApiService's absolute service.example URLs both reach it).
 */
@RunWith(RobolectricTestRunner::class)
class BackendApiTest {
    /**
     * This is a field initializer, so each test method gets its own server through JUnit's fresh
     * instance per test.
     */
    private val server: BackendServer = TestSupport.startBackend()
    private val api = RetrofitUtils.createRetrofit().create(ApiService::class.java)

    @After
    fun tearDown() {
        server.stop()
        UserManager.clearLoginState()
        TestSupport.idle()
    }

    @Test
    fun loginsRefuseWrongInputAndListsArePaged() = runBlocking {
        // SMS-code login: the code the SMS gateway's stand-in delivered; a wrong one is refused.
        assertEquals("0", api.sendSmsCode("13900000002", 1).ret)
        val code = server.sentCode("13900000002")!!
        // Picks a code that surely differs from the delivered one: 000000, unless that is the real
        // code, in which case 111111.
        val wrong = api.loginByVerifyCode("13900000002", if (code == "000000") "111111" else "000000")
        assertNotEquals("0", wrong.ret)
        assertEquals("验证码错误", wrong.msg)
        val login = api.loginByVerifyCode("13900000002", code)
        assertEquals("0", login.ret)
        assertNotNull(login.data.token)

        server.addUser("13900000003", "secret1")
        val badPassword = api.loginByPassword("13900000003", "secret2")
        assertNotEquals("0", badPassword.ret)
        assertEquals("密码错误", badPassword.msg)

        // The logged-in user's orders, two to a page (newest first).
        UserManager.setUserInfo(login.data.toUserInfo())
        // The three orders are bought in sequence, so ids[2] is the newest. With a page size of 2,
        // page 1 holds ids[2] and ids[1], and page 2 holds ids[0] alone.
        val ids = (1..3).map { api.buyVip("1", "1").data.order.id }
        val first = api.getOrderList(1, 2).data
        assertEquals(listOf(ids[2], ids[1]), first.records.map { it.id })
        assertEquals(3L, first.total)
        assertTrue(first.page.hasMore())
        val second = api.getOrderList(first.page.next().current, 2).data
        assertEquals(listOf(ids[0]), second.records.map { it.id })
        assertFalse(second.page.hasMore())
        assertFalse(second.records[0].isPaied())

        val sizes1 = api.getSpecList(1, 5).data
        val sizes2 = api.getSpecList(2, 5).data
        assertEquals(5, sizes1.list.size)
        assertEquals(5, sizes2.list.size)
        // Disjoint id sets show that page 2 does not repeat page 1. A total above 10 means the
        // list runs past these two pages.
        assertEquals(emptySet<Any>(), sizes1.list.map { it.id }.toSet() intersect sizes2.list.map { it.id }.toSet())
        assertTrue(sizes1.total > 10)
        assertEquals("0", api.feedBackAsync(content = "好用", contactUs = "13900000002").ret) // the default address
    }
}
