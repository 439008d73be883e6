/*
 * Loads order records page by page and accumulates them in recordList, with hasMore turning false
 * when no pages remain. Each call moves the shared page cursor first, fetches that page on the IO
 * dispatcher between postLoading and postLoadState, and then adopts the page the server returned.
 */
package com.evrato.idphoto.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.bean.OrderStatusBean
import com.evrato.idphoto.bean.Page
import com.evrato.idphoto.model.OrderRecordModel
import com.evrato.idphoto.utils.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderRecordVM : LoadingVm() {

    val recordList = MutableLiveData<List<OrderStatusBean>>()
    val hasMore = MutableLiveData<Boolean>()
    private val model = OrderRecordModel()
    private var page = Page()

    fun loadRecords(next: Boolean) {
        // The cursor moves before the request, so a failed next-page load has to step back again.
        page = if (next) page.next() else page.refresh()
        viewModelScope.launch {
            postLoading()

            val res = withContext(Dispatchers.IO) {
                model.getOrderList(page.current, page.size)
            }
            postLoadState()
            if (res.isSuccess) {
                res.data?.let { pd ->
                    page = pd.page
                    if (!next) {
                        // A refresh clears the list, so the new records replace the old ones
                        // instead of being appended.
                        recordList.value = null
                    }

                    val list = recordList.value ?: emptyList()
                    if (!page.hasMore()) {
                        hasMore.value = false
                    }
                    recordList.value = list.toMutableList().apply { addAll(pd.records) }
                } ?: let {
                    showToast(BaseApplication.context, res.msg ?: "加载失败")
                }
            } else {
                if (next) {
                    // Only a failed next-page load rolls the cursor back with last(), so a retry
                    // asks for the same page again.
                    page = page.last()
                }
                showToast(BaseApplication.context, res.msg ?: "加载失败")
            }
        }
    }
}
