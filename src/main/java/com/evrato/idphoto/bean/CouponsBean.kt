package com.evrato.idphoto.bean

/**
 * Answer of order/use_coupons: the coupon used, the VIP days it gave and the updated user.
 */
data class CouponsBean(
    val couponsId: String? = null,
    val days: Int = 0,
    val userInfo: UserInfoResp = UserInfoResp(),
)
