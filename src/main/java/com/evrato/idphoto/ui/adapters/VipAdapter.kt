/*
 * Binds VIP plans as rows showing cost, title and subtitle over a gradient background, and opens
 * OrderActivity for the tapped plan.
 */
package com.evrato.idphoto.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evrato.idphoto.R
import com.evrato.idphoto.bean.VipBean
import com.evrato.idphoto.ui.activities.OrderActivity

import idphoto.util.GradientPresets

class VipAdapter(private val context: Context, private val vipList: List<VipBean>) :
    RecyclerView.Adapter<VipAdapter.VipHolder>() {
    private val layoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipHolder {
        val view = layoutInflater.inflate(R.layout.item_vip, parent, false)
        return VipHolder(view)
    }

    override fun onBindViewHolder(holder: VipHolder, position: Int) {
        val vipBean = vipList[position]
        // Cost is shown through its plain toString, with no currency or number formatting.
        holder.itemView.findViewById<TextView>(R.id.tv_vip_cost).text = vipBean.cost.toString()
        holder.itemView.findViewById<TextView>(R.id.tv_vip_title).text = vipBean.title
        holder.itemView.findViewById<TextView>(R.id.tv_vip_sub_title).text = vipBean.subTitle
        // Backgrounds cycle through the preset gradients
        val gradIndex :Int= position % GradientPresets.gradientDrawables.size
        holder.itemView.findViewById<RelativeLayout>(R.id.rl_vip_background).setBackground(GradientPresets.gradientDrawables[gradIndex])
        // The click handler captures this row's vipBean, so the order screen gets the plan shown
        // at bind time.
        holder.itemView.setOnClickListener {
            OrderActivity.start(context,vipBean)
        }
    }

    override fun getItemCount(): Int {
        return vipList.size
    }

    /**
     * An inner class, so each holder keeps a reference to its VipAdapter, and it adds no members
     * of its own.
     */
    inner class VipHolder(view: View) : RecyclerView.ViewHolder(view)
}
