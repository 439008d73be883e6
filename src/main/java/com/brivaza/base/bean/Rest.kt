/*
 * Holds an operation result: a nullable value, a code where 0 means success and -1 a generic
 * error, a user message, a developer message and an optional throwable. The companion factories
 * build success and failure instances.
 */
package com.brivaza.base.bean

import androidx.annotation.Keep
import java.util.concurrent.CancellationException

@Keep
class Rest<T>(
    val value: T?,
    val code: Int,
    val msg: String = "",
    val deverMsg: String? = null,
    val error: Throwable? = null
) {
    /**
     * Computed once at construction; since code cannot change, it stays accurate.
     */
    val isSuccess = code == CODE_SUCCESS

    /**
     * False by default; none of the factories set it.
     */
    var canRetry : Boolean = false

    fun eq(other: T?) = other == value

    companion object {
        const val CODE_SUCCESS = 0
        const val CODE_ERROR = -1

        @JvmStatic
        fun <T> success(value: T): Rest<T> {
            return Rest(value, CODE_SUCCESS)
        }

        @JvmStatic
        fun <T> fromValue(value: T?, msg: String): Rest<T>{
            return value?.let {
                success(it)
            } ?: kotlin.run {
                // A null value becomes a failure with CODE_ERROR and the given message.
                fail(null, msg, null)
            }
        }

        @JvmStatic
        fun <T> fail(error: Throwable? = null, code: Int, msg: String = "", deverMsg: String? = null): Rest<T> {
            // Rejects 0 so that a failure can never report isSuccess as true.
            if (code == CODE_SUCCESS) {
                throw IllegalArgumentException("code 不能是 0")
            }

            return Rest(null, code, msg, deverMsg, error)
        }

        @JvmStatic
        fun <T> fail(error: Throwable? = null, msg: String = "", deverMsg: String? = null): Rest<T> {
            return Rest(null, CODE_ERROR, msg, deverMsg, error)
        }
    }

    /**
     * True only for java.util.concurrent.CancellationException, which is what kotlinx coroutine
     * cancellation throws on the JVM; fromDeferred produces this case.
     */
    val isCancel: Boolean get() = error is CancellationException

    override fun toString(): String {
        return "Rest(value=$value, msg='$msg', deverMsg=$deverMsg, error=$error), isSuccess=$isSuccess"
    }
}
