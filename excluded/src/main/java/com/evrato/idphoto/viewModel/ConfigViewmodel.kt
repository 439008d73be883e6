/*
 * Fetches a config entry by key and publishes it through configLiveData. The repository call runs
 * on Dispatchers.IO, and the result is assigned back in the launching coroutine.
 */
package com.evrato.idphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.evrato.idphoto.base.BaseViewModel
import com.evrato.idphoto.bean.ConfigBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import config.ConfigRepository

class ConfigViewmodel : BaseViewModel() {
    val configLiveData = MutableLiveData<ConfigBean>()
    private val configRepository = ConfigRepository()

    /**
     * 获取数据
     * @param ckey String key值
     */
    fun getConfig(ckey: String) {
        launch({
            val result = withContext(Dispatchers.IO) {
                configRepository.getConfig(ckey)
            }
            configLiveData.value = result
        }, {
            // Observers can receive null here, so they must treat a null ConfigBean as a failed
            // lookup.
            configLiveData.value = null
        })
    }

}
