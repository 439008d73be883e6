/*
 * Binds a phone number to the account through AccountApi and reports the outcome as bindResult
 * plus a toast. On success, the returned user is saved as JSON in shared preferences.
 */
package com.evrato.idphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.utils.toJson
import account.AccountApi
import idphoto.util.PrefKeys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import toast.ToastUtils
import storage.SpUtils

class BindPhoneViewModel : LoadingVm() {
    private val repository = AccountApi()

    val bindResult = MutableLiveData<Boolean>()

    fun bindPhone(code: String, password: String, phone: String) {
        launch({
            val resp = withContext(Dispatchers.IO) {
                repository.bindPhone(code, password, phone)
            }
            // postLoadState is called here and in the error lambda, so a finished request reaches
            // it on every path.
            postLoadState()
            // Only ret "0" counts as success. Any other code shows the server's msg, or a generic
            // failure text when msg is null.
            if (resp.ret == "0") {
                bindResult.value = true
                val user = resp.data
                // Persist the bound user's info locally
                SpUtils.put(BaseApplication.context, PrefKeys.userBasicInfo, user.toJson())
                ToastUtils.show(BaseApplication.context, "绑定成功")
            } else {
                ToastUtils.show(BaseApplication.context, resp.msg ?: "绑定失败")
                bindResult.value = false
            }
        }, {
            postLoadState()
            ToastUtils.show(BaseApplication.context, "绑定失败")
            bindResult.value = false
        }, {
            postLoading()
        })
    }
}
