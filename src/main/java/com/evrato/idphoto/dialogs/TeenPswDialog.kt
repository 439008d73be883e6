/*
 * Asks for the password stored in TeenUtils.teenPsw, in one of two modes chosen by whether the
 * stored value is blank. In setup mode the input is capped at 4 characters and confirming stores
 * the entry. In verify mode the cap is 20 and the entry must equal the stored value. The outcome
 * goes to passwordCallback as true or false, and cancel runs cancelCallback. The dialog is not
 * cancelable, so these buttons are the only ways out.
 */
package com.evrato.idphoto.dialogs

import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.base.LifecycleDialog
import com.evrato.idphoto.utils.TeenUtils
import dialog.DialogConfig
import idphoto.util.showToast
import com.luck.picture.lib.tools.ScreenUtils

/**
 * setCancelable(false) keeps the dialog from being dismissed except through the buttons.
 */
class TeenPswDialog : LifecycleDialog(DialogConfig().apply {
// 屏幕宽的 90%
    setWidth((ScreenUtils.getScreenWidth(BaseApplication.context) * 0.9).toInt())
    setHeight(WindowManager.LayoutParams.WRAP_CONTENT)
    setDimAmount(0.7f)
    setGravity(Gravity.CENTER)
    setCancelable(false)
    setTransparentBackground(true)
}) {

    var passwordCallback : ((Boolean)->Unit)?= null
    var cancelCallback : (()->Unit)? = null


    private fun onCancelClick(v: View) {
        cancelCallback?.invoke()
        dismiss()
    }

    // A blank or too-short entry only shows a toast and keeps the dialog open without calling any
    // callback. For example, an entry of "12" stops at the length check.
    private fun onConfirmClick(v: View) {
        val psw = requireView().findViewById<EditText>(R.id.x).text.toString()
        if (psw.isBlank()) {
            "密码不可以为空".showToast()
            return
        }

        if (psw.length < 4) {
            "密码不得小于4位数".showToast()
            return
        }

        val teenPsw = TeenUtils.teenPsw

        // With a stored "1234", an entry of "1235" reports false and dismisses. With nothing
        // stored, this check is skipped and any entry that passed validation is accepted.
        if(!teenPsw.isBlank()){
            if(psw != teenPsw){
                // 密码错误
                passwordCallback?.invoke(false)
                dismiss()

                return
            }
        }

        // In setup mode this stores the new password. After a match it writes back the same value.
        TeenUtils.teenPsw = psw
        passwordCallback?.invoke(true)
        dismiss()

    }

    override fun getLayoutId() = R.layout.teen_psd_dialog_layout

    override fun loadData() {
        // In setup mode the 4-character cap together with the minimum of 4 in onConfirmClick means
        // only exactly 4 characters can be saved.
        val isSetup = TeenUtils.teenPsw.isBlank()

        requireView().findViewById<EditText>(R.id.x).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(if(isSetup) 4 else 20))
        // This repeats the blank check from isSetup, so the hint and the length cap always agree.
        val hint = if(TeenUtils.teenPsw.isBlank()) "请设置密码" else "请验证密码"
        requireView().findViewById<TextView>(R.id.F2).text = hint
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun initView(view: View) {
        requireView().findViewById<TextView>(R.id.w2).setOnClickListener {
            onCancelClick(it)
        }

        requireView().findViewById<TextView>(R.id.G2).setOnClickListener {
            onConfirmClick(it)
        }
    }
}
