/*
 * Shared SimpleDateFormat instances for year-month-day patterns without zero padding, built lazily
 * with the default locale, plus a Long extension that formats epoch milliseconds as year-month-day
 * hour:minute.
 */
package com.brivaza.base.utils

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 时间格式化
 */

//年月日时分
val YMDHM_FORMATTER by lazy {  SimpleDateFormat("y-M-d H:m", Locale.getDefault()) }
//年月日时
val YMDH_FORMATTER by lazy {  SimpleDateFormat("y-M-d-H", Locale.getDefault()) }
//年月日
val YMD_FORMATTER by lazy {  SimpleDateFormat("y-M-d", Locale.getDefault()) }
// 无参数
val TIME_FORMATTER by lazy {  SimpleDateFormat() }

val tooltipFormatter = SimpleDateFormat("y-M-d H:m:s",Locale.CHINA)

fun Long.formatYmdhm(): String = YMDHM_FORMATTER.format(this)
