/*
 * Base for dialog fragments whose view is a view binding found by reflection. onCreateView
 * inflates the first ViewBinding type argument on the subclass chain, initView receives the root,
 * and onDestroyView drops the binding. Cancel rules, size, gravity, background and dim come from
 * config and are applied in onStart, once the dialog's window exists. showDialog and dismissDialog
 * guard against repeated or late calls.
 */
package com.brivaza.base.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import com.evrato.idphoto.R
import dialog.DialogConfig
import java.lang.reflect.ParameterizedType

/**
 * A DialogFragment over the view binding [VB] (the subclass's type argument, inflated through its
 * static inflate method); [config] gives the window's size, place, dim and cancel rules.
 */
abstract class BaseDialog<VB : ViewBinding>(val config: DialogConfig = DialogConfig()) : DialogFragment() {

    private var binding: VB? = null

    /** The binding; valid from onCreateView to onDestroyView. */
    val vb: VB get() = binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.LifecycleDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = inflateBinding(inflater, container)
        return vb.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onStart() {
        super.onStart()
        // Each null config value leaves the window's own default in place.
        isCancelable = config.cancelable
        dialog?.setCanceledOnTouchOutside(config.canceledOnTouchOutside)
        dialog?.window?.apply {
            config.background?.let { setBackgroundDrawable(it) }
            val params = attributes
            config.width?.let { params.width = it }
            config.height?.let { params.height = it }
            config.gravity?.let { params.gravity = it }
            config.dimAmount?.let {
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                params.dimAmount = it
            }
            attributes = params
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old views be freed while the fragment itself lives on.
        binding = null
    }

    abstract fun initView(view: View)

    /** Shows the dialog unless it is already added. */
    fun showDialog(fm: FragmentManager, tag: String?) {
        // show throws after the state was saved, so the call is skipped then, as it is when the
        // dialog is already added.
        if (isAdded || fm.isStateSaved) return
        show(fm, tag)
    }

    /** Dismisses the dialog if it is shown; safe after the state was saved. */
    fun dismissDialog() {
        if (isAdded) dismissAllowingStateLoss()
    }

    @Suppress("UNCHECKED_CAST")
    private fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): VB {
        // Walks up from the concrete class. For class X : BaseDialog<BaseDialogConfirmBinding>(),
        // X's generic superclass yields BaseDialogConfirmBinding and its static inflate is called.
        // A type-variable argument is skipped and the search moves one class higher.
        var type: Class<*>? = javaClass
        while (type != null) {
            val generic = type.genericSuperclass
            if (generic is ParameterizedType) {
                val arg = generic.actualTypeArguments.firstOrNull()
                if (arg is Class<*> && ViewBinding::class.java.isAssignableFrom(arg)) {
                    val inflate = arg.getMethod(
                        "inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType
                    )
                    // attach is false because DialogFragment attaches the returned view itself.
                    return inflate.invoke(null, inflater, container, false) as VB
                }
            }
            type = type.superclass
        }
        throw IllegalStateException("no ViewBinding type argument on ${javaClass.name}")
    }
}
