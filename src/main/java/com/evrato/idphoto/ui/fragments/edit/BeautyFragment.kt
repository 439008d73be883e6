/*
 * Applies face edits, large eyes and slim face as the slider comments say, to the edit screen's
 * bitmap and hands the result back through BitmapCallback. loadData resets both sliders and
 * fetches the activity-scoped EditViewModel and BeautyViewmodel once. It subscribes to
 * resultBitmap and faceDetected, then calls refreshPreview, which copies the current bitmap and
 * starts face analysis. Each slider release shows a loading dialog and sends both slider values to
 * the view model. The dialog closes when a result bitmap or a face-detection value arrives.
 */
package com.evrato.idphoto.ui.fragments.edit

import android.graphics.Bitmap
import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import dialogs.LoadingDialog
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseFragment
import com.evrato.idphoto.viewModel.BeautyViewmodel
import com.evrato.idphoto.viewModel.EditViewModel

class BeautyFragment : BaseFragment() {
    private var editViewModel: EditViewModel? = null
    private var beautyViewModel: BeautyViewmodel? = null
    private var loadingDialog: LoadingDialog? = null
    var callback: BitmapCallback? = null

    private val eyeSeekBarMax = 400      // 大眼参数范围
    private val faceSeekBarMax = 800      // 瘦脸参数范围

    fun refreshPreview() {
        // With no bitmap loaded yet this returns before any dialog is shown.
        val bitmap = editViewModel!!.bitmapLiveData.value ?: return
        // Analysis gets a new mutable ARGB_8888 bitmap, so the LiveData's own bitmap is left as
        // is.
        val configBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        showDialog()
        // 触发人脸分析
        beautyViewModel?.analyzeFace(configBitmap)
    }
    override fun getLayoutId(): Int = R.layout.fragment_beauty
    override fun clearViews() {
    }
    override fun initView(view: View) {
        setupSeekBars()
    }
    override fun loadData() {
        // Both sliders restart at 0 on every load, so the value sent for the slider not being
        // dragged is 0 until it is moved.
        requireView().findViewById<SeekBar>(R.id.sb_face).progress = 0
        requireView().findViewById<SeekBar>(R.id.sb_eye).progress = 0
        if (editViewModel == null) {
            editViewModel = ViewModelProvider(requireActivity()).get(EditViewModel::class.java)
        }
        if (beautyViewModel == null) {
            beautyViewModel = ViewModelProvider(requireActivity()).get(BeautyViewmodel::class.java)
            // The observers are added only inside this null check, so a repeated loadData does not
            // register them twice. They are bound to the fragment's lifecycle, not the view's.
            beautyViewModel!!.resultBitmap.observe(this@BeautyFragment, object : Observer<Bitmap> {
                override fun onChanged(bitmap: Bitmap?) {
                    dismissDialog()
                    callback?.onBitmapChanged(bitmap)

                }
            })
            // Any detection value closes the dialog, whether a face was found or not; the value
            // itself is unused.
            beautyViewModel!!.faceDetected.observe(this@BeautyFragment, object : Observer<Boolean>{
                override fun onChanged(detected: Boolean?) {
                    dismissDialog()
                }
            })
        }

        refreshPreview()
    }
    override fun onDestroy() {
        super.onDestroy()
        // The view model is released when the fragment itself is destroyed, not merely its view.
        beautyViewModel?.release()
    }
    override fun shouldReloadOnResume(): Boolean {
        return true
    }
    interface BitmapCallback {
        fun onBitmapChanged(bitmap: Bitmap?)
    }
    fun dismissDialog() {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    fun showDialog() {
        // Each call makes a new dialog and closes the one still showing, since dismissDialog only
        // reaches the latest one.
        dismissDialog()
        loadingDialog = LoadingDialog(getActivity())
        loadingDialog!!.show()
    }
    private fun setupSeekBars() {
        // 设置最大值
        requireView().findViewById<SeekBar>(R.id.sb_eye).max = eyeSeekBarMax
        requireView().findViewById<SeekBar>(R.id.sb_face).max = faceSeekBarMax

        // 大眼 SeekBar - 停止拖动后更新
        requireView().findViewById<SeekBar>(R.id.sb_eye).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // 拖动过程不做处理
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Releases before loadData has fetched the view model do nothing.
                if (beautyViewModel != null && seekBar != null) {
                    showDialog()
                    // The eye value goes first. For example, eye at 200 (range 0 to 400) with face
                    // at 0 sends changeEye(200, 0).
                    beautyViewModel?.changeEye(seekBar.progress, requireView().findViewById<SeekBar>(R.id.sb_face).progress)
                }
            }
        })

        // 瘦脸 SeekBar - 停止拖动后更新
        requireView().findViewById<SeekBar>(R.id.sb_face).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // 拖动过程不做处理
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (beautyViewModel != null && seekBar != null) {
                    showDialog()
                    // The order is reversed here: face value (0 to 800) first, then the current
                    // eye value.
                    beautyViewModel?.changeFace(seekBar.progress, requireView().findViewById<SeekBar>(R.id.sb_eye).progress)
                }
            }
        })
         }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
