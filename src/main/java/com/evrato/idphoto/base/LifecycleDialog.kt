/*
 * Provides a dialog fragment base driven by a DialogConfig: each non-null option overrides the
 * window's size, gravity, background or dim, and the cancel settings are copied over. The layout
 * comes from getLayoutId, initView runs on the created view, and loadData runs only on the first
 * onResume of the instance. A dialog restored from saved state dismisses itself instead of being
 * shown again.
 */
package com.evrato.idphoto.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import idphoto.util.LoadingDialog
import dialog.DialogConfig

abstract class LifecycleDialog(val option: DialogConfig = DialogConfig()) : DialogFragment() {
    private var loaded = false
    fun showLoading() = LoadingDialog.showLoading(requireContext())
    fun dismissLoading()= LoadingDialog.dismissLoading()



    fun applyWindowOptions(window: Window) {
        // A null option leaves that window attribute untouched; dimAmount also sets
        // FLAG_DIM_BEHIND, without which the amount has no effect.
        isCancelable = option.cancelable
        val params = window.attributes
        option.background?.apply { window.setBackgroundDrawable(this) }
        option.width?.apply { params.width = this }
        option.height?.apply { params.height = this }
        option.gravity?.apply { params.gravity = this }
        option.dimAmount?.apply {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            params.dimAmount = this
        }

        // setAttributes applies the edited params to the window.
        window.setAttributes(params)
        dialog?.setCanceledOnTouchOutside(option.canceledOnTouchOutside)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if(savedInstanceState!=null) {
            dismiss()
            return
        }
        dialog?.window?.apply {
            System.out.println("window= "+attributes)
            applyWindowOptions(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, 2131821097)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(getLayoutId(), container,false)

    override fun onResume() {
        super.onResume()
        // Unlike BaseFragment, loaded is never reset in onDestroyView, so loadData runs once per
        // dialog instance.
        if(!loaded){
            loaded = true
            loadData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    val viewCache = mutableMapOf<Int, View?>()

    open fun clearViews() {
        viewCache.clear()
    }

    @LayoutRes
    abstract fun getLayoutId(): Int
    abstract fun loadData()
    abstract fun initView(view: View)

}
