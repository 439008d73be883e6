package ads

import audit.AuditInfoCache
import com.evrato.idphoto.viewModel.UserManager

/** Whether ads are shown: the stored audit config turns them on, and never for a VIP. */
object AdUtils {

    @JvmStatic
    fun isAdEnabled(): Boolean = AuditInfoCache.getInstance().isAdEnabled() && !UserManager.isVip()

    /** Whether the free-use count and its reward ad apply (off for VIPs). */
    @JvmStatic
    fun isRewardEnabled(): Boolean = AuditInfoCache.getInstance().isRewardEnabled() && !UserManager.isVip()
}
