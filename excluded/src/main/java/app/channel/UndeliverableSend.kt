package app.channel

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.internal.b

import pa.k

internal class UndeliverableSend<E>(
    E: E,
    cont: k<Unit>,
    private val onUndeliveredElement: (E) -> Unit
) : SendElement(E, cont) {
    /**
     * The context is taken from the continuation once, at construction.
     */
    val context: CoroutineContext = cont.context
    override fun tryResumeSend(): Boolean {
        val tokenResume = super.tryResumeSend()
        // If the base resume fails, nothing else happens and false is returned.
        if (!tokenResume) {
            return false
        }
        // After a successful resume, the element goes to onUndeliveredElement.
        onCancelledRemove()
        return true
    }
    override fun onCancelledRemove() {
        b(onUndeliveredElement, element, context)
    }
}
