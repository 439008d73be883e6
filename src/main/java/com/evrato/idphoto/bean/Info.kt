package com.evrato.idphoto.bean

/**
 * Result of a step inside the app (pay, WeChat authorization): success with data, or a failure
 * with a message.
 */
class Info<T>(val isSuccess: Boolean, val data: T? = null, val msg: String? = null) {
    companion object {
        fun <T> success(data: T): Info<T> = Info(true, data)

        /** A failure; given another failed [info], its message is carried over. */
        fun <T> fail(info: Info<*>? = null, msg: String? = info?.msg): Info<T> =
            Info(false, null, msg)
    }
}
