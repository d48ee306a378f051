/*
 * Adds mSpace-pixel gaps around each item of a RecyclerView that uses a LinearLayoutManager. Each
 * item gets the gap on its leading edge and on both sides across the scroll axis. Only the last
 * item also gets the trailing gap, so neighbouring items never have a doubled gap.
 */
package com.lanrolor.holosens.widget

import android.content.Context
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SingleLineItemDecoration(context: Context, dpSpace: Int) : RecyclerView.ItemDecoration() {

    var mSpace = dip2px(dpSpace.toFloat(), context.resources.displayMetrics)

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        // If no layout manager is set, the offsets stay at zero.
        val layoutManager = parent.layoutManager as LinearLayoutManager?

        if (layoutManager != null) {
            if (layoutManager.orientation == LinearLayoutManager.VERTICAL) {
                outRect.left = mSpace
                outRect.right = mSpace
                outRect.top = mSpace
                if (parent.getChildAdapterPosition(view) >= layoutManager.itemCount - 1) {
                    outRect.bottom = mSpace
                }
            } else {
                outRect.top = mSpace
                outRect.bottom = mSpace
                outRect.left = mSpace
                if (parent.getChildAdapterPosition(view) >= layoutManager.itemCount - 1) {
                    outRect.right = mSpace
                }
            }
        }
    }

    companion object {
        /**
         * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5, which gives 28 px.
         */
        fun dip2px(dipValue: Float, metrics: DisplayMetrics): Int {
            val scale = metrics.density
            return (dipValue * scale + 0.5f).toInt()
        }
    }
}
