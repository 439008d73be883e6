package com.evrato.idphoto.ui.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrato.idphoto.R
import com.evrato.idphoto.bean.BackColorBean

/**
 * The background colours of the editor as round swatches; the first starts selected (it is the
 * editor's starting colour) and a tap selects one and reports its colour.
 */
class BackColorAdapter(private val context: Context, private val list: List<BackColorBean>) :
    RecyclerView.Adapter<BackColorAdapter.ViewHolder>() {

    interface OnColorSelectListener {
        fun onColorSelected(colorCode: Int)
    }

    private var listener: OnColorSelectListener? = null

    var selectedPosition = 0
        private set

    fun setOnColorSelectListener(listener: OnColorSelectListener) {
        this.listener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_back_color, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        val density = context.resources.displayMetrics.density
        holder.itemView.findViewById<View>(R.id.v_back_color).background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(bean.color)
            // grey ring for every swatch (white on white), the app colour for the selected one
            if (position == selectedPosition) setStroke((3 * density).toInt(), 0xFF3F7BF6.toInt())
            else setStroke((1 * density).toInt(), Color.LTGRAY)
        }
        holder.itemView.setOnClickListener {
            val clicked = holder.adapterPosition
            if (clicked == RecyclerView.NO_POSITION) return@setOnClickListener
            val old = selectedPosition
            selectedPosition = clicked
            notifyItemChanged(old)
            notifyItemChanged(clicked)
            listener?.onColorSelected(list[clicked].color)
        }
    }

    override fun getItemCount(): Int = list.size
}
