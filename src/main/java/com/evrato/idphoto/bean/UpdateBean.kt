package com.evrato.idphoto.bean

import java.io.Serializable

/**
 * Answer of app/info: the latest version; installed versions below sincevsCode must update.
 */
data class UpdateBean(
    val versionName: String? = null,
    val versionCode: Int = 0,
    val sincevsCode: Int = 0,
    val content: String? = null,
    val downloadUrl: String? = null,
) : Serializable
