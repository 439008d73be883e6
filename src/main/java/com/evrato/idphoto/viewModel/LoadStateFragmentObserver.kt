/*
 * Shows the fragment's loading indicator for a loading LoadState and dismisses it otherwise. Set
 * fragment before any value arrives.
 */
package com.evrato.idphoto.viewModel

import androidx.lifecycle.Observer
import com.evrato.idphoto.base.BaseFragment

class LoadStateFragmentObserver<T> :Observer<T>{

    lateinit var fragment: BaseFragment

    override fun onChanged(t: T) {
        val output = t as LoadState
        val loading = output.loading()
        if (loading) {
            fragment.showLoading()
        } else {
            fragment.dismissLoading()
        }
    }
}
