/*
 * Time units with a display name, a numeric code and an English name, each able to convert to
 * milliseconds. Fixed units derive their size by chaining from the previous one. MONTH computes
 * the length of the current calendar month at call time. The count overloads scale the base
 * amount.
 */
package com.brivaza.base.utils

import java.util.Calendar

enum class TimeUnit(val displayName: String, val value: Int, val enName: String) {
    UNKNOW("未知", -1, "none") {
        override fun toMs(): Long {
            // Zero, so UNKNOW converts any count to 0 ms.
            return 0
        }
    },
    MS("毫秒", 0, "ms") {
        override fun toMs(): Long {
            return 1
        }
    },
    SECOND("秒", 1, "second") {
        override fun toMs(): Long {
            return 1000
        }
    },
    MINUTE("分钟", 2, "minute") {
        // 1000 × 60 = 60000. SECOND is declared earlier, so it is already initialized when this
        // runs.
        private val mValue = SECOND.toMs() * 60

        override fun toMs(): Long {
            return mValue
        }
    },
    HOUR("小时", 3, "hour") {
        private val mValue = MINUTE.toMs() * 60

        override fun toMs(): Long {
            return mValue
        }
    },
    DAY("天", 4, "day") {
        // 3600000 × 24 = 86400000 ms per day; WEEK then gives 604800000.
        private val mValue = HOUR.toMs() * 24

        override fun toMs(): Long {
            return mValue
        }
    },
    WEEK("周", 5, "week") {
        private val mValue = DAY.toMs() * 7

        override fun toMs(): Long {
            return mValue
        }
    },
    MONTH(
        "月",
        6,
        "month"
    ) {
        override fun toMs(): Long {
            //返回这个月的总毫秒数
            return Calendar.getInstance().let {
                // Moving ahead a month, going to its first day, then stepping back one day lands
                // on the last day of the current month. Example: Jan 31 goes to Feb 28, then Feb
                // 1, then Jan 31.
                it.add(Calendar.MONTH, 1)
                it.set(Calendar.DAY_OF_MONTH, 1)
                it.add(Calendar.DAY_OF_MONTH, -1)
                // The last day's number is the month length; for a 30-day month this gives 30 ×
                // 86400000 = 2592000000.
                DAY.toMs() * it.get(Calendar.DAY_OF_MONTH)
            }
        }
    };

    abstract fun toMs(): Long

    fun toMs(count: Int): Long {
        // The multiplication is done in Long, so HOUR.toMs(2) = 7200000 without Int overflow.
        return toMs() * count
    }

    fun toMs(count: Double): Long {
        // Truncates toward zero, so MS.toMs(2.7) gives 2.
        return (toMs() * count).toLong()
    }

    companion object
}
