package com.evrato.idphoto.bean

import java.io.Serializable

/**
 * What the app needs to start paying an order. Alipay: code is the pay page's URL (opened by
 * AlipayWebActivity). WeChat: the fields of the WeChat SDK's PayReq (code is the prepay id too).
 */
data class PrepayCode(
    val channel: PayChannel = PayChannel.WECHAT,
    val code: String = "",
    val appId: String? = null,
    val partnerId: String? = null,
    val prepayId: String? = null,
    val packageValue: String? = null,
    val nonceStr: String? = null,
    val timeStamp: String? = null,
    val sign: String? = null,
) : Serializable
