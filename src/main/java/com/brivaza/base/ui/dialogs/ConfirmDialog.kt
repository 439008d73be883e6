/*
 * Shows a message with an optional title and up to three buttons, and can close itself after a
 * timeout. Each button's text, visibility, colour, click listener and whether a click closes the
 * dialog are held in a ButtonConfig, which initView binds to its TextView. Builders such as
 * rightButton and middleButton replace these configs and return the dialog for chaining, so they
 * must run before initView. The companion show helper builds a cancelable message dialog with a
 * single right button and shows it.
 */
package com.brivaza.base.ui.dialogs

import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.brivaza.base.databinding.BaseDialogConfirmBinding
import com.brivaza.base.ui.base.BaseDialog
import com.evrato.idphoto.base.BaseApplication
import com.luck.picture.lib.tools.ScreenUtils
import dialog.DialogConfig
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ConfirmDialog : BaseDialog<BaseDialogConfirmBinding>(createConfig()) {

    private inner class ButtonConfig(
        val text: String?,
        val visible: Boolean,
        @ColorInt val textColor: Int?,
        val dismissOnClick: Boolean,
        val listener: (() -> Unit)?
    ) {
        /**
         * Null text or a null colour leaves the button's layout value in place, while visibility
         * is always set from the flag.
         */
        fun bindTo(button: TextView, dialog: ConfirmDialog) {
            text?.let { button.text = it }
            button.visibility = if (visible) View.VISIBLE else View.GONE
            textColor?.also { button.setTextColor(it) }
            button.setOnClickListener { onButtonClick(dialog) }
        }

        private fun onButtonClick(dialog: ConfirmDialog) {
            listener?.invoke()
            if (dismissOnClick) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Taken when the dialog object is built, not when it is shown, so the onResume check counts
     * time from construction.
     */
    private val createTime = System.currentTimeMillis()
    private var message: CharSequence? = null
    private var title: String? = null

    var timeoutMillis: Long = -1L
        private set

    /**
     * By default the right and middle buttons are shown and the left one is hidden, and each
     * closes the dialog after running an empty handler.
     */
    private var rightButton = ButtonConfig("确定", true, null, true, NO_HANDLER_CLICK)
    private var middleButton = ButtonConfig("取消", true, null, true, NO_HANDLER_CLICK)
    private var leftButton = ButtonConfig("取消", false, null, true, NO_HANDLER_CLICK)

    override fun initView(view: View) {
        // A dialog with no message is closed before any view is filled.
        if (message == null) {
            dismiss()
            return
        }
        title?.also { vb.tvTitle.text = it; vb.tvTitle.visibility = View.VISIBLE }
        vb.tvMessage.text = message
        vb.tvMessage.movementMethod = ScrollingMovementMethod.getInstance()
        leftButton.bindTo(vb.buttonLeft, this)
        rightButton.bindTo(vb.buttonRight, this)
        middleButton.bindTo(vb.buttonMiddle, this)
        if (timeoutMillis > 0) {
            // Close the dialog automatically once the timeout has passed
            lifecycleScope.launch {
                delay(timeoutMillis)
                dismissDialog()
            }
        }
    }

    fun middleButton(
        text: String? = null,
        visible: Boolean = true,
        @ColorInt textColor: Int? = null,
        dismissOnClick: Boolean = true,
        listener: (() -> Unit)? = null
    ) = apply {
        middleButton = ButtonConfig(text, visible, textColor, dismissOnClick, listener)
    }

    fun rightButton(
        text: String? = null,
        visible: Boolean = true,
        @ColorInt textColor: Int? = null,
        dismissOnClick: Boolean = true,
        listener: (() -> Unit)? = null
    ) = apply {
        rightButton = ButtonConfig(text, visible, textColor, dismissOnClick, listener)
    }

    fun setMessage(message: CharSequence?) {
        this.message = message
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    override fun onResume() {
        super.onResume()
        if (timeoutMillis <= 0) return
        // The timeout may have run out while the dialog was not resumed
        val now = System.currentTimeMillis()
        if (now - createTime > timeoutMillis) {
            dismissDialog()
        }
    }

    companion object {

        private fun createConfig(): DialogConfig {
            return DialogConfig().apply {
                setWidth((ScreenUtils.getScreenWidth(BaseApplication.context) * 0.9).toInt())
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.CENTER)
                setCancelable(false)
                setCancelOnTouchOutside(false)
                setDimAmount(0.7f)
            }
        }

        private val NO_HANDLER_CLICK: () -> Unit = {}
        fun show(
            fm: FragmentManager,
            message: CharSequence,
            title: String? = null,
            listener: (() -> Unit)? = null,
        ): ConfirmDialog {
            return ConfirmDialog().apply {
                // Turns back on both cancel flags that createConfig switched off, for this quick
                // message dialog.
                config.setCancelOnTouchOutside(true)
                config.setCancelable(true)
                setTitle(title)
                rightButton("确定", listener = listener)
                // Hides the middle button so that only the right one, carrying the caller's
                // listener, is visible, since the left one is hidden by default.
                middleButton(visible = false)
                setMessage(message)
                showDialog(fm, "dialog_message")
            }
        }
    }
}
