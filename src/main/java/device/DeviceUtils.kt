package device

import android.content.Context
import android.content.res.Configuration

object DeviceUtils {
    /** A tablet: the screen is of size class large or above. */
    fun isPad(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE
}
