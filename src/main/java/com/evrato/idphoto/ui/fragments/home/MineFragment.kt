/*
 * Runs the profile ("mine") tab. It routes taps on its rows to other activities, the login dialog,
 * an update check or a share sheet. A store-visit reward is armed by a tap through
 * awaitingStoreReturn and storeRedirectTime, and settled in onResume against a stored pref.
 * loadData observes the user-info LiveData to redraw the avatar and name, wires the update view
 * model whose LiveData drives the update dialog, and loads a feed ad. loadData reads views through
 * requireView, so it needs the view to exist.
 */
package com.evrato.idphoto.ui.fragments.home

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.brivaza.adbase.feed.FeedVm
import com.brivaza.base.ui.dialogs.ConfirmDialog
import com.brivaza.base.utils.dp
import com.luck.picture.lib.tools.ScreenUtils
import com.evrato.adder.net.RetrofitUtils
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseFragment
import com.evrato.idphoto.bean.JsonBean
import com.evrato.idphoto.bean.Rest
import com.evrato.idphoto.bean.UserInfo
import com.evrato.idphoto.dialogs.LoginDialog
import com.evrato.idphoto.ui.activities.AboutActivity
import com.evrato.idphoto.ui.activities.CustomServiceActivity
import com.evrato.idphoto.ui.activities.LogoutActivity
import com.evrato.idphoto.ui.activities.OrderRecordActivity
import com.evrato.idphoto.ui.activities.SettingActivity
import com.evrato.idphoto.ui.activities.UserInfoActivity
import com.evrato.idphoto.ui.activities.VipActivity
import com.evrato.idphoto.utils.showToast as showToastUtils
import com.evrato.idphoto.viewModel.UpdateViewmodel
import com.evrato.idphoto.viewModel.UserManager
import api.BaseApi
import dialogs.UpdateDialog
import app.feed.FeedAdDisplay
import app.feed.FeedRequest
import ads.AdUtils
import device.DeviceUtils
import idphoto.util.AppUtils
import idphoto.util.DailyFreeManager
import logging.Logger
import idphoto.util.PrefKeys
import idphoto.util.showToast
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import common.MarketUtils
import storage.SpUtils

class MineFragment : BaseFragment(), View.OnClickListener {
    /**
     * Stays null until initUpdateViewModel runs from loadData; checkUpdate calls it through ?., so
     * a tap before then does nothing.
     */
    private var updateViewModel: UpdateViewmodel? = null
    /**
     * Cached copy of the user-info LiveData value, written only by refreshUserInfoView.
     */
    private var userInfo: UserInfo? = null

    /**
     * Set by a SetID tap while the reward pref is still false; the next onResume always clears it,
     * so each arming gets exactly one check.
     */
    var awaitingStoreReturn = false
    /**
     * Wall-clock milliseconds at arming; onResume subtracts this from the current time.
     */
    var storeRedirectTime = 0L
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every row uses this fragment as its listener. An id must also appear in onClick's when,
     * which has no else branch, or its tap is silently ignored.
     */
    override fun initView(view: View) {
        view.findViewById<RelativeLayout>(R.id.rl_about).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.SetID).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.GrewID1).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.rl_share).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.ING).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_vip).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.rl_order_record).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.GrewID2).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.rl_logout).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.rl_setting).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch.
        when (v?.id) {
            R.id.rl_setting -> {
                startActivity(Intent(activity, SettingActivity::class.java))
            }

            R.id.rl_about -> {
                startActivity(Intent(activity, AboutActivity::class.java))
            }

            R.id.SetID -> {
                // Only a store page that opened arms the timer. Once the reward pref has been
                // written as true, this tap no longer arms it, so the reward is granted at most
                // once per stored pref.
                if (!MarketUtils.isMarketInstalled(activity)) {
                    "请前往应用商店搜索".showToast()
                } else if (!SpUtils.getBoolean(requireContext(), PrefKeys.thumbupTaskStatus, false)) {
                    // The pref is read with default false, so a user who has never been rewarded
                    // is treated as eligible.
                    awaitingStoreReturn = true
                    storeRedirectTime = System.currentTimeMillis()
                }
            }

            R.id.GrewID1 -> {
                checkUpdate()
            }

            R.id.rl_share -> {
                shareApp()
            }

            R.id.ING -> {
                // Not logged in shows LoginDialog on the child fragment manager with the tag
                // "login" instead of opening the screen; the order-record row below follows the
                // same rule.
                if (!UserManager.isLogin()) {
                    LoginDialog().show(childFragmentManager, "login")
                } else {
                    startActivity(Intent(activity, UserInfoActivity::class.java))
                }
            }

            R.id.ll_vip -> {
                startActivity(Intent(activity, VipActivity::class.java))
            }

            R.id.rl_order_record -> {
                if (!UserManager.isLogin()) {
                    LoginDialog().show(childFragmentManager, "login")
                } else {
                    startActivity(Intent(activity, OrderRecordActivity::class.java))
                }
            }

            R.id.GrewID2 -> {
                startActivity(Intent(activity, CustomServiceActivity::class.java))
            }

            R.id.rl_logout -> {
                startActivity(Intent(activity, LogoutActivity::class.java))
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // reward only when the user stayed away in the store for more than 15 seconds
        if (awaitingStoreReturn) {
            // Example: armed at 1,000,000 ms and resumed at 1,020,000 gives 20,000, which is over
            // 15000, so the reward is given. Resumed at 1,010,000 gives 10,000, so nothing is
            // given. Exactly 15000 does not count.
            val elapse = System.currentTimeMillis() - storeRedirectTime
            val show =
                elapse > 15000
            if (show) {
                // The pref is set to true before the free count is added; from then on SetID taps
                // no longer arm the timer.
                SpUtils.putBoolean(
                    requireContext(),
                    PrefKeys.thumbupTaskStatus, true
                )
                DailyFreeManager.addFree(DailyFreeManager.thumbupCount)
                "制作次数已更新".showToast()
            }
            // Cleared outside the if, so a short visit does not leave the timer armed for some
            // later resume.
            awaitingStoreReturn = false
        }
    }

    override fun loadData() {
        // On pads the VIP and order-record rows are hidden; their click listeners from initView
        // stay attached.
        if (DeviceUtils.isPad(requireContext())) {
            requireView().findViewById<LinearLayout>(R.id.ll_vip).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_order_record).visibility = View.GONE
        }
        // The observer is bound to the fragment's lifecycle. LiveData delivers its current value
        // when the observer becomes active, so the header fills at once if user info already
        // exists.
        UserManager.userInfoLd.observe(this) { refreshUserInfoView() }
        initUpdateViewModel()

        loadAd()
    }

    private fun deleteUser() {
        lifecycleScope.launch {
            val userInfo = UserManager.userInfoLd.value
            val userId = userInfo?.id
            val rest = sendFeedback("注销帐号:${userId}")
            if (rest.isSuccess) {
                delay(1500)
                ConfirmDialog.show(
                    requireActivity().supportFragmentManager,
                    "您的注销申请已提交成功。\n" +
                            "发起注销流程后，账号会在15个工作日内自动删除您所有的信息。 " +
                            "需要注意的是， " +
                            "在此期间重新登录会取消注销逻辑。注销完成后， " +
                            "如果您再次登录， " +
                            "我们会自动为您重新执行注册流程创建新的账号。"
                ) {
                    UserManager.clearLoginState()
                }

            } else {
                rest.msg?.let { activity?.showToastUtils(it) }
            }
        }

    }

    private suspend fun sendFeedback(content: String): Rest<String> {
        return try {
            val api = RetrofitUtils.createRetrofit().create(BaseApi::class.java)
            val jsonBean: JsonBean<String>? = api.saveFeedback(content = content, contact = "")

            if (jsonBean == null) {
                Rest.fail("网络请求失败")
            } else {
                if (jsonBean.isSuccess) {
                    Rest.success(jsonBean.data)
                } else {
                    Rest.fail(jsonBean.msg)
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
            Rest.fail("网络请求失败")
        }

    }

    /**
     * Scoped to this fragment through viewModels, so the ad state lives as long as the fragment.
     */
    private val feedVm by viewModels<FeedVm>()
    private fun loadAd() {
        // An ad is loaded only when ads are enabled and the fragment is attached to an activity.
        if (AdUtils.isAdEnabled() && activity != null) {
            val adView: FrameLayout = requireView().findViewById(R.id.frame_fragment_mine_ad)
            val adDisplay = FeedAdDisplay(requireActivity(), adView)

            val bannerWidth =
                ScreenUtils.getScreenWidth(requireActivity()) - 40.dp
            val adWrapper =
                feedVm.load(
                    requireActivity(),
                    FeedRequest("FEED_AD_SLOT_ID", bannerWidth)
                )
            // The fragment is passed as the owner for showing the loaded ad in the FrameLayout.
            adWrapper.show(this, adDisplay)
        }
    }

    private fun refreshUserInfoView() {
        // Reads the LiveData's current value rather than the emitted one; called from the
        // observer, both are the same.
        userInfo = UserManager.userInfoLd.value
        Logger.d("userIno:$userInfo")
        Logger.d("UserManager.isLogin():" + UserManager.isLogin())

        // The branch follows isLogin, not whether userInfo is null; a logged-in user with null
        // info gets a null icon load and a null nickname.
        if (!UserManager.isLogin()) {
            Glide.with(requireActivity())
                .load(R.drawable.ic_avatar_default)
                .into(requireView().findViewById<ImageView>(R.id.SetCenter_photo))
            requireView().findViewById<TextView>(R.id.SetCenter_username).apply {
                this.text = "游客，点击登录"
            }

        } else {
            // Only the user's icon is circle-cropped; the default avatar is drawn as is.
            val options = RequestOptions().circleCrop();
            Glide.with(requireActivity())
                .load(userInfo?.icon)
                .apply(options)
                .into(requireView().findViewById<ImageView>(R.id.SetCenter_photo))
            requireView().findViewById<TextView>(R.id.SetCenter_username).apply {
                this.text = userInfo?.nickname
            }
        }

    }
    private fun initUpdateViewModel() {
        // Scoped to this fragment, so repeated update checks share one view model and one
        // LiveData.
        updateViewModel = ViewModelProvider(this)[UpdateViewmodel::class.java]
        updateViewModel?.apply {
            updateLiveData.observe(this@MineFragment) {
                // A failed result or a null payload both end with the same failure toast and no
                // dialog.
                if (!it.isSuccess) {
                    "更新失败".showToast()
                    return@observe
                }
                val data = it.data
                if (data == null) {
                    "更新失败".showToast()
                    return@observe
                }

                val sinceVsCode = data.sincevsCode
                val versionCode = data.versionCode
                //弹出更新对话框
                val currentVSCode = AppUtils.getVersionCode(activity)
                // Example: installed 12 and latest 12 shows the up-to-date toast. Installed 10,
                // latest 12, sincevsCode 11 forces the update. Installed 11 with the same data
                // shows an optional update.
                if (currentVSCode >= versionCode) {
                    "已经是最新版本了".showToast()
                    return@observe
                }
                var updateDialog = UpdateDialog(requireActivity(), data)
                if (currentVSCode < sinceVsCode) {
                    //强制更新
                    updateDialog?.setForceUpdate(true)
                    // In the forced case, dismissing the dialog finishes the host activity, so the
                    // app cannot be used on the old version.
                    updateDialog.setOnDismissListener {
                        activity?.finish()
                    }
                }
                updateDialog?.show()

            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    private fun shareApp() {
        // Defaults to an empty string. When the pref is empty the share text has no link;
        // otherwise the address is appended right after the message with no separator.
        val downloadAddress =
            SpUtils.getString(activity, PrefKeys.shareAddress, "")
        if (TextUtils.isEmpty(downloadAddress)) {
            shareText(
                "我发现一个好用的证件照制作软件：" + AppUtils.getAppName(
                    activity
                ) + ",快来试试吧！"
            )
        } else {
            shareText("我发现一个好用的证件照软件：" + AppUtils.getAppName(activity) + ",快来试试吧！" + downloadAddress)

        }
    }

    private fun shareText(desc: String) {
        // Plain-text ACTION_SEND carrying the message as EXTRA_TEXT.
        val shareIntent = Intent()
        shareIntent.setAction(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_TEXT, desc)
        shareIntent.setType("text/plain")

        //设置分享列表的标题，并且每次都显示分享列表
        startActivity(Intent.createChooser(shareIntent, "分享到"))
    }

    private fun checkUpdate() {
        // Only starts the check; the result arrives through the updateLiveData observer set up in
        // initUpdateViewModel.
        updateViewModel?.checkUpdate()

    }
}
