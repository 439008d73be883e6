/*
 * Validates a registration request, sends it off the main thread and reports the outcome through
 * toasts and the registerResult LiveData, with a loading state shown during the request.
 */
package com.evrato.idphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.bean.RegisterRequestBean
import com.evrato.idphoto.utils.objectToRequestBody
import com.evrato.idphoto.utils.showToast
import i8.UserApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RegisterViewModel : LoadingVm() {
    private val api = UserApi()
    val registerResult = MutableLiveData<Boolean>()


    fun register(registerRequestBean:RegisterRequestBean){
        // Invalid input returns before postLoading, so no loading state is left to hide.
        val info = registerRequestBean.valid()
        if (!info.isSuccess){
            showToast(BaseApplication.context,info.msg)
            return;
        }
        postLoading()
        launch({
            val bean = withContext(Dispatchers.IO) {
                api.register(registerRequestBean.objectToRequestBody())
            }
            // Only a ret of "0" sets registerResult, so observers see true or nothing, never
            // false.
            if ("0"==bean.ret){
                    showToast(BaseApplication.context,"注册成功")
                registerResult.value = true
            }else{
                showToast(BaseApplication.context,bean.msg?:"注册失败")
            }
            hideLoading()
        },{
            // The failure path also hides the loading state.
            hideLoading()
            showToast(BaseApplication.context,"网络请求失败")
        })
    }

}
