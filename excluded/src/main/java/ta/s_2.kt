@file:JvmName("s_2")

package ta

/** 一键收集数据流。 */
suspend fun a(flow: c_2<*>) = flow.b(ua.m_2.a)

/** 将 [action] 应用于数据流后，以零缓冲收集。 */
suspend fun <T> b(flow: c_2<T>, action: suspend (value: T) -> Unit) = a(a(e.v(flow, action), 0))

/** 将 [flow] 的全部数据交给 [collector]。 */
suspend fun <T> c(collector: d_2<T>, flow: c_2<T>) {
    // Called with the collector before any value of flow reaches it.
    e.k(collector)
    flow.b(collector)
}
