package com.evrato.idphoto.bean

/**
 * The free uses left and the day they were counted for (stored as JSON by DailyFreeManager).
 */
data class DailyFreeBean(val date: String, var count: Int)
