// Stand-in for Doodle's drawing view (cn.hzw.doodle, not served): draws hand strokes, hollow circles and
// hollow rectangles over a picture, undoes, clears, and saves the picture with its drawing to a file.
package cn.hzw.doodle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import java.io.File
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DoodleView(context: Context) : View(context) {
    enum class Shape { HAND_WRITE, HOLLOW_CIRCLE, HOLLOW_RECT }

    /** The shape that the next touch draws. */
    var shape = Shape.HAND_WRITE
    var color = Color.RED
    /** Stroke width in screen pixels. */
    var size = 4 * resources.displayMetrics.density

    /** The picture drawn on; the view shows it fitted and centred. */
    var bitmap: Bitmap? = null
        set(value) {
            field = value
            fit()
            invalidate()
        }

    /** Strokes and shapes, in the picture's pixels. */
    private class Item(val shape: Shape, val paint: Paint, val x0: Float, val y0: Float) {
        val path = Path().apply { moveTo(x0, y0) }
        var x1 = x0
        var y1 = y0

        fun to(x: Float, y: Float) {
            x1 = x
            y1 = y
            path.lineTo(x, y)
        }

        fun draw(canvas: Canvas) = when (shape) {
            Shape.HAND_WRITE -> canvas.drawPath(path, paint)
            Shape.HOLLOW_CIRCLE -> canvas.drawCircle(x0, y0, hypot(x1 - x0, y1 - y0), paint)
            Shape.HOLLOW_RECT -> canvas.drawRect(min(x0, x1), min(y0, y1), max(x0, x1), max(y0, y1), paint)
        }
    }

    private val items = mutableListOf<Item>()
    private val toView = Matrix()
    private val toPicture = Matrix()

    private fun fit() {
        val picture = bitmap ?: return
        toView.setRectToRect(
            RectF(0f, 0f, picture.width.toFloat(), picture.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER
        )
        toView.invert(toPicture)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = fit()

    override fun onDraw(canvas: Canvas) {
        val picture = bitmap ?: return
        canvas.save()
        canvas.concat(toView)
        canvas.drawBitmap(picture, 0f, 0f, null)
        items.forEach { it.draw(canvas) }
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (bitmap == null) return false
        val point = floatArrayOf(event.x, event.y).also { toPicture.mapPoints(it) }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> items.add(Item(shape, Paint(Paint.ANTI_ALIAS_FLAG).also {
                it.style = Paint.Style.STROKE
                it.strokeCap = Paint.Cap.ROUND
                it.strokeJoin = Paint.Join.ROUND
                it.color = color
                it.strokeWidth = toPicture.mapRadius(size)
            }, point[0], point[1]))
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> items.lastOrNull()?.to(point[0], point[1])
            else -> return false
        }
        invalidate()
        return true
    }

    /** Takes back the last stroke or shape. */
    fun undo() {
        if (items.isNotEmpty()) {
            items.removeAt(items.lastIndex)
            invalidate()
        }
    }

    fun clear() {
        items.clear()
        invalidate()
    }

    /** Writes the picture with the drawing, at the picture's size, as JPEG to [file]; false without a picture. */
    suspend fun save(file: File): Boolean {
        val picture = bitmap ?: return false
        // Drawn here on the caller's (main) thread, where the items change; compressed on IO
        val out = picture.copy(Bitmap.Config.ARGB_8888, true)
        Canvas(out).let { canvas -> items.forEach { it.draw(canvas) } }
        return withContext(Dispatchers.IO) {
            try {
                file.outputStream().use { out.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            } finally {
                out.recycle()
            }
        }
    }
}
