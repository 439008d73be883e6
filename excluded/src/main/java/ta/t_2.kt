/*
 * Checks and normalizes a buffer capacity and overflow policy, then passes the flow to ua.k.a_2.a
 * when it is a ua.k, or else to ua.f. Capacity must be non-negative, -2 or -1. The value -1 is
 * allowed only with SUSPEND and becomes capacity 0 with DROP_OLDEST.
 */
@file:JvmName("t_2")

package ta

import kotlinx.coroutines.channels.BufferOverflow

/** 缓冲数据流。 */
fun <T> a(flow: c_2<T>, capacity: Int = -2, onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND): c_2<T> {
    require(capacity >= 0 || capacity == -2 || capacity == -1) {
        "Buffer size should be non-negative, BUFFERED, or CONFLATED, but was $capacity"
    }
    require(capacity != -1 || onBufferOverflow == BufferOverflow.SUSPEND) {
        "CONFLATED capacity cannot be used with non-default onBufferOverflow"
    }
    var bufferCapacity = capacity
    var overflow = onBufferOverflow
    // CONFLATED 等价于零缓冲且丢弃最旧数据
    if (bufferCapacity == -1) {
        overflow = BufferOverflow.DROP_OLDEST
        bufferCapacity = 0
    }
    return if (flow is ua.k<*>) ua.k.a_2.a(flow, null, bufferCapacity, overflow, 1, null)
    else ua.f(flow, null, bufferCapacity, overflow, 2, null)
}
