package com.evrato.idphoto.bean

/**
 * A user as the server answers it (login, get_user, bind_phone, use_coupons). Its JSON has the
 * same names as UserInfo's, so a stored UserInfoResp reads back as a logged-in UserInfo.
 */
data class UserInfoResp(
    val id: Long = 0,
    val nickname: String? = null,
    val icon: String? = null,
    val phone: String? = null,
    val isVip: Boolean = false,
    val vipEndTime: String? = null,
    val token: String? = null,
) {
    fun toUserInfo(): UserInfo {
        return UserInfo(id, nickname, icon, phone, isVip, vipEndTime, token, localUser = false)
    }
}
