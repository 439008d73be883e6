/*
 * Minimal channel contract: suspending send, close with an optional cause, close handlers.
 */
package app.channel

internal interface ChannelCore<E> {
    suspend fun sendSuspend(element: E)
    fun invokeOnClose(handler: (Throwable?) -> Unit)
    fun close(cause: Throwable? = null): Boolean
}
