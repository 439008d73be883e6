/*
 * Two flags per state: only LOADING is loading, IDEL and SUCCESS are complete, and FAIL is
 * neither.
 */
package com.evrato.idphoto.viewModel

enum class LoadState(val loading: Boolean = false, val complete: Boolean = false) {
    FAIL,
    IDEL(complete = true),
    SUCCESS(complete = true),
    LOADING(true);

    fun isComplete(): Boolean {
        return complete;
    }

    fun loading(): Boolean {
        return loading;
    }

}
