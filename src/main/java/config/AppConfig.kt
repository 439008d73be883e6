package config

import android.content.Context
import idphoto.util.PrefKeys
import storage.SpUtils

/**
 * The pay-entrance switch of the remote config (common_config's pay_entrance, stored by
 * SplashViewModel as JSON "true" / "false" under PrefKeys.payEnable). Off hides the VIP button,
 * the HD save with its tips and the promotion dialog's extra (VIP) entry; nothing stored yet
 * shows them.
 */
object AppConfig {

    fun shouldHideVipButton(context: Context): Boolean {
        val json = SpUtils.getString(context, PrefKeys.payEnable, null)
        return json?.trim() == "false"
    }
}
