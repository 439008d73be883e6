package repository

import com.evrato.idphoto.bean.DailyFreeBean
import idphoto.util.DailyFreeManager

/**
 * The free uses are kept on the device by DailyFreeManager (daily allowance from the stored
 * config); this repository only hands its calls on.
 */
class FreeCountRepository {

    /** Brings the stored count up to today (a new day adds the daily allowance once) and returns it. */
    fun getFreeCount(): DailyFreeBean {
        DailyFreeManager.refresh()
        return DailyFreeManager.getCachedBean()
    }

    fun removeFreeCount(): DailyFreeBean = DailyFreeManager.consumeFree()

    fun addFreeCount(count: Int): DailyFreeBean = DailyFreeManager.addFree(count)
}
