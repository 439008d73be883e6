package app.channel

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.internal.b

import pa.k

internal class UndeliverableSend<E>(
    element: E,
    cont: k<Unit>,
    private val onUndeliveredElement: (E) -> Unit
) : SendElement(element, cont) {
    /**
     * The context is taken from the continuation once, at construction.
     */
    val context: CoroutineContext = cont.context
    override fun tryResumeSend(): Boolean {
        // A delivered element is not handed to onUndeliveredElement; only a cancelled send is.
        return super.tryResumeSend()
    }
    override fun onCancelledRemove() {
        b(onUndeliveredElement, element, context)
    }
}
