package com.brivaza.translate_ja.vms

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiService
import com.evrato.adder.net.RetrofitUtils
import idphoto.util.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sends an SMS code of one type through the server and counts down before the next one may be
 * sent. The "get code" button is placed in the container given to setup.
 */
class VerifyCodeVm : ViewModel() {

    /**
     * The type value is what the server's sms/code_by_type expects.
     */
    enum class VerifyType(val value: Int) {
        LOGIN(1),
        BIND(2)
    }

    /**
     * Seconds left before a new code may be sent; 0 when sending is allowed.
     */
    val countDown = MutableLiveData(0)

    private var sending = false

    fun setup(
        owner: LifecycleOwner,
        container: FrameLayout,
        type: VerifyType,
        phoneProvider: () -> String
    ) {
        val button = TextView(container.context).apply {
            gravity = Gravity.CENTER
            text = "获取验证码"
            setOnClickListener { sendCode(type, phoneProvider()) }
        }
        container.removeAllViews()
        container.addView(
            button,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        )
        countDown.observe(owner) {
            button.isEnabled = it <= 0
            button.text = if (it > 0) "${it}s后重新获取" else "获取验证码"
        }
    }

    /**
     * Does nothing while a request is running or the count is still going.
     */
    fun sendCode(type: VerifyType, phone: String) {
        if (sending || (countDown.value ?: 0) > 0) {
            return
        }
        if (!phone.matches(Regex("\\d{11}"))) {
            "请输入正确的手机号".showToast()
            return
        }
        sending = true
        viewModelScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) {
                    RetrofitUtils.createRetrofit().create(ApiService::class.java)
                        .sendSmsCode(phone, type.value)
                }
                if ("0" == resp.ret) {
                    "验证码已发送".showToast()
                    startCountDown()
                } else {
                    (resp.msg ?: "验证码发送失败").showToast()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                "验证码发送失败".showToast()
            } finally {
                sending = false
            }
        }
    }

    private fun startCountDown() {
        viewModelScope.launch {
            for (left in COUNT_DOWN_SECONDS downTo 1) {
                countDown.value = left
                delay(1000)
            }
            countDown.value = 0
        }
    }

    companion object {
        const val COUNT_DOWN_SECONDS = 60
    }
}
