/*
 * Lets the user pick a photo size from a list loaded through SizeViewModel, search that list by
 * keyword, and act on the chosen size according to the launch type. The list arrives through a
 * LiveData observer, which stores the full result in sizes and builds the adapter. Later searches
 * run filterSizes over sizes and replace the adapter's contents, and clearing the search box
 * restores the full list. Type 1 sends the image from the intent to UCrop with the size's aspect
 * ratio, then passes the cropped file to ConfirmActivity from onActivityResult. Type 2 starts with
 * the list filtered by a passed keyword, and every type except 1 opens SizeDetailActivity when a
 * size is selected.
 */
package com.evrato.idphoto.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.entity.LocalMedia
import com.yalantis.ucrop.UCrop
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.bean.Rest
import com.evrato.idphoto.bean.SearchRecordBean
import com.evrato.idphoto.bean.SizeBean
import com.evrato.idphoto.bean.SizeWrapperBean
import com.evrato.idphoto.ui.adapters.SizeAdapter
import com.evrato.idphoto.viewModel.SearchHistoryViewmodel
import com.evrato.idphoto.viewModel.SizeViewModel
import idphoto.util.showToast
import storage.FileUtils
import toast.ToastUtils
import java.io.File

class SizeActivity : BaseActivty(), View.OnClickListener {
    private var adapter: SizeAdapter? = null
    /**
     * Full list from the last successful load, null until then. Every search filters this list,
     * never the one currently shown.
     */
    private var sizes: List<SizeBean>? = null
    /**
     * Size picked in crop mode, kept so onActivityResult can hand it to ConfirmActivity once UCrop
     * returns.
     */
    private var selectedSize: SizeBean? = null
    /**
     * Launch mode from the intent: 1 crops, 2 pre-filters by keyword, and any other value,
     * including the default 0, opens size details.
     */
    private var type = 0
    /**
     * Set only when type is 2, by readKeyword.
     */
    private var keyword: String? = null
    private val searchHistoryViewModel by viewModels<SearchHistoryViewmodel>()
    private val sizeViewModel by viewModels<SizeViewModel>()
    override fun isLightStatusBar(): Boolean {
        return false
    }

    override fun initData() {
        type = intent.getIntExtra("type", 0)
        readKeyword()
        loadSizeList()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_size
    }

    override fun initView() {
        val mIvBack = findViewById<ImageView>(R.id.V)
        mIvBack.setOnClickListener(this)
        val mTvConfirm = findViewById<TextView>(R.id.f2)
        mTvConfirm.setOnClickListener(this)
        val editText = findViewById<EditText>(R.id.q)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Only an emptied box changes the list, resetting it to the full one. Typing alone
            // never filters; a search runs only from the keyboard action or the click handler.
            // Before the list loads, sizes and adapter are null and nothing happens.
            override fun afterTextChanged(s: Editable?) {
                val adapter = adapter
                val sizes = sizes
                if (sizes == null || adapter == null) {
                    return
                }
                if (TextUtils.isEmpty(s.toString())) {
                    adapter.setSizeBeans(sizes)
                }
            }
        })
        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard's search key, the unspecified action and a hardware Enter key
                // trigger the search. Returning true consumes the action.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    val input = editText.text.toString()
                    // An empty box shows a hint and leaves the action unconsumed.
                    if (TextUtils.isEmpty(input)) {
                        ToastUtils.show(activity, "请输入关键词")
                        return false
                    }
                    // Null means no list has loaded yet, so the action is also left unconsumed.
                    val sizeBeans = searchSizes(input) ?: return false
                    if (adapter != null) {
                        adapter!!.setSizeBeans(sizeBeans)
                    }
                    return true
                }
                return false
            }
        })
    }

    /**
     * The click search uses the same empty check and filtering as the keyboard action, but has no
     * result to report.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.f2 -> {
                val input = findViewById<EditText>(R.id.q).text.toString()
                if (TextUtils.isEmpty(input)) {
                    ToastUtils.show(activity, "请输入关键词")
                    return
                }
                val sizeBeans = searchSizes(input)
                if (sizeBeans == null) {
                    return
                }
                if (adapter != null) {
                    adapter!!.setSizeBeans(sizeBeans)
                }
            }
            R.id.V -> finish()
        }
    }

    private fun readKeyword() {
        // Only type 2 carries a keyword. It is stored for buildAdapter and also placed in the
        // search box.
        if (type != 2) {
            return
        }
        keyword = intent.getStringExtra("keyword")
        val editText = findViewById<EditText>(R.id.q)
        editText.setText(keyword)
    }

    private fun loadSizeList() {
        // Each successful, non-empty response replaces sizes and builds a new adapter. A failed
        // response shows its message, and a missing or empty list leaves the screen as it was.
        sizeViewModel.sizeLiveData.observe(this, Observer<Rest<SizeWrapperBean>> { resp ->
            if (!resp.isSuccess) {
                resp.msg?.showToast()
                return@Observer
            }
            val data = resp.data ?: return@Observer
            val sizes = data.list
            if (sizes == null || sizes.isEmpty()) {
                return@Observer
            }
            // Must be set before buildAdapter runs, because its type-2 path calls searchSizes and
            // asserts that the result is not null.
            this.sizes = sizes
            adapter = buildAdapter(sizes)
            // In crop mode the selected size is stored before cropping starts, because the crop
            // result needs it later.
            adapter!!.setSizeListener { sizeBean: SizeBean ->
                // type 1：选中尺寸后裁剪传入的图片
                if (type != 1) {
                    SizeDetailActivity.start(activity, sizeBean)
                } else {
                    selectedSize = sizeBean
                    cropImage(sizeBean)
                }
            }
            val recyclerView = findViewById<RecyclerView>(R.id.W0)
            recyclerView.layoutManager = LinearLayoutManager(activity)
            val divider = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
            val drawable: Drawable = ColorDrawable(-0x666667)
            divider.setDrawable(drawable)
            recyclerView.addItemDecoration(divider)
            recyclerView.adapter = adapter
        })
        sizeViewModel.loadSizes(0, 200)
    }

    private fun buildAdapter(sizes: List<SizeBean>): SizeAdapter {
        val keyword = keyword
        // type 2：只显示与传入关键字匹配的尺寸
        if (type == 2 && !keyword.isNullOrEmpty()) {
            val sizeList = searchSizes(keyword)!!
            val adapter = SizeAdapter(activity, sizeList)
            adapter.setShowMore(true)
            adapter.setMoreListener(object : SizeAdapter.OnMoreClickListener {
                // The more entry reads the current box text, not the launch keyword. It opens
                // SearchActivity with that text and saves it to search history.
                override fun onClick() {
                    val keyWord = findViewById<EditText>(R.id.q).text.toString()
                    if (keyWord.isEmpty()) {
                        "请输入搜索关键字".showToast()
                        return
                    }
                    SearchActivity.start(activity, keyWord)
                    searchHistoryViewModel.insertOrUpdateSearchHistory(SearchRecordBean(keyWord))
                }
            })
            return adapter
        }
        return SizeAdapter(activity, sizes)
    }

    //根据keyword过滤尺寸数据
    private fun searchSizes(keyWord: String): List<SizeBean>? {
        // Returns null, not an empty list, when nothing has loaded, so callers can tell a list
        // that is not ready from a search with no matches.
        return if (sizes == null) {
            null
        } else filterSizes(keyWord, sizes!!).toMutableList()
    }

    //过滤尺寸数据，符合规则保留
    fun filterSizes(keyWord: String, sizes: List<SizeBean>): List<SizeBean> {
        // Builds a subsequence pattern, so a title matches when it contains the keyword's
        // characters in order, gaps allowed. For example, "ab" becomes ".*a.*b.*", which matches
        // "xaYbz". The leading and trailing ".*" are needed because matches() tests the whole
        // title. An empty keyword gives ".*.*", which matches every title. Each character is
        // quoted, so "(" or "+" in the keyword match themselves.
        val regex = keyWord.toCharArray().joinToString(".*", ".*", ".*") { Regex.escape(it.toString()) }.toRegex()
        val list: MutableList<SizeBean> = java.util.ArrayList()
        // Matches keep the order they have in sizes.
        for (size in sizes) {
            if (size.title.matches(regex)) {
                list.add(size)
            }
        }
        return list
    }

    private fun cropImage(sizeBean: SizeBean) {
        // Crop mode expects the image under the localMedia extra. Without it a toast is shown and
        // no crop starts.
        val media = intent.getParcelableExtra<LocalMedia>("localMedia")
        if (media == null) {
            ToastUtils.show(activity, "数据异常")
            return
        }
        startCrop(sizeBean, media)
    }

    fun startCrop(sizeBean: SizeBean, media: LocalMedia) {
        val sourceUri: Uri
        // From Android 10 on, media.path is parsed directly as a Uri string; on older versions it
        // is treated as a file path.
        sourceUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri.parse(media.path)
        } else {
            Uri.fromFile(File(media.path))
        }
        // The output file in the clip directory is named after the current millisecond timestamp,
        // so each crop gets its own jpg.
        val destinationUri = Uri.fromFile(
            File(
                FileUtils.getDirPath(
                    activity,
                    "clip"
                ) + "/" + System.currentTimeMillis() + "." + "jpg"
            )
        )
        // The crop frame follows the size's pixel ratio. For example, widthPx 295 and heightPx 413
        // give a 295:413 frame. The output is capped at 600 px on each side.
        UCrop.of(sourceUri, destinationUri)
            .withAspectRatio(sizeBean.widthPx.toFloat(), sizeBean.heightPx.toFloat())
            .withMaxResultSize(600, 600)
            .start(this@SizeActivity)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        when (requestCode) {
            // On success the cropped file's path and the stored size go to ConfirmActivity. A
            // missing output path shows an error toast instead.
            UCrop.REQUEST_CROP -> if (resultCode == RESULT_OK) {
                val resultUri = UCrop.getOutput(data)
                val imagePath = resultUri?.path
                if (imagePath == null) {
                    ToastUtils.show(activity, "裁剪出错")
                    return
                }
                val size =
                    selectedSize ?: return
                ConfirmActivity.start(
                    activity,
                    imagePath,
                    size
                )
            } else {
                // Any result code other than RESULT_OK lands here. A throwable attached by UCrop
                // is only printed, and nothing is shown to the user.
                val cropError = UCrop.getError(data)
                cropError?.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * Every extra is always written, even when null, so a call with no keyword gives
         * readKeyword a null value. The default type 0 opens details on selection.
         */
        fun start(
            context: Context,
            type: Int = 0,
            media: LocalMedia? = null,
            keyword: String? = null
        ) {
            val starter = Intent(context, SizeActivity::class.java)
            starter.putExtra("localMedia", media)
            starter.putExtra("type", type)
            starter.putExtra("keyword", keyword)
            context.startActivity(starter)
        }
    }
}
