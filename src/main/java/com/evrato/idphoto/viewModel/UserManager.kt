/*
 * Holds the current user in memory, restores it from shared preferences at startup, and keeps
 * preferences and the LiveData in step on every change. init must run before isLogin or isVip,
 * since they read the lateinit user directly; only token checks for initialization. Every change
 * goes through setUserInfo, which stores the user's JSON and the auto-login flag and posts the
 * user. A guest set by clearLoginState is therefore persisted the same way as a refreshed account.
 */
package com.evrato.idphoto.viewModel

import androidx.lifecycle.MutableLiveData
import api.ApiService
import com.google.gson.reflect.TypeToken
import com.evrato.adder.net.RetrofitUtils
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.bean.UserInfo
import com.evrato.idphoto.utils.gson
import com.evrato.idphoto.utils.toJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storage.SpUtils
import logging.Logger
import idphoto.util.PrefKeys

object UserManager {

    /**
     * Mirrors isLogin at each setUserInfo, so it is false for the guest.
     */
    private var needAutoLogin: Boolean = false
    private lateinit var mUserInfo: UserInfo

    val userInfoLd: MutableLiveData<UserInfo> = MutableLiveData()

    suspend fun shouldAutoLogin(): Boolean {
        // Whether a saved (non-local) login is to be refreshed; the caller refreshes it once and
        // clears it when the refresh fails. The local guest has nothing to refresh.
        return needAutoLogin
    }

    fun clearLoginState() {
        setUserInfo(createLocalUser())
    }

    fun createLocalUser(): UserInfo {
        return UserInfo(nickname = "游客", localUser = true)
    }

    fun init() {
        val cache: String? = SpUtils.getString(BaseApplication.context, PrefKeys.userBasicInfo, null)
        var userBasicInfo: UserInfo? = null
        if (cache != null) {
            try {
                // Malformed stored JSON is caught and printed, leaving the user null so the guest
                // is used.
                userBasicInfo = gson.fromJson(cache, object : TypeToken<UserInfo>() {}.type)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        mUserInfo = userBasicInfo ?: createLocalUser()
        setUserInfo(mUserInfo)
    }

    fun isLogin(): Boolean {
        return !mUserInfo.localUser
    }

    /** The session token of the logged-in user, null for the guest or before init(). */
    fun token(): String? {
        return if (::mUserInfo.isInitialized && !mUserInfo.localUser) mUserInfo.token else null
    }

    fun isVip(): Boolean {
        return mUserInfo.isVip
    }

    suspend fun refresh(): Boolean {
        return try {
            val jsonBean = withContext(Dispatchers.IO) {
                RetrofitUtils.createRetrofit().create(ApiService::class.java).getUserInfo()
            }
            // Only ret "0" replaces the user; any other code, or a thrown exception, returns false
            // and keeps the current user.
            if ("0" == jsonBean.ret) {
                setUserInfo(jsonBean.data.toUserInfo())
                true
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    fun setUserInfo(userInfo: UserInfo) {
        mUserInfo = userInfo
        needAutoLogin = isLogin()
        Logger.log("cache:" + mUserInfo.toJson())
        SpUtils.putString(BaseApplication.context, PrefKeys.userBasicInfo, mUserInfo.toJson())
        SpUtils.putBoolean(BaseApplication.context, PrefKeys.autoLogin, needAutoLogin)
        // postValue lets this method run off the main thread.
        userInfoLd.postValue(userInfo)
    }
}
