/*
 * Shows a generated ID photo and lets the user save it either at standard size, after choosing
 * quality and dpi in a dialog, or in HD, which needs a logged-in VIP user; a collapsible tips
 * panel and an optional feed ad sit beside it. The image path arrives as the "path" extra set by
 * start(), and initData loads it with Glide and fetches the GenerateUtils that does the actual
 * saving. Both save actions hand the generator three callbacks: on start a progress dialog opens,
 * on success it closes, a toast shows and SpecificationActivity opens, and on failure it closes.
 * The progressDialog field is state shared between startProgress and dismissProgressDialog.
 */
package com.evrato.idphoto.ui.activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import ads.AdUtils
import dialogs.LoadingDialog
import config.AppConfig
import app.feed.FeedAdDisplay
import app.feed.FeedRequest
import toast.ToastUtils
import com.brivaza.adbase.feed.FeedVm
import com.brivaza.base.utils.dpToPx
import com.luck.picture.lib.tools.ScreenUtils
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.bean.RecordBean
import com.evrato.idphoto.dialogs.LoginDialog
import com.evrato.idphoto.dialogs.OutputParamsDialog
import com.evrato.idphoto.utils.GenerateUtils
import com.evrato.idphoto.viewModel.RecordViewmodel
import com.evrato.idphoto.viewModel.UserManager
import com.bumptech.glide.Glide

class SaveActivity : BaseActivty() {
    /**
     * Stays null when neither the retained instance nor the shared slot held a generator; both
     * save actions then do nothing.
     */
    private var generateUtils: GenerateUtils? = null
    private var progressDialog: LoadingDialog? = null
    /**
     * Only standard saves write a history record through this view model; HD saves do not.
     */
    private var recordViewmodel: RecordViewmodel? = null

    //信息流广告管理器
    val feedVm by viewModels<FeedVm>()





    companion object {
        // The path travels under the "path" key, which initData reads back.
        fun start(context: Context, imagePath: String) {
            val intent = Intent(context, SaveActivity::class.java).apply {
                putExtra("path", imagePath)
            }
            context.startActivity(intent)
        }
    }

    /**
     * The &#12288; entities are full-width spaces that indent each item once the text is rendered
     * by Html.fromHtml.
     */
    val photoTipsHtml = """<big>标准证件照：</big> <br/><br/>
 &#12288;&#12288;1.&nbsp;根据证件照的不同用途，按官方要求的标准尺寸保存。 <br/>
 &#12288;&#12288;2.&nbsp;因为部分标准尺寸过小，可能生成的图片看起来模糊（正常现象）。 <br/>
 &#12288;&#12288;3.&nbsp;如果您证件照需要在特定网站或者APP内上传电子版时对尺寸有要求，建议使用标准尺寸。 <br/>

<br/><big>高清照：</big> <br/><br/>
&#12288;&#12288;1.&nbsp;高清照是标准规格的等比放大照片，尺寸更大，生成的照片更清楚， 但是不是标准尺寸。 <br/>
&#12288;&#12288;2.&nbsp;如果您用来冲印打印、对具体像素要求不高或者普通用途，可以保存高清照片。 <br/>
&#12288;&#12288;3.&nbsp;大多情况下高清照都是可以使用的。 <br/>"""


    override fun getLayoutId(): Int {
        return R.layout.activity_save
    }

    /**
     * Hands the generator to the activity that replaces this one after a configuration change; the
     * shared slot is already empty by then, so this is the only way it survives.
     */
    override fun onRetainCustomNonConfigurationInstance(): Any? = generateUtils

    override fun initData() {
        val path = intent.getStringExtra("path")
        Glide.with(this).load(path).into( findViewById<ImageView>(R.id.iv_activity_save_photo))
        // The generator is read from the shared application slot and then set to null there, so
        // only this instance receives it. A recreated activity gets it from the one it replaces.
        generateUtils = lastCustomNonConfigurationInstance as GenerateUtils? ?: BaseApplication.getShared<GenerateUtils?>("generator")
        BaseApplication.putShared("generator", null)
        recordViewmodel = ViewModelProvider(this).get(RecordViewmodel::class.java)
        loadAd()
        //满足条件时隐藏高清保存和说明按钮
        if(AppConfig.shouldHideVipButton(this)){
            findViewById<TextView>(R.id.tv_activity_save_hd).visibility = View.GONE
            findViewById<TextView>(R.id.tv_activity_save_tips).visibility = View.GONE
        }

    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_activity_save_standard).setOnClickListener{

            var dialog = OutputParamsDialog()
            // The quality and dpi chosen in the dialog go unchanged into generate.
            dialog.setOnParamsSelected { quality, dpi ->
                saveWithoutWatermark(quality, dpi)
            }
            dialog.show(this@SaveActivity.supportFragmentManager, "image_quality")
        }

        findViewById<TextView>(R.id.tv_activity_save_hd).setOnClickListener{
            // Login and VIP are both required; anyone else gets the dialog that routes to login or
            // to VipActivity.
            if(UserManager.isLogin() &&UserManager.isVip() ){
                saveHd()
            }else{
                showVipDialog()
            }
        }
        findViewById<TextView>(R.id.tv_activity_save_tips).setOnClickListener {
            // The button toggles the panel, and tapping the panel itself also closes it.
            if (findViewById<LinearLayout>(R.id.ll_activity_save_tips).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.ll_activity_save_tips).visibility = View.GONE
            }else{
                findViewById<LinearLayout>(R.id.ll_activity_save_tips).visibility = View.VISIBLE
            }
        }
        findViewById<LinearLayout>(R.id.ll_activity_save_tips).setOnClickListener{
            findViewById<LinearLayout>(R.id.ll_activity_save_tips).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tv_activity_save_tips_content).text = Html.fromHtml(photoTipsHtml)
    }


    fun dismissProgressDialog() {
        // The isShowing check avoids dismissing a dialog that is already closed or was never
        // shown.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    fun loadAd() {
        if( AdUtils.isAdEnabled()){
            // The ad width is the screen width minus 40.dpToPx(); for example, a 1080 screen with
            // 120 subtracted gives 960f.
            var width = 40.dpToPx()
            var feedWrapper = feedVm.load(this, FeedRequest("YOUR_FEED_AD_ID", (ScreenUtils.getScreenWidth(this) - width).toFloat()))
            var layout = findViewById<FrameLayout>(R.id.frame_activity_save_ad)

            feedWrapper.show(this, FeedAdDisplay(this, layout))
        }

    }

        /**
         * A shared negative-button handler that only closes the dialog; the null check is there
         * because the interface parameter is nullable.
         */
        class CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
            if (di != null) {
                di.dismiss()
            }
        }
    }

    fun showVipDialog() {
        var vipDialogBuilder = AlertDialog.Builder(activity)
        vipDialogBuilder.setMessage("保存高清照属于vip专享功能，请前往开通vip")
            .setPositiveButton("前往", object :DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, i: Int) {
                    // Dismisses first. A user who is not logged in sees the login dialog and stops
                    // there, so they must tap HD again after logging in; a logged-in user goes to
                    // VipActivity.
                    di?.dismiss()
                    if(!UserManager.isLogin()){
                        LoginDialog().show(supportFragmentManager, "login")
                        return
                    }
                    startActivity(Intent(activity, VipActivity::class.java))
                }
            })
            .setNegativeButton("取消", CancelClickListener())
        vipDialogBuilder.create().show()
    }

    fun saveWithoutWatermark(quality: Int, dpi: Int) {
        // Returning early means no progress dialog, toast or record appears when there is no
        // generator.
        val utils = generateUtils ?: return
        utils.generate(
            { startProgress() }, {
                dismissProgressDialog()
                ToastUtils.show(activity, "证件照已经保存至相册中，请注意查看")
                SpecificationActivity.start(activity,it)
                // The record stores the saved path passed to the success callback, the time in
                // milliseconds, the pixel size and the size title; TextUtils.isEmpty is true for
                // both null and "", so either one falls back to "更换背景色".
                recordViewmodel?.let { vm ->
                        vm.insertRecord(
                            RecordBean(
                                it, System.currentTimeMillis(), utils.sizeBean.widthPx, utils.sizeBean.heightPx,
                                if (!TextUtils.isEmpty(utils.sizeBean.title)) utils.sizeBean.title
                                else "更换背景色"
                            )
                        )
                }
            },
            {
                // On failure only the toast is shown; no record is written.
                dismissProgressDialog()
                ToastUtils.show(activity, "保存失败")
            },
            addToAlbum = true,
            quality = quality,
            dpi = dpi
        )
    }

    fun startProgress() {
        val dlg = LoadingDialog(activity)
        // Each call replaces the stored reference, so only the newest progress dialog can be
        // dismissed by dismissProgressDialog; the one still showing is closed first.
        dismissProgressDialog()
        progressDialog = dlg
        progressDialog!!.show()
    }

    fun saveHd() {
        // Unlike the standard save, this takes no quality or dpi, writes no history record and
        // shows no toast on failure; a null generator makes the safe call a no-op.
        generateUtils?.saveHd(
            { startProgress() }, {
                dismissProgressDialog()
                ToastUtils.show(activity, "高清照已经保存至相册中，请注意查看")
                SpecificationActivity.start(activity,it)
            }, {
                dismissProgressDialog()
            },
        )
    }


}
