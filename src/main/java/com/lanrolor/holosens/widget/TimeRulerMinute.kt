/*
 * Draws a 24-hour time ruler as an endless ring. mOffset is the pixel position under the centre
 * line, one minute is one density-scaled pixel width, and positions wrap every 1440 minutes.
 * onDraw finds the 10-minute tick at or left of the centre, draws ticks out past both edges,
 * labels whole hours and lengthens half-hour ticks. The Paint and the sizes live in the companion,
 * so every instance shares them.
 */
package com.lanrolor.holosens.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

open class TimeRulerMinute @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val lineColor = Color.parseColor("#389BE4")

    var mOffset = 0
        private set

    val minute: Int
        get() = mOffset / pre_minute_width

    open fun setMinute(minute: Int) {
        mOffset = minute * pre_minute_width
        postInvalidate()
    }

    /**
     * 实现一个圆环的效果
     */
    internal fun updateInner(offset: Int) {
        // Adding one ring length first keeps a negative offset in range. At 2 px per minute the
        // ring is 2880 px, so -10 becomes 2870, which is minute 1435 (23:55).
        mOffset = (offset + totalTickLength) % totalTickLength
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2
        val bottom = bottom.toFloat()  // y
        val offset: Int = mOffset % pre_minute_width
        val minute: Int = minute(mOffset)
        // At 2 px per minute, an mOffset of 2503 gives offset 1 and minute 1251. startX is then cx
        // - 3, the tick for minute 1250 (20:50).
        val startX = cx - (offset + minute % 10 * pre_minute_width) // 第一个刻度的位置
        mPaint.color = Color.WHITE
        // Count of minute widths to draw on each side: half the view plus 30. For a 1080 px view
        // at 2 px per minute this is 300.
        val factor = (cx / pre_minute_width) + 30 // 因子
        val endX = startX + pre_minute_width * factor// 最后一个刻度的位置
        var tickMinute: Int
        var min = minute / 10 * 10
        tickMinute = min
        var i = startX
        while(i <= endX) {
            drawTick(canvas, i, tickMinute, bottom)
            tickMinute += 10
            i += tickWidth
        }
        tickMinute = min
        //画左边的刻度
        i = startX
        // Restarts at startX, redrawing that tick, and walks left. Tick minutes may go negative,
        // and hour() wraps them, so -60 shows as 23:00.
        while (i>=startX -factor*pre_minute_width) {
            drawTick(canvas, i, tickMinute, bottom)
            tickMinute -= 10
            i -= tickWidth
        }
        //画中央的竖直线
        mPaint.color = lineColor
        val x = cx.toFloat()
        canvas.drawLine(x, 0f, x, bottom, mPaint)
    }

    private fun drawTick(c: Canvas, x: Int, min: Int, bottom: Float) {
        val tickX = x.toFloat()
        val tickTop: Float
        if (min % 60 == 0) {
            //画小时
            tickTop = tickHeight * 2.5f
            val y = height / 2f + textBound.height()/2f
            c.drawText(formatHour(hour(min)) + ":00", tickX, y, mPaint)
        } else if (min % 30 == 0) {
            //画半小时
            tickTop = tickHeight * 1.6f
        } else {
            tickTop = tickHeight.toFloat()
        }
        val tickBottom  = height -tickTop
        c.drawLine(tickX, 0f, tickX, tickTop, mPaint)
        c.drawLine(tickX, tickBottom, tickX, bottom, mPaint)
    }

    companion object {
        /**
         * Shared by every ruler; onDraw changes its colour while drawing.
         */
        private val mPaint = Paint()

        private fun formatHour(hour: Int): String {
            return String.format("%02d", hour)
        }

        private fun hour(min: Int): Int {
            return ((min / 60) + 24) % 24
        }

        private fun minute(offset: Int): Int {
            return ((offset + totalTickLength) % totalTickLength) / pre_minute_width
        }

        private fun tickPx(tick: Int): Int {
            // Uses the system display density and truncates: at density 2.75, 1 dp becomes 2 px, 6
            // dp becomes 16 px and 12 dp becomes 33 px.
            val ratio = Resources.getSystem().displayMetrics.density
            return (tick * ratio).toInt()
        }

        init {
            mPaint.isAntiAlias = true
            mPaint.strokeWidth = 1f
            mPaint.isDither = true
            mPaint.style = Paint.Style.FILL
            mPaint.color = Color.WHITE
            mPaint.textAlign = Paint.Align.CENTER
            mPaint.textSize = tickPx(12).toFloat()
        }

        private val textBound = Rect()
        /**
         * Companion initialisers run in source order, so textBound exists and the text size is
         * already set before this block measures.
         */
        init{
            mPaint.getTextBounds("00:00",0,4,textBound)
        }
        val pre_minute_width = tickPx(1)
        private val tickWidth = pre_minute_width * 10
        private val totalTickLength = tickWidth * 6 * 24 // 全部刻度总长度
        private val tickHeight = tickPx(6)

    }
}
