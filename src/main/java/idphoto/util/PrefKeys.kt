/*
 * Names of the preference keys. DailyFreeManager uses several of them with SpUtils.
 */
package idphoto.util

object PrefKeys {
    val auditInfo = "audit_info"
    val readProtocol = "read_protocol"
    val sizeCacheInfo = "size_cache_info"
    val sizeCacheTime = "size_cache_time"
    val shareAddress = "share_address"
    /**
     * The value under this key is added to the remaining count at each date change.
     */
    val dailyCount = "daily_count"
    val rewardCount = "reward_count"
    val thumbupCount = "thumbup_count"
    val thumbupTaskStatus = "thumbup_task_status"
    /**
     * The value under this key is the JSON-serialised DailyFreeBean with its date and remaining
     * count.
     */
    val freeCountDaily = "free_count_daily"
    val userBasicInfo = "user_basic_info"
    val autoLogin = "auto_login"
    val silentStrategy = "silent_strategy"
    val lastCommentTime = "last_comment_time"
    val enterTime = "enter_time"
    val splashPermissionRequest = "splash_permission_request"
    val showComment = "show_comment"
    val companyEmail = "company_email"
    val payEnable = "pay_enable"
    val splashAdStrategy = "splash_ad_strategy"
}
