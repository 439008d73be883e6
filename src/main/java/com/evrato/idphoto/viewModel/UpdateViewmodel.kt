/*
 * Runs the update check from UpdateModel on the IO dispatcher and hands its Rest result, success
 * or failure, unchanged to observers of updateLiveData. Each checkUpdate call starts a new
 * coroutine, so overlapping calls may post their results in either order.
 */
package com.evrato.idphoto.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evrato.idphoto.base.SmartViewModel
import com.evrato.idphoto.bean.Rest
import com.evrato.idphoto.bean.UpdateBean
import com.evrato.idphoto.model.UpdateModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateViewmodel : SmartViewModel() {

    val updateLiveData = MutableLiveData<Rest<UpdateBean>>()
    private val updateModel = UpdateModel()

    fun checkUpdate() {
        viewModelScope.launch {
            val rest = withContext(Dispatchers.IO) {
                updateModel.fetchUpdate()
            }
            updateLiveData.value = rest
        }
    }
}
