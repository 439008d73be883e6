/*
 * A search screen with a text box, a search button, fixed hot tags and a grid of past searches,
 * plus an optional feed ad. The base class's loadData hook builds the hot tags, then the history,
 * then the ad. Every path that searches (IME action, button, history item, hot tag) ends in
 * openSearchResult, which starts SizeActivity with the typed or chosen text. History rows live in
 * SearchHistoryViewmodel. Its two LiveData streams drive historyAdapter, which cannot be touched
 * until the first non-empty record list has built it.
 */
package com.evrato.idphoto.ui.fragments.home

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads.AdUtils
import com.brivaza.adbase.feed.FeedVm
import com.brivaza.base.utils.dpToPx
import com.luck.picture.lib.tools.ScreenUtils
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseFragment
import com.evrato.idphoto.bean.SearchRecordBean
import com.evrato.idphoto.ui.activities.SizeActivity
import com.evrato.idphoto.ui.adapters.SearchHistoryAdapter
import com.evrato.idphoto.viewModel.SearchHistoryViewmodel
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import app.feed.FeedAdDisplay
import app.feed.FeedRequest

class SearchFragment : BaseFragment(), View.OnClickListener {
    /**
     * The feed ad view model is scoped to this fragment through viewModels.
     */
    val feedViewModel by viewModels<FeedVm>()
    /**
     * Stays null until initHistory first runs, so a hot-tag click before then opens a search
     * without saving it.
     */
    private var historyViewModel: SearchHistoryViewmodel? = null
    /**
     * Set only by the records observer; until then the delete toggle and insert or remove
     * operations do nothing through the safe calls.
     */
    private var historyAdapter: SearchHistoryAdapter? = null
    /**
     * Runs only while ads are enabled and the fragment is attached. The ad is 40 dp narrower than
     * the screen: if 40 dp is 120 px on a 1080 px screen, the request width is 960.
     */
    fun loadAd() {
        if (AdUtils.isAdEnabled() && activity != null) {
            requireView().findViewById<FrameLayout>(R.id.H).visibility = View.VISIBLE
            val width = ScreenUtils.getScreenWidth(requireActivity()) - dpToPx(40)
            feedViewModel.load(
                requireActivity(),
                FeedRequest(
                    "YOUR_FEED_AD_ID",
                    width
                )
            )
                .show(
                    this,
                    FeedAdDisplay(requireActivity(), requireView().findViewById(R.id.H))
                )
        }
    }

    override fun shouldReloadOnResume() = true

    /**
     * The steps run in this order on each load. initHotTags has its own isNeedLoad guard, and
     * initHistory registers observers only once but fetches records every time.
     */
    override fun loadData() {
        initHotTags()
        initHistory()

        loadAd()
    }

    override fun initView(view: View) {
        requireView().findViewById<TextView>(R.id.N2).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.t0)
            .setOnClickListener(this)
        // An event that is null or not ACTION_UP gets through, so a hardware Enter searches on key
        // down only. Any other action returns false and gets default handling.
        requireView().findViewById<EditText>(R.id.z)
            .setOnEditorActionListener { _, actionId, event ->
                if (event?.action != KeyEvent.ACTION_UP) {
                    // Returning true consumes the action.
                    if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEND || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                        openSearchResult(
                            requireView().findViewById<EditText>(R.id.z)
                                .text.toString()
                        )

                        return@setOnEditorActionListener true
                    }

                }
                false
            }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.N2 -> openSearchResult(
                requireView().findViewById<EditText>(R.id.z).text
                    .toString()
            )

            // The icon's selected state mirrors the adapter's delete mode, and each tap flips both
            // together.
            R.id.t0 -> {
                if (requireView().findViewById<ImageView>(R.id.t0).isSelected) {
                    requireView().findViewById<ImageView>(R.id.t0)
                        .setSelected(false)
                    historyAdapter?.setDeleteMode(false)
                } else {
                    requireView().findViewById<ImageView>(R.id.t0)
                        .setSelected(true)
                    historyAdapter?.setDeleteMode(true)
                }
            }
        }
    }


    private fun initHistory() {

        // This guard keeps a repeated load from adding a second set of observers.
        if (historyViewModel == null) {
            historyViewModel = ViewModelProvider(this).get(SearchHistoryViewmodel::class.java)
            historyViewModel!!.operationLiveData.observe(this, object :
                Observer<SearchHistoryViewmodel.SearchHistoryOperete?> {
                override fun onChanged(operationBean: SearchHistoryViewmodel.SearchHistoryOperete?) {
                    if (operationBean == null) return
                    // Type 1 inserts the record at the position and type 0 removes it. Any other
                    // type is ignored.
                    when (operationBean.type) {
                        1 -> historyAdapter?.addRecord(
                            operationBean.position,
                            operationBean.recordBean
                        )

                        0 -> historyAdapter?.removeRecord(
                            operationBean.position,
                            operationBean.recordBean
                        )
                    }
                }
            })
            historyViewModel!!.recordsLiveData.observe(this,
                object : Observer<List<SearchRecordBean>?> {
                    override fun onChanged(records: List<SearchRecordBean>?) {
                        // A null or empty list is ignored, so the adapter keeps whatever records
                        // it last held.
                        if (records == null || records.isEmpty()) {
                            return
                        }
                        // The adapter is built on the view's first non-empty list, in a 4-column
                        // grid. Later lists replace its records.
                        if (requireView().findViewById<RecyclerView>(R.id.d1).adapter == null) {
                            historyAdapter =
                                SearchHistoryAdapter(activity!!, records as MutableList<SearchRecordBean>)
                            requireView().findViewById<RecyclerView>(R.id.d1).layoutManager =
                                GridLayoutManager(activity!!, 4)
                            requireView().findViewById<RecyclerView>(R.id.d1).adapter =
                                historyAdapter
                            historyAdapter?.setListener(HistoryListener(this@SearchFragment))
                        } else {
                            historyAdapter?.setRecords(records as MutableList<SearchRecordBean>)
                        }
                    }
                })
        }
        // This runs on every call, and results arrive through recordsLiveData.
        historyViewModel!!.getAllRecord()
    }

    /**
     * Passes adapter callbacks back to the fragment. onDelete reads the record at the position
     * from the adapter's current list and hands both to the view model.
     */
    class HistoryListener(private  val fragment: SearchFragment) : SearchHistoryAdapter.OnHistoryActionListener {
        override fun onDelete(position: Int) {
            if (null != fragment.historyViewModel) {
                fragment.historyViewModel!!.deleteSearchRecord(
                    fragment.historyAdapter!!.getRecords()[position], position
                )
            }
        }

        override fun onSearch(text: String) {
            fragment.openSearchResult(text)
        }
    }




    /**
     * Text is passed unchanged, even when empty, with the fixed mode value 2.
     */
    private fun openSearchResult(name: String) {
        SizeActivity.start(requireContext(), 2, keyword = name)
    }


    /**
     * Each tag inflates hot_tag using the tag layout B as parent for layout params without
     * attaching it, and shows the label.
     */
    class HotTagAdapter(list: List<String>,
                        private  val fragment: SearchFragment) : TagAdapter<String?>(list) {
        override fun getView(parent: FlowLayout, position: Int, t: String?): View {
            val tv = fragment.layoutInflater
                .inflate(R.layout.hot_tag,
                    fragment.requireView().findViewById(R.id.B), false
                ) as TextView
            tv.text = t
            return tv
        }
    }

/**
 * isNeedLoad decides whether the tags are rebuilt. A tap searches for the tag at that position,
 * saves it to history when the view model exists, and returns true to mark the click handled.
 */
private  fun initHotTags() {
    if (!isNeedLoad()) {
        return
    }
    val list: List<String> =
        mutableListOf("居民身份证", "四级", "六级", "驾照", "结婚证", "离婚证")
    requireView().findViewById<TagFlowLayout>(R.id.B).setAdapter(HotTagAdapter(list, this))
    requireView().findViewById<TagFlowLayout>(R.id.B).setOnTagClickListener { view, position, parent ->
        val content = list[position]
        openSearchResult(content)
        if (historyViewModel != null) {
            historyViewModel!!.insertOrUpdateSearchHistory(SearchRecordBean(content))
        }
        true
    }
}
    override fun getLayoutId(): Int {
        return R.layout.fragment_search
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
