/*
 * Slot contract: a poll result, a direct resume, and a tentative offer.
 */
package app.channel

import va.d0_2
import va.p_2.c_2

internal interface SendSlot<E> {
    val pollResult: Any?
    fun resumeWith(element: E)
    fun tryOffer(element: E, select: c_2?): d0_2?
}
