package repository

import api.ApiService
import com.evrato.adder.net.RetrofitUtils
import com.evrato.idphoto.bean.ConfigBean

/**
 * Remote config values by key (app/getExact?ckey=...), e.g. "app_audit_info" and "common_config".
 */
class ConfigRepository {
    private val api by lazy { RetrofitUtils.createRetrofit().create(ApiService::class.java) }

    suspend fun fetchConfig(ckey: String): ConfigBean {
        return api.getExactConfig(ckey)
    }
}
