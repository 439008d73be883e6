/*
 * Runs record database operations through a DAO on the IO dispatcher and reports each outcome
 * through LiveData. Each public method passes a success block and an error block to the base class
 * launch. The success block does the DAO work inside withContext(Dispatchers.IO) and then sets its
 * LiveData, while the error block sets the failure value. All methods share one RecordDao
 * instance.
 */
package com.evrato.idphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.evrato.idphoto.base.BaseViewModel
import com.evrato.idphoto.bean.RecordBean
import dao.RecordDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecordViewmodel :BaseViewModel (){

    private val recordDao = RecordDao()

    /**
     * A null value marks a failed load, which keeps it distinct from an empty list.
     */
    val records = MutableLiveData<List<RecordBean>?>()

    val deleteStatus  =  MutableLiveData<Boolean>()

    val deleteAllStatus = MutableLiveData<Boolean>()


    val insertStatus = MutableLiveData<Boolean>()

    fun deleteRecords(recordBeans: List<RecordBean>) {
        // withContext suspends until the IO work returns, so deleteStatus is set only after every
        // bean has been deleted.
        launch(
            block = {
                withContext(Dispatchers.IO) {
                    // Beans are deleted one at a time in list order, and nothing here rolls back
                    // earlier deletions if a later one throws.
                    recordBeans.forEach { recordDao.delete(it)
                    }
                }
                deleteStatus.value = true
            },
            error = {
                deleteStatus.value = false
            }
        )
    }

    fun deleteAllRecord() {
        launch(
            block = {
               withContext(Dispatchers.IO){
                   recordDao.deleteAll()
               }
                deleteAllStatus.value = true
            },
            error = {
                deleteAllStatus.value = false
            }
        )
    }


    fun loadRecords() {
        launch(
            block = {
                val recordList = withContext(Dispatchers.IO) {
                    recordDao.getAll()
                }
                records.value = recordList
            },
            error = {
                records.value = null
            }
        )
    }

    fun insertRecord(recordBean: RecordBean) {

        launch(
            block = {
                withContext(Dispatchers.IO) {
                    recordDao.insert(recordBean)
                }
                insertStatus.value = true
            },
            error = {
                insertStatus.value = false
            }
        )
    }


}
