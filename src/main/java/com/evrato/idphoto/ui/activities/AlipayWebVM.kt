/*
 * Holds whether the payment confirmation dialog should be shown.
 */
package com.evrato.idphoto.ui.activities

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AlipayWebVM : ViewModel() {
    val showState = MutableLiveData(false)
}
