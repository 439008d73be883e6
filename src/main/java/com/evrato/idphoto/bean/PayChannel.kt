package com.evrato.idphoto.bean

import com.google.gson.annotations.SerializedName

/**
 * Pay channel; value is what the server takes and answers as payChannel ("0" WeChat, "1" Alipay).
 */
enum class PayChannel(val value: Int) {
    @SerializedName("0")
    WECHAT(0),

    @SerializedName("1")
    ALIPAY(1),
}
