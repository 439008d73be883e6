/*
 * Collects text from the user in a full-width dialog anchored to the bottom of the screen. Callers
 * set the public properties before the dialog is shown, and initView reads them once to fill the
 * title, the input field and the buttons, so changes made afterwards are not applied. Confirm
 * hands the field's text to confirmListener and cancel calls cancelListener, and each then closes
 * the dialog.
 */
package com.brivaza.base.ui.dialogs

import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.brivaza.base.databinding.DialogInputBinding
import com.brivaza.base.ui.base.BaseDialog
import config.DialogConfig

class InputDialog : BaseDialog<DialogInputBinding>(createConfig()) {

    companion object {
        private fun createConfig(): DialogConfig {
            return DialogConfig().apply {
                setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.BOTTOM)
                setCancelable(false)
                setCancelOnTouchOutside(true)
                setDimAmount(0.7f)
            }
        }
    }

    /**
     * Also decides whether the cancel button appears at all, because initView shows and wires that
     * button only when this is non-null.
     */
    var cancelListener: (() -> Unit)? = null
    var confirmListener: ((String) -> Unit)? = null
    var title: String? = null
    var hint: String? = null
    var initialText: String? = null
    var inputType: Int = InputType.TYPE_CLASS_TEXT
    var maxLines: Int? = null

    private fun onConfirmClick(view: View) {
        // Passes the text exactly as typed, which may be empty, and the dialog closes even when no
        // confirm listener is set.
        confirmListener?.invoke(vb.etInput.text.toString())
        dismiss()
    }

    private fun onCancelClick(view: View) {
        cancelListener!!.invoke()
        dismiss()
    }

    override fun initView(view: View) {
        // With neither a hint nor starting text there is nothing to show, so the dialog closes at
        // once and no view is filled.
        if (hint == null && initialText == null) {
            dismiss()
            return
        }
        title?.apply { vb.tvTitle.text = this } ?: run {
            vb.tvTitle.visibility = View.GONE
        }
        if (maxLines != null) {
            // A limit of exactly one line also switches to single-line mode; the limit is set
            // after it, since setting single-line mode resets the max lines.
            vb.etInput.isSingleLine = maxLines == 1
            vb.etInput.maxLines = maxLines!!
        }
        vb.etInput.inputType = inputType
        vb.etInput.hint = hint
        initialText?.apply { vb.etInput.setText(this) }
        vb.tvConfirm.setOnClickListener(::onConfirmClick)
        if (cancelListener != null) {
            vb.tvCancel.visibility = View.VISIBLE
            vb.tvCancel.setOnClickListener(::onCancelClick)
        }
        // Let the window take focus so the soft keyboard shows up
        dialog?.window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        vb.etInput.requestFocus()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }


}
