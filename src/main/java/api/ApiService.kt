/*
 * Describes the app's HTTP API as a Retrofit interface of suspend functions covering sign-in,
 * account, configuration, membership, order, feedback and size-spec calls. Retrofit generates the
 * implementation, and each call suspends until the response body is parsed into the declared type.
 * Most calls return the JsonBean wrapper, while getExactConfig yields ConfigBean directly.
 * Relative paths resolve against the Retrofit base URL, whereas full URLs in the annotations go to
 * their own host. @FormUrlEncoded methods send @Field values as a form body, the GET and PUT
 * methods send @Query parameters, and register posts a caller-built RequestBody with JSON headers.
 */
package api

import com.evrato.idphoto.bean.ConfigBean
import com.evrato.idphoto.bean.CouponsBean
import com.evrato.idphoto.bean.JsonBean
import com.evrato.idphoto.bean.OrderBean
import com.evrato.idphoto.bean.OrderStatusBean
import com.evrato.idphoto.bean.PageData
import com.evrato.idphoto.bean.SizeWrapperBean
import com.evrato.idphoto.bean.UpdateBean
import com.evrato.idphoto.bean.UserInfoResp
import com.evrato.idphoto.bean.VipBean

import com.evrato.adder.net.RetrofitUtils

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
    /**
     * 微信登录
     * @param code 微信授权码
     */
    @GET("sso_new/loginByWx")
    suspend fun loginByWechat(@Query("code") code: String): JsonBean<UserInfoResp>

    /**
     * 手机号验证码登录
     * @param phone 手机号
     * @param code 验证码
     */
    @FormUrlEncoded
    @POST("sso_new/loginByVerifyCode")
    suspend fun loginByVerifyCode(
        @Field("phone") phone: String,
        @Field("code") code: String
    ): JsonBean<UserInfoResp>

    /**
     * 手机号密码登录
     * @param phone 手机号
     * @param password 密码
     */
    @FormUrlEncoded
    @POST("sso_new/loginByPassword")
    suspend fun loginByPassword(
        @Field("phone") phone: String,
        @Field("password") password: String
    ): JsonBean<UserInfoResp>

    /**
     * 发送验证码
     * @param phone 手机号
     * @param type 类型
     */
    @GET("sms/code_by_type")
    suspend fun sendSmsCode(@Query("phone") phone: String, @Query("type") type: Int): JsonBean<Any>

    /**
     * 注册
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("sso_new/regist")
    suspend fun register(
        @Body param: RequestBody
    ): JsonBean<UserInfoResp>


    /**
     * 获取用户信息
     */
    @GET("sso_new/get_user")
    suspend fun getUserInfo(): JsonBean<UserInfoResp>

    /**
     * 退出登录
     */
    @POST("sso_new/logout")
    suspend fun logout(): JsonBean<String>

    /**
     * 绑定手机号
     */
    @FormUrlEncoded
    @POST("sso_new/bind_phone")
    suspend fun bindPhone(
        @Field("code") code: String,
        @Field("password") password: String,
        @Field("phone") phone: String
    ): JsonBean<UserInfoResp>

    /**
     * 获取配置
     */
    @GET("https://service.example/picture-edit/app/getExact")
    suspend fun getExactConfig(@Query("ckey") ckey: String): ConfigBean

    /**
     * 获取更新信息
     */
    @GET("https://service.example/picture-edit/app/info")
    suspend fun getUpdateInfo(): JsonBean<UpdateBean>

    /**
     * 获取VIP列表
     */
    @GET("vip-card/vip_card_list")
    suspend fun getVipList(): JsonBean<List<VipBean>>

    /**
     * 使用优惠券
     * @param couponsId 优惠券ID
     */
    @GET("order/use_coupons")
    suspend fun applyCoupon(@Query("couponsId") couponsId: String): JsonBean<CouponsBean>

    /**
     * 购买会员
     * @param channel 支付渠道
     * @param vipId VIP ID
     */
    @FormUrlEncoded
    @POST("order/buy_vip")
    suspend fun buyVip(
        @Field("payChannel") channel: String,
        @Field("vipId") vipId: String
    ): JsonBean<OrderBean>

    /**
     * 重新支付
     * @param orderId 订单ID
     */
    @GET("order/repay")
    suspend fun repayOrder(@Query("orderId") orderId: String): JsonBean<OrderBean>

    /**
     * 查询订单状态
     * @param orderId 订单ID
     */
    @GET("order/get_order")
    suspend fun getOrderStatus(@Query("orderId") orderId: String): JsonBean<OrderStatusBean>

    /**
     * 查询订单支付状态
     * @param orderId 订单ID
     */
    @GET("order/check_order_pay")
    suspend fun checkOrderPay(@Query("orderId") orderId: String): JsonBean<OrderStatusBean>

    /**
     * 查询订单列表
     * @param current 页码
     * @param size 每页数量
     */
    @GET("order/order_list")
    suspend fun getOrderList(
        @Query("current") current: Int,
        @Query("size") size: Int
    ): JsonBean<PageData<OrderStatusBean>>

    /**
     * 发送意见反馈
     * @param url 反馈接口地址
     * @param content 反馈内容
     * @param contactUs 联系方式
     */
    @PUT
    suspend fun feedBackAsync(
        @Url url: String = buildUrl("/feedback/save"),
        @Query("content") content: String,
        @Query("contactUs") contactUs: String
    ): JsonBean<String>

    /**
     * 分页获取尺寸规格列表
     */
    @FormUrlEncoded
    @POST("https://service.example/idPhoto/user/api/spec/list")
    suspend fun getSpecList(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
    ): JsonBean<SizeWrapperBean>

    /**
     * buildUrl strips at most one leading slash and appends the rest to RetrofitUtils.baseUrl
     * without adding a separator. For example, if baseUrl is "X/", both "/feedback/save" and
     * "feedback/save" give "X/feedback/save".
     */
    companion object {
        /**
         * 根据路径生成完整的请求地址
         * @param url 接口路径
         */
        fun buildUrl(url: String): String = RetrofitUtils.baseUrl + url.removePrefix("/")
    }
}
