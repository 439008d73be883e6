/*
 * Requests a membership order through PayRepository and reports failures as toasts. getVipOrder
 * passes httpRequest three callbacks: the fetch, an error handler that shows a network message,
 * and a final step; each of them calls postLoadState.
 */
package com.evrato.idphoto.viewModel

import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.bean.JsonBean
import com.evrato.idphoto.bean.OrderBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.PayRepository
import utils.ToastUtils

class PayViewModel : LoadingVm() {
    private val repository = PayRepository()

    /**
     *  开通会员
     */
    fun getVipOrder(payChannel: String, vipId: String) {
        httpRequest({
            vipOrderBlock(payChannel, vipId)
        }, {
            vipOrderError()
        }, {
            vipOrderFinally()
        })
    }

    private suspend fun vipOrderBlock(payChannel: String, vipId: String) {
        // Runs the repository call on the IO dispatcher and resumes here with its result.
        val bean: JsonBean<OrderBean> = withContext(Dispatchers.IO) {
            repository.getVipOrder(payChannel, vipId)
        }

        postLoadState()
        // Any ret other than "0" counts as a failure; a null msg falls back to a fixed text.
        if ("0" != bean.ret) {
            ToastUtils.show(
                BaseApplication.getContext(),
                bean.msg ?: "数据异常"
            )
        }
    }

    private fun vipOrderError() {
        postLoadState()
        ToastUtils.show(BaseApplication.getContext(), "网络异常")
    }

    private fun vipOrderFinally() {
        postLoadState()
    }
}
