/*
 * Tracks the remaining free uses as a dated JSON bean in preferences and keeps it in memory once
 * loaded or saved. On a new date, loadDailyBean adds the configured daily grant to what is left.
 * consumeFree and addFree change the cached bean and persist it at once.
 */
package idphoto.util

import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.bean.DailyFreeBean
import com.evrato.idphoto.bean.UserInfo
import storage.SpUtils
import java.util.Date

object DailyFreeManager {
  /**
   * These counts are read from the stored config on each use, so a newly stored config counts.
   */
  private val dailyCount get() = SpUtils.getInt(BaseApplication.context, PrefKeys.dailyCount, 0)
  val thumbupCount get() = SpUtils.getInt(BaseApplication.context, PrefKeys.thumbupCount, 0)
  val rewardCount get() = SpUtils.getInt(BaseApplication.context, PrefKeys.rewardCount, 1)
  private var cachedBean: DailyFreeBean? = null

  /**
   * With no stored bean, the result is today's date with dailyCount. If the stored date is
   * yesterday with 2 left and dailyCount is 3, the result is today with 5.
   */
  fun loadDailyBean(): DailyFreeBean {
    val bean = JsonUtils.fromJson(
      SpUtils.getString(BaseApplication.context, PrefKeys.freeCountDaily, ""), DailyFreeBean::class.java
    )
    return if (bean == null) {
      DailyFreeBean(UserInfo.simpleDateFormat.format(Date()), dailyCount)
    } else {
      if (!UserInfo.simpleDateFormat.format(Date()).equals(bean.date)) {
        // 日期变化后，在剩余次数上加上每日赠送次数
        DailyFreeBean(UserInfo.simpleDateFormat.format(Date()), dailyCount + bean.count)
      } else {
        bean
      }
    }
  }

  /**
   * Count stops at zero, and the bean is still saved when nothing is left.
   */
  fun consumeFree(): DailyFreeBean {
    val bean = getCachedBean()
    if (bean.count > 0) {
      bean.count--
    }
    saveBean(bean)
    return bean
  }

  /**
   * No bound is applied, so a negative count lowers the total and can take it below zero.
   */
  fun addFree(count: Int): DailyFreeBean {
    val bean = getCachedBean()
    bean.count += count
    saveBean(bean)
    return bean
  }

  /**
   * Loads (refreshes) the stored bean when neither refresh() nor saveBean() has run yet.
   */
  fun getCachedBean(): DailyFreeBean = cachedBean ?: loadDailyBean().also { saveBean(it) }

  fun saveBean(bean: DailyFreeBean) {
    cachedBean = bean
    SpUtils.putString(BaseApplication.context, PrefKeys.freeCountDaily, JsonUtils.toJson(bean))
  }

  /**
   * The cached bean is never checked against the date, so refresh() must be called after the day
   * changes for the daily grant to be added.
   */
  fun refresh() {
    saveBean(loadDailyBean())
  }
}
