/*
 * STAND-IN for the app's own backend (the server behind api/ApiService.kt: RetrofitUtils.baseUrl
 * https://picture-api.example/picture-edit/ and the absolute service.example URLs), which can't be
 * had. A small working replacement on the JDK's com.sun.net.httpserver + Gson, serving every
 * ApiService path from its own in-memory state, on 127.0.0.1 and a given port (0 = a free one).
 *
 * The app reaches it through the system property idphoto.api.host (RetrofitUtils.API_HOST_PROPERTY),
 * e.g. -Didphoto.api.host=http://127.0.0.1:8080; useForApp() sets it in-process.
 *
 * Data files beside this file: config.json (config values by ckey, update info, VIP cards) and
 * sizes.json (the ID-photo sizes). Answers use the app's wrapper {"ret": "0", "msg": ..., "data": ...};
 * refusals answer ret "1" (or "401" when the session is missing) with a message.
 * The session is the "token" header the app sends (the token comes with every user answer).
 * SMS codes are written to the server log (standing in for the SMS gateway).
 * Orders are created unpaid; only markPaid(..) (a test's own call) pays one and makes the user VIP.
 * Coupons: none is known unless addCoupon(..) adds one.
 *
 * Start alone: main(port [dataDir]), e.g. from the project root after `mvn test-compile`:
 *   java -cp target/test-classes:target/classes:<gson jar>:<kotlin-stdlib jar> backend.BackendServerKt 8080
 */
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors

class BackendServer(port: Int = 0, dataDir: File = defaultDataDir()) {

    class User(
        val id: Long,
        var phone: String?,
        var password: String?,
        var nickname: String,
        val wxOpenId: String? = null,
        var vipEnd: Long = 0,
    ) {
        val isVip: Boolean get() = vipEnd > System.currentTimeMillis()
    }

    class Order(
        val id: Long,
        val userId: Long,
        val vipId: Long,
        val goodInfo: String,
        val cost: Double,
        val days: Int,
        var payChannel: String,
        val createTime: Long,
        var status: Int = 0,
        var payTime: Long = 0,
        var openOrderId: String = "",
    )

    private class Refusal(val ret: String, message: String) : Exception(message)

    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val lock = Any()

    private val configs = LinkedHashMap<String, String>()
    private var appInfo: JsonObject
    private val vipCards: JsonArray
    private val sizes: JsonArray

    private val users = LinkedHashMap<Long, User>()
    private val tokens = HashMap<String, Long>()
    private val smsCodes = HashMap<String, String>()
    private val orders = LinkedHashMap<Long, Order>()
    private val coupons = HashMap<String, Int>()
    private var nextUserId = 10001L
    private var nextOrderId = 202400001L

    /** HTTP status every answer gets instead of 200 while set (e.g. 500 or 403); 0 = normal. */
    @Volatile
    var forcedStatus: Int = 0

    private val server: HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        val config = JsonParser.parseString(File(dataDir, "config.json").readText()).asJsonObject
        config.getAsJsonObject("configs").entrySet().forEach { (key, value) ->
            configs[key] = if (value.isJsonPrimitive) value.asString else gson.toJson(value)
        }
        appInfo = config.getAsJsonObject("app_info")
        vipCards = config.getAsJsonArray("vip_cards")
        sizes = JsonParser.parseString(File(dataDir, "sizes.json").readText()).asJsonObject
            .getAsJsonArray("sizes")
        server.createContext("/") { exchange -> handle(exchange) }
        server.executor = Executors.newCachedThreadPool { r ->
            Thread(r, "backend-stand-in").apply { isDaemon = true }
        }
    }

    val port: Int get() = server.address.port

    /** e.g. http://127.0.0.1:8080 */
    val hostUrl: String get() = "http://127.0.0.1:$port"

    fun start(): BackendServer {
        server.start()
        log("listening on $hostUrl")
        return this
    }

    fun stop() {
        server.stop(0)
        (server.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
    }

    /** Points the app's API hosts (RetrofitUtils) at this server, in this JVM. */
    fun useForApp(): BackendServer {
        System.setProperty(API_HOST_PROPERTY, hostUrl)
        return this
    }

    // ---- calls for tests (what the real world would do) ----

    /** Adds a user who can log in with phone and password; returns the id. */
    fun addUser(phone: String, password: String, nickname: String = "用户" + phone.takeLast(4)): Long =
        synchronized(lock) { newUser(phone, password, nickname).id }

    /** The last SMS code sent to the phone and not yet used (what the SMS gateway delivered). */
    fun sentCode(phone: String): String? = synchronized(lock) { smsCodes[phone] }

    /** A coupon code the server accepts once; it gives [days] of VIP. */
    fun addCoupon(code: String, days: Int) {
        synchronized(lock) { coupons[code] = days }
    }

    /** Pays the order (as the pay channel's notification would) and makes its user VIP. */
    fun markPaid(orderId: Long): Boolean = synchronized(lock) {
        val order = orders[orderId] ?: return false
        if (order.status == 1) return true
        val now = System.currentTimeMillis()
        order.status = 1
        order.payTime = now
        // A real pay notification carries the channel's own trade number; here one is built from a
        // fixed prefix per channel, the last ten digits of the current millis and the order id.
        order.openOrderId = (if (order.payChannel == "0") "4200" else "2024") + "$now".takeLast(10) + order.id
        users[order.userId]?.let { extendVip(it, order.days) }
        log("order ${order.id} marked paid")
        true
    }

    fun orders(): List<Order> = synchronized(lock) { orders.values.toList() }

    fun user(id: Long): User? = synchronized(lock) { users[id] }

    fun userByPhone(phone: String): User? = synchronized(lock) { users.values.firstOrNull { it.phone == phone } }

    /** Replaces (or, with null, removes) the config value served for [ckey]. */
    fun setConfig(ckey: String, value: String?) {
        synchronized(lock) { if (value == null) configs.remove(ckey) else configs[ckey] = value }
    }

    /** Sets the update info of app/info. */
    fun setUpdate(versionCode: Int, sincevsCode: Int, versionName: String = "9.9.9") {
        synchronized(lock) {
            appInfo = appInfo.deepCopy().apply {
                addProperty("versionCode", versionCode)
                addProperty("sincevsCode", sincevsCode)
                addProperty("versionName", versionName)
            }
        }
    }

    // ---- HTTP ----

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path
            val params = HashMap<String, String>()
            parseForm(exchange.requestURI.rawQuery, params)
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
            if (contentType.startsWith("application/x-www-form-urlencoded")) parseForm(body, params)
            if (path == ALIPAY_PAGE) {
                send(exchange, 200, "text/html; charset=utf-8", alipayPage(params["orderId"]))
                return
            }
            val answer: Any? = try {
                synchronized(lock) {
                    ok(route(path, exchange, params, body))
                }
            } catch (r: Refusal) {
                fail(r.ret, r.message ?: "请求失败")
            }
            val status = when {
                forcedStatus != 0 -> forcedStatus
                answer == null -> 404
                else -> 200
            }
            val json = gson.toJson(answer ?: fail("404", "接口不存在: $path"))
            val shown = params.mapValues { (k, v) -> if (k == "password") "***" else v }
            log("${exchange.requestMethod} $path $shown -> $status $json".take(600))
            send(exchange, status, "application/json; charset=utf-8", json)
        } catch (e: Exception) {
            e.printStackTrace()
            send(exchange, 500, "application/json; charset=utf-8", gson.toJson(fail("500", "服务器错误")))
        }
    }

    /** The data of the answer, or null for an unknown path; a refusal throws [Refusal]. */
    private fun route(path: String, exchange: HttpExchange, p: Map<String, String>, body: String): Any? {
        val user by lazy { currentUser(exchange) }
        return when (path) {
            "$API/sms/code_by_type" -> sendCode(phone(p["phone"]), p["type"] ?: "")
            "$API/sso_new/loginByPassword" -> loginByPassword(phone(p["phone"]), p["password"].orEmpty())
            "$API/sso_new/loginByVerifyCode" -> loginByCode(phone(p["phone"]), p["code"].orEmpty())
            "$API/sso_new/loginByWx" -> loginByWx(p["code"].orEmpty())
            "$API/sso_new/regist" -> register(body)
            "$API/sso_new/get_user" -> userJson(user, tokenOf(exchange))
            "$API/sso_new/logout" -> deregister(user)
            "$API/sso_new/bind_phone" ->
                bindPhone(user, phone(p["phone"]), p["code"].orEmpty(), p["password"].orEmpty(), tokenOf(exchange))
            "$API/app/getExact" -> {
                val ckey = p["ckey"].orEmpty()
                val value = configs[ckey] ?: throw Refusal("1", "配置不存在: $ckey")
                mapOf("ckey" to ckey, "val" to value)
            }
            "$API/app/info" -> appInfo
            "$API/vip-card/vip_card_list" -> vipCards
            "$API/order/buy_vip" -> buyVip(user, p["payChannel"].orEmpty(), p["vipId"].orEmpty(), exchange)
            "$API/order/repay" -> repay(ownOrder(user, p["orderId"]), exchange)
            "$API/order/get_order", "$API/order/check_order_pay" -> orderJson(ownOrder(user, p["orderId"]))
            "$API/order/order_list" -> orderList(user, p["current"], p["size"])
            "$API/order/use_coupons" -> useCoupon(user, p["couponsId"].orEmpty(), tokenOf(exchange))
            "$API/feedback/save" -> {
                val content = p["content"].orEmpty()
                if (content.isBlank()) throw Refusal("1", "反馈内容不能为空")
                val userId = tokenOf(exchange)?.let { tokens[it] }
                log("feedback from ${userId ?: "guest"}: $content")
                "提交成功"
            }
            SPEC_LIST -> specList(p["pageNum"], p["pageSize"])
            else -> null
        }
    }

    // ---- users ----

    private fun sendCode(phone: String, type: String): Any {
        val code = (0 until 6).map { random.nextInt(10) }.joinToString("")
        smsCodes[phone] = code
        // The SMS gateway's stand-in: the code is written to the log.
        log("SMS to $phone (type $type): 验证码 $code")
        return "验证码已发送"
    }

    private fun checkCode(phone: String, code: String) {
        if (code.isEmpty()) throw Refusal("1", "请输入验证码")
        if (smsCodes[phone] != code) throw Refusal("1", "验证码错误")
        smsCodes.remove(phone)
    }

    private fun checkPassword(password: String) {
        if (password.length !in 6..15) throw Refusal("1", "密码长度应为6~15位")
    }

    private fun loginByPassword(phone: String, password: String): Any {
        if (password.isEmpty()) throw Refusal("1", "请输入密码")
        val user = users.values.firstOrNull { it.phone == phone } ?: throw Refusal("1", "账号不存在")
        if (user.password != password) throw Refusal("1", "密码错误")
        return login(user)
    }

    private fun loginByCode(phone: String, code: String): Any {
        checkCode(phone, code)
        val user = users.values.firstOrNull { it.phone == phone }
            ?: newUser(phone, null, "用户" + phone.takeLast(4))
        return login(user)
    }

    private fun loginByWx(code: String): Any {
        if (code.isBlank()) throw Refusal("1", "微信授权失败")
        // The stand-in's code exchange: the same code always names the same WeChat user.
        val openId = "wx-" + code
        val user = users.values.firstOrNull { it.wxOpenId == openId }
            ?: User(nextUserId++, null, null, "微信用户", openId).also { users[it.id] = it }
        return login(user)
    }

    private fun register(body: String): Any {
        val json = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
            ?: throw Refusal("1", "参数错误")
        fun str(name: String) = json.get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        val phone = phone(str("phone"))
        val password = str("password")
        checkPassword(password)
        if (str("code").isNotEmpty()) checkCode(phone, str("code"))
        if (users.values.any { it.phone == phone }) throw Refusal("1", "该手机号已注册")
        val user = newUser(phone, password, str("nickname").ifEmpty { "用户" + phone.takeLast(4) })
        return login(user)
    }

    private fun bindPhone(user: User, phone: String, code: String, password: String, token: String?): Any {
        checkCode(phone, code)
        checkPassword(password)
        if (users.values.any { it.phone == phone && it.id != user.id }) throw Refusal("1", "该手机号已绑定其他账号")
        user.phone = phone
        user.password = password
        return userJson(user, token)
    }

    private fun deregister(user: User): Any {
        users.remove(user.id)
        tokens.values.removeAll { it == user.id }
        log("user ${user.id} deregistered")
        return "注销成功"
    }

    private fun newUser(phone: String?, password: String?, nickname: String): User =
        User(nextUserId++, phone, password, nickname).also { users[it.id] = it }

    private fun login(user: User): Any {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user.id
        return userJson(user, token)
    }

    private fun tokenOf(exchange: HttpExchange): String? = exchange.requestHeaders.getFirst("token")

    private fun currentUser(exchange: HttpExchange): User {
        val id = tokenOf(exchange)?.let { tokens[it] } ?: throw Refusal("401", "请先登录")
        return users[id] ?: throw Refusal("401", "请先登录")
    }

    private fun userJson(user: User, token: String?): Map<String, Any?> = linkedMapOf(
        "id" to user.id,
        "nickname" to user.nickname,
        "icon" to null,
        "phone" to user.phone,
        "isVip" to user.isVip,
        "vipEndTime" to if (user.vipEnd > 0) time(user.vipEnd) else "",
        "token" to token,
    )

    private fun extendVip(user: User, days: Int) {
        user.vipEnd = maxOf(user.vipEnd, System.currentTimeMillis()) + days * 86_400_000L
    }

    private fun phone(value: String?): String {
        val phone = value.orEmpty().trim()
        if (!phone.matches(Regex("1\\d{10}"))) throw Refusal("1", "请输入正确的手机号")
        return phone
    }

    // ---- orders ----

    private fun buyVip(user: User, channel: String, vipId: String, exchange: HttpExchange): Any {
        if (channel != "0" && channel != "1") throw Refusal("1", "不支持的支付方式")
        val card = vipCards.map { it.asJsonObject }.firstOrNull { it.get("id").asString == vipId }
            ?: throw Refusal("1", "会员卡不存在")
        val order = Order(
            nextOrderId++, user.id, card.get("id").asLong, card.get("title").asString,
            card.get("cost").asDouble, card.get("days").asInt, channel, System.currentTimeMillis()
        )
        orders[order.id] = order
        log("order ${order.id} created (unpaid) for user ${user.id}: ${order.goodInfo} ${order.cost}")
        return orderAnswer(order, exchange)
    }

    private fun repay(order: Order, exchange: HttpExchange): Any {
        if (order.status != 1) order.status = 0
        return orderAnswer(order, exchange)
    }

    private fun ownOrder(user: User, orderId: String?): Order {
        val order = orderId?.toLongOrNull()?.let { orders[it] }
        if (order == null || order.userId != user.id) throw Refusal("1", "订单不存在")
        return order
    }

    private fun orderAnswer(order: Order, exchange: HttpExchange): Any =
        linkedMapOf("order" to orderJson(order), "prepayCode" to prepayCode(order, exchange))

    private fun prepayCode(order: Order, exchange: HttpExchange): Map<String, Any?> {
        if (order.payChannel == "1") {
            // Alipay: the pay page's URL, served by this server at the address the app reached.
            val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"
            // Alipay's pay page takes the payment, but the page served here at ALIPAY_PAGE only
            // shows the order and its status.
            return linkedMapOf("channel" to "1", "code" to "http://$host$ALIPAY_PAGE?orderId=${order.id}")
        }
        val prepayId = "wx" + System.currentTimeMillis() + order.id
        val nonce = UUID.randomUUID().toString().replace("-", "").take(16)
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        // WeChat Pay checks a signature made with the merchant's key over these fields; here sign
        // is only the hex of String.hashCode of three of them, and appId and partnerId are fixed,
        // so the WeChat app would not accept this request.
        return linkedMapOf(
            "channel" to "0",
            "code" to prepayId,
            "appId" to "wx0000000000000000",
            "partnerId" to "1900000109",
            "prepayId" to prepayId,
            "packageValue" to "Sign=WXPay",
            "nonceStr" to nonce,
            "timeStamp" to timeStamp,
            "sign" to Integer.toHexString("$prepayId$nonce$timeStamp".hashCode()).uppercase(),
        )
    }

    private fun orderJson(order: Order): Map<String, Any?> = linkedMapOf(
        "id" to order.id,
        "openOrderId" to order.openOrderId,
        "userId" to order.userId,
        "vipId" to order.vipId,
        "goodInfo" to order.goodInfo,
        "costValue" to order.cost,
        "payChannel" to order.payChannel,
        "status" to order.status,
        "createTime" to time(order.createTime),
        "payTime" to if (order.payTime > 0) time(order.payTime) else "",
    )

    private fun orderList(user: User, current: String?, size: String?): Any {
        val page = maxOf(1, current?.toIntOrNull() ?: 1)
        val pageSize = (size?.toIntOrNull() ?: 10).coerceIn(1, 100)
        val own = orders.values.filter { it.userId == user.id }.sortedByDescending { it.id }
        val pages = (own.size + pageSize - 1) / pageSize
        val records = own.drop((page - 1) * pageSize).take(pageSize).map { orderJson(it) }
        return linkedMapOf(
            "records" to records, "total" to own.size, "size" to pageSize, "current" to page, "pages" to pages
        )
    }

    private fun useCoupon(user: User, code: String, token: String?): Any {
        if (code.isBlank()) throw Refusal("1", "请输入抵扣劵")
        val days = coupons.remove(code) ?: throw Refusal("1", "抵扣劵无效或已使用")
        extendVip(user, days)
        log("coupon $code used by user ${user.id}: +$days days")
        return linkedMapOf("couponsId" to code, "days" to days, "userInfo" to userJson(user, token))
    }

    // ---- sizes ----

    private fun specList(pageNum: String?, pageSize: String?): Any {
        val page = maxOf(1, pageNum?.toIntOrNull() ?: 1)
        val size = (pageSize?.toIntOrNull() ?: 20).coerceIn(1, 200)
        val list = JsonArray()
        sizes.drop((page - 1) * size).take(size).forEach { list.add(it) }
        return linkedMapOf("list" to list, "total" to sizes.size(), "pageNum" to page, "pageSize" to size)
    }

    private fun alipayPage(orderId: String?): String {
        val order = synchronized(lock) { orderId?.toLongOrNull()?.let { orders[it] } }
        val text = if (order == null) "订单不存在" else
            "订单号：${order.id}<br>商品：${order.goodInfo}<br>金额：${order.cost}元<br>状态：" +
                if (order.status == 1) "已支付" else "待支付"
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付宝支付</title></head>" +
            "<body><h3>支付宝支付（替身）</h3><p>$text</p></body></html>"
    }

    // ---- plumbing ----

    private fun ok(data: Any?): Any? =
        if (data == null) null else linkedMapOf("ret" to "0", "msg" to "success", "data" to data)

    private fun fail(ret: String, msg: String): Any = linkedMapOf("ret" to ret, "msg" to msg)

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        if (text.isNullOrEmpty()) return
        text.split('&').filter { it.isNotEmpty() }.forEach { pair ->
            val i = pair.indexOf('=')
            val key = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
            val value = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
            into[key] = value
        }
    }

    private fun send(exchange: HttpExchange, status: Int, contentType: String, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun time(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(millis))

    private fun log(message: String) {
        println("[backend] $message")
    }

    companion object {
        /** The app's setting (RetrofitUtils.API_HOST_PROPERTY). */
        const val API_HOST_PROPERTY = "idphoto.api.host"

        private const val API = "/picture-edit"
        private const val SPEC_LIST = "/idPhoto/user/api/spec/list"
        private const val ALIPAY_PAGE = "$API/alipay/h5pay"

        /**
         * The folder of config.json and sizes.json: the system property idphoto.server.data, else
         * stubs/server/backend found from the working folder upwards.
         */
        fun defaultDataDir(): File {
            System.getProperty("idphoto.server.data")?.let { return File(it) }
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                val candidate = File(dir, "stubs/server/backend")
                if (File(candidate, "config.json").isFile) return candidate
                dir = dir.parentFile
            }
            return File("stubs/server/backend")
        }
    }
}

/** Starts the stand-in alone: args = [port (0 = free)] [data folder]; runs until killed. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 0
    val dataDir = args.getOrNull(1)?.let { File(it) } ?: BackendServer.defaultDataDir()
    val server = BackendServer(port, dataDir).start()
    println("Backend stand-in: run the app with -D${BackendServer.API_HOST_PROPERTY}=${server.hostUrl}")
    Thread.currentThread().join()
}
