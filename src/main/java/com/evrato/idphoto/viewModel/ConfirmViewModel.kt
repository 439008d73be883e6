/*
 * Tracks the user's daily free-photo allowance for the UI: each method launches a coroutine, runs
 * its repository call on the IO dispatcher, then publishes the returned DailyFreeBean through
 * freeCountData.
 */
package com.evrato.idphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.evrato.idphoto.base.BaseViewModel
import com.evrato.idphoto.bean.DailyFreeBean
import repository.FreeCountRepository
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class ConfirmViewModel : BaseViewModel() {

    private val freeCountRepository = FreeCountRepository()

    // 每日可免费制作次数
    val freeCountData = MutableLiveData<DailyFreeBean>()

    // 扣减免费次数时的进行状态
    val removingState = MutableLiveData<Boolean>()

    /**
     * The bean returned by the repository replaces freeCountData outright, so observers see the
     * repository's total rather than a locally added sum.
     */
    fun addFreeCount(count: Int) {
        launch(block = {
            val data = withContext(Dispatchers.IO) {
                freeCountRepository.addFreeCount(count)
            }
            freeCountData.value = data
        })
    }

    // 查询可以用户可免费制作照片的信息
    fun getFreeCount() {
        launch(block = {
            val data = withContext(Dispatchers.IO) {
                freeCountRepository.getFreeCount()
            }
            freeCountData.value = data
        })
    }

    // 扣减免费次数
    fun removeFreeCount() {
        launch(block = {
            removingState.value = true
            val data = withContext(Dispatchers.IO) {
                freeCountRepository.removeFreeCount()
            }
            removingState.value = false
            freeCountData.value = data
        }, error = {
            removingState.value = false
        })
    }
}
