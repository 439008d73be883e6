/*
 * Pairs each load state with loading and complete flags for callers to query.
 */
package com.evrato.idphoto.base

enum class LoadState(val loading:Boolean = false, val complete:Boolean = false) {
    IDEL(complete = true),LOADING(loading = true);
    open fun loading(): Boolean = loading
    fun isComplete(): Boolean = complete
}
