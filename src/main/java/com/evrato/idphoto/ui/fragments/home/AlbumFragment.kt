/*
 * Shows the records held by an activity-scoped RecordViewmodel in a list, and lets the user select
 * records and delete them. loadData registers the view model's observers once, shows a loading
 * dialog and asks for records. The records observer then fills the list or shows the empty view d.
 * Clicks on L2, A0 and K2 toggle a selection state, select or clear all rows, and delete the
 * selected rows. Views are found through a per-view cache that is cleared in onDestroyView.
 */
package com.evrato.idphoto.ui.fragments.home

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseFragment
import com.evrato.idphoto.bean.RecordBean
import com.evrato.idphoto.ui.adapters.AlbumAdapter
import com.evrato.idphoto.viewModel.RecordViewmodel
import dialogs.LoadingDialog
import toast.ToastUtils

class AlbumFragment : BaseFragment(), View.OnClickListener {
    private var recordViewModel: RecordViewmodel? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Built by the records observer on the first non-empty emission for a view and null until
     * then, so the ?. calls on it do nothing before records arrive.
     */
    private var albumAdapter: AlbumAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_album
    }

    override fun shouldReloadOnResume(): Boolean {
        return true
    }

    /**
     * initViewModel must run first, because it sets recordViewModel, which the !! call then needs.
     */
    override fun loadData() {
        initViewModel()
        showLoadingDialog()
        recordViewModel!!.loadRecords()
    }

    override fun initView(view: View) {
        getCachedView(R.id.L2).setOnClickListener(this)
        getCachedView(R.id.A0).setOnClickListener(this)
        getCachedView(R.id.K2).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.L2 -> {
                // L2's isSelected holds the toggle state. Leaving that state also clears A0 and f0
                // and resets the J2 label, so the next entry starts with no select-all.
                if (getCachedView(R.id.L2).isSelected) {
                    (getCachedView(R.id.L2) as TextView).text = "管理"
                    getCachedView(R.id.L2).isSelected = false
                    getCachedView(R.id.m1).visibility = View.GONE
                    albumAdapter?.setManageMode(false)
                    getCachedView(R.id.A0).isSelected = false
                    (getCachedView(R.id.J2) as TextView).text = "全选"
                    getCachedView(R.id.f0).isSelected = false
                } else {
                    (getCachedView(R.id.L2) as TextView).text = "取消"
                    getCachedView(R.id.L2).isSelected = true
                    getCachedView(R.id.m1).visibility = View.VISIBLE
                    albumAdapter?.setManageMode(true)
                }
            }

            R.id.A0 -> {
                if (getCachedView(R.id.A0).isSelected) {
                    getCachedView(R.id.A0).isSelected = false
                    (getCachedView(R.id.J2) as TextView).text = "全选"
                    getCachedView(R.id.f0).isSelected = false
                    albumAdapter?.setAllSelected(false)
                } else {
                    getCachedView(R.id.A0).isSelected = true
                    (getCachedView(R.id.J2) as TextView).text = "取消"
                    getCachedView(R.id.f0).isSelected = true
                    albumAdapter?.setAllSelected(true)
                }
            }

            R.id.K2 -> {
                val selectResult = ArrayList<RecordBean>()
                // Move the selected records out of the adapter's list
                val iterator = albumAdapter?.records!!.iterator()
                while (iterator.hasNext()) {
                    val bean = iterator.next()
                    if (bean.selected) {
                        selectResult.add(bean)
                        iterator.remove()
                    }
                }

                if (selectResult.size == 0) {
                    ToastUtils.show(requireContext(), "请选择记录")
                } else {
                    recordViewModel?.deleteRecords(selectResult)
                    showLoadingDialog()
                }
            }
        }
    }

    private fun showLoadingDialog() {
        // Dismissing the old dialog first keeps only one dialog showing when loads and deletes
        // overlap.
        dismissLoadingDialog()
        loadingDialog = LoadingDialog(activity)
        loadingDialog!!.show()
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    private fun initViewModel() {
        // loadData can run more than once, and returning here keeps each observer from being
        // registered twice.
        if (recordViewModel != null) {
            return
        }
        // Scoped to the activity, so every call made with that activity gets the same view model
        // instance.
        recordViewModel = ViewModelProvider(requireActivity()).get(
            RecordViewmodel::class.java
        )
        recordViewModel?.records?.observe(this) { records ->
            dismissLoadingDialog()
            if (records != null && records.size != 0) {
                getCachedView(R.id.L2).visibility = View.VISIBLE
                getCachedView(R.id.b1).visibility = View.VISIBLE
                getCachedView(R.id.d).visibility = View.GONE

                // The adapter is built, along with the RecyclerView setup, once per view. Later
                // emissions reuse it and only swap in the new records.
                if ((getCachedView(R.id.b1) as RecyclerView).adapter == null) {
                    albumAdapter = AlbumAdapter(activity!!, records as ArrayList<RecordBean?>?)
                    (getCachedView(R.id.b1) as RecyclerView).layoutManager =
                        LinearLayoutManager(activity)
                    (getCachedView(R.id.b1) as RecyclerView).adapter = albumAdapter
                } else {
                    albumAdapter?.updateRecords(records as ArrayList<RecordBean?>?)
                }
            } else {
                getCachedView(R.id.b1).visibility = View.GONE
                getCachedView(R.id.d).visibility = View.VISIBLE
                getCachedView(R.id.L2).visibility = View.GONE
            }
        }
        recordViewModel?.deleteAllStatus?.observe(this){
            dismissLoadingDialog()
        }
        recordViewModel?.deleteStatus?.observe(this) { deleteStatus ->
            dismissLoadingDialog()
            albumAdapter?.notifyDataSetChanged()
            // Runs the L2 branch of onClick, which flips L2's state. From the selected state it
            // also turns manage mode off and resets the select-all views.
            getCachedView(R.id.L2).performClick()
            val adapter = albumAdapter
            val datas = adapter?.records
            // The K2 branch already took the deleted records out of this list, so an empty list
            // here means every record is gone and view d replaces the list.
            if (adapter != null && datas != null && datas.size == 0) {
                getCachedView(R.id.b1).visibility = View.GONE
                getCachedView(R.id.d).visibility = View.VISIBLE
                getCachedView(R.id.L2).visibility = View.GONE
            }
        }
    }

    private val cachedViews: MutableMap<Int, View?> = mutableMapOf()

    /**
     * Returns a cached view if there is one. Otherwise it searches the fragment's current view and
     * caches only a non-null result. It throws if the fragment has no view or the id is not found.
     */
    fun getCachedView(viewId: Int): View {
        return cachedViews[viewId] ?: run {
            val view = view?.findViewById<View>(viewId)
            if (view != null) {
                cachedViews[viewId] = view
            }
            view!!
        }
    }

    override fun clearViews() {
        cachedViews.clear()
    }

    /**
     * Clearing the cache stops later lookups from returning views from the destroyed view
     * hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

}
