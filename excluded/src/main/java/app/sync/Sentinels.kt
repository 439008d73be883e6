/*
 * Shared markers and helpers: wrapValue reuses one ValueBox for null and one for true and
 * allocates a new box for any other value; notImplemented always throws
 * UnsupportedOperationException.
 */
package app.sync

import va.d0_2

val rehashMarker = d0_2("REHASH")

internal fun wrapValue(value: Any?): ValueBox = box(value)

fun notImplemented(): Nothing {
    return throwNotImplemented()
}

private val nullMarker = ValueBox(null)
private val trueMarker = ValueBox(true)

private fun box(value: Any?): ValueBox =
    if (value == null) nullMarker else if (value == true) trueMarker else ValueBox(value)

private fun throwNotImplemented(): Nothing {
    throw UnsupportedOperationException("not implemented")
}
