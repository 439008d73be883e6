/*
 * One suspend call to ApiService.logout through a lazily built Retrofit service; the JsonBean is
 * returned as it comes.
 */
package repository

import api.ApiService
import com.evrato.adder.net.RetrofitUtils
import com.evrato.idphoto.bean.JsonBean

/**
 * Deregisters the logged-in account (sso_new/logout).
 */
class LogoutRepository {
    private val api by lazy { RetrofitUtils.createRetrofit().create(ApiService::class.java) }

    suspend fun logout(): JsonBean<String> {
        return api.logout()
    }
}
