package stat

import ads.AdSources
import com.brivaza.adbase.base.AdRanderStatus
import com.brivaza.adbase.base.AdType
import report.AdEvents

/** The interstitial's reporter; it logs the one ad event (report.AdEvents). */
object StatFactory {
    private val stat = AdStat()

    @JvmStatic
    fun create(): AdStat = stat
}

class AdStat {
    fun report(
        status: AdRanderStatus, primeRit: String?, primeSlotId: String?, adType: AdType,
        adSourceId: String, ecpm: Float,
    ) = AdEvents.log(status, adType, primeSlotId, primeRit, ecpm, AdSources.platformOf(adSourceId))
}

/** The source id of a served slot: the mediation reports the slot id of the network that served. */
object SourceIds {
    @JvmStatic
    fun get(slotId: String?): String = slotId ?: ""
}
