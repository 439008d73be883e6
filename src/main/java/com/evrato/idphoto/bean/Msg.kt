package com.evrato.idphoto.bean

/**
 * Result of a local task (e.g. writing a copy with a new DPI): success with data, or a failure
 * with a message.
 */
class Msg<T>(val isSuccess: Boolean, val data: T? = null, val msg: String? = null) {
    companion object {
        fun <T> success(data: T?): Msg<T> = Msg(true, data)

        fun <T> fail(msg: String?): Msg<T> = Msg(false, null, msg)
    }
}
