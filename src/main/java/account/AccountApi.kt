/*
 * Binds a phone number to the logged-in account by forwarding code, password and phone to a
 * Retrofit ApiService that is created on first use.
 */
package account

import api.ApiService
import com.evrato.adder.net.RetrofitUtils
import com.evrato.idphoto.bean.JsonBean
import com.evrato.idphoto.bean.UserInfoResp

/**
 * Account calls of the logged-in user.
 */
class AccountApi {
    private val api by lazy { RetrofitUtils.createRetrofit().create(ApiService::class.java) }

    suspend fun bindPhone(code: String, password: String, phone: String): JsonBean<UserInfoResp> {
        return api.bindPhone(code, password, phone)
    }
}
