/*
 * Lets the user dress the photo passed in the "data" extra: a horizontal style list swaps the
 * cloth sticker on sticker_activity_clothes, three pages (move, rotate, scale) give that sticker
 * view to their fragments, and a slide-out panel holds those controls. Tapping tv_lock composes
 * photo and sticker on an IO coroutine, saves a PNG and opens ResultActivity with its path. The
 * sticker view is the shared state: loadClothSticker replaces its contents, the control fragments
 * edit it, and composeImage reads its mixed bitmap. Composition relies on localMedia being set and
 * iv being laid out.
 */
package com.evrato.idphoto.ui.activities

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import dialogs.LoadingDialog
import screen.DensityUtils
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.entity.LocalMedia
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.ui.adapters.ClothStyleAdapter
import com.evrato.idphoto.ui.adapters.ClothesAdapter
import com.evrato.idphoto.ui.fragments.clothes.BaseClothFragment
import com.evrato.idphoto.ui.fragments.clothes.ClothLocationFragment
import com.evrato.idphoto.ui.fragments.clothes.ClothRotateFragment
import com.evrato.idphoto.ui.fragments.clothes.ClothScaleFragment
import com.evrato.idphoto.utils.LinearDecoration
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_clothes.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import storage.BitmapUtils
import toast.ToastUtils

class ClothesActivity : BaseActivty(), View.OnClickListener{

    companion object{
    }

    override fun getLayoutId(): Int {
        return 2131427359
    }

    /**
     * Photo chosen earlier; its path is displayed in iv, and its stored width and height drive the
     * mapping in composeImage.
     */
    private var localMedia: LocalMedia?=null

    /**
     * Created lazily by the ensure methods and then reused, so each pager page gets one instance.
     */
    private var locationFragment: BaseClothFragment?=null
    private var rotateFragment: BaseClothFragment?=null
    private var scaleFragment: BaseClothFragment?=null

    override fun initData() {
        initClothList()
        // Throws if the intent carries no "data" extra.
        val data:LocalMedia = intent.getParcelableExtra("data")!!
        localMedia = data
        Glide.with(activity).load(localMedia?.path).into(iv)

    }

    override fun initView() {
        tv_title.text="换衣"
        tv_lock.setOnClickListener(this)
        // Default cloth shown before the user picks a style.
        loadClothSticker("clothes_man/cloth_0.png")

        initTabs()
        initViewPager()
    }

    fun initClothList() {
        val adapter = ClothStyleAdapter(this, true, supportFragmentManager)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(LinearDecoration(this, 5))
        // Each style tap hands an asset path to loadClothSticker, which replaces the current
        // sticker.
        adapter.setOnAddressClickListener(object: ClothStyleAdapter.OnAddressClickListener{
            override fun onAddressClick(address: String) {
                loadClothSticker(address)
            }
        })
        // Posted so widths are measured; e.g. width 600, control 80, padding 20 gives x = -500,
        // leaving a 100 px strip with gzip_control on screen.
        catAdjust.post {
            // 放在界面之外
            val hiddenWidth = -(catAdjust.width - gzip_control.width - catAdjust.paddingRight)
            catAdjust.x = hiddenWidth.toFloat()
        }

        gzip_control.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_lock->{
                generateAndSave()
            }
            R.id.gzip_control->{
                // isSelected marks the panel as open and flips only when an animation ends, so a
                // tap during the slide still sees the old state.
                if (gzip_control.isSelected){
                    hidePanel()
                }else{
                    showPanel()
                }
            }
        }
    }

    /**
     * 把控制面板隐藏起来
     */
    fun hidePanel() {
        // Same offset as the initial placement in initClothList, so hiding returns the panel to
        // where it started.
        val hiddenWidth = -(catAdjust.width - gzip_control.width - catAdjust.paddingRight).toFloat()
        val translationAnim: ObjectAnimator = ObjectAnimator.ofFloat(
            catAdjust,
            "translationX",
            0f,
            hiddenWidth)
        translationAnim.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    gzip_control.isSelected = false
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })

        translationAnim.start()
    }

    fun showPanel() {
        val hiddenWidth = -(catAdjust.width - gzip_control.width - catAdjust.paddingRight).toFloat()
        val translationAnim: ObjectAnimator = ObjectAnimator.ofFloat(
            catAdjust,
            "translationX",
            hiddenWidth,
            0f)

        translationAnim.repeatMode
        translationAnim.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    gzip_control.isSelected = true
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })

        translationAnim.start()
    }

    fun initTabs() {
        tabLayout.addTab(tabLayout.newTab().setText("位移"))
        tabLayout.addTab(tabLayout.newTab().setText("旋转"))
        tabLayout.addTab(tabLayout.newTab().setText("缩放"))
        // Tabs move the pager without a slide animation; onPageSelected below moves tabs back, and
        // selecting an already selected tab calls onTabReselected instead, so the two listeners do
        // not loop.
        tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {viewPager.setCurrentItem(tab.position, false)  }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
    }

    fun initViewPager() {
        val adapter = ClothesAdapter(supportFragmentManager,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // Positions 0 to 2 map to the move, rotate and scale fragments; any other position falls
        // back to locationFragment, creating it without a sticker view if it does not exist yet.
        adapter.setFragmentProvider {
            when(it){
                0->ensureLocationFragment()
                1->ensureRotateFragment()
                2->ensureScaleFragment()
                else->{
                    if (locationFragment == null){
                        locationFragment = ClothLocationFragment()
                    }
                    locationFragment!!
                }
            }
        }
        viewPager.adapter = adapter
        // With three pages, this keeps every control fragment alive.
        viewPager.offscreenPageLimit = 3
        viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                tabLayout.getTabAt(position)?.select()
            }

        })
    }

    fun generateAndSave(){
        launch {
            val dialog = LoadingDialog(activity)
            dialog.show()
            // Yields the saved path, or false when composing throws; the as? String cast turns
            // false or a null path into null, which leads to the error toast.
            val async = async (Dispatchers.IO) {
                val composeImage = runCatching { composeImage() }.getOrNull()
                if (composeImage != null) {
                    saveBitmapToFile(composeImage)
                }else{
                    false
                }
            }
            val address = async.await() as? String
            dialog.dismiss()
            if (!TextUtils.isEmpty(address)){
                ToastUtils.show(activity,"成功")
                ResultActivity.start(activity, address.toString())
            }else{
                ToastUtils.show(activity,"生成出错")
            }
        }
    }

    //保存文件到DCIM
    fun saveBitmapToFile(bitmap:Bitmap):String? {
        try {
            // From Android 10 saving goes through BitmapUtils.saveImage; older versions write a
            // quality-100 PNG named by the current millis into DCIM/idcard/ and return that path.
            // Any exception gives null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                val address = BitmapUtils.saveImage(activity,System.currentTimeMillis().toString()+".png","image/png",bitmap)
                return address
            }else{
                val dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath+"/idcard/"
                val address = dirPath+System.currentTimeMillis().toString()+".png"
                BitmapUtils.saveBitmap(activity,address,bitmap,
                    Bitmap.CompressFormat.PNG,100,false,true)
                return address
            }

        }catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    //==========================生成变装图像===========================
    fun composeImage(): Bitmap {
        val bitmap = BitmapUtils.loadBitmap(activity,localMedia?.path)
        val stickerBitmap = sticker_activity_clothes.mixStickerBitmap
        // Photo area inside iv after an 80 dp margin on each side; one axis is then shrunk to
        // match the photo's aspect ratio.
        var maxW = iv.width - DensityUtils.dpToPx(activity,80)*2
        var maxH = iv.height - DensityUtils.dpToPx(activity,80)*2
        val bitmapWidth = localMedia!!.width
        val bitmapHeight = localMedia!!.height
        val bitmapF = bitmapWidth*1.0f/bitmapHeight
        val maxF = (maxW*1.0f)/maxH
        // E.g. a 600x960 area and a 3000x4000 photo: 0.75 > 0.625, so maxH becomes 600/0.75 = 800
        // and the photo fills 600x800.
        if (bitmapF > maxF){
            maxH = (maxW/bitmapF).toInt()
        }else if (bitmapF < maxF){
            maxW = (maxH*bitmapF).toInt()
        }
        val matrix = Matrix()
        // Maps photo pixels to iv pixels; with the numbers above on a 1080x1440 iv, the scale is
        // 600/3000 = 0.2 and the offset is (240, 320).
        matrix.postScale(maxW*1.0f/bitmapWidth,maxW*1.0f/bitmapWidth)
        matrix.postTranslate((iv.width-maxW)/2f,(iv.height-maxH)/2f) // 中心点移动到iv上
        val matrixInvert = Matrix()
        // The inverse carries the sticker bitmap, which is in iv's coordinates, back into photo
        // pixels, so iv point (240, 320) lands on photo pixel (0, 0).
        matrix.invert(matrixInvert)
        // Output keeps the loaded bitmap's full size; the sticker is drawn over the unscaled
        // photo.
        val outBitmap = Bitmap.createBitmap(bitmap.width,bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(outBitmap)
        canvas.drawBitmap(bitmap,0f,0f,null)
        canvas.drawBitmap(stickerBitmap,matrixInvert,null) // 贴图 iv画布下
        canvas.save()
        return outBitmap
    }

    // 位移
    fun ensureLocationFragment(): Fragment {
        // Each ensure method binds the shared sticker view once, when the fragment is first
        // created.
        if (locationFragment == null){
            locationFragment = ClothLocationFragment().apply {
                setStickerView(sticker_activity_clothes)
            }
        }
        return locationFragment!!
    }

    // 旋转
    fun ensureRotateFragment(): Fragment {
        if (rotateFragment == null){
            rotateFragment = ClothRotateFragment().apply {
                setStickerView(sticker_activity_clothes)
            }
        }
        return rotateFragment!!
    }

    // 缩放
    fun ensureScaleFragment(): Fragment {
        if (scaleFragment == null){
            scaleFragment = ClothScaleFragment().apply {
                setStickerView(sticker_activity_clothes)
            }
        }
        return scaleFragment!!
    }

    //============ 切换换衣===============
    fun loadClothSticker(address:String){
        // Posted so the swap runs after the sticker view is attached and laid out.
        sticker_activity_clothes.post {
            //替换贴图
            val bank = sticker_activity_clothes.bank
            // Destroys and removes every current sticker so only the new cloth remains; an empty
            // bank skips straight to adding.
            if (bank.size != 0){
                for (stickerItem in bank) {
                    stickerItem.destroy()
                }
                bank.clear()
            }
            sticker_activity_clothes.addBitImage(BitmapUtils.loadAssetBitmap(activity,address))
        }
    }

    override fun onResume() {
        super.onResume()
    }
}
