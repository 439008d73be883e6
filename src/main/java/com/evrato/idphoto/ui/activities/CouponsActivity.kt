/*
 * Lets the user enter a coupon code into the h field, either by typing it or by pasting it from
 * the clipboard, and hands the code to CouponsViewModel.useCoupons. The M1 and N1 views share one
 * click listener that dispatches on view id, and initData does no work.
 */
package com.evrato.idphoto.ui.activities

import android.content.ClipboardManager
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.utils.showToast
import com.evrato.idphoto.viewModel.CouponsViewModel

class CouponsActivity : BaseActivty(), View.OnClickListener {

    private val viewModel by viewModels<CouponsViewModel>()

    override fun initView() {
        findViewById<TextView>(R.id.s2).text = "抵扣劵"


        findViewById<TextView>(R.id.M1).setOnClickListener(this)
        findViewById<TextView>(R.id.N1).setOnClickListener(this)
    }

    override fun initData() {

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.M1 -> {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Only the first item of the primary clip is read. A missing clip, item or text
                // yields null, so the method returns early and the field keeps its current
                // content.
                val str = clipboard.primaryClip?.getItemAt(0)?.text?.toString()
                if (TextUtils.isEmpty(str)) {
                    return
                }
                findViewById<EditText>(R.id.h).setText(str)
            }
            R.id.N1 -> {
                val str = findViewById<EditText>(R.id.h).text.toString()
                // Empty input shows a toast and stops, so useCoupons only receives non-empty text;
                // text made only of whitespace still passes this check.
                if (TextUtils.isEmpty(str)) {
                    showToast(BaseApplication.context, "请输入抵扣劵")
                    return
                }
                viewModel.useCoupons(str)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_coupons
    }


}
