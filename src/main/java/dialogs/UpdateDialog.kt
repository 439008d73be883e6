package dialogs

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import com.evrato.idphoto.R
import com.evrato.idphoto.bean.UpdateBean

/**
 * Tells about a newer version: its name and notes, "立即更新" opens the download address. A forced
 * update (setForceUpdate(true)) can't be cancelled by back or an outside tap and its other button
 * leaves ("退出应用"); the host decides what dismissing means (setOnDismissListener).
 */
class UpdateDialog(context: Context, private val bean: UpdateBean) : Dialog(context) {
    private var force = false

    fun setForceUpdate(force: Boolean) {
        this.force = force
        setCancelable(!force)
        setCanceledOnTouchOutside(!force)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_update)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<TextView>(R.id.home_update_title).text =
            if (TextUtils.isEmpty(bean.versionName)) "发现新版本" else "发现新版本 v${bean.versionName}"
        findViewById<TextView>(R.id.home_update_content).text = bean.content ?: ""
        val later = findViewById<TextView>(R.id.home_update_later)
        later.text = if (force) "退出应用" else "以后再说"
        later.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.home_update_confirm).setOnClickListener { openDownload() }
    }

    /** Opens the download address; an optional update closes the dialog, a forced one stays. */
    private fun openDownload() {
        val url = bean.downloadUrl
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "下载地址异常", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "未找到可以打开下载地址的应用", Toast.LENGTH_SHORT).show()
            return
        }
        if (!force) dismiss()
    }
}
