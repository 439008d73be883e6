/*
 * Provides a fragment base with lazy loading and self-removal. The layout comes from getLayoutId,
 * and initView runs once the view exists. loadData runs on the first onResume after each view
 * creation because onDestroyView re-arms needLoad; later resumes reload only when
 * shouldReloadOnResume returns true. removeSelf either pops back to the recorded back-stack entry
 * or removes the fragment directly.
 */
package com.evrato.idphoto.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import idphoto.util.LoadingDialog

abstract class BaseFragment: Fragment() {
    private var needLoad = true
    /**
     * Holds the back-stack entry id recorded through setBackStackIdValue; -1 means no entry is
     * recorded.
     */
    private var backStackId= -1
    // Returns true to keep the fragment when removeSelf is called without force
    open var backInterceptor:(() -> Boolean)? = null
    fun getBackStackIdValue(): Int {
        return backStackId
    }
    fun setBackStackIdValue(value: Int) {
        backStackId = value
    }
    fun isNeedLoad(): Boolean {
        return needLoad
    }
    open fun removeSelf(force:Boolean = false) {
        // A fragment that is not attached has no parentFragmentManager, so the call does nothing.
        if(!isAdded)
            return
        if(!force) {
            if (backInterceptor?.invoke() == true)
                return
        }
        with(parentFragmentManager) {
            if(backStackId >= 0) {
                // POP_BACK_STACK_INCLUSIVE also pops the recorded entry itself, not just the
                // entries above it.
                popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                backStackId = -1
            } else {
                beginTransaction().remove(this@BaseFragment).commit()
            }
        }
        backStackId = -1
    }
    fun showLoading() = LoadingDialog.showLoading(requireContext())
    fun dismissLoading()= LoadingDialog.dismissLoading()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
            = inflater.inflate(getLayoutId(), container,false)

    override fun onDestroyView() {
        super.onDestroyView()
        needLoad = true
        clearViews()
    }
    open fun shouldReloadOnResume() = false
    override fun onResume() {
        super.onResume()
        if(needLoad) {
            loadData()
            needLoad = false
        } else {
            if(shouldReloadOnResume()) {
                loadData()
            }
        }
    }
    val viewCache = mutableMapOf<Int, View?>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }
    open fun clearViews() {
        viewCache.clear()
    }
    abstract fun getLayoutId(): Int


    abstract fun loadData()

    abstract fun initView(view: View)


}
