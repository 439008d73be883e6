/*
 * Shows saved search keywords and reports taps to an OnHistoryActionListener: tapping a keyword
 * asks for a search, and in delete mode tapping the delete icon asks for that row's removal. The
 * adapter keeps the caller's list itself, so addRecord and removeRecord change that same list and
 * getRecords hands it back, while setRecords swaps in a different list. Switching delete mode
 * rebinds the rows so the delete icon and its label show or hide together.
 */
package com.evrato.idphoto.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evrato.idphoto.R
import com.evrato.idphoto.bean.SearchRecordBean

class SearchHistoryAdapter(private val context: Context, searchData: MutableList<SearchRecordBean>) :
    RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryHolder>() {
    private val layoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var deleteMode = false
    private var records = searchData
    private var listener: OnHistoryActionListener? = null

    override fun onBindViewHolder(holder: SearchHistoryHolder, position: Int) {
        val bean = records[position]
        holder.itemView.findViewById<TextView>(R.id.tv_search_keyword).text = bean.keyword
        holder.itemView.findViewById<ImageView>(R.id.iv_delete_record).visibility =
            if (deleteMode) View.VISIBLE else View.GONE
        holder.itemView.findViewById<View>(R.id.tv_delete_record_word).visibility = holder.itemView.findViewById<ImageView>(R.id.iv_delete_record).visibility
        holder.itemView.findViewById<ImageView>(R.id.iv_delete_record).setOnClickListener {
            // The index passed is the position at bind time, which is why removeRecord rebinds the
            // later rows after a removal.
            listener?.onDelete(position)
        }
        holder.itemView.findViewById<TextView>(R.id.tv_search_keyword).setOnClickListener {
            // Keywords are not searchable while the list is in delete mode
            if (deleteMode) return@setOnClickListener
            listener?.onSearch(bean.keyword)
        }
    }

    override fun getItemCount(): Int {
        return records.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHistoryHolder {
        return SearchHistoryHolder(layoutInflater.inflate(R.layout.item_search_history, parent, false))
    }

    /**
     * Appends to the end of the list and notifies the new last index: three records become four
     * and index 3 is inserted.
     */
    fun addRecord(position: Int, searchRecordBean: SearchRecordBean) {
        records.add(searchRecordBean)
        notifyItemInserted(records.size - 1)
    }

    fun setDeleteMode(enabled: Boolean) {
        deleteMode = enabled
        notifyDataSetChanged()
    }

    fun removeRecord(index: Int, searchRecordBean: SearchRecordBean) {
        records.removeAt(index)
        notifyItemRemoved(index)
        // Rows after the removed one shift up and must be rebound so their captured positions
        // match: removing index 1 from five records leaves four and rebinds indices 1 to 3.
        notifyItemRangeChanged(index, records.size - index)
    }

    class SearchHistoryHolder(view: View) :
        RecyclerView.ViewHolder(view)

    interface OnHistoryActionListener {
        fun onDelete(index: Int)
        fun onSearch(keyword: String)
    }

    fun getRecords(): MutableList<SearchRecordBean> {
        return records
    }

    fun setListener(listener: OnHistoryActionListener?) {
        this.listener = listener
    }

    fun setRecords(data: MutableList<SearchRecordBean>) {
        this.records = data
        notifyDataSetChanged()
    }
}
