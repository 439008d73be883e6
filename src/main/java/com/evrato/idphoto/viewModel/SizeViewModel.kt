/*
 * Delivers the photo-size list through one LiveData. For the first page it reuses a copy kept in
 * shared preferences when that copy is recent and parseable, and fetches otherwise. loadSizes
 * chooses the route and loadFromCache validates the copy. Every miss falls through to
 * requestNetData, which fetches on the IO dispatcher and is the only writer of the cached JSON and
 * its timestamp.
 */
package com.evrato.idphoto.viewModel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.base.BaseViewModel
import com.evrato.idphoto.bean.Rest
import com.evrato.idphoto.bean.SizeWrapperBean
import com.evrato.idphoto.model.SizeMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import storage.SpUtils
import idphoto.util.JsonUtils
import idphoto.util.PrefKeys

class SizeViewModel : BaseViewModel() {
    /**
     * Set via value rather than postValue, so loadSizes must be called on the main thread.
     */
    val sizeLiveData = MutableLiveData<Rest<SizeWrapperBean>>()
    private val sizeMode = SizeMode()

    /**
     * Only the first page (0 or 1) is cached; other pages always come from the network.
     */
    fun loadSizes(pageNum: Int, pageSize: Int) {
        val cacheInfo =
            SpUtils.getString(BaseApplication.context, PrefKeys.sizeCacheInfo, "")
        // pageNum 2 skips the cache even when one is stored.
        if (TextUtils.isEmpty(cacheInfo) || pageNum > 1) {
            requestNetData(pageNum, pageSize)
        } else {
            loadFromCache(pageNum, pageSize, cacheInfo)
        }
    }

    fun loadFromCache(pageNum: Int, pageSize: Int, cacheInfo: String) {
        val cacheTime =
            SpUtils.getLong(BaseApplication.context, PrefKeys.sizeCacheTime, 0)
        // the cached size list stays valid for three days
        val cacheFresh =
            System.currentTimeMillis() - cacheTime <= 259200000L
        if (cacheFresh) {
            val sizeWrapper: SizeWrapperBean? = JsonUtils.fromJson(cacheInfo, SizeWrapperBean::class.java)
            // A null parse or a missing list is treated as a miss and refetched.
            if (sizeWrapper != null && sizeWrapper.list != null) {
                sizeLiveData.value = Rest.success(sizeWrapper)
            } else {
                requestNetData(pageNum, pageSize)
            }
        } else {
            requestNetData(pageNum, pageSize)
        }
    }

    fun requestNetData(pageNum: Int, pageSize: Int) {
        viewModelScope.launch {
            val rest = withContext(Dispatchers.IO) {
                sizeMode.getSizeList(pageNum, pageSize)
            }
            if (rest.isSuccess) {
                val data = rest.data
                // A success without data is reported as a failure and is not cached.
                if (data == null) {
                    sizeLiveData.value = Rest.fail("数据异常")
                    return@launch
                }
                if (pageNum <= 1) {
                    SpUtils.putString(BaseApplication.context, PrefKeys.sizeCacheInfo, JsonUtils.toJson(data))
                    SpUtils.putLong(
                        BaseApplication.context, PrefKeys.sizeCacheTime,
                        System.currentTimeMillis()
                    )
                }
                sizeLiveData.value = Rest.success(data)
            } else {
                sizeLiveData.value = Rest.fail("数据加载失败")
            }
        }
    }
}
