/*
 * Holds a LoadState LiveData that subclasses update from any thread via postValue; a bound
 * activity's loading indicator follows it.
 */
package com.evrato.idphoto.viewModel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.base.BaseViewModel

open class LoadingVm : BaseViewModel() {

    val stateLiveData = MediatorLiveData<LoadState>()

    fun bindLoading(activity: BaseActivty) {
        // Clearing this activity's earlier observers stops repeated binds from stacking duplicate
        // callbacks.
        stateLiveData.removeObservers(activity)
        stateLiveData.observe(activity, Observer {
            if (it.loading()) {
                activity.showLoading()
            } else {
                activity.dismissLoading()
            }
        })
    }

    fun postLoadState(success: Boolean? = null) {
        // true gives SUCCESS, false gives FAIL, and the null default gives IDEL; none of them is
        // loading.
        val state = when {
            success == true -> {
                LoadState.SUCCESS
            }
            success == false -> {
                LoadState.FAIL
            }
            else -> LoadState.IDEL
        }
        stateLiveData.postValue(state)
    }

    fun postLoading() {
        stateLiveData.postValue(LoadState.LOADING)
    }
}
