/*
 * Implements c_2 with a b that returns without using the collector.
 */
package ta

class w0_2 : c_2<Any?> {
    override suspend fun b(collector: d_2<Any?>) {}
}
