/*
 * Callback object that passes false to the stored result function when invoked.
 */
package com.brivaza.base.utils

internal class ExplainDenyAction constructor(private val result: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        result(false)
    }
}
