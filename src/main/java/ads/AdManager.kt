package ads

import com.brivaza.adbase.base.AdRanderStatus
import com.brivaza.adbase.base.AdType
import com.evrato.idphoto.ad.SplashAdManager
import report.AdEvents

/** Hands out the ad provider: whether an ad kind is on, and its event report. */
object AdManager {
    private val provider = AdProvider()

    @JvmStatic
    fun getProvider(): AdProvider = provider
}

class AdProvider {
    /** Ads on (see AdUtils); a splash ad also needs the splash strategy to allow it. */
    fun isEnabled(type: AdType): Boolean =
        AdUtils.isAdEnabled() && (type != AdType.SPLASH || SplashAdManager.getInstance().isReady())

    fun report(
        status: AdRanderStatus, rit: String?, adSourceId: String?, adType: AdType,
        platform: String, ecpm: Float,
    ) = AdEvents.log(status, adType, adSourceId, rit, ecpm, platform)
}
