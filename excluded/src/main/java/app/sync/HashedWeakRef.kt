/*
 * Weak reference enqueued on collection that keeps the referent's hash (0 for null) readable
 * afterwards.
 */
package app.sync

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

internal class HashedWeakRef<T>(
    value: T,
    queue: ReferenceQueue<T>
) : WeakReference<T>(value, queue) {
    val hash = value?.hashCode() ?: 0
}
