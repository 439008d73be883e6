package com.evrato.idphoto.bean

/**
 * One background colour offered by the custom-size dialog, and whether it is the chosen one.
 */
data class CustomSizeColorBean(val color: Int, var selected: Boolean)
