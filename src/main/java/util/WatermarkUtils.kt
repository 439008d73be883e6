package util

import android.content.Context
import com.evrato.idphoto.R

/**
 * The text tiled over a photo saved with the watermark option: the app's name.
 */
object WatermarkUtils {

    fun getText(context: Context): String = context.getString(R.string.app_name)
}
