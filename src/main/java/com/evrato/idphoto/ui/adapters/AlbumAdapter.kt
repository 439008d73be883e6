/*
 * Binds RecordBean items to album rows and keeps the selection on the beans' own selected flags,
 * so the owner can find the chosen records through records. Null entries are dropped both at
 * construction and in updateRecords, and each of these builds a fresh ArrayList. setManageMode and
 * setAllSelected change the flags and then redraw every row.
 */
package com.evrato.idphoto.ui.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evrato.idphoto.R
import com.evrato.idphoto.bean.RecordBean
import com.evrato.idphoto.ui.activities.ImageDetailActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Saved photo records. In manage mode a tap selects or unselects a record; otherwise it opens the
 * record's detail page.
 */
class AlbumAdapter(private val context: Context, data: ArrayList<RecordBean?>?) :
    RecyclerView.Adapter<AlbumAdapter.AlbumHolder>() {
    /**
     * A copy, so later changes to the caller's list do not reach the adapter. The setter is
     * private, so only updateRecords replaces the list.
     */
    var records: ArrayList<RecordBean> = ArrayList(data?.filterNotNull() ?: emptyList())
        private set
    private var manageMode = false
    /**
     * Date(bean.time) treats time as epoch milliseconds, shown in the device's time zone, e.g.
     * "2024-05-01 09:30".
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumHolder {
        return AlbumHolder(LayoutInflater.from(context).inflate(R.layout.item_album, parent, false))
    }

    override fun onBindViewHolder(holder: AlbumHolder, position: Int) {
        val bean = records[position]
        Glide.with(context).load(bean.path).into(holder.image)
        holder.title.text = bean.title
        holder.size.text = "${bean.width} * ${bean.height}px"
        holder.time.text = dateFormat.format(Date(bean.time))
        holder.check.visibility = if (manageMode) View.VISIBLE else View.GONE
        // The check word follows the check icon, so both appear only in manage mode.
        holder.itemView.findViewById<View>(R.id.tv_album_check_word).visibility = holder.check.visibility
        holder.check.isSelected = bean.selected
        // The listener captures the bean bound now. A recycled row is rebound with a new listener,
        // so it never toggles an earlier record.
        holder.itemView.setOnClickListener {
            if (manageMode) {
                bean.selected = !bean.selected
                // bindingAdapterPosition gives the row's current position, which may differ from
                // the position it was bound at.
                notifyItemChanged(holder.bindingAdapterPosition)
            } else {
                context.startActivity(
                    Intent(context, ImageDetailActivity::class.java).putExtra("path", bean.path)
                )
            }
        }
    }

    override fun getItemCount(): Int = records.size

    fun setManageMode(manage: Boolean) {
        manageMode = manage
        if (!manage) {
            // Leaving manage mode clears every selection, so the next manage session starts empty.
            records.forEach { it.selected = false }
        }
        notifyDataSetChanged()
    }

    fun setAllSelected(selected: Boolean) {
        records.forEach { it.selected = selected }
        notifyDataSetChanged()
    }

    fun updateRecords(data: ArrayList<RecordBean?>?) {
        records = ArrayList(data?.filterNotNull() ?: emptyList())
        notifyDataSetChanged()
    }

    class AlbumHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_album_image)
        val title: TextView = view.findViewById(R.id.tv_album_title)
        val size: TextView = view.findViewById(R.id.tv_album_size)
        val time: TextView = view.findViewById(R.id.tv_album_time)
        val check: ImageView = view.findViewById(R.id.iv_album_check)
    }
}
