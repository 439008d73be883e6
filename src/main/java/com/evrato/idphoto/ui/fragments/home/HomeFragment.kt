/*
 * Builds a home screen whose buttons lead either to other screens or to a gallery pick, and which
 * also shows a two-column list of recommended sizes and an optional feed ad. Every image flow goes
 * through checkPermissionThen. That method runs its block straight away when the camera and
 * write-storage permissions are granted. Otherwise it shows a rationale dialog and a system
 * request, and runs the block only if every permission is granted. The block opens the
 * PictureSelector gallery and passes the first chosen image's path to another activity. The
 * custom-size flow first gets a SizeBean from a dialog and crops the image to that ratio. The size
 * list arrives through sizeLiveData after loadSizes is called.
 */
package com.evrato.idphoto.ui.fragments.home

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.CustomSizeDialog
import app.feed.FeedAdDisplay
import app.feed.FeedRequest
import ads.AdUtils
import com.brivaza.adbase.feed.FeedVm
import com.brivaza.base.utils.dp2px
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.ScreenUtils
import com.yalantis.ucrop.UCrop
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseFragment
import com.evrato.idphoto.bean.Rest
import com.evrato.idphoto.bean.SizeBean
import com.evrato.idphoto.bean.SizeWrapperBean
import com.evrato.idphoto.ui.activities.ConfirmActivity
import com.evrato.idphoto.ui.activities.DpiActivity
import com.evrato.idphoto.ui.activities.SizeActivity
import com.evrato.idphoto.ui.activities.SpecificationActivity
import com.evrato.idphoto.ui.adapters.RecommendSizeAdapter
import com.evrato.idphoto.utils.GridDecoration
import com.evrato.idphoto.utils.showPermissionDialogForFragment
import com.evrato.idphoto.viewModel.SizeViewModel
import util.ImageEngine
import idphoto.util.showToast
import permission.PermissionUtils

/**
 * The fragment is its own click listener, so every view bound in initView shares one onClick that
 * branches on the view id.
 */
class HomeFragment : BaseFragment(), View.OnClickListener {
    /**
     * Both view models come from viewModels(), so they are scoped to this fragment rather than
     * shared with the host activity.
     */
    private val sizeViewModel: SizeViewModel by viewModels()
    private val feedViewModel: FeedVm by viewModels()

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun loadData() {
        observeSizes()
        showAdBanner()
    }

    /**
     * 绑定点击事件
     */
    override fun initView(view: View) {
        requireView().findViewById<LinearLayout>(R.id.C0).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.D0).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.F0).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.B0).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.E0).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // A null view matches no branch, so nothing happens.
        when (view?.id) {
            R.id.C0 -> {
                startActivity(Intent(activity, SizeActivity::class.java))
            }
            R.id.F0 -> {
                // F0 and E0 run the same permission-then-pick flow and differ only in which
                // activity gets the uncropped path.
                checkPermissionThen {
                    pickImage { localMedia ->
                        SpecificationActivity.start(requireContext(), localMedia.path)
                    }
                }
            }
            R.id.D0 -> {
                showCustomSizeDialog()
            }
            R.id.E0 -> {
                checkPermissionThen {
                    pickImage { localMedia ->
                        DpiActivity.start(requireContext(), localMedia.path)
                    }
                }
            }
            // B0 uses its own gallery call, which forwards to ConfirmActivity with type = 1 and no
            // SizeBean.
            R.id.B0 -> {
                checkPermissionThen {
                    openGalleryForSpecification()
                }
            }
        }
    }

    private fun openGalleryForSpecification() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(ImageEngine.create())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    // A null or empty result list returns without starting any screen.
                    if (result.isNullOrEmpty()) return
                    val media = result[0]
                    ConfirmActivity.start(activity!!, media.path, type = 1)
                }

                // Cancelling leaves the user on this screen with no further action.
                override fun onCancel() {
                }
            })
    }

    /**
     * Crops to the SizeBean's width-to-height ratio and caps the output at 800x800. For example,
     * 295x413 gives a ratio of 295:413, so the result is at most 800 px high and about 571 px wide
     * (800 × 295 / 413).
     */
    private fun pickAndCropImage(sizeBean: SizeBean) {
        val options = UCrop.Options().apply {
            //压缩最大分辨率
            withMaxResultSize(800, 800)
        }

        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .imageEngine(ImageEngine.create())
            .isEnableCrop(true)
            .withAspectRatio(sizeBean.widthPx, sizeBean.heightPx)
            .basicUCropConfig(options)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    if (result.isNullOrEmpty()) return
                    val localMedia = result[0]
                    // cutPath is passed rather than path, because the cropped file is the one that
                    // matches the chosen size.
                    ConfirmActivity.start(activity!!, localMedia.cutPath, sizeBean)
                }

                override fun onCancel() {}
            })
    }

    /**
     * 选择一张图片
     */
    private fun pickImage(block: (localMedia: LocalMedia) -> Unit) {
        // Opens the gallery for a single image with no cropping. block gets only the first item
        // and is not called on cancel or on an empty result.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .imageEngine(ImageEngine.create())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    if (result.isNullOrEmpty()) return
                    val localMedia = result[0]
                    block(localMedia)
                }

                override fun onCancel() {}
            })
    }

    private fun showAdBanner() {
        if (AdUtils.isAdEnabled()) {
            // The ad width is the screen width minus dp2px(40). If dp2px(40) returns 120 on a 1080
            // px screen, the width is 960 px.
            val feedWidth = ScreenUtils.getScreenWidth(requireActivity()) - dp2px(40)
            // show places the ad in the F container. The h0 image is hidden only when isShowing
            // reports true, so a failed ad leaves it visible.
            if (feedViewModel.load(requireActivity(), FeedRequest("YOUR_FEED_AD_ID", feedWidth)).show(
                    this,
                    FeedAdDisplay(requireActivity(), requireView().findViewById<FrameLayout>(R.id.F))
                ).isShowing()
            ) {
                requireView().findViewById<ImageView>(R.id.h0).visibility = View.GONE
            }
        }
    }

    private fun observeSizes() {
        sizeViewModel.sizeLiveData.observe(this, Observer<Rest<SizeWrapperBean>> {
            if (it == null) return@Observer
            // On failure, the message is shown as a toast when present, and the grid is left as it
            // was.
            if (it.isSuccess.not()) {
                it.msg?.also { msg ->
                    msg.showToast()
                }
                return@Observer
            }

            // Null data is ignored without any message.
            val wrapperBean = it.data ?: return@Observer
            val list = wrapperBean.list

            // Each successful result sets a new adapter, a two-column grid layout manager and an
            // item decoration on e1.
            val adapter = RecommendSizeAdapter(requireContext(), list)
            requireView().findViewById<RecyclerView>(R.id.e1).layoutManager =
                GridLayoutManager(activity, 2)
            val itemDecoration =
                GridDecoration(requireContext(), 20, 18)
            requireView().findViewById<RecyclerView>(R.id.e1).addItemDecoration(itemDecoration)
            requireView().findViewById<RecyclerView>(R.id.e1).adapter = adapter
        })
        // The request is sent after the observer is registered, and its result arrives through
        // that observer.
        sizeViewModel.loadSizes(0, 200)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 检查当前是否拥有相机和存储权限：
     * - 已拥有：执行 [block]
     * - 没有：弹权限弹窗，用户点确认 → 系统权限请求
     */
    private fun checkPermissionThen(block: () -> Unit) {
        // The fast path needs both CAMERA and WRITE_EXTERNAL_STORAGE to be granted already.
        val hasPermission =
            PermissionUtils.isGranted(requireContext(), Manifest.permission.CAMERA) &&
                    PermissionUtils.isGranted(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (hasPermission) {
            block()
            return
        }

        // Confirming the dialog starts the system request, which also asks for
        // READ_EXTERNAL_STORAGE. block runs only if all three are granted, and a denial does
        // nothing.
        showPermissionDialogForFragment(
            "存储与相机权限：选择您相册的照片/拍摄照片进行编辑",
            {
                PermissionUtils.request(this)
                    .permissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .callback { allGranted, _, _ ->
                        if (allGranted) block()
                    }
            }
        )
    }

    /**
     * 自定义尺寸弹窗，选择尺寸后选取图片并按该比例裁剪
     */
    private fun showCustomSizeDialog() {
        // A chosen size goes through the same permission check and then opens the crop picker with
        // that SizeBean.
        CustomSizeDialog(requireContext()).apply {
            show()
            setListener(object : CustomSizeDialog.SizeSelectListener {
                override fun onSizeSelected(sizeBean: SizeBean) {
                    checkPermissionThen { pickAndCropImage(sizeBean) }
                }
            })
        }
    }
}
