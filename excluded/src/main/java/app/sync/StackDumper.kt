/*
 * StackDumper keeps private timestamp and thread fields, but every accessor and dumpStackTrace
 * throws NullPointerException as soon as it is called, without touching those fields.
 */
package app.sync

import kotlin.coroutines.CoroutineContext

import ma.h_2
import z9.c_2

internal class StackDumper {
    private var timestamp: Long = 0L
    private var thread: Thread? = null

    fun getContext(): CoroutineContext {
        throw NullPointerException()
    }

    fun getCallerFrame(): c_2? {
        throw NullPointerException()
    }

    fun getStateName(): String {
        throw NullPointerException()
    }

    fun getStackFrames(): List<StackTraceElement> {
        throw NullPointerException()
    }

    suspend fun dumpStackTrace(consumer: h_2<StackTraceElement>, frame: c_2?) {
        throw NullPointerException()
    }
}
