/*
 * Classifies the current connection into an integer code through the deprecated activeNetworkInfo
 * API.
 */
package common

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /**
     * Only the none code is public, so callers can name it but must compare the other kinds by
     * value.
     */
    const val NETWORK_NONE = 0
    private const val NETWORK_WIFI = 1
    private const val NETWORK_MOBILE = 2
    private const val NETWORK_OTHER = 3

    /** The active connection's kind: 0 none, 1 Wi-Fi, 2 mobile, 3 any other. */
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context): Int {
        // A missing service, or one that isn't a ConnectivityManager, counts as no network.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NETWORK_NONE
        val info = cm.activeNetworkInfo
        // A network that exists but isn't connected, for example one still connecting, also gives
        // NETWORK_NONE.
        if (info == null || !info.isConnected) return NETWORK_NONE
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> NETWORK_WIFI
            ConnectivityManager.TYPE_MOBILE -> NETWORK_MOBILE
            else -> NETWORK_OTHER
        }
    }
}
