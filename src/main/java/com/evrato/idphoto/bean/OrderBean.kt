package com.evrato.idphoto.bean

import java.io.Serializable

/**
 * Answer of order/buy_vip and order/repay: the order and how to pay it.
 */
data class OrderBean(
    val order: OrderStatusBean = OrderStatusBean(),
    val prepayCode: PrepayCode = PrepayCode(),
) : Serializable
