/*
 * Lets the user adjust a segmented portrait before saving it. initData reads the clip path, an
 * optional SizeBean and a mode from the intent, and builds a size from the image itself when none
 * was given. It fits the preview to that aspect ratio, paints the first background color and asks
 * EditViewModel to load the segmented bitmap. Tabs and pages are built from the mode. Fragment
 * callbacks update backgroundColor, currentBitmap and the preview. Saving hands these values to
 * one reused GenerateUtils and opens SaveActivity with the result. A replaced bitmap is recycled
 * unless LiveData still holds it.
 */
package com.evrato.idphoto.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import dialogs.LoadingDialog
import com.google.android.material.tabs.TabLayout
import com.evrato.gifmaker.sticker.StickerView
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.bean.SizeBean
import com.evrato.idphoto.bean.getBackColorBeans
import com.evrato.idphoto.ui.adapters.CommonVpAdapter
import com.evrato.idphoto.ui.fragments.edit.BackgroundFragment
import com.evrato.idphoto.ui.fragments.edit.BeautyFragment
import com.evrato.idphoto.ui.fragments.edit.ClothesFragment
import com.evrato.idphoto.utils.GenerateUtils
import com.evrato.idphoto.viewModel.EditViewModel
import com.evrato.idphoto.views.NoSlidingViewPager
import storage.BitmapUtils
import logging.Logger
import toast.ToastUtils
import image.ImageSizeUtils

class EditActivity : BaseActivty() {

    /**
     * Taken from the "type" extra; 0 enables the background, clothes and beauty pages, and any
     * other value only the background page.
     */
    private var mode = 0

    private var sizeBean: SizeBean? = null

    private var clipPath: String? = null

    private var editViewModel: EditViewModel? = null

    private var loadingDialog: LoadingDialog? = null

    /**
     * The bitmap currently in the preview and the one save uses; it is replaced by view model
     * results and by the beauty callback.
     */
    private var currentBitmap: Bitmap? = null

    /**
     * Stays null until initData sets the first color, and save refuses to run while it is null.
     */
    private var backgroundColor:Int? = null


    /**
     * Created on the first save only; later saves update its color and bitmap instead.
     */
    private lateinit var generateUtils: GenerateUtils


    override fun initData() {

        mode = intent.getIntExtra("type", 0)
        clipPath = intent.getStringExtra("clipPath")
        sizeBean = intent.getSerializableExtra("size") as SizeBean?

        editViewModel = ViewModelProvider(activity).get(EditViewModel::class.java)
        // Every emission closes the loading dialog, but only a non-null bitmap replaces the
        // preview and recycles the previous currentBitmap.
        editViewModel?.bitmapLiveData?.observe(this) {
            Logger.log("人像更改")

            dismissLoadingDialog()

            if (it != null) {
                findViewById<ImageView>(R.id.N).setImageBitmap(it)
                BitmapUtils.recycle(currentBitmap) //释放以前的位图
                currentBitmap = it
            }
        }


        resolveSize() //如果这个变量为null，查询图片的尺寸长度

        // The !! relies on resolveSize having filled sizeBean; with no size extra, that in turn
        // needs a non-null clipPath.
        setupSize(sizeBean!!)

        val bean = sizeBean
        // The first entry for the size's color is both stored for saving and painted behind the
        // preview, so both start out the same.
        backgroundColor = getBackColorBeans(bean?.color)[0].color
        applyBackgroundColor(getBackColorBeans(bean?.color)[0].color)
        loadClipImage(clipPath)

        setupTabs()
        setupFragments()
    }

    override fun initView() {
        findViewById<TextView>(R.id.s2).text = "调整照片"

        findViewById<TextView>(R.id.O1).setOnClickListener {
            onSaveClick(it)
        }
    }

    /**
     * 未传入尺寸时，按图片宽高生成尺寸
     */
    private fun resolveSize() {
        if (sizeBean != null) return
        val path = clipPath!!
        val size = if (path.startsWith("content://")) ImageSizeUtils.getImageSizeFromUri(this, path) else ImageSizeUtils.getImageSizeFromPath(this, path)

        val width = size[0]
        val height = size[1]

        sizeBean = SizeBean("", width = width, height = height, name = "更换背景色")
    }

    private fun loadClipImage(path: String?) {
        // With a null path no dialog is shown and nothing loads, so currentBitmap stays null and
        // save reports the error toast.
        if (path == null) return

        showLoadingDialog() //显示加载框

        editViewModel?.loadSegBitmap(path)
    }

    /**
     * 设置底层的图片大小，及生成图片的预览View大小
     */
    private fun setupSize(sizeBean: SizeBean) {
        val width = sizeBean.widthPx
        val height = sizeBean.heightPx

        // Posting defers the measurement until the view has been laid out, so adjustImageSize
        // reads its real width and height rather than 0.
        findViewById<ImageView>(R.id.N).post {

            adjustImageSize(width, height)

        }
    }

    /**
     * 设置图片大小
     */
    private fun adjustImageSize(width: Int, height: Int) {

        //容器的宽高
        var containWidth = findViewById<ImageView>(R.id.N).width
        var containHeight = findViewById<ImageView>(R.id.N).height


        // For example, a 1000x1500 container (ratio 0.667) and a 295x413 image (ratio 0.714): the
        // image is relatively wider, so the height shrinks to 1000 / 0.714 = 1400 while the width
        // stays 1000. Equal ratios keep the container size.
        val containerRatio = containWidth * 1.0f / containHeight

        val imageRatio = width * 1.0f / height

        if (imageRatio < containerRatio) { //如果图片比容器更高，那么宽度更小
            containWidth = (containHeight * imageRatio).toInt()
        } else if (imageRatio > containerRatio) { //如果图片比容器更矮，那么高度更小
            containHeight = (containWidth / imageRatio).toInt()
        }

        val layoutParams = findViewById<ImageView>(R.id.N).layoutParams
        layoutParams.width = containWidth
        layoutParams.height = containHeight

        findViewById<ImageView>(R.id.N).layoutParams = layoutParams
    }

    private val viewPager by lazy {
        findViewById<NoSlidingViewPager>(R.id.H3)
    }


    private val tabLayout: TabLayout by lazy {
        findViewById(R.id.F1)
    }

    private fun setupTabs() {
        // The tab order matches the fragment list order in setupFragments, so a tab position maps
        // directly to a page index.
        if (mode == 0) {
            tabLayout.addTab(tabLayout.newTab().setText("底色"))
            tabLayout.addTab(tabLayout.newTab().setText("换衣"))
            tabLayout.addTab(tabLayout.newTab().setText("美化"))
        } else {
            tabLayout.addTab(tabLayout.newTab().setText("底色"))
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to page 0.
                viewPager.currentItem = tab?.position ?: 0
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }



    private fun setupFragments() {
        val backgroundFragment = BackgroundFragment()

        val bundle = Bundle()
        // The fragment receives the size under the "sizeBean" argument key.
        bundle.putSerializable("sizeBean", sizeBean)
        backgroundFragment.arguments = bundle

        //更改底色的Fragment
        backgroundFragment.setColorChangeCallback(object: BackgroundFragment.ColorChangeCallback {
            override fun onColorChanged(color: Int) {
                backgroundColor = color

                //更改当前页面的背景色
                applyBackgroundColor(color)
            }
        })

        //换衣的Fragment
        val clothesFragment = ClothesFragment()
        val stickerView = findViewById<StickerView>(R.id.C1)
        // This is the same StickerView that save later passes to GenerateUtils.
        clothesFragment.setStickerView(stickerView)



        //美化的Fragment
        val beautyFragment = BeautyFragment()
        beautyFragment.callback = object: BeautyFragment.BitmapCallback {
            override fun onBitmapChanged(bitmap: Bitmap?) {

                if (bitmap == null) return

                val oldBitmap = currentBitmap //暂时保存以前的位图

                currentBitmap = bitmap

                findViewById<ImageView>(R.id.N).setImageBitmap(bitmap)

                if (oldBitmap!=editViewModel!!.bitmapLiveData.value) {
                    BitmapUtils.recycle(oldBitmap)    //LiveData中的位图还在使用，不能回收
                }
            }
        }

        if (mode == 0) {
            val list = listOf(backgroundFragment, clothesFragment, beautyFragment)
            val adapter = CommonVpAdapter(supportFragmentManager, list)
            viewPager.adapter = adapter
            // With three pages, a limit of 2 keeps every fragment alive while the user switches
            // tabs.
            viewPager.offscreenPageLimit = 2
        } else {
            val list = listOf(backgroundFragment)
            val adapter = CommonVpAdapter(supportFragmentManager, list)
            viewPager.adapter = adapter
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.acticity_edit
    }


    override fun isLightStatusBar(): Boolean {
        return false
    }


    override fun onDestroy() {
        super.onDestroy()
        // Recycles the view model's bitmap after the superclass teardown.
        editViewModel?.let { BitmapUtils.recycle(it.bitmapLiveData.value) }
    }

    private fun dismissLoadingDialog() {
        // Does nothing when no dialog exists or it is already hidden.
        if (loadingDialog !=null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    private fun showLoadingDialog() {
        // Each call creates a new dialog and replaces the reference, so dismissLoadingDialog only
        // reaches the latest one; the one still showing is closed first.
        dismissLoadingDialog()
        loadingDialog = LoadingDialog(activity)
        loadingDialog?.show()
    }

    private fun applyBackgroundColor(color:Int) {
        findViewById<ImageView>(R.id.N).setBackgroundColor(color)
    }

    companion object {
        /**
         * These extra keys match the ones initData reads.
         */
        fun start(context: Context, clipPath: String?, sizeBean: SizeBean?, type:Int) {
            val intent = Intent(context, EditActivity::class.java).apply {
                putExtra("clipPath", clipPath)
                putExtra("size", sizeBean)
                putExtra("type", type)
            }
            context.startActivity(intent)
        }
    }

    fun onSaveClick(view: View) {
        save()
    }

    private fun save() {

        val sizeBean = sizeBean
        val backgroundColor = backgroundColor
        val segmentedBitmap = currentBitmap

        // currentBitmap is still null, for example, while the segmented image is loading.
        if (sizeBean == null || backgroundColor == null || segmentedBitmap == null) {
            ToastUtils.show(activity, "状态异常")
            return
        }


        // The generator is created and registered as a lifecycle observer once. Its StickerView
        // and size stay from that first save, and only the color and bitmap are refreshed
        // afterwards.
        if (::generateUtils.isInitialized.not()) { //如果当前生成Util对象为空，那么创建一个
            generateUtils = GenerateUtils(
                findViewById<StickerView>(R.id.C1),
                sizeBean,
                backgroundColor, //当前所选的背景色
                segmentedBitmap,
            )

            lifecycle.addObserver(generateUtils)

        } else { //当前生成Util对象不为空，那么修改他的背景色值
            generateUtils.backgroundColor = backgroundColor
            generateUtils.segBitmap = segmentedBitmap
        }


        // The first lambda shows the loading dialog. The second receives the saved path, opens
        // SaveActivity and stores the generator under "generator" in BaseApplication. The third
        // closes the dialog and shows a failure toast.
        generateUtils.generate({
            showLoadingDialog()
        }, {
            Log.e("tag", "savePath:$it")

            dismissLoadingDialog()

            SaveActivity.start(activity, it)

            BaseApplication.putShared("generator", generateUtils)
        }, {
            dismissLoadingDialog()
            ToastUtils.show(activity, "保存失败")
        } )



    }


}
