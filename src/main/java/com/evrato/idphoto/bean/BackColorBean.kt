package com.evrato.idphoto.bean

import android.graphics.Color

/**
 * One background colour a size offers.
 */
data class BackColorBean(val color: Int)

/** Colours offered when a size names none: blue, white, red. */
private val defaultBackColors = listOf(0xFF438EDB.toInt(), Color.WHITE, Color.RED)

/**
 * The colours of a size's colour field, in its order: comma-separated, each "#RRGGBB" /
 * "#AARRGGBB" or a colour int written as a number. An empty or unreadable field gives the default
 * blue, white and red.
 */
fun getBackColorBeans(color: String?): List<BackColorBean> {
    val colors = color.orEmpty().split(',', ';', '|').map { it.trim() }.mapNotNull {
        if (it.startsWith("#")) runCatching { Color.parseColor(it) }.getOrNull() else it.toIntOrNull()
    }
    return colors.ifEmpty { defaultBackColors }.map { BackColorBean(it) }
}
