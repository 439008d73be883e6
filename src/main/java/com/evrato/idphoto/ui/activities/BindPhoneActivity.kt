/*
 * Activity for binding a phone number and a new password to an account. initView sets the title
 * and wires the submit button. initData hands the verify-code container and a phone-number
 * supplier to VerifyCodeVm, then observes BindPhoneViewModel so that load state toggles the
 * loading dialog and a true bind result closes the screen. onSubmit checks the fields in a fixed
 * order, stops at the first failure with a toast, and only then calls bindPhone.
 */
package com.evrato.idphoto.ui.activities

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.brivaza.translate_ja.vms.VerifyCodeVm
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.viewModel.BindPhoneViewModel
import com.evrato.idphoto.viewModel.LoadState
import toast.ToastUtils

class BindPhoneActivity : BaseActivty(), View.OnClickListener
{
	// Views found by findViewCached, keyed by id; only non-null lookups are stored, so a missing
	// id is searched again on each call.
	private val viewCache: MutableMap<Int, View> = LinkedHashMap()
	
	val verifyCodeVm by viewModels<VerifyCodeVm>()
	val bindPhoneViewModel by viewModels<BindPhoneViewModel>()
	
	override fun initData() {
		
		verifyCodeVm.setup(this, findViewCached<FrameLayout>(R.id.fm_verify_code_container)!!,
		               VerifyCodeVm.VerifyType.BIND, {
			return@setup findViewCached<EditText>(R.id.et_phone)!!.text.toString()
		})
		bindPhoneViewModel.stateLiveData.observe(this, Observer {
			when (it) {
				LoadState.LOADING -> showLoading()
				// Any other state leaves the loading dialog as it is.
				LoadState.IDEL -> dismissLoading()
				else -> {}
			}
		})
		bindPhoneViewModel.bindResult.observe(this, Observer {
			// A false result keeps the screen open so the user can retry.
			if (it) {
				finish()
			}
		})
	}
	
	override fun initView() {
		findViewCached<TextView>(R.id.tv_title)!!.text = "绑定手机"
		findViewCached<TextView>(R.id.tv_submit)!!.setOnClickListener(this)
	}
	
	fun onSubmit() {
		val phone = findViewCached<EditText>(R.id.et_phone)!!.text.toString()
		val code = findViewCached<EditText>(R.id.et_verify_code)!!.text.toString()
		val pw = findViewCached<EditText>(R.id.et_password)!!.text.toString()
		val pwConfirm = findViewCached<EditText>(R.id.et_password_confirm)!!.text.toString()
		// matches needs the whole string to be exactly 11 digits, so "1380013800" (10 digits) or
		// "138-0013-8000" fails.
		if (!phone.matches(Regex("\\d{11}"))) {
			ToastUtils.show(BaseApplication.context, "手机号长度不符合要求")
			return
		}
		if (code.length < 4) {
			ToastUtils.show(BaseApplication.context, "验证码不符合规则")
			return
		}
		// Together with the next check, this allows passwords of 6 to 15 characters inclusive.
		if (pw.length < 6) {
			ToastUtils.show(BaseApplication.context, "密码过短")
			return
		}
		if (pw.length > 15) {
			ToastUtils.show(BaseApplication.context, "密码不能超过 15位")
			return
		}
		if (pwConfirm != pw) {
			ToastUtils.show(BaseApplication.context, "两次密码输入不一致")
			return
		}
		// The arguments are passed in the order code, password, phone.
		bindPhoneViewModel.bindPhone(code, pw, phone)
		
	}
	
	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.tv_submit -> {
				onSubmit()
			}
		}
	}
	
	override fun getLayoutId() = R.layout.activity_bind_phone
	
	// Looks up a view by id, remembering views that were found
	@Suppress("UNCHECKED_CAST")
	fun <T : View> findViewCached(id: Int): T? {
		var view = viewCache[id]
		if (view == null) {
			view = findViewById(id)
			if (view != null) {
				viewCache[id] = view
			}
		}
		// T is erased, so this cast is not checked here; a wrong T fails where the caller uses the
		// view.
		return view as T?
	}
}
