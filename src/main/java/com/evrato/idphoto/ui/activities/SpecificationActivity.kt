/*
 * Shows a saved photo with its file path, modification time, byte size, name, pixel dimensions and
 * DPI, all read from a path string passed in the intent. On API 29 and above that string is parsed
 * as a content URI, and the metadata comes from a ContentResolver query. Below API 29 it is
 * treated as a filesystem path and read through File. The first back press is intercepted once to
 * show an exit hint, a flag kept in SpUtils records this across launches, and an interstitial ad
 * loads when ads are enabled.
 */
package com.evrato.idphoto.ui.activities

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import com.brivaza.adbase.chaping.ChaPingVM
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import ads.AdUtils
import image.ImageSizeUtils
import common.IoUtils
import storage.SpUtils
import util.DpiReader
import util.ExitHint
import idphoto.util.FileSizeFormatter
import idphoto.util.PrefKeys
import com.bumptech.glide.Glide
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date

class SpecificationActivity : BaseActivty() {
    override fun getLayoutId(): Int
        = R.layout.activity_specification

    override fun initData() {
        // A missing path still goes to Glide, but showFileInfo and showDpi return at once, leaving
        // their labels as the layout defines them.
        val path = intent.getStringExtra("path")
        Glide.with(this).load(path)
            .into(findViewById<ImageView>(R.id.iv_photo))
        showFileInfo(path)
        showDpi(path)
        loadAd()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "规格参数"
    }

    private val chaPingVm: ChaPingVM by viewModels()

    private fun loadAd() {
        if (AdUtils.isAdEnabled()) {
            chaPingVm.loadInterstitial(this, "YOUR_INTERSTITIAL_AD_ID")
        }
    }

    /**
     * 显示dpi
     * @param path String?
     */
    private fun showDpi(path:String?) {
        path ?: return
        // The same API 29 split as in showFileInfo decides whether the string is opened as a URI
        // or as a file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val uri = Uri.parse(path)
            val resolver = contentResolver
            val stream = resolver.openInputStream(uri)
            // The stream is closed even when reading fails.
            try {
                val dims = DpiReader.read(stream)
                // Only the first value returned by DpiReader is shown.
                findViewById<TextView>(R.id.tv_dpi).text = "dpi：${dims[0]}"
            } finally {
                IoUtils.close(stream)
            }
        } else {
            // The constructor throws before the try block if the file cannot be opened, so there
            // is no stream to close in that case.
            val file = FileInputStream(path)
            try {
                val dims = DpiReader.read(file)
                findViewById<TextView>(R.id.tv_dpi).text = "dpi：${dims[0]}"
            } finally {
                IoUtils.close(file)
            }
        }
    }

    private fun showFileInfo(path:String?){
        path ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {// 大于等于 API 29
            showFileInfoFromUri(path)
        } else { // 小于 API 29
           showFileInfoFromPath(path)
        }
    }

    private fun showFileInfoFromPath(path:String){
        findViewById<TextView>(R.id.tv_file_path).text = "文件路径：${path}"
        val file = File(path)
        //创建一个日期格式化器对象df
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        //获取文件最后修改时间
        val time = file.lastModified() //返回文件最后修改时间
        val date = Date(time)


        findViewById<TextView>(R.id.tv_create_time).text = "创建时间：${df.format(date)}"

        val size = FileSizeFormatter.formatSize(file.length().toInt())
        findViewById<TextView>(R.id.tv_file_size).text = "文件大小：${size}"
        findViewById<TextView>(R.id.tv_file_name).text = "文件名：${file.name}"

        // A null result leaves the dimension label unchanged.
        val imageSize = ImageSizeUtils.getImageSizeFromPath(this, path)
        imageSize?.run {
            findViewById<TextView>(R.id.tv_file_dimension).text = "文件尺寸：${imageSize[0]} * ${imageSize[1]}"
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun showFileInfoFromUri(path:String){
        val uri = Uri.parse(path)
        // A null projection returns every column, so each of the columns read below is available
        // from this one query.
        val cursor: Cursor? = contentResolver.query(uri, null, null, null)
        // Without a cursor only the time and path labels are cleared, and the other labels keep
        // their layout text.
        if (cursor == null) {
            findViewById<TextView>(R.id.tv_create_time).text = "创建时间："
            findViewById<TextView>(R.id.tv_file_path).text = "文件路径："

        }else if(cursor.moveToFirst()){
            val time: Long =
                cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED))
            val relativePath: String? =
                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
            val size: String? =
                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE))
            val name: String? =
                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME))
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            findViewById<TextView>(R.id.tv_create_time).text = "创建时间：${format.format(Date(time * 1000))}"
            findViewById<TextView>(R.id.tv_file_path).text = "文件路径：${relativePath}"
            // SIZE is read as a string, so an empty or null value leaves just the label prefix.
            if(!TextUtils.isEmpty(size)){
                val formattedSize = FileSizeFormatter.formatSize(size!!.toInt())
                findViewById<TextView>(R.id.tv_file_size).text = "文件大小：${formattedSize}"
            }else{
                findViewById<TextView>(R.id.tv_file_size).text = "文件大小："
            }
            findViewById<TextView>(R.id.tv_file_name).text = "文件名：${name}"
            val imageSize = ImageSizeUtils.getImageSizeFromUri(this, path)
            imageSize?.run {
                findViewById<TextView>(R.id.tv_file_dimension).text = "文件尺寸：${imageSize[0]} * ${imageSize[1]}"
            }


        }
        // This closes the cursor on every path, including when moveToFirst finds no row and all
        // labels are left unchanged.
        cursor?.close()
    }

    override fun onBackPressed() {
        // The first back press shows the hint and sets the flag without leaving the screen, and
        // every later press finishes the activity normally.
        val exitHintShown = SpUtils.getBoolean(this, PrefKeys.showComment, false)
        if(!exitHintShown){
            val exitHint = ExitHint()
            exitHint.show(this)
            SpUtils.putBoolean(this,PrefKeys.showComment,true)
        }else{
            super.onBackPressed()
        }

    }


    companion object Launcher {
        /**
         * The path is stored under "path", the key initData reads.
         */
        fun start(context: Context, path:String) {
            val intent = Intent(context, SpecificationActivity::class.java)
            intent.putExtra("path", path)
            //启动目标活动
            context.startActivity(intent)
        }
    }



}
