/*
 * Fills a six-row list of recommended sizes. Rows 0 to 4 show the title of the matching SizeBean
 * and open that size's detail screen. Row 5 shows a fixed label and opens SizeActivity instead.
 * The row count stays at six whatever data.size is.
 */
package com.evrato.idphoto.ui.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evrato.idphoto.R
import com.evrato.idphoto.bean.SizeBean
import com.evrato.idphoto.ui.activities.SizeActivity
import com.evrato.idphoto.ui.activities.SizeDetailActivity

class RecommendSizeAdapter(private val context: Context,
                           private val data: List<SizeBean>) :
    RecyclerView.Adapter<RecommendSizeAdapter.RecommendSizeHolder>() {

    private val layoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendSizeHolder {
        val view = layoutInflater.inflate(R.layout.item_recommend_size, parent, false)
        return RecommendSizeHolder(view)
    }

    override fun onBindViewHolder(holder: RecommendSizeHolder, position: Int) {
        // data[position] is read for every row, including row 5, so data must hold at least six
        // entries or binding throws IndexOutOfBoundsException.
        val sizeBean = data[position]
        // The last slot (position 5) is the entry that opens the full size list
        if (position == 5) {
            holder.itemView.findViewById<TextView>(R.id.tv_recommend_size).text = "其他更多尺寸"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_recommend_size).text = sizeBean.title
        }
        // The listener captures this bind's position and sizeBean, and a recycled holder gets a
        // fresh listener on its next bind.
        holder.itemView.setOnClickListener(View.OnClickListener {
            if (position == 5) {
                context.startActivity(Intent(context, SizeActivity::class.java))
            } else {
                SizeDetailActivity.start(context, sizeBean)
            }
        })
    }

    override fun getItemCount(): Int {
        return 6
    }

    class RecommendSizeHolder(view: View) : RecyclerView.ViewHolder(view)
}
