package kotlinx.android.synthetic.main.activity_alipay_web

import android.app.Activity
import android.widget.ProgressBar
import com.evrato.idphoto.R
import com.tencent.smtt.sdk.WebView

/**
 * The views of activity_alipay_web by the names AlipayWebActivity uses (kotlinx.android.synthetic
 * no longer exists): small properties over findViewById.
 */
val Activity.webView: WebView
    get() = findViewById(R.id.webView)

val Activity.progress: ProgressBar
    get() = findViewById(R.id.progress)
