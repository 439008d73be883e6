package app.channel

import kotlinx.coroutines.channels.AbstractChannel

/**
 * The four overrides are final, so subclasses cannot change these answers back to false.
 */
internal open class AlwaysFullChannel<E>(onUndeliveredElement: (E) -> Unit)
    : AbstractChannel<E>(onUndeliveredElement) {
    // Every buffer state check of the base channel reports true.
    final override fun v() = true
    final override fun w() = true
    final override fun N() = true
    final override fun O() = true
}
