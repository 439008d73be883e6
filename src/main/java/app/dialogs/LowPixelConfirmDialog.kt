/*
 * Asks the user for a second confirmation and reports the choice to a ConfirmListener before
 * closing. initView turns off cancelling by the back key and by touches outside, so the user can
 * leave only through the two buttons. Each button calls cancel or onConfirm and then dismisses.
 */
package app.dialogs

import android.content.Context
import android.view.View
import android.widget.TextView
import com.evrato.idphoto.R
import base.BaseDialog

//二次确认
class LowPixelConfirmDialog(context: Context) : BaseDialog(context) {
    override fun getLayoutId(): Int {
        return 2131427425
    }

    private fun onClick(v: View) {
        if (v.id == R.id.q3) {
            if (listener != null) {
                listener!!.cancel()
            }
            dismiss()
        } else if (v.id == R.id.r3) {
            if (listener != null) {
                listener!!.onConfirm()
            }
            dismiss()
        }
    }

    override fun initView() {
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)
    }

    override fun initListener() {
        findViewById<TextView>(R.id.q3).setOnClickListener { onClick(it) }
        findViewById<TextView>(R.id.r3).setOnClickListener { onClick(it) }
    }

    /**
     * This is optional; with none set, either button just dismisses.
     */
    private var listener: ConfirmListener? = null
    fun setListener(listener: ConfirmListener?) {
        this.listener = listener
    }

    interface ConfirmListener {
        fun onConfirm()
        fun cancel()
    }
}
