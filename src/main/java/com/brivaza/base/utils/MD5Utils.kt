package com.brivaza.base.utils

import java.security.MessageDigest

object MD5Utils {
    /** MD5 of the bytes as 32 lower-case hex digits. */
    fun md5(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
}
