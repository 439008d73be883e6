/*
 * Login calls to the server through an ApiService built by RetrofitUtils. Each suspend method
 * forwards its arguments to one endpoint and returns the JsonBean wrapper as it comes.
 */
package repository

import api.ApiService
import com.evrato.adder.net.RetrofitUtils
import com.evrato.idphoto.bean.JsonBean
import com.evrato.idphoto.bean.UserInfoResp

/**
 * The three logins: phone + password, phone + SMS code, WeChat authorization code.
 */
class LoginRepository {
    /**
     * Created on first use, then shared by all three calls.
     */
    private val api by lazy { RetrofitUtils.createRetrofit().create(ApiService::class.java) }

    suspend fun loginByPassword(phone: String, password: String): JsonBean<UserInfoResp> {
        return api.loginByPassword(phone, password)
    }

    suspend fun loginByVerifyCode(phone: String, code: String): JsonBean<UserInfoResp> {
        return api.loginByVerifyCode(phone, code)
    }

    suspend fun loginWx(code: String): JsonBean<UserInfoResp> {
        return api.loginByWechat(code)
    }
}
