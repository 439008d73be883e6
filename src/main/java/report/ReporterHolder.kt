package report

import ads.AdSources
import com.brivaza.adbase.base.AdRanderStatus
import com.brivaza.adbase.base.AdType
import logging.Logger

/**
 * The one ad event of the app's reporters (this one, stat.StatFactory's and ads.AdManager's
 * provider): a Logcat line per show, click, close, completion or skip.
 */
object AdEvents {
    private val logger by lazy { Logger.create("AdEvent", false) }

    fun log(
        status: AdRanderStatus, type: AdType, slotId: String?, rit: String?, ecpm: Float,
        channel: String?,
    ) {
        logger.info("$status type=$type slot=$slotId rit=$rit ecpm=$ecpm channel=$channel")
    }
}

class AdReporter {
    fun report(
        status: AdRanderStatus, price: Float, slotID: String?, primeRid: String?, type: AdType,
        chan: String?,
    ) = AdEvents.log(status, type, slotID, primeRid, price, chan)

    /** Whether merely showing the dislike dialog closes a feed ad: no, a choice in it does. */
    fun shouldCloseOnDislike(): Boolean = false
}

object ReporterHolder {
    private val reporter = AdReporter()

    @JvmStatic
    fun get(): AdReporter = reporter
}

/** The ad network a source (slot) id belongs to. */
fun String?.toChannelName(): String = AdSources.platformOf(this)
