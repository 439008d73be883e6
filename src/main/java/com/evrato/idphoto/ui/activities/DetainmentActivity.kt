package com.evrato.idphoto.ui.activities

import android.app.Activity
import android.widget.TextView
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty

/**
 * Asks before leaving the app: "退出" answers RESULT_OK (the home screen then closes), "再看看" and
 * back answer RESULT_CANCELED.
 */
class DetainmentActivity : BaseActivty() {

    override fun getLayoutId(): Int = R.layout.activity_detainment

    override fun initView() {
        findViewById<TextView>(R.id.home_detainment_exit).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        findViewById<TextView>(R.id.home_detainment_stay).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun initData() {
    }
}
