/*
 * Abstract p_2 operation holding an element, with receive-resume hooks; removal on cancellation
 * does nothing unless overridden.
 */
package app.channel

import va.d0_2
import va.p_2
import va.p_2.c_2

internal abstract class ChannelOp : p_2() {
    abstract val element: Any?
    abstract fun resumeReceiveClosed(closed: Closed<*>)
    abstract fun tryResumeReceive(otherOp: c_2?): d0_2?
    abstract fun completeResumeReceive()
    open fun onCancelledRemove() {}
}
