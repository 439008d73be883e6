package startup

import android.content.Context
import config.StartupConfig
import logging.Logger

/**
 * Marks the start of the app's libraries (done once per process, after the consent) and when it
 * happened.
 */
object StartupManager {
    /** When [start] ran, in ms since the epoch; 0 before. */
    var startTime = 0L
        private set

    val isStarted: Boolean get() = startTime != 0L

    fun start(context: Context, config: StartupConfig) {
        if (isStarted) return
        startTime = System.currentTimeMillis()
        if (config.logStart) Logger.d("Startup", "libraries started for ${context.packageName}")
    }
}
