/*
 * Fetches an order's status or detail, publishes it to observers and refreshes the stored user
 * info once payment has ended. Both public methods follow one path: show loading, run the model
 * call on the IO dispatcher, clear loading, set statusLiveData, then check the result. The user
 * refresh runs only when the result succeeded, has data, and both payEnd() and isPaied() return
 * true.
 */
package com.evrato.idphoto.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evrato.idphoto.bean.OrderStatusBean
import com.evrato.idphoto.bean.Rest
import com.evrato.idphoto.model.OrderStatusModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderStatusViewModel : LoadingVm() {
    private val statusModel = OrderStatusModel()
    val statusLiveData = MutableLiveData<Rest<OrderStatusBean>>()

    /**
     * Grows by one on each checkOrderStatus call, before its request is sent.
     */
    private var checkCount = 0

    fun checkOrderStatus(orderId: String) {
        viewModelScope.launch {
            postLoading()

            // Each call waits 1.5 s on its own, so overlapping calls are not serialized.
            delay(1500)

            checkCount++
            //先取订单状态
            val orderStatusRest = withContext(Dispatchers.IO) {
                statusModel.checkOrderStatus(orderId)
            }
            postLoadState()
            // Observers get the result before the user refresh, even if that refresh fails.
            statusLiveData.value = orderStatusRest
            handleStatusResult(orderStatusRest)
        }
    }

    fun getOrderDetail(orderId: String) {
        viewModelScope.launch {
            postLoading()
            //取订单详情
            val rest = withContext(Dispatchers.IO) {
                statusModel.getOrderDetail(orderId)
            }
            postLoadState()
            statusLiveData.value = rest
            handleStatusResult(rest)
        }
    }

    private suspend fun handleStatusResult(orderStatusRest: Rest<OrderStatusBean>) {
        if (!orderStatusRest.isSuccess) {
            return
        }
        val data = orderStatusRest.data ?: return
        if (data.payEnd() && data.isPaied()) {
            // 刷新用户信息
            updateUserInoState()
        }
    }

    private suspend fun updateUserInoState() {
        val userRest = withContext(Dispatchers.IO) { statusModel.getUserInfo() }
        if (!userRest.isSuccess) {
            return
        }
        val data = userRest.data ?: return
        // A failed or empty user response returns early and keeps the existing user info.
        UserManager.setUserInfo(data.toUserInfo())
    }
}
