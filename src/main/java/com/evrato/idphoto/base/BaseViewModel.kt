/*
 * Runs a coroutine in viewModelScope that calls prepare, then block, and hands any Exception to
 * error. complete runs in the finally block, so it is reached on success, failure or cancellation.
 */
package com.evrato.idphoto.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    fun launch(block: suspend () -> Unit, error: suspend (Throwable) -> Unit = {},
               prepare: suspend () -> Unit = {}, complete: () -> Unit = {}) {
        viewModelScope.launch {
            try {
                prepare()
                block()
            } catch (e: Exception) {
                error(e)
                e.printStackTrace()
            } finally {
                complete()
            }
        }
    }
}
