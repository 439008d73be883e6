/*
 * Lists the cloth images of one asset folder, chosen by isMan, sorted by the digits in each file
 * name. Each image is loaded through Glide from its android_asset URL. One row carries the
 * selected state at a time; a tap moves it and passes the tapped address to the listener.
 */
package com.evrato.idphoto.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evrato.idphoto.R

/**
 * The cloth styles found in the assets (clothes_man/ for men); a tap reports the cloth's asset
 * address, e.g. "clothes_man/cloth_0.png".
 */
class ClothStyleAdapter(private val context: Context, isMan: Boolean, fragmentManager: FragmentManager) :
    RecyclerView.Adapter<ClothStyleAdapter.ClothHolder>() {
    private val dir = if (isMan) "clothes_man" else "clothes_woman"
    /**
     * The sort key is all the digits in a name joined together. For example, "cloth_12.png" gives
     * 12 and "cloth_2.png" gives 2, so 2 comes first where a text sort would put it second. A name
     * without digits sorts as 0, and a missing folder gives an empty list.
     */
    private val addresses: List<String> = (context.assets.list(dir) ?: emptyArray())
        .sortedBy { name -> name.filter { it.isDigit() }.toIntOrNull() ?: 0 }
        .map { "$dir/$it" }
    // The screen starts with the first cloth.
    private var selectedPosition = 0
    private var listener: OnAddressClickListener? = null

    interface OnAddressClickListener {
        fun onAddressClick(address: String)
    }

    fun setOnAddressClickListener(listener: OnAddressClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClothHolder {
        return ClothHolder(LayoutInflater.from(context).inflate(R.layout.item_cloth_style, parent, false))
    }

    override fun onBindViewHolder(holder: ClothHolder, position: Int) {
        val address = addresses[position]
        Glide.with(context).load("file:///android_asset/$address").into(holder.image)
        holder.itemView.isSelected = position == selectedPosition
        // Notifying the old and new positions redraws only the two rows whose selected state
        // changes. The address reported is the one captured when this row was bound.
        holder.itemView.setOnClickListener {
            val old = selectedPosition
            selectedPosition = holder.bindingAdapterPosition
            notifyItemChanged(old)
            notifyItemChanged(selectedPosition)
            listener?.onAddressClick(address)
        }
    }

    override fun getItemCount(): Int = addresses.size

    class ClothHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_cloth)
    }
}
