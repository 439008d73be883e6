package com.evrato.idphoto.bean

import java.io.Serializable

/**
 * One ID-photo size (an item of idPhoto/user/api/spec/list): pixel and centimetre size, the
 * size's background colours ("#RRGGBB" values joined by ",", the first is the default, e.g.
 * "#FFFFFF,#438EDB,#D9001B"), and its notes.
 * The constructor takes the height before the width; width/height/name feed widthPx/heightPx/title.
 */
class SizeBean(
    val color: String? = null,
    height: Int = 0,
    width: Int = 0,
    val id: Int = 0,
    val info: String? = null,
    val dpi: Int = 0,
    /** file size limits in KB, 0 = none */
    val minFileSize: Int = 0,
    val maxFileSize: Int = 0,
    val sort: Int = 0,
    val category: String? = null,
    name: String? = null,
    val heightCm: Double = 0.0,
    val widthCm: Double = 0.0,
) : Serializable {
    val heightPx: Int = height
    val widthPx: Int = width
    val title: String = name ?: ""
}
