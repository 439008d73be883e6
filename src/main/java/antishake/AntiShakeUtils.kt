package antishake

import android.os.SystemClock

object AntiShakeUtils {
    private const val INTERVAL = 1000L
    private var lastClickTime = 0L

    /** True for a shaky click: within 1 s of the last accepted one (it is then to be ignored). */
    fun isInvalidClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < INTERVAL) return true
        lastClickTime = now
        return false
    }
}
