package com.evrato.idphoto.bean

/**
 * A saved photo as stored in the local record table. [selected] is the album's manage-mode state
 * and is not stored.
 */
data class RecordBean(
    val path: String,
    val time: Long,
    val width: Int,
    val height: Int,
    val title: String?,
    var id: Long = 0
) {
    var selected = false
}
