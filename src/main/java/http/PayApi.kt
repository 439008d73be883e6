package http

import api.ApiService
import com.evrato.adder.net.RetrofitUtils
import com.evrato.idphoto.bean.JsonBean
import com.evrato.idphoto.bean.OrderBean

/**
 * Orders for VIP cards: a new unpaid order with its prepay code, or a new prepay code for an
 * existing order.
 */
class PayApi {
    private val api by lazy { RetrofitUtils.createRetrofit().create(ApiService::class.java) }

    suspend fun prepayVip(payChannel: String, vipId: String): JsonBean<OrderBean> {
        return api.buyVip(payChannel, vipId)
    }

    suspend fun repay(orderId: String): JsonBean<OrderBean> {
        return api.repayOrder(orderId)
    }
}
