/*
 * Shows the string as a toast, by default short and on the application context.
 */
package idphoto.util

import android.content.Context
import android.widget.Toast
import com.evrato.idphoto.base.BaseApplication

fun String.showToast(context:Context = BaseApplication.context, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, this, duration).show()
}
