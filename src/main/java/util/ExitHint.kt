package util

import android.app.Activity
import android.widget.Toast

/**
 * The hint shown instead of leaving on a first back press: the next back press leaves.
 */
class ExitHint {

    fun show(activity: Activity) {
        Toast.makeText(activity, "再按一次返回键退出", Toast.LENGTH_SHORT).show()
    }
}
