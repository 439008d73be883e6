package com.evrato.idphoto.bean

/**
 * A search history entry; the keyword is unique in the history table, [time] is the last search.
 */
data class SearchRecordBean(
    val keyword: String,
    var time: Long = System.currentTimeMillis(),
    var id: Long = 0
)
