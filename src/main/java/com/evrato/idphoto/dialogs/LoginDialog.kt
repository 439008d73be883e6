/*
 * A centred dialog at 90% of the screen width that collects a phone number and either a password
 * or an SMS code, checks them locally and hands them to LoginViewModel. initView wires the buttons
 * and shows the field set that matches codeMode, which starts in password mode. loadData observes
 * the view model: its request state and its WeChat-login state drive the loading indicator, and a
 * true loginState closes the dialog.
 */
package com.evrato.idphoto.dialogs

import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import com.brivaza.translate_ja.vms.VerifyCodeVm
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.base.LifecycleDialog
import com.evrato.idphoto.viewModel.LoginViewModel
import com.luck.picture.lib.tools.ScreenUtils
import dialog.DialogConfig
import idphoto.util.showToast

/**
 * Login by phone and password, by phone and SMS code, or through WeChat. A successful login
 * stores the user (LoginViewModel) and closes the dialog.
 */
class LoginDialog : LifecycleDialog(DialogConfig().apply {
    setWidth((ScreenUtils.getScreenWidth(BaseApplication.context) * 0.9).toInt())
    setHeight(WindowManager.LayoutParams.WRAP_CONTENT)
    setDimAmount(0.7f)
    setGravity(Gravity.CENTER)
    setTransparentBackground(true)
}) {

    private val loginViewModel by viewModels<LoginViewModel>()
    private val verifyCodeVm by viewModels<VerifyCodeVm>()

    // true: phone and SMS code; false: phone and password
    private var codeMode = false

    override fun getLayoutId() = R.layout.dialog_login

    override fun initView(view: View) {
        // The phone is passed as a lambda, so the field is read each time the lambda is invoked
        // rather than once here.
        verifyCodeVm.setup(
            viewLifecycleOwner,
            view.findViewById<FrameLayout>(R.id.fm_verify_code_container),
            VerifyCodeVm.VerifyType.LOGIN
        ) {
            phone()
        }
        view.findViewById<TextView>(R.id.tv_login).setOnClickListener { onLoginClick() }
        view.findViewById<TextView>(R.id.tv_switch_mode).setOnClickListener {
            codeMode = !codeMode
            updateMode()
        }
        view.findViewById<View>(R.id.tv_wx_login).setOnClickListener {
            // The host activity must be an AppCompatActivity, or this cast throws.
            loginViewModel.observeWxLogin(requireActivity() as AppCompatActivity)
        }
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        // This runs last so the fields match codeMode (false, password) before the first display.
        // updateMode reads requireView, so it only works once the view exists.
        updateMode()
    }

    override fun loadData() {
        loginViewModel.stateLiveData.observe(this) {
            if (it.loading()) showLoading() else dismissLoading()
        }
        // This and stateLiveData drive the same indicator, so whichever publishes last decides
        // whether it shows.
        loginViewModel.wxLoginState.observe(this) {
            if (it) showLoading() else dismissLoading()
        }
        loginViewModel.loginState.observe(this) {
            // A false value leaves the dialog open for another try.
            if (it) {
                dismiss()
            }
        }
    }

    private fun updateMode() {
        val view = requireView()
        view.findViewById<View>(R.id.ll_password).visibility = if (codeMode) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.ll_verify_code).visibility = if (codeMode) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tv_switch_mode).text = if (codeMode) "密码登录" else "验证码登录"
    }

    private fun phone() = requireView().findViewById<EditText>(R.id.et_phone).text.toString().trim()

    private fun onLoginClick() {
        val phone = phone()
        // The whole trimmed text must be exactly 11 digits: "13800138000" passes, while
        // "+8613800138000" and "1380013800" fail.
        if (!phone.matches(Regex("\\d{11}"))) {
            "请输入正确的手机号".showToast()
            return
        }
        if (codeMode) {
            val code = requireView().findViewById<EditText>(R.id.et_verify_code).text.toString().trim()
            if (code.isEmpty()) {
                "请输入验证码".showToast()
                return
            }
            loginViewModel.loginByVerifyCode(phone, code)
        } else {
            // Unlike the phone and the code, the password is not trimmed, so spaces are sent as
            // typed.
            val password = requireView().findViewById<EditText>(R.id.et_password).text.toString()
            if (password.isEmpty()) {
                "请输入密码".showToast()
                return
            }
            loginViewModel.loginByPassword(phone, password)
        }
    }
}
