/*
 * Function object typed to produce an MMKV store; its invoke throws NullPointerException on every
 * call.
 */
package com.brivaza.base.utils

import android.content.Context
import com.tencent.mmkv.MMKV
import helpers.SpManager

class SpProvider(
    owner: SpManager,
    private val context: Context
) : () -> MMKV {
    override fun invoke(): MMKV {
        throw NullPointerException()
    }
}
