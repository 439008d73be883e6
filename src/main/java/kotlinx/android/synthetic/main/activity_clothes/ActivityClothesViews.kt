/*
 * Extension properties on Activity that look up views of the activity_clothes layout by id on
 * every read. Nothing is cached, so each access repeats findViewById. Reading one before that
 * layout is set fails with an exception, because the property type is non-null.
 */
package kotlinx.android.synthetic.main.activity_clothes

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evrato.gifmaker.sticker.StickerView
import com.evrato.idphoto.R
import com.google.android.material.tabs.TabLayout

// The views of layout activity_clothes by their ids, in place of the old Kotlin synthetics.

val Activity.iv: ImageView get() = findViewById(R.id.iv)
/**
 * The declared type must match the view in the layout, or the read throws ClassCastException.
 */
val Activity.sticker_activity_clothes: StickerView get() = findViewById(R.id.sticker_activity_clothes)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.tv_lock: TextView get() = findViewById(R.id.tv_lock)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
/**
 * Typed only as View, so callers get no widget-specific methods.
 */
val Activity.catAdjust: View get() = findViewById(R.id.catAdjust)
val Activity.gzip_control: View get() = findViewById(R.id.gzip_control)
val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
