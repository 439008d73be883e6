/*
 * Shows the colours of colorList and keeps the choice in the beans' selected flags, which the
 * adapter both reads and writes. selectedColor derives the hex text from the first selected bean.
 * A tap marks only the tapped bean and redraws all rows.
 */
package com.evrato.idphoto.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrato.idphoto.R
import com.evrato.idphoto.bean.CustomSizeColorBean
import com.evrato.idphoto.views.CircleColorView

/**
 * The colour row of the custom-size dialog: one circle per colour, one of them chosen at a time.
 * [selectedColor] is the chosen colour as "#RRGGBB", the form of SizeBean.color.
 */
class CustomSizeColorAdapter(
    private val colorList: ArrayList<CustomSizeColorBean>,
    context: Context
) : RecyclerView.Adapter<CustomSizeColorAdapter.ColorHolder>() {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Masks off the alpha and prints six upper-case hex digits, e.g. 0xFF3F7BF6 becomes "#3F7BF6".
     * The value is null when no bean is selected.
     */
    val selectedColor: String?
        get() = colorList.firstOrNull { it.selected }
            ?.let { String.format("#%06X", 0xFFFFFF and it.color) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder {
        val view = layoutInflater.inflate(R.layout.item_custom_size_color, parent, false)
        return ColorHolder(view)
    }

    override fun onBindViewHolder(holder: ColorHolder, position: Int) {
        val bean = colorList[position]
        holder.itemView.findViewById<CircleColorView>(R.id.home_color_circle).setColor(bean.color)
        holder.itemView.findViewById<View>(R.id.home_color_checked).visibility =
            if (bean.selected) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            // Uses identity, not equals, so only the tapped instance is marked, even when another
            // bean holds equal values.
            colorList.forEach { it.selected = it === bean }
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = colorList.size

    class ColorHolder(view: View) : RecyclerView.ViewHolder(view)
}
