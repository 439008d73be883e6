/*
 * Sets each grid cell's offsets so that every column gap is horizontalPx wide, and every row after
 * the first gets verticalPx on top. Both sizes are converted from dp once, at construction.
 */
package com.evrato.idphoto.utils

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps for a GridLayoutManager list: [horizontalSpace] dp between columns and
 * [verticalSpace] dp between rows, none at the outer edges.
 */
class GridDecoration(context: Context, horizontalSpace: Int, verticalSpace: Int) :
    RecyclerView.ItemDecoration() {
    private val horizontalPx = dp(context, horizontalSpace)
    private val verticalPx = dp(context, verticalSpace)

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // A view without an adapter position, such as one being removed, keeps the offsets it was
        // passed.
        if (position == RecyclerView.NO_POSITION) return
        // Any other layout manager counts as one column, which gives left 0 and right 0.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        // Column c gets left c*h/n and right h-(c+1)*h/n, so a cell's right plus the next cell's
        // left is always h. With n=3 and h=30, columns 0, 1 and 2 get left/right 0/20, 10/10 and
        // 20/0.
        outRect.left = column * horizontalPx / spanCount
        outRect.right = horizontalPx - (column + 1) * horizontalPx / spanCount
        outRect.top = if (position >= spanCount) verticalPx else 0
    }

    private fun dp(context: Context, value: Int): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics
    ).toInt()
}
