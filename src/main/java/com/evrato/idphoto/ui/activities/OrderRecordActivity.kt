/*
 * Lists the user's order records in a paged list with pull-to-refresh and load-more. Both gestures
 * call OrderRecordVM.loadRecords. The activity observes recordList to fill or replace the
 * adapter's data, and observes hasMore to turn load-more on or off. Tapping an item opens
 * OrderDetailActivity for that order.
 */
package com.evrato.idphoto.ui.activities

import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.ui.adapters.OrderRecordAdapter
import com.evrato.idphoto.utils.LinearDecoration
import com.evrato.idphoto.viewModel.OrderRecordVM

class OrderRecordActivity : BaseActivty() {
    override fun getLayoutId(): Int {
        return R.layout.activity_order_record
    }

    private val viewModel: OrderRecordVM by viewModels()
    private var adapter: OrderRecordAdapter? = null

    override fun initData() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener {
                // hasMore is reset before reloading, so load-more is enabled again after an
                // earlier load turned it off.
                viewModel.hasMore.value = true
                viewModel.loadRecords(false)
            }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnLoadMoreListener {
                viewModel.loadRecords(true)
            }
        viewModel.loadRecords(false)
        viewModel.recordList.observe(this) {
            val layout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            // Both indicators are stopped before the empty check, so an empty or null result still
            // ends the spinner.
            if (layout.isRefreshing) {
                layout.finishRefresh()
            }
            if (layout.isLoading) {
                layout.finishLoadMore()
            }
            if (it.isNullOrEmpty()) {
                return@observe
            }
            // The adapter is built and attached only on the first non-empty list. Later lists go
            // through updateData.
            if (adapter == null) {
                adapter = OrderRecordAdapter(activity, it.toMutableList())
                // 配置adapter
                findViewById<RecyclerView>(R.id.rv_order_list).apply {
                    layoutManager = LinearLayoutManager(activity)
                    adapter = this@OrderRecordActivity.adapter
                    addItemDecoration(LinearDecoration(activity, 10))
                }
                adapter?.setOnItemClick {
                    // 跳转到订单详情页面
                    OrderDetailActivity.start(this, it)
                }
            } else {
                adapter?.updateData(it.toMutableList())
                // The whole list is redrawn, because updateData is handed the complete new list.
                adapter?.notifyDataSetChanged()
            }
        }

        viewModel.hasMore.observe(this) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                .setEnableLoadMore(it)
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "订单列表"
    }

}
