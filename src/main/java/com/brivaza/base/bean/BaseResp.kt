/*
 * Response envelope of status code, message and data; code 0 means success.
 */
package com.brivaza.base.bean

import androidx.annotation.Keep

@Keep
class BaseResp<T>(
    var code: Int, //状态码
    var msg: String, //返回信息
    var data: T //返回数据
) {
    val success get() = code == 0

    override fun toString(): String {
        return "ret=$code,msg=$msg, data=$data"
    }
}
