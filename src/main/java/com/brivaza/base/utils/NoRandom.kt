/*
 * SecureRandom subclass whose nextBytes fills every requested byte with 0x05.
 */
package com.brivaza.base.utils

import java.security.SecureRandom
import java.util.Arrays

class NoRandom : SecureRandom() {
    @Synchronized
    override fun nextBytes(bytes: ByteArray) {
        Arrays.fill(bytes, 0x05)
    }
}
