/*
 * Shows the details of one ID-photo size taken from the launching intent, draws a circle for each
 * of its background colors and loads a feed ad under them. The album and camera buttons each pass
 * a permission check and then open a picture selector that crops to the size's pixel aspect ratio,
 * with output capped at 800×800. The first picked image goes to handleSelectedMedia, which asks
 * for confirmation when either side is under 100 px and then hands the crop path and the size to
 * ConfirmActivity. The size field is the state shared by these steps, so initData has to run
 * before any click reaches the pickers.
 */
package com.evrato.idphoto.ui.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.brivaza.adbase.feed.FeedVm
import com.brivaza.base.utils.dpToPx
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.ScreenUtils
import com.yalantis.ucrop.UCrop
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.bean.BackColorBean
import com.evrato.idphoto.bean.SizeBean
import com.evrato.idphoto.bean.getBackColorBeans
import com.evrato.idphoto.dialogs.PermissionDialog
import com.evrato.idphoto.utils.showPermissionDialog
import com.evrato.idphoto.views.CircleColorView
import ads.AdUtils
import app.dialogs.LowPixelConfirmDialog
import screen.DensityUtils
import app.feed.FeedAdDisplay
import app.feed.FeedRequest
import util.ImageEngine
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.ForwardToSettingsCallback
import com.permissionx.guolindev.request.ForwardScope

class SizeDetailActivity : BaseActivty(), View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.activity_size_detail

    override fun initData() {
        //解析传递过来的数据
        val extra = intent.getSerializableExtra("extra") as SizeBean
        extra.let {
            // Must be set before either button is clicked, because openCamera and openGallery
            // read size!!.
            this.size = it

            findViewById<TextView>(R.id.tv_title).text = it.title
            findViewById<TextView>(R.id.tv_size_name).text = it.title.toString()
            findViewById<TextView>(R.id.tv_size_cm).text = "${it.widthCm}cm*${it.heightCm}cm"
            findViewById<TextView>(R.id.tv_size_px).text = "${it.widthPx}*${it.heightPx}px"
            // Each color gets its own post call; queued runnables run in order, so the circles
            // appear in list order.
            var backColors: List<BackColorBean> = getBackColorBeans(it.color)
            backColors.forEach { backColor ->
                findViewById<LinearLayout>(R.id.ll_back_colors).post{
                    addColorCircle(this, backColor)
                }
            }
            findViewById<TextView>(R.id.tv_size_info).text = it.info
            loadAd()
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_select_album).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_take_photo).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_help).setOnClickListener(this)
    }

    //定义一个全局变量方便上下文之间传值
    private var size: SizeBean? = null
    override fun onClick(view: View?) {
        //获得按钮的id
        when (view?.id) {
            R.id.tv_select_album->{//从相册选取照片
                //1.申请相册和相机权限
              requestStoragePermission()
            }
            R.id.tv_take_photo->{//直接拍照
                //1.申请相机和存储权限
                requestCameraPermission()
            }
            R.id.tv_help->{//跳转到帮助页
                val intent = Intent(this, HelpActivity::class.java)
                startActivity(intent)
            }
        }
    }



    private fun requestCameraPermission() {
        // Both CAMERA and WRITE_EXTERNAL_STORAGE must already be granted to skip the explanation
        // dialog; otherwise the ask callback requests write, read and camera together, and the
        // camera opens only when all three are granted, while any denial ends the flow silently.
        if (PermissionX.isGranted(
                this,
                Manifest.permission.CAMERA
            ) && PermissionX.isGranted(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            openCamera()
        } else {
            showPermissionDialog("存储与相机权限：选择您相册的照片/拍摄照片进行编辑", ask = {
                PermissionX
                    .init(this)
                    .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                    .request { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            openCamera()
                        }
                    }
            })
        }
    }

    /**
     * 请求存储权限
     */
    private fun requestStoragePermission() {
        // Uses the same CAMERA and WRITE_EXTERNAL_STORAGE check as the camera path, so the album
        // also needs the camera permission before it opens directly.
        if (PermissionX.isGranted(
                this,
                Manifest.permission.CAMERA
            ) && PermissionX.isGranted(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            openGallery()
        } else {
            showPermissionDialog("存储与相机权限：选择您相册的照片/拍摄照片进行编辑", ask = {
                PermissionX
                    .init(this)
                    .permissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .onForwardToSettings(object : ForwardToSettingsCallback {
                        override fun onForwardToSettings(
                            scope: ForwardScope,
                            deniedList: MutableList<String>
                        ) {
                            // The onForwardToSettings callback shows PermissionDialog naming storage.
                            // After it, the request callback still opens the gallery only if all
                            // permissions were granted.
                            PermissionDialog.show(
                                supportFragmentManager,
                                arrayOf("存储"),
                            )
                        }
                    })
                    .request { allGranted, grantedList, deniedList ->
                        if (allGranted) openGallery()
                    }
            })
        }
    }


    private fun openCamera() {
        val options = UCrop.Options()
        // Caps the cropped output at 800×800 px whatever the source resolution.
        options.withMaxResultSize(800, 800)

        var pictureSelectionModel = PictureSelector.create(this)
            .openCamera(PictureMimeType.ofImage())
            .imageEngine(ImageEngine.create())
            .isEnableCrop(true)
        pictureSelectionModel
            .withAspectRatio(size!!.widthPx, size!!.heightPx)
            .basicUCropConfig(options)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    // A null or empty result is ignored, and only the first item is used.
                    if (result != null && result.size != 0) {
                        val media = result[0]
                        handleSelectedMedia(media)
                    }
                }
                override fun onCancel() {
                    Log.d("TAG", "onCancel() called")
                }

            })
    }

    private fun openGallery() {
        val options = UCrop.Options()
        options.withMaxResultSize(800, 800)

        var pictureSelectionModel = PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .imageEngine(ImageEngine.create())
            .isEnableCrop(true)
        pictureSelectionModel
            .withAspectRatio(size!!.widthPx, size!!.heightPx)
            .basicUCropConfig(options)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    if (result != null && result.size != 0) { //裁剪后的图片路径用getCutPath获得
                        val media = result[0]
                        handleSelectedMedia(media)
                    }
                }

                override fun onCancel() {

                }
            })
    }

    /**
     * Both pickers end here, so this warning and the hand-off behave the same for camera and album
     * images.
     */
    private fun handleSelectedMedia(media:LocalMedia){
        // The threshold applies to each side on its own: an image of 80×600 still opens the dialog
        // because its width is under 100.
        if (media.width < 100 || media.height < 100) {
            val dialog = LowPixelConfirmDialog(activity)
            dialog.show()
            dialog.setListener(object : LowPixelConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    ConfirmActivity.start(activity, media.cutPath, size = size)
                }
                override fun cancel() {
                    // Cancelling leads back through the storage permission check into the album
                    // picker, even when the image came from the camera.
                    requestStoragePermission()
                }
            })
        }else{
            // cutPath is the crop output, so ConfirmActivity receives the cropped file rather than
            // the original.
            ConfirmActivity.start(activity, media.cutPath, size = size)
        }
    }



    /**
     * The view model is scoped to this activity and survives configuration changes.
     */
    private val feedVm: FeedVm by viewModels()

    private fun loadAd() {
        if (AdUtils.isAdEnabled()) {
            // The ad is as wide as the screen minus 40 dp, converted to pixels by dpToPx.
            val width = ScreenUtils.getScreenWidth(this) - dpToPx(40)
            val wrapper = feedVm.load(
                this,
                FeedRequest("YOUR_FEED_AD_ID", width)
            )
            val frameLayout : FrameLayout = findViewById(R.id.frame_size_detail_ad)
            // The loaded ad is rendered into the frame reserved in the layout; nothing is shown
            // when ads are disabled.
            wrapper.show(this, FeedAdDisplay(this, frameLayout))
        }
    }



    private fun addColorCircle(activity: SizeDetailActivity,backColor: BackColorBean) {
        val viewGroup = findViewById<LinearLayout>(R.id.ll_back_colors)

        val height = viewGroup.height

        val circle = CircleColorView(activity)
        // The circle is square, with its side equal to the row's height, and a 10 dp right margin
        // separates it from the next circle.
        val layoutParams = LinearLayout.LayoutParams(height, height)
        layoutParams.rightMargin = DensityUtils.dpToPx(activity, 10)
        circle.layoutParams = layoutParams
        circle.setColor(backColor.color)

        viewGroup.addView(circle)
    }

    companion object Launcher{
        /**
         * The size is stored under "extra", the key initData reads back with getSerializableExtra.
         */
        fun start(context: Context, size: SizeBean) {
            val intent = Intent(context, SizeDetailActivity::class.java)
            intent.putExtra("extra", size)
            //启动目标活动
            context.startActivity(intent)
        }
    }



}
