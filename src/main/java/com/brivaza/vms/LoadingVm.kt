/*
 * Base ViewModel that turns posted LoadState values into showing or hiding an activity's loading
 * indicator. Subclasses call postLoading before work and stateComplete after it, and the activity
 * must call observeState for those posts to reach its indicator.
 */
package com.brivaza.vms

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import com.evrato.idphoto.base.BaseActivty as BaseActivity

open class LoadingVm : ViewModel() {

    companion object {
        private fun onStateChanged(activity: BaseActivity, state: LoadState) {
            if (state.loading()) activity.showLoading() else activity.dismissLoading()
        }
    }

    /**
     * 1、在[observeState]中根据状态处理loading显隐
     * 2、在[stateComplete]和[postLoading]中更新状态
     */
    val state = MediatorLiveData<LoadState>()

    /**
     * 注册状态观察
     */
    fun observeState(activity: BaseActivity) {
        state.removeObservers(activity) // 避免观察被多次注册
        state.observe(activity) { onStateChanged(activity, it) }
    }

    /**
     * 完成状态
     */
    fun stateComplete(succeed: Boolean? = null) {
        // Null, the default, maps to IDLE, so a bare stateComplete() hides the loader without
        // signaling success or failure.
        val loadState = when {
            succeed == true -> LoadState.SUCCESS
            succeed == false -> LoadState.FAIL
            else -> LoadState.IDLE
        }
        state.postValue(loadState)
    }

    /**
     * 更新状态加载中
     */
    fun postLoading() {
        state.postValue(LoadState.LOADING)
    }
}
