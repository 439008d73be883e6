package idphoto.util

import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.bean.DailyFreeBean
import com.evrato.idphoto.bean.UserInfo
import prefs.SpUtils
import java.util.Date

object DailyFreeManager {
  /**
   * These counts are read once, when the object is first used; later preference changes are not
   * picked up.
   */
  private val dailyCount = SpUtils.getInt(BaseApplication.context, PrefKeys.dailyCount, 0)
  val thumbupCount = SpUtils.getInt(BaseApplication.context, PrefKeys.thumbupCount, 0)
  val rewardCount = SpUtils.getInt(BaseApplication.context, PrefKeys.rewardCount, 1)
  private var cachedBean: DailyFreeBean? = null

  fun loadDailyBean(): DailyFreeBean {
    val bean = GsonUtils.fromJson(
      SpUtils.getString(BaseApplication.context, PrefKeys.freeCountDaily, ""), DailyFreeBean::class.java
    )
    return if (bean == null) {
      DailyFreeBean(UserInfo.simpleDateFormat.format(Date()), dailyCount)
    } else {
      // On a new day the daily allowance is added to what is left, e.g. 2 left plus 3 daily gives
      // 5.
      if (!UserInfo.simpleDateFormat.format(Date()).equals(bean.date)) {
        // 日期变化后，在剩余次数上加上每日赠送次数
        DailyFreeBean(UserInfo.simpleDateFormat.format(Date()), dailyCount + bean.count)
      } else {
        bean
      }
    }
  }

  fun consumeFree(): DailyFreeBean {
    val bean = getCachedBean()
    // The count never drops below zero.
    if (bean.count > 0) {
      bean.count--
    }
    saveBean(bean)
    return bean
  }

  fun addFree(count: Int): DailyFreeBean {
    val bean = getCachedBean()
    bean.count += count
    saveBean(bean)
    return bean
  }

  /**
   * Throws until refresh() or saveBean() has run once.
   */
  fun getCachedBean(): DailyFreeBean = cachedBean!!

  fun saveBean(bean: DailyFreeBean) {
    cachedBean = bean
    SpUtils.putString(BaseApplication.context, PrefKeys.freeCountDaily, GsonUtils.toJson(bean))
  }

  fun refresh() {
    saveBean(loadDailyBean())
  }
}
