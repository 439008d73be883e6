/*
 * Fetches two remote config entries on the IO dispatcher and reports one combined Boolean through
 * configLiveData. The audit entry is fetched first and cached in AuditInfoCache. The common entry
 * is parsed from JSON into SharedPreferences, the splash ad strategy and the daily free counter.
 * An exception in either fetch makes the result false.
 */
package com.evrato.adder.viewModel

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import audit.AuditInfoCache

import com.evrato.idphoto.ad.SplashAdManager
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.base.BaseViewModel
import com.evrato.idphoto.bean.CommonConfigBean
import com.evrato.idphoto.utils.toJson

import idphoto.util.DailyFreeManager
import idphoto.util.JsonUtils
import idphoto.util.PrefKeys

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import repository.ConfigRepository

import storage.SpUtils

class SplashViewModel : BaseViewModel() {

    private val api = ConfigRepository()

    val configLiveData = MutableLiveData<Boolean>()

    fun getConfig() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    val auditFlag = getAuditConfig()
                    val commonFlag = getCommonConfig()
                    // Both fetches have already run, so a failed audit still lets common config be
                    // stored; the result is true only if both returned true.
                    auditFlag and commonFlag
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed
            // here.
            configLiveData.value = result
        }
    }

    private suspend fun getCommonConfig() : Boolean {
        val configBean = api.fetchConfig("common_config")
        val ret = configBean.getRet()
        // Any ret other than "0" counts as failure, and nothing is stored.
        if ("0" != ret) {
            return false
        }
        val data = configBean.data
        val value = data.`val`
        // A null or empty val still returns true, and the previously stored values stay as they
        // were.
        if (!TextUtils.isEmpty(value)) {
            val commonConfigBean = JsonUtils.fromJson(value, CommonConfigBean::class.java)
            SpUtils.putString(
                BaseApplication.context,
                PrefKeys.shareAddress,
                commonConfigBean.share_address
            )
            SpUtils.putString(
                BaseApplication.context,
                PrefKeys.companyEmail,
                commonConfigBean.company_email
            )

            SpUtils.putInt(
                BaseApplication.context,
                PrefKeys.dailyCount,
                commonConfigBean.daily_count
            )
            SpUtils.putInt(
                BaseApplication.context,
                PrefKeys.thumbupCount,
                commonConfigBean.thumbup_count
            )
            SpUtils.putInt(
                BaseApplication.context,
                PrefKeys.rewardCount,
                commonConfigBean.reward_count
            )

            // Written only when present, so a missing pay_entrance keeps the earlier stored value.
            commonConfigBean.pay_entrance?.let {
                SpUtils.putString(
                    BaseApplication.context,
                    PrefKeys.payEnable,
                    it.toJson()
                )
            }

            SplashAdManager.getInstance().strategy = commonConfigBean.splashAdStrategy

            // Runs only after a config value has been parsed and its counts written.
            DailyFreeManager.refresh()
        }
        return true
    }

    private suspend fun getAuditConfig(): Boolean {
        val configBean = api.fetchConfig("app_audit_info")
        val ret = configBean.ret
        // Only ret "0" caches the audit value; any other ret makes the combined result false.
        if ("0" == ret) {
            val data = configBean.data
            val auditInfoCache = AuditInfoCache.getInstance()
            auditInfoCache.saveAuditVal(data.`val`)
            return true
        }
        return false
    }
}
