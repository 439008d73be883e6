package audit

import com.evrato.idphoto.base.BaseApplication
import idphoto.util.PrefKeys
import org.json.JSONObject
import storage.SpUtils

/**
 * The stored `app_audit_info` config value (a JSON object), as the server sent it last:
 * `ad_enable` (ads on) and `reward_enable` (the free-use / reward-ad path on; when absent it
 * follows `ad_enable`). Until a value was stored, or when it can't be read, both are off.
 */
class AuditInfoCache private constructor() {

    fun saveAuditVal(json: String?) {
        SpUtils.putString(BaseApplication.context, PrefKeys.auditInfo, json ?: "")
    }

    fun getAuditVal(): String? = SpUtils.getString(BaseApplication.context, PrefKeys.auditInfo, "")

    fun isAdEnabled(): Boolean = read()?.optBoolean(AD_ENABLE, false) ?: false

    fun isRewardEnabled(): Boolean =
        read()?.let { it.optBoolean(REWARD_ENABLE, it.optBoolean(AD_ENABLE, false)) } ?: false

    private fun read(): JSONObject? {
        val json = getAuditVal()
        if (json.isNullOrBlank()) return null
        return try {
            JSONObject(json)
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        const val AD_ENABLE = "ad_enable"
        const val REWARD_ENABLE = "reward_enable"

        private val instance = AuditInfoCache()

        @JvmStatic
        fun getInstance() = instance
    }
}
