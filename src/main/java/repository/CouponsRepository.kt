package repository

import api.ApiService
import com.evrato.adder.net.RetrofitUtils
import com.evrato.idphoto.bean.CouponsBean
import com.evrato.idphoto.bean.JsonBean

/**
 * Redeems a coupon code for the logged-in user; the answer carries the updated user.
 */
class CouponsRepository {
    private val api by lazy { RetrofitUtils.createRetrofit().create(ApiService::class.java) }

    suspend fun useCoupons(couponsId: String): JsonBean<CouponsBean> {
        return api.applyCoupon(couponsId)
    }
}
