/*
 * Shared Gson instances and null-safe emptiness checks, plus MD5 helpers that encode a string as
 * UTF-8 bytes and hand them to MD5Utils.
 */
package com.brivaza.base.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

val gson = Gson()
val prettyGson by lazy {
    GsonBuilder().setPrettyPrinting().create()
}

fun String?.isNotEmptyString() = this!=null&&this.isNotEmpty()

fun Collection<*>?.isNotEmptyCollection() = this !=null &&this.isNotEmpty()

fun String.md5OfString() = this.toByteArray(Charsets.UTF_8).md5OfBytes()

fun ByteArray.md5OfBytes(): String = MD5Utils.md5(this)
