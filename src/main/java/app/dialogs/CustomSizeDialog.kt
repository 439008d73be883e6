/*
 * Shows a dialog where the user types a width and height and picks one of a fixed set of colors
 * from a horizontal list, then hands the result to a SizeSelectListener as a SizeBean. initView
 * fills colorList and binds it to CustomSizeColorAdapter. When the confirm view is clicked,
 * onClick reads that adapter's selectedColor, checks both fields, builds the bean and dismisses.
 * Without a listener set through setListener, confirming just closes the dialog without reading
 * the inputs.
 */
package app.dialogs

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrato.idphoto.R
import com.evrato.idphoto.bean.CustomSizeColorBean
import com.evrato.idphoto.bean.SizeBean
import com.evrato.idphoto.ui.adapters.CustomSizeColorAdapter
import com.evrato.idphoto.utils.LinearDecoration
import com.evrato.idphoto.utils.showToast
import base.BaseDialog
import toast.ToastUtils

class CustomSizeDialog(context: Context) : BaseDialog(context) {
    /**
     * Stays null until setListener is called, and while it is null onClick skips all checks and
     * only dismisses.
     */
    private var listener: SizeSelectListener? = null
    var sizeColorAdapter: CustomSizeColorAdapter? = null
    var colorList: ArrayList<CustomSizeColorBean>? = null
    override fun getLayoutId(): Int {
        return 2131427414
    }

    private fun onClick(v: View) {
        if (v.id == R.id.d0) {
            dismiss()
        } else if (v.id == R.id.v2) {
            if (listener != null) {
                // Null if initView has not run yet, since the adapter is only created there.
                val color = sizeColorAdapter?.selectedColor
                val widthText = findViewById<EditText>(R.id.w).text.toString()
                val heightText = findViewById<EditText>(R.id.v).text.toString()
                // Each empty field shows a toast and returns, leaving the dialog open so the user
                // can correct it.
                if (TextUtils.isEmpty(widthText)) {
                    ToastUtils.show(context, "请输入宽度")
                    return
                }
                if (TextUtils.isEmpty(heightText)) {
                    ToastUtils.show(context, "请输入高度")
                    return
                }
                // Non-integer text or values beyond Int range count as 0, so the range check
                // below rejects them.
                val width = widthText.toIntOrNull() ?: 0
                val height = heightText.toIntOrNull() ?: 0

                // Bounds are inclusive: 25 and 2000 pass, while 24, 2001 or text such as "abc"
                // (parsed as 0) show the toast and keep the dialog open.
                if (width > 2000 || width < 25) {
                    showToast(context, "请保持规格在25~2000范围内")
                    return
                }
                if (height > 2000 || height < 25) {
                    showToast(context, "请保持规格在25~2000范围内")
                    return
                }

                // The !! is covered by the null check above. Height is passed before width in this
                // call, and the remaining numeric fields are zero or null.
                listener!!.onSizeSelected(
                    SizeBean(
                        color, height, width, 0, null, 0, 0, 0, 0,
                        null, "自定义规格", 0.0, 0.0
                    )
                )
            }
            dismiss()
        }
    }

    override fun initView() {
        //颜色列表
        colorList = ArrayList()
        // Only the first color is built with the flag set to true, and the other two with false.
        colorList!!.add(CustomSizeColorBean(-0x10000, true))
        colorList!!.add(CustomSizeColorBean(-0xff400d, false))
        colorList!!.add(CustomSizeColorBean(-0x1, false))
        findViewById<RecyclerView>(R.id.a1).layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.HORIZONTAL, false
        )
        findViewById<RecyclerView>(R.id.a1).addItemDecoration(
            LinearDecoration(
                context, 30
            )
        )
        sizeColorAdapter = CustomSizeColorAdapter(colorList!!, context)
        findViewById<RecyclerView>(R.id.a1).adapter = sizeColorAdapter
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.d0).setOnClickListener { onClick(it) }
        findViewById<TextView>(R.id.v2).setOnClickListener { onClick(it) }
    }

    fun setListener(listener: SizeSelectListener?) {
        this.listener = listener
    }

    interface SizeSelectListener {
        fun onSizeSelected(size: SizeBean)
    }
}
