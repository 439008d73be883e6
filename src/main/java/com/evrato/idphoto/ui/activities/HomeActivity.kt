/*
 * Runs the app's main screen: four tab pages in a ViewPager, kept in step with a RadioGroup bar,
 * plus a camera button that starts the size flow with the captured photo. initData stamps the
 * entry time, builds the pager, starts the update check, may load an interstitial ad and starts
 * the cache-clearing service, while onResume re-runs the teen-mode check. Tab index mapping lives
 * twice, in initView's checked listener and in onPageSelected, and the two must stay inverse. Back
 * presses and a "key_thumbup" intent extra also move the pager, and a result from the retention
 * screen can close the activity.
 */
package com.evrato.idphoto.ui.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import dialogs.UpdateDialog
import ads.AdUtils
import com.brivaza.adbase.chaping.ChaPingVM
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.evrato.idphoto.R
import com.evrato.idphoto.ad.SplashAdManager
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.bean.Rest
import com.evrato.idphoto.bean.UpdateBean
import com.evrato.idphoto.dialogs.PermissionDialog
import com.evrato.idphoto.services.CacheClearService
import com.evrato.idphoto.ui.adapters.CommonVpAdapter
import com.evrato.idphoto.ui.fragments.home.AlbumFragment
import com.evrato.idphoto.ui.fragments.home.HomeFragment
import com.evrato.idphoto.ui.fragments.home.MineFragment
import com.evrato.idphoto.ui.fragments.home.SearchFragment
import com.evrato.idphoto.utils.TeenUtils
import com.evrato.idphoto.utils.showPermissionDialog
import com.evrato.idphoto.viewModel.UpdateViewmodel
import util.ImageEngine
import idphoto.util.PrefKeys
import idphoto.util.AppUtils
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.ForwardToSettingsCallback
import com.permissionx.guolindev.request.ForwardScope
import storage.SpUtils

class HomeActivity : BaseActivty() {

    /**
     * Supplies updateLiveData and checkUpdate, which checkForUpdate wires together.
     */
    private val updateViewModel by viewModels<UpdateViewmodel>()
    override fun getLayoutId(): Int = R.layout.activity_home



    override fun initData() {
        // Saves the current wall-clock time in preferences under PrefKeys.enterTime each time the
        // screen is created.
        SpUtils.put(this, PrefKeys.enterTime, System.currentTimeMillis())
        initViewPager()
        checkForUpdate()
        loadInterstitialAd()
        CacheClearService.start(this)
    }

    /**
     * List order fixes the page indices used everywhere else: 0 HomeFragment, 1 AlbumFragment, 2
     * SearchFragment, 3 MineFragment. Built lazily, so the same instances serve the adapter and
     * the size checks.
     */
    private val fragments by lazy {
        listOf<Fragment>(
            HomeFragment(),
            AlbumFragment(),
            SearchFragment(),
            MineFragment()
        )
    }


    override fun initView() {
        // Maps each radio id to a page: N0 to 1, O0 to 3, P0 to 2, Q0 to 0. Jumps are not
        // animated, so intermediate pages are not swiped through.
        findViewById<RadioGroup>(R.id.g1).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.N0 -> {
                    findViewById<ViewPager>(R.id.I3).setCurrentItem(1, false)
                }

                R.id.O0 -> {
                    findViewById<ViewPager>(R.id.I3).setCurrentItem(3, false)
                }

                R.id.P0 -> {
                    findViewById<ViewPager>(R.id.I3).setCurrentItem(2, false)
                }

                R.id.Q0 -> {
                    findViewById<ViewPager>(R.id.I3).setCurrentItem(0, false)
                }
            }
        }
        // Needs camera and storage permission first; the first captured photo goes to SizeActivity
        // with mode 1.
        findViewById<ImageView>(R.id.O).setOnClickListener {
            withCameraPermission { media ->
                SizeActivity.start(activity, 1, media)
            }
        }
    }

    /**
     * 青少年启动检查
     */
    private fun checkTeenMode() {
        // Shows the blocking dialog only when teen mode is on and the current time is restricted;
        // in every other case any open dialog is dismissed.
        if (TeenUtils.isTeenModeEnabled() && TeenUtils.isTeenRestrictedTime()) {
            TeenUtils.showTeenModelDialog(this)
            return
        }
        TeenUtils.dismissDialog()
    }


    private fun checkForUpdate() {
        // Registers the observer before checkUpdate is triggered; failed responses and responses
        // without data are ignored.
        updateViewModel.updateLiveData.observe(this, object : Observer<Rest<UpdateBean>> {
            override fun onChanged(value: Rest<UpdateBean>) {
                if (!value.isSuccess){
                    return
                }
                val updateBean = value.data?:return
                val sinceVsCode = updateBean.sincevsCode
                val newLastVersion = updateBean.versionCode
                // Example: installed 5, versionCode 7, sincevsCode 6 shows a forced dialog;
                // installed 6 gives an optional dialog; installed 7 or higher shows nothing.
                if (AppUtils.getVersionCode(activity) >= newLastVersion) return

                val updateDialog = UpdateDialog(activity,updateBean)
                if (AppUtils.getVersionCode(activity) < sinceVsCode) {
                    updateDialog.setForceUpdate(true)
                    // A forced update cannot be skipped: dismissing the dialog closes this screen.
                    updateDialog.setOnDismissListener { activity.finish() }
                }
                updateDialog.show()
            }

        })

        updateViewModel.checkUpdate()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10086 matches the request started from onBackPressed; only an OK result from that screen
        // closes home.
        if (requestCode == 10086) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Back from any tab other than the first returns to page 0; only on page 0 does it open
        // the retention screen instead of leaving.
        if (findViewById<ViewPager>(R.id.I3).currentItem != 0) {
            findViewById<ViewPager>(R.id.I3).currentItem = 0
        } else {
            startActivityForResult(Intent(this, DetainmentActivity::class.java), 10086)
        }
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        // When the flag is set, the pager jumps to the last page (index 3, MineFragment);
        // onPageSelected then checks O0.
        val thumbUp = intent.getBooleanExtra("key_thumbup", false)
        if (thumbUp) {
            findViewById<ViewPager>(R.id.I3).currentItem = fragments.size - 1
            return
        }

    }

    companion object {
        /**
         * Adds the flag read in onNewIntent.
         */
        fun launch(context: Context) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("key_thumbup", true)
            // Brings the running home screen to the front (closing the screens above it), so that
            // onNewIntent receives the flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        checkTeenMode()
    }

    override fun isLightStatusBar(): Boolean = true

    fun initViewPager() {
        val adapter = CommonVpAdapter(supportFragmentManager,fragments)
        findViewById<ViewPager>(R.id.I3).adapter = adapter
        // A limit equal to the page count keeps all four fragments alive while switching tabs.
        findViewById<ViewPager>(R.id.I3).offscreenPageLimit = fragments.size
        findViewById<ViewPager>(R.id.I3).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Reverse of initView's mapping, so swipes and programmatic moves update the bar;
                // checking a button fires the group listener, which reselects the same page.
                when(position){
                    0->{
                        findViewById<RadioButton>(R.id.Q0).isChecked = true
                    }
                    1->{
                        findViewById<RadioButton>(R.id.N0).isChecked = true
                    }
                    2->{
                        findViewById<RadioButton>(R.id.P0).isChecked = true
                    }
                    3->{
                        findViewById<RadioButton>(R.id.O0).isChecked = true
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }
    private val chaPingViewModel by viewModels<ChaPingVM>()
    fun loadInterstitialAd() {
        // Loads an ad only when ads are enabled and the splash manager allows showing.
        if (AdUtils.isAdEnabled() && SplashAdManager.getInstance().canShow()) {
            chaPingViewModel.loadInterstitial(this, "YOUR_AD_UNIT_ID")
        }
    }

    private fun withCameraPermission(call: (LocalMedia) -> Unit) {
        // The camera opens straight away only if both CAMERA and WRITE_EXTERNAL_STORAGE are
        // already granted; otherwise a rationale dialog runs first.
        if (PermissionX.isGranted(this, Manifest.permission.CAMERA) && PermissionX.isGranted(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            openCamera(call)
            return
        }
        showPermissionDialog(
            "存储与相机权限：选择您相册的照片/拍摄照片进行编辑", {
                // READ_EXTERNAL_STORAGE is also requested here, and the camera opens only when all
                // three are granted.
                PermissionX.init(this).permissions(
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ).onForwardToSettings(object : ForwardToSettingsCallback {
                    override fun onForwardToSettings(scope: ForwardScope, deniedList: List<String>) {
                        // When the request must go to system settings, PermissionDialog lists the
                        // camera and storage permissions by name.
                        PermissionDialog.show(supportFragmentManager,
                            arrayOf("相机", "存储"))
                    }
                }).request { allGranted, _, _ ->
                    if (allGranted) {
                        openCamera(call)
                    }
                }
            }
        )
    }

    private fun openCamera(call: (LocalMedia) -> Unit) {
        PictureSelector.create(this).openCamera(PictureMimeType.ofImage())
            .imageEngine(ImageEngine.create()).isUseCustomCamera(false)
            .forResult(CameraResultListener(call))
    }

    /**
     * Passes only the first item to the callback; a null or empty result and a cancel do nothing.
     */
    internal class CameraResultListener(private val call: (LocalMedia) -> Unit) :
        OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: MutableList<LocalMedia>?) {
            if (result != null && result.size != 0) {
                call(result[0])
            }

        }

        override fun onCancel() {}
    }

}
