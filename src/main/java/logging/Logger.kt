package logging

import android.util.Log

/**
 * The app's one logger; it writes to Logcat. An instance from [create] always writes info lines
 * and writes debug lines only when it was created with debug on.
 */
class Logger private constructor(private val tag: String, private val debug: Boolean) {

    fun info(msg: String?) {
        Log.i(tag, msg.toString())
    }

    fun debug(msg: String?) {
        if (debug) Log.d(tag, msg.toString())
    }

    companion object {
        private const val TAG = "IdPhoto"

        @JvmStatic
        fun create(tag: String, debug: Boolean) = Logger(tag, debug)

        @JvmStatic
        fun d(tag: String, msg: String?) {
            Log.d(tag, msg.toString())
        }

        @JvmStatic
        fun d(msg: String?) = d(TAG, msg)

        @JvmStatic
        fun log(msg: String?) = d(TAG, msg)
    }
}
