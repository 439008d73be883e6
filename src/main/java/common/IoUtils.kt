/*
 * Closes streams without letting an IOException escape; other exceptions still propagate to the
 * caller.
 */
package common

import java.io.Closeable
import java.io.IOException

object IoUtils {
    /** Closes quietly; null is allowed. */
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
