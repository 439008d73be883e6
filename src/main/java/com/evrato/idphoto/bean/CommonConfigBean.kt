package com.evrato.idphoto.bean

/**
 * The value of the common_config key (a JSON text inside ConfigBean's data.val).
 * pay_entrance: whether the pay entrances (VIP, HD save, extra entry) are shown; SplashViewModel
 * stores it as JSON ("true"/"false") under PrefKeys.payEnable; null leaves the stored one.
 * splashAdStrategy: handed to SplashAdManager.strategy.
 */
data class CommonConfigBean(
    val share_address: String = "",
    val company_email: String = "",
    val daily_count: Int = 0,
    val thumbup_count: Int = 0,
    val reward_count: Int = 0,
    val pay_entrance: Boolean? = null,
    val splashAdStrategy: Int = 0,
)
