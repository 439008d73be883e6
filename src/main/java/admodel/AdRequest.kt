package admodel

import android.view.ViewGroup
import com.brivaza.adbase.base.AdType

/**
 * One ad request: the ad unit's code id and the kind of ad. With [preload] the loader keeps an ad
 * of this request loaded ahead (see CacheLoader). A splash request also carries the view the
 * splash ad is shown in (splashad.SplashAdParams is this class).
 */
open class AdRequest(
    val codeId: String,
    val type: AdType,
    val preload: Boolean = false,
) {
    /** The splash ad's container; set for splash requests only. */
    lateinit var container: ViewGroup

    /** The splash request as SplashActivity builds it; the last two arguments are not read. */
    constructor(
        codeId: String,
        container: ViewGroup,
        @Suppress("UNUSED_PARAMETER") unused1: Any?,
        @Suppress("UNUSED_PARAMETER") unused2: Any?,
    ) : this(codeId, AdType.SPLASH) {
        this.container = container
    }

    override fun toString() = "AdRequest(codeId=$codeId, type=$type)"
}
