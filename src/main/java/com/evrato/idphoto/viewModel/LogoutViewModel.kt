/*
 * Runs a logout request on the IO dispatcher inside the base view model's launch and reports the
 * outcome through logoutResult. Success sets true and clears the login state; a failure or error
 * sets false and shows a toast.
 */
package com.evrato.idphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.LogoutRepository
import toast.ToastUtils

class LogoutViewModel : BaseViewModel() {

    private val repository = LogoutRepository()
    val logoutResult = MutableLiveData<Boolean>()

    fun logout() {
        launch({
            val result = withContext(Dispatchers.IO) {
                repository.logout()
            }
            // ret is compared as the string "0", so a null ret takes the failure branch.
            if ("0" == result.ret) {
                logoutResult.value = true
                UserManager.clearLoginState()
            } else {
                ToastUtils.show(BaseApplication.context, result.msg ?: "注销失败")
                logoutResult.value = false
            }
        }, {
            // the request itself failed
            logoutResult.value = false
            ToastUtils.show(BaseApplication.context, "注销失败")
        })
    }
}
