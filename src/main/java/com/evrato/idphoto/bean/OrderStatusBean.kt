package com.evrato.idphoto.bean

import java.io.Serializable

/**
 * An order as get_order / check_order_pay / order_list answer it.
 * status: 0 = unpaid, 1 = paid, 2 = pay cancelled, 3 = order fault. payChannel: "0" WeChat,
 * "1" Alipay. costValue in yuan.
 */
data class OrderStatusBean(
    val id: Long = 0,
    val openOrderId: String? = null,
    val userId: Long = 0,
    val vipId: Long = 0,
    val goodInfo: String? = null,
    val costValue: Double = 0.0,
    val payChannel: String? = null,
    val status: Int = 0,
    val createTime: String? = null,
    val payTime: String? = null,
) : Serializable {
    /** The payment has ended (paid, cancelled or failed), i.e. the order no longer waits. */
    fun payEnd(): Boolean = status != 0

    fun isPaied(): Boolean = status == 1
}
