/*
 * Loads the VIP card list each time initData runs. The request runs on the IO dispatcher inside
 * lifecycleScope, so it is tied to the activity's lifecycle. A good answer fills rv_vip through
 * VipAdapter, which handles the card taps.
 */
package com.evrato.idphoto.ui.activities

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ApiService
import com.evrato.adder.net.RetrofitUtils
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.ui.adapters.VipAdapter
import idphoto.util.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The VIP cards from the server; a card opens OrderActivity (VipAdapter).
 */
class VipActivity : BaseActivty() {

    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "开通会员"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        lifecycleScope.launch {
            showLoading()
            // Any exception from building or calling the service becomes null. dismissLoading then
            // runs after a failed request just as after a good one.
            val jsonBean = try {
                withContext(Dispatchers.IO) {
                    RetrofitUtils.createRetrofit().create(ApiService::class.java).getVipList()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            dismissLoading()
            val list = jsonBean?.data
            // A thrown request, a server-side failure and a null list all fall to the toast, which
            // shows the server msg when there is one.
            if (jsonBean != null && jsonBean.isSuccess && list != null) {
                findViewById<RecyclerView>(R.id.rv_vip).apply {
                    layoutManager = LinearLayoutManager(activity)
                    adapter = VipAdapter(activity, list)
                }
            } else {
                (jsonBean?.msg ?: "加载失败").showToast()
            }
        }
    }
}
