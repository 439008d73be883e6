/*
 * Keeps at most one loading dialog open and forgets it once it is dismissed.
 */
package idphoto.util

import android.content.Context
import dialogs.LoadingDialog as LoadingProgressDialog

object LoadingDialog {
  var dialog: LoadingProgressDialog? = null

  fun showLoading(context: Context) {
    // A request while a dialog is showing does nothing, even when it comes from a different
    // context.
    if (dialog != null && dialog!!.isShowing) {
      return
    }
    dialog = LoadingProgressDialog(context)
    dialog!!.show()
  }

  fun dismissLoading() {
    if (dialog != null && dialog!!.isShowing) {
      dialog!!.dismiss()
      dialog = null
    }
  }
}
