/*
 * Callback object that passes true to the stored result function when invoked.
 */
package com.brivaza.base.utils

/**
 * 向用户说明权限后确认，回调 true
 */
internal class ExplainConfirmAction constructor(private val result: (Boolean) -> Unit) :
    () -> Unit {
    override fun invoke() {
        result(true)
    }
}
