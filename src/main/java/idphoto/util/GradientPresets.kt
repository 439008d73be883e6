/*
 * Builds four bottom-left to top-right two-colour gradients with 10 dp corners once, when the
 * object is first used. filterNotNull turns the nullable array into a List<GradientDrawable>.
 * Every caller receives these same instances, so any change made to one affects all its users.
 */
package idphoto.util

import android.graphics.drawable.GradientDrawable
import com.evrato.idphoto.utils.dpToPx

object GradientPresets {
val gradientDrawables =
    arrayOfNulls<GradientDrawable>(4).apply {
        this[0] = GradientDrawable()
            .apply {
                orientation = GradientDrawable.Orientation.BL_TR
                colors = intArrayOf(0xff84b4e9.toInt(), 0xff98d9f9.toInt())
                // dpToPx runs during initialisation, so the radius uses the density in effect at
                // that moment.
                cornerRadius = 10.0f.dpToPx()
            }
        this[1] = GradientDrawable()
            .apply {
                orientation = GradientDrawable.Orientation.BL_TR
                colors = intArrayOf(0xffe8ae7a.toInt(), 0xfff9cf98.toInt())
                cornerRadius = 10.0f.dpToPx()
            }
        this[2] = GradientDrawable()
            .apply {
                orientation = GradientDrawable.Orientation.BL_TR
                colors = intArrayOf(0xffbb7ae8.toInt(), 0xffd198f9.toInt())
                cornerRadius = 10.0f.dpToPx()
            }
        this[3] = GradientDrawable()
            .apply {
                orientation = GradientDrawable.Orientation.BL_TR
                colors = intArrayOf(0xff6bd9d3.toInt(), 0xff9ef1ed.toInt())
                cornerRadius = 10.0f.dpToPx()
            }
    }.filterNotNull()
}
