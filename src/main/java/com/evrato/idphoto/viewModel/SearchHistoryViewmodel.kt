/*
 * Reads, deletes and saves search records through SearchRecordDao on the IO dispatcher, then sets
 * LiveData once that work returns. getAllRecord fills recordsLiveData, while delete and
 * insert-or-update each set a SearchHistoryOperete on operationLiveData. The second block given to
 * launch sets null on the matching LiveData.
 */
package com.evrato.idphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.evrato.idphoto.base.BaseViewModel
import com.evrato.idphoto.bean.SearchRecordBean
import dao.SearchRecordDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchHistoryViewmodel : BaseViewModel() {

    private val repository = SearchRecordDao()
    val recordsLiveData = MutableLiveData<List<SearchRecordBean>?>()

    /**
     * Type 0 is a delete and carries the removed position; type 1 is an insert or update and keeps
     * position at 0.
     */
    data class SearchHistoryOperete(val type: Int, var position: Int = 0, val recordBean: SearchRecordBean)

    val operationLiveData = MutableLiveData<SearchHistoryOperete?>()

    fun deleteSearchRecord(searchRecordBean: SearchRecordBean, position: Int) {
        launch({
            withContext(Dispatchers.IO) {
                repository.delete(searchRecordBean)
            }
            // This is set only after the delete returns, so observers see the database already
            // changed.
            operationLiveData.value = SearchHistoryOperete(0, position, searchRecordBean)
        }, {
            operationLiveData.value = null
        })
    }

    fun getAllRecord() {
        launch({
            val result = withContext(Dispatchers.IO) {
                repository.getAll()
            }
            recordsLiveData.value = result
        }, {
            recordsLiveData.value = null
        })
    }

    fun insertOrUpdateSearchHistory(searchRecordBean: SearchRecordBean) {
        launch({
            withContext(Dispatchers.IO) {
                repository.insertOrUpdate(searchRecordBean)
            }
            operationLiveData.value = SearchHistoryOperete(1, recordBean = searchRecordBean)
        }, {
            operationLiveData.value = null
        })
    }
}
