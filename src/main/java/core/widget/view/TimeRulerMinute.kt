/*
 * Draws a 24-hour ruler at pre_minute_width pixels per minute, with a tick every ten minutes,
 * taller ticks on half hours, hour labels on full hours and a centre line. mOffset is the scroll
 * position in pixels, wrapped into one day by updateInner, and minute gives the minute under the
 * centre. The Paint, text bounds and sizes live in the companion, so every instance shares the
 * same Paint.
 */
package core.widget.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

/**
 * @Description 时间刻度尺，刻度最小力度为1分钟
 */
open class TimeRulerMinute @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    var mOffset = 0
        private set
    /**
     * Colour of the centre marker line.
     */
    private val lineColor: Int = Color.parseColor("#F34535")

    /**
     * 更新
     */
    internal fun updateInner(offset: Int) {
        // totalTickLength covers 1440 minutes; at 2 px per minute it is 2880, so -10 wraps to 2870
        // and 2890 to 10. Offsets below -2880 stay negative.
        this.mOffset = (offset + totalTickLength) % totalTickLength
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX: Int = width / 2
        val bottom: Float = bottom.toFloat()
        // Pixels past the last whole minute, used so the ticks slide smoothly between minutes.
        val tickOffset = mOffset % pre_minute_width
        val centerMinute = minute(mOffset)
        // The start tick is labelled centerMinute rounded down to ten: 127 gives 120.
        var x = centerX - (tickOffset + (centerMinute % 10) * pre_minute_width)
        mPaint.color = Color.WHITE
        // The span in minutes: half the view width plus 30 more, so ticks reach past the edges.
        val max = centerX / pre_minute_width + 30
        val endX = x + max * pre_minute_width
        var st = (centerMinute / 10) * 10
        // Each step moves one tick to the right and adds 10 minutes to the label.
        for (i in x..endX step tickWidth) {
            drawTick(canvas, i, st, bottom)
            st += 10
        }
        st = (centerMinute / 10) * 10
        val start = x - max * pre_minute_width
        // This loop redraws the start tick and goes left; labels can fall below 0, which hour()
        // and the % checks still handle.
        for (i in x downTo start step tickWidth) {
            drawTick(canvas, i, st, bottom)
            st -= 10
        }
        mPaint.color = lineColor
        canvas.drawLine(centerX.toFloat(), 0f, centerX.toFloat(), bottom, mPaint)
    }

    private fun drawTick(canvas: Canvas, offset: Int, minute: Int, tickBottom: Float) {
        val x: Float = offset.toFloat()
        // Minute 120 is labelled and drawn 2.5 times as tall, 90 is drawn 1.6 times as tall, and
        // 130 is drawn at base height.
        val ratio = if (minute % 60 == 0) {
            val hour = hour(minute)
            // The label's baseline is offset by half the text height, so the text sits vertically
            // centred.
            val y = height / 2f + textBound.height() / 2f
            canvas.drawText(formatHour(hour) + ":00", x, y, mPaint)
            2.5f
        } else if (minute % 30 == 0) {
            1.6f
        } else {
            1f
        }
        val h = tickHeight * ratio
        val top = height - h
        // Each tick is drawn twice, hanging from the top and rising from the bottom.
        canvas.drawLine(x, 0f, x, h, mPaint)
        canvas.drawLine(x, top, x, tickBottom, mPaint)
    }

    val minute: Int
        get() = mOffset / pre_minute_width

    companion object {
        /**
         * 像素转换，将dp值转化成px
         */
        private fun tickPx(dp: Int): Int {
            // Uses the system display density, not the view's context, because it runs in the
            // companion.
            val density = Resources.getSystem().displayMetrics.density
            return (dp * density).toInt()
        }

        /**
         * 绘图相关基本数值定义
         */
        val pre_minute_width = tickPx(1) //每分钟间距
        private val tickWidth = pre_minute_width * 10 //两个刻度之间的间距
        /**
         * 10-minute ticks, 6 per hour, over 24 hours.
         */
        private val totalTickLength = tickWidth * 6 * 24 //总共刻度限制
        private val tickHeight = tickPx(6) //刻度高度


        /**
         * 绘图相关定义
         */
        private val mPaint = Paint()
        private val textBound = Rect()
        private fun formatHour(hour: Int): String {
            return String.format("%02d", hour)
        }

        private fun hour(minute: Int): Int {
            // Wraps out-of-range labels: -60 gives 23 and 1500 gives 1.
            return (minute / 60 + 24) % 24
        }

        private fun minute(offset: Int): Int {
            return (offset + totalTickLength) % totalTickLength / pre_minute_width
        }

        init {
            //初始化画笔
            mPaint.isAntiAlias = true
            mPaint.strokeWidth = 1f
            mPaint.isDither = true
            mPaint.style = Paint.Style.FILL
            mPaint.color = Color.WHITE
            mPaint.textAlign = Paint.Align.CENTER
            mPaint.textSize = tickPx(12).toFloat()
            // Only the height of these bounds is used, to centre the hour labels.
            mPaint.getTextBounds("00:00", 0, 4, textBound)
        }
    }
}
