/*
 * Computes per-item offsets so every column of a RecyclerView grid ends up with the same content
 * width. getItemOffsets derives the slot and content widths from the parent width and the span
 * count that getSpanCount caches. It then chains each item's left offset from the right offset its
 * left neighbour stored in remain. The cached widths and remain are recomputed whenever the parent
 * width changes.
 */
package core.widget

import android.content.Context
import android.graphics.Rect
import android.util.SparseIntArray
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 动态计算item之间的间距
 * 支持[LinearLayoutManager]/[GridLayoutManager]/[StaggeredGridLayoutManager]
 * */
class DividerItemDecoration @JvmOverloads constructor(context: Context, spacing: Int, private val startPosition: Int = 0) :
    RecyclerView.ItemDecoration() {
    /**
     * Pixel size of the gap given to every outer edge and between every pair of columns.
     */
    private val spacing = DisplayUtil.dip2px(context, spacing)
    /**
     * Last seen parent width; -1 forces the first call to compute the cached widths below.
     */
    private var parentWidth = -1
    private var preChildWidth = -1
    /**
     * Content width each item should end with: the parent width minus spanCount + 1 gaps, shared
     * equally.
     */
    private var preChildNoSpaceWidth = -1
    /**
     * Pixels left over from the integer division of the width, spread onto the first and third
     * column offsets.
     */
    private var preChildRemainSpace = -1
    /**
     * Right offset stored per adjusted position, read by the next item in the row to size its left
     * offset.
     */
    private val remain = SparseIntArray()
    private var spanCount = -1
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Items before startPosition, or a view with no adapter position, come out negative and
        // get no offsets.
        val realPosition = parent.getChildAdapterPosition(view) - startPosition
        val spanCount = getSpanCount(parent)
        if (parentWidth != parent.width) {
            parentWidth = parent.width
            preChildRemainSpace = parentWidth % spanCount
            preChildWidth = parentWidth / spanCount
            preChildNoSpaceWidth = (parentWidth - spacing * (spanCount + 1)) / spanCount
            remain.clear()
        }
        if (realPosition < 0) {
            //处理startPosition之前的item(去除间距等)
            outRect.set(0, 0, 0, 0)
            return
        }
        val column = realPosition % spanCount
        var base: Int
        if (column == 0) {
            outRect.left = spacing
        } else {
            // The item's left offset plus its neighbour's right offset make up one full spacing
            // gap.
            base = remain.get(realPosition - 1, 0)
            outRect.left = spacing - base
        }
        // Example: width 1000, 3 spans and spacing 10 give slot 333, content 320 and remainder 1.
        // Column 0 gets left 10 and right 3; column 1 gets left 7 and right 6; column 2 gets left
        // 4 and right 9+1=10. Every item is then 320 wide.
        base = preChildWidth - preChildNoSpaceWidth - outRect.left
        if (preChildRemainSpace >= 1) {
            if (column == 2) {
                base++
            } else if (column == 0) {
                base += preChildRemainSpace - 1
            }
        }
        // Negative offsets are clamped to zero.
        base = 0.coerceAtLeast(base)
        remain.put(realPosition, base)
        outRect.right = base
        //第一行Item 距离顶部的间距
        val line = realPosition / spanCount
        // Only the first row gets a top gap; the bottom gap on every item separates the rows.
        if (line == 0) {
            outRect.top = spacing
        }
        //默认+底部间距
        outRect.bottom = spacing
    }

    /**
     * The span count is read once and cached, and LinearLayoutManager counts as one column.
     * GridLayoutManager is tested before LinearLayoutManager because it extends it.
     */
    private fun getSpanCount(parent: RecyclerView): Int {
        if (spanCount == -1) {
            val layoutManager: RecyclerView.LayoutManager? = parent.layoutManager
            if (layoutManager is GridLayoutManager) {
                spanCount = layoutManager.spanCount
            } else if (layoutManager is StaggeredGridLayoutManager) {
                spanCount = layoutManager.spanCount
            } else if (layoutManager is LinearLayoutManager) {
                spanCount = 1
            }
        }
        return spanCount
    }
}
