/*
 * Fetches DPI values for an image path and generates output at a chosen DPI on the IO dispatcher,
 * then publishes the results through LiveData. generate brackets its work with the inherited
 * loading state, posting LOADING first and an idle state afterwards. getDpi publishes the raw
 * IntArray and leaves the loading state alone.
 */
package com.evrato.idphoto.viewModel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evrato.idphoto.bean.Msg
import i8.DpiRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DpiViewmodel : LoadingVm() {

    val resultMsg = MutableLiveData<Msg<String>>()
    val dpiLiveData = MutableLiveData<IntArray>()

    private val dpiRepository = DpiRepository()

    fun generate(path: String, dpi: Int) {
        viewModelScope.launch {
            postLoading()
            val result = withContext(Dispatchers.IO) {
                dpiRepository.generate(path, dpi)
            }
            postLoadState()
            // TextUtils.isEmpty treats both null and empty as failure; any other string is wrapped
            // as success.
            if (TextUtils.isEmpty(result)) {
                resultMsg.value = Msg.fail("result ==null")
            } else {
                resultMsg.value = Msg.success(result)
            }
        }
    }

    fun getDpi(path: String) {
        viewModelScope.launch {
            val dpi: IntArray = withContext(Dispatchers.IO) {
                dpiRepository.getDpi(path)
            }
            dpiLiveData.value = dpi
        }
    }

}
