/*
 * Wraps PermissionX in a small builder. request(...) builds a Request around a PermissionMediator
 * for the fragment or activity, permissions(...) stores the list, and callback(...) starts the
 * request. Call permissions before callback, since callback passes whatever array is stored at
 * that moment.
 */
package permission

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.permissionx.guolindev.PermissionMediator
import com.permissionx.guolindev.PermissionX

/**
 * Runtime permissions over PermissionX:
 * `PermissionUtils.request(fragment or activity).permissions(...).callback { allGranted, granted, denied -> }`.
 */
object PermissionUtils {

    fun isGranted(context: Context, permission: String): Boolean = PermissionX.isGranted(context, permission)

    fun request(fragment: Fragment) = Request(PermissionX.init(fragment))

    fun request(activity: FragmentActivity) = Request(PermissionX.init(activity))

    class Request internal constructor(private val mediator: PermissionMediator) {
        // Starts empty, so calling callback without permissions asks PermissionX for none.
        private var permissions: Array<out String> = emptyArray()

        fun permissions(vararg permissions: String) = apply { this.permissions = permissions }

        /** Asks for the permissions now; [callback] gets (all granted, granted list, denied list). */
        fun callback(callback: (allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) -> Unit) {
            mediator.permissions(*permissions).request { allGranted, grantedList, deniedList ->
                callback(allGranted, grantedList, deniedList)
            }
        }
    }
}
