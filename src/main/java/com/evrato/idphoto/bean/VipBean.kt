package com.evrato.idphoto.bean

import java.io.Serializable

/**
 * A VIP card of vip-card/vip_card_list: cost in yuan, days of VIP it gives.
 */
data class VipBean(
    val id: Long = 0,
    val title: String? = null,
    val subTitle: String? = null,
    val cost: Double = 0.0,
    val days: Int = 0,
) : Serializable
