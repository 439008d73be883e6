/*
 * Shows OrderStatusBean records in a RecyclerView, one inflated item_order_record row per order.
 * The adapter holds the list by reference. updateData only swaps that reference and makes no
 * notify call, so the rows refresh only after the caller notifies the adapter. Each bind looks up
 * the row's TextViews again and attaches a fresh click handler. That handler reads the listener
 * from setOnItemClick when the tap happens.
 */
package com.evrato.idphoto.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrato.idphoto.R
import com.evrato.idphoto.bean.OrderStatusBean

/**
 * One row per order: goods, cost, time and state. A tap hands the order to the click listener.
 */
class OrderRecordAdapter(
    private val context: Context,
    private var records: MutableList<OrderStatusBean>
) : RecyclerView.Adapter<OrderRecordAdapter.OrderHolder>() {

    /**
     * Null until setOnItemClick is called, so taps before that do nothing.
     */
    private var onItemClick: ((OrderStatusBean) -> Unit)? = null

    fun setOnItemClick(listener: (OrderStatusBean) -> Unit) {
        onItemClick = listener
    }

    fun updateData(list: MutableList<OrderStatusBean>) {
        records = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_order_record, parent, false)
        return OrderHolder(view)
    }

    override fun onBindViewHolder(holder: OrderHolder, position: Int) {
        val order = records[position]
        holder.itemView.findViewById<TextView>(R.id.tv_order_good_info).text = order.goodInfo.toString()
        holder.itemView.findViewById<TextView>(R.id.tv_order_cost).text = "${order.costValue}元"
        holder.itemView.findViewById<TextView>(R.id.tv_order_time).text = order.payTime.toString()
        // Status codes 0 to 3 map to fixed labels; any other value shows an empty text.
        holder.itemView.findViewById<TextView>(R.id.tv_order_status).text = when (order.status) {
            0 -> "订单未支付"
            1 -> "支付成功"
            2 -> "取消支付"
            3 -> "订单异常"
            else -> ""
        }
        // A new listener per bind captures this row's order, so a recycled row reports the order
        // it now shows.
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(order)
        }
    }

    override fun getItemCount(): Int {
        return records.size
    }

    inner class OrderHolder(view: View) : RecyclerView.ViewHolder(view)
}
