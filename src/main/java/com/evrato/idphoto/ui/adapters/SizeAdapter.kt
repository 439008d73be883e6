/*
 * Lists SizeBean entries as rows showing title and centimetre dimensions, optionally followed by
 * one extra "more" row. When showMore is set, getItemCount adds one, getItemViewType marks the
 * last position as type 1, onCreateViewHolder inflates the more layout for that type, and
 * onBindViewHolder sends that position to bindMoreHolder. Size row taps go to the
 * OnSizeSelectListener with the tapped bean and the more row's tap goes to the
 * OnMoreClickListener; a null listener makes the tap do nothing.
 */
package com.evrato.idphoto.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evrato.idphoto.R
import com.evrato.idphoto.bean.SizeBean

import logging.Logger

class SizeAdapter(private val context: Context, private var sizeBeans: List<SizeBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var showMore = false
    private val layoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var sizeListener: OnSizeSelectListener? = null
    private var moreListener: OnMoreClickListener? = null

    // View type 1 is the trailing "more" item shown when showMore is set
    override fun getItemViewType(position: Int): Int {
        if (showMore) {
            if (position == itemCount - 1) {
                return 1
            }
            // The base adapter reports type 0, which onCreateViewHolder maps to a SizeHolder.
            return super.getItemViewType(position)
        }
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val view = layoutInflater.inflate(R.layout.item_size, parent, false)
            return SizeHolder(view)
        } else {
            val view = layoutInflater.inflate(R.layout.item_size_more, parent, false)
            return SizeMoreHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Logger.log("count:${itemCount}  pos:${position}")
        if (showMore) {
            // Same test as getItemViewType, so the cast matches the holder that was created: with
            // four beans and showMore set, the count is 5 and position 4 is the more row.
            if (position == itemCount - 1) {
                bindMoreHolder(holder as SizeMoreHolder, position)
            } else {
                bindSizeHolder(holder as SizeHolder, position)
            }
        } else {
            bindSizeHolder(holder as SizeHolder, position)
        }
    }

    private fun bindMoreHolder(holder: SizeMoreHolder, position: Int) {
        holder.itemView.setOnClickListener { moreListener?.onClick() }
    }

    private fun bindSizeHolder(holder: SizeHolder, position: Int) {
        val sizeBean = sizeBeans[position]
        holder.itemView.findViewById<TextView>(R.id.tv_size_title).text = sizeBean.title
        // Shown as "<width>cm * <height>cm", using each value's toString.
        holder.itemView.findViewById<TextView>(R.id.tv_size_dimension).text =
            sizeBean.widthCm.toString() + "cm * " + sizeBean.heightCm.toString() + "cm"
        holder.itemView.setOnClickListener { sizeListener?.onSizeSelected(sizeBean) }
    }

    /**
     * There is no notify call here, so the extra row only appears or disappears once the adapter
     * is next refreshed, for example by setSizeBeans.
     */
    fun setShowMore(show: Boolean) {
        showMore = show
    }

    override fun getItemCount(): Int {
        if (showMore) {
            return sizeBeans.size + 1
        } else {
            return sizeBeans.size
        }
    }

    fun setSizeListener(listener: OnSizeSelectListener?) {
        this.sizeListener = listener
    }

    fun setMoreListener(listener: OnMoreClickListener?) {
        this.moreListener = listener
    }

    fun setSizeBeans(list: List<SizeBean>) {
        this.sizeBeans = list
        notifyDataSetChanged()
    }

    class SizeHolder(view: View) : RecyclerView.ViewHolder(view)
    class SizeMoreHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * A fun interface, so Kotlin callers can pass a lambda, whereas OnMoreClickListener below is
     * not and needs an object expression.
     */
    fun interface OnSizeSelectListener {
        fun onSizeSelected(sizeBean: SizeBean)
    }

    interface OnMoreClickListener {
        fun onClick()
    }
}
