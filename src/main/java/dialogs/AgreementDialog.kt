package dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import com.evrato.idphoto.R
import com.luck.picture.lib.tools.ScreenUtils

/**
 * The first-start consent dialog (user agreement and privacy policy). It can't be cancelled by
 * back or an outside tap: the user agrees ([Callback.confirm]) or refuses ([Callback.onCancel]).
 */
class AgreementDialog(context: Context) : Dialog(context, R.style.CoreDialogStyle) {

    interface Callback {
        fun onCancel()
        fun confirm()
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_agreement)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.setLayout((ScreenUtils.getScreenWidth(context) * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.tv_agreement_cancel).setOnClickListener {
            dismiss()
            callback?.onCancel()
        }
        findViewById<TextView>(R.id.tv_agreement_confirm).setOnClickListener {
            dismiss()
            callback?.confirm()
        }
    }
}
