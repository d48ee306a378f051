// Stand-in for the Baidu Map SDK's MapView (not served by a registry): draws a plain placeholder (background, grid, marker pins) instead of map tiles, shows the info window's view above its point, and turns a tap into a map click.
package com.baidu.mapapi.map

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.baidu.mapapi.model.LatLng
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow

class MapView(context: Context) : FrameLayout(context) {
    val map = BaiduMap(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    init {
        setWillNotDraw(false)
    }

    fun onDestroy() {
        map.clear()
    }

    /** Pixels per degree of longitude at the status zoom (256-pixel world at zoom 0). */
    private fun scale() = 256.0 * 2.0.pow(map.mapStatus.zoom.toDouble()) / 360.0

    /**
     * The target's latitude is used for every point, so the Mercator stretch is only exact at the
     * target; the SDK projects each point by its own latitude, and far from the target this stub's
     * positions drift.
     */
    private fun latScale() = scale() / cos(Math.toRadians(map.mapStatus.target.latitude))

    internal fun toScreen(point: LatLng): PointF {
        val target = map.mapStatus.target
        return PointF(
            (width / 2.0 + (point.longitude - target.longitude) * scale()).toFloat(),
            (height / 2.0 - (point.latitude - target.latitude) * latScale()).toFloat()
        )
    }

    internal fun fromScreen(x: Float, y: Float): LatLng {
        val target = map.mapStatus.target
        return LatLng(
            target.latitude - (y - height / 2.0) / latScale(),
            target.longitude + (x - width / 2.0) / scale()
        )
    }

    internal fun showView(view: View?) {
        removeAllViews()
        view?.let { addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)) }
        requestLayout()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.rgb(237, 234, 226))
        paint.color = Color.rgb(214, 210, 200)
        for (x in 0..width step 64) canvas.drawLine(x.toFloat(), 0f, x.toFloat(), height.toFloat(), paint)
        for (y in 0..height step 64) canvas.drawLine(0f, y.toFloat(), width.toFloat(), y.toFloat(), paint)
        paint.color = Color.RED
        map.overlays.filterIsInstance<Marker>().forEach { marker ->
            val p = toScreen(marker.position)
            val bitmap = marker.icon?.bitmap
            if (bitmap != null) canvas.drawBitmap(bitmap, p.x - bitmap.width / 2f, p.y - bitmap.height, null)
            else canvas.drawCircle(p.x, p.y, 12f, paint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val window = map.infoWindow ?: return
        val p = toScreen(window.position)
        val v = window.view
        val l = (p.x - v.measuredWidth / 2f).toInt()
        val t = (p.y + window.yOffset - v.measuredHeight).toInt()
        v.layout(l, t, l + v.measuredWidth, t + v.measuredHeight)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isClickable) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            // Only a tap within the touch slop is handled: a drag or pinch never pans or zooms,
            // unlike the SDK's MapView, and onMapPoiClick is never called.
            MotionEvent.ACTION_UP -> if (abs(event.x - downX) < touchSlop && abs(event.y - downY) < touchSlop) {
                performClick()
                map.click(fromScreen(event.x, event.y))
            }
        }
        return true
    }
}
