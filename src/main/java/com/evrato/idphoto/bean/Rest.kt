package com.evrato.idphoto.bean

/**
 * Result of a model's request: success with the answer's data, or a failure with a message.
 */
class Rest<T>(val isSuccess: Boolean, val data: T? = null, val msg: String? = null) {
    companion object {
        fun <T> success(data: T?): Rest<T> = Rest(true, data)

        fun <T> fail(msg: String?): Rest<T> = Rest(false, null, msg)
    }
}
