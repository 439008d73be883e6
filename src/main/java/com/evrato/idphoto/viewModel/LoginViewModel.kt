/*
 * Handles phone-password, verification-code and WeChat login, running each repository call on the
 * IO dispatcher and reporting the outcome through loginState. When a response has a ret of "0", it
 * stores the converted user info and shows a success toast. Any other ret, or an error, sets
 * loginState to false. WeChat login takes two steps: observeWxLogin starts authorization and waits
 * for the shared wxLoginResult, and a successful result's code then goes to loginWx.
 */
package com.evrato.idphoto.viewModel

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.brivaza.translate_ja.open.wx.WxHelper
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.bean.Info
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.LoginRepository
import toast.ToastUtils

class LoginViewModel : LoadingVm() {

    /**
     * True only after a ret of "0"; every failure path, including errors and a failed WeChat
     * start, sets false.
     */
    val loginState: MutableLiveData<Boolean> = MutableLiveData()

    private val repository = LoginRepository()

    companion object {
        // Result of the WeChat authorization, consumed once by observeWxLogin
        val wxLoginResult: MutableLiveData<Info<String>> = MutableLiveData()
    }


    fun loginByPassword(phone: String, password: String) {
        // prepare and complete bracket the request with postLoading and postLoadState.
        launch(block = {
            val resp = withContext(Dispatchers.IO) {
                repository.loginByPassword(phone, password)
            }
            if (resp.ret == "0") {
                loginState.value = true
                UserManager.setUserInfo(resp.data.toUserInfo())
                ToastUtils.show(BaseApplication.context, "登录成功")
            } else {
                loginState.value = false
                ToastUtils.show(BaseApplication.context, resp.msg ?: "登录失败")
            }
        }, error = {
            loginState.value = false
        }, prepare = {
            postLoading()
        }, complete = {
            postLoadState()
        })


    }

    fun loginByVerifyCode(phone: String, verifyCode: String) {
        launch(block = {
            val resp = withContext(Dispatchers.IO) {
                repository.loginByVerifyCode(phone, verifyCode)
            }

            if (resp.ret == "0") {
                loginState.value = true
                UserManager.setUserInfo(resp.data.toUserInfo())
                ToastUtils.show(BaseApplication.context, "登录成功")
            } else {
                loginState.value = false
                ToastUtils.show(BaseApplication.context, resp.msg ?: "登录失败")
            }
        }, error = {
            loginState.value = false
        }, prepare = {
            postLoading()
        }, complete = {
            postLoadState()
        })

    }

    fun loginWx(code: String) {
        launch(block = {
            val resp = withContext(Dispatchers.IO) {
                repository.loginWx(code)
            }

            if (resp.ret == "0") {
                loginState.value = true
                UserManager.setUserInfo(resp.data.toUserInfo())
                ToastUtils.show(BaseApplication.context, "登录成功")
            } else {
                loginState.value = false
                ToastUtils.show(BaseApplication.context, resp.msg ?: "登录失败")
            }
        }, error = {
            loginState.value = false
        }, prepare = {
            wxLoginState.value = true
        }, complete = {
            wxLoginState.value = false
        })

    }

    val wxLoginState = MutableLiveData(false)


    fun observeWxLogin(activity: AppCompatActivity) {
        // A false return reports failure, but the observer below is still registered.
        if (!WxHelper.startLogin(activity)) {
            loginState.value = false
        }
        // wxLoginResult lives in the companion, so it outlives this view model and is tied to the
        // activity's lifecycle here.
        wxLoginResult.observe(activity, Observer {
            if (it != null) {
                if (!it.isSuccess) {
                    loginState.value = false
                } else {
                    loginWx(it.data!!)
                }
                // Resetting to null means a later observer skips this stale result through the
                // null check.
                wxLoginResult.value = null
                wxLoginResult.removeObservers(activity)
            }
        })
    }
}
