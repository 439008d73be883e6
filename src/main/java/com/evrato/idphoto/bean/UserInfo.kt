package com.evrato.idphoto.bean

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The user the app keeps (stored as JSON under PrefKeys.userBasicInfo). localUser marks the
 * guest that stands in when nobody is logged in. token is the session the app sends to the server.
 */
data class UserInfo(
    val id: Long = 0,
    val nickname: String? = null,
    val icon: String? = null,
    val phone: String? = null,
    val isVip: Boolean = false,
    val vipEndTime: String? = null,
    val token: String? = null,
    val localUser: Boolean = false,
) {
    companion object {
        /** Day format of the daily counters, e.g. "2024-05-01". */
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }
}
