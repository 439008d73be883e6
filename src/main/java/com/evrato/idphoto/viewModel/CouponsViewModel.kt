/*
 * Redeems a coupon in a coroutine: loading is posted before the IO request and cleared on
 * completion, a toast reports the outcome, and success updates couponsData and the stored user
 * info.
 */
package com.evrato.idphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.bean.CouponsBean
import com.evrato.idphoto.utils.showToast
import repository.CouponsRepository
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class CouponsViewModel :LoadingVm() {

    private val couponsRepository: CouponsRepository = CouponsRepository()
    val couponsData = MutableLiveData<CouponsBean>()

    fun useCoupons(couponsId: String) {
        launch({
            val resp = withContext(Dispatchers.IO) {
                couponsRepository.useCoupons(couponsId)
            }
            // Only ret "0" counts as success; any other value just shows the message and leaves
            // couponsData and the user info unchanged.
            if (resp.ret == "0") {
                showToast(BaseApplication.context, resp.msg ?: "抵扣成功")
                val data = resp.data
                val userInfo = data.userInfo
                couponsData.value = data
                UserManager.setUserInfo(userInfo.toUserInfo())
            } else {
                showToast(BaseApplication.context, resp.msg ?: "数据异常")
            }
        }, prepare = {
            postLoading()
        }, complete = {
            postLoadState()
        })
    }
}
