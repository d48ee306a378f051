/*
 * Adds touch gestures to the minute ring. A GestureDetector turns drags and flings into Scroller
 * motion, and computeScroll applies each position with wrap-around and calls onProgress. onTime
 * fires once a gesture has settled on a new minute; onEnd checks this through status (the gesture
 * phase) and mEvent (1 while touching, 0 after lifting, -1 after setMinute).
 */
package com.lanrolor.holosens.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.Scroller

import androidx.core.view.GestureDetectorCompat

import timber.log.Timber

class TimeRuler @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TimeRulerMinute(context, attrs, defStyleAttr), GestureDetector.OnGestureListener {

    private var status = STATUS_NONE

    override fun setMinute(minute: Int) {
        // A minute set from code clears the touch state, so onEnd does not report it as a user
        // change.
        mEvent = -1
        if (status == STATUS_SCROLL_FLING) {
            mScroller.forceFinished(true)
        }
        super.setMinute(minute)
    }

    private val mGestureDetectorCompat: GestureDetectorCompat by lazy {
        GestureDetectorCompat(context, this)
    }
    private val mScroller = Scroller(context)
    private var mEvent = -1
    private var lastMinute = 0
    /**
     * True when the first scroll step after touch-down raises the offset, which happens when the
     * finger moves left.
     */
    private var right = false
    var mOnTimeListener: OnTimeListener? = null

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return true
    }

    override fun onDown(e: MotionEvent): Boolean {
        if (status == STATUS_SCROLL_FLING) {
            mScroller.forceFinished(true)
        }
        status = STATUS_DOWN
        return true
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        if (e2.pointerCount > 1 || status == STATUS_SCROLL_FLING)
            return false

        // distanceX is the previous finger x minus the current one, so dragging left gives a
        // positive step that raises the minute.
        val scrollX = distanceX.toInt()
        if (status == STATUS_DOWN) {
            right = scrollX > 0
        }
        status = STATUS_SCROLL
        // With zero duration, the next computeScroll jumps straight to mOffset + scrollX and then
        // finds the Scroller finished.
        mScroller.startScroll(mOffset, 0, scrollX, 0, 0)
        postInvalidate()
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        val currentThread = Thread.currentThread()
        Timber.e("onLongPress Thread->${currentThread.id}")
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        status = STATUS_SCROLL_FLING
        // A fling can reach at most 300 minutes either side of the current offset; the velocity
        // is negated so a right swipe moves to earlier minutes.
        val max = mOffset + 300 * pre_minute_width
        mScroller.fling(mOffset, 0, -velocityX.toInt(), 0, mOffset - 300 * pre_minute_width, max, 0, 0)
        // computeScroll runs the fling frame by frame once a frame is drawn.
        postInvalidate()
        return true
    }

    override fun computeScroll() {
        // Called from the draw pass. Each frame that still has Scroller motion wraps the new x
        // into the ring and requests another frame.
        if (mScroller.computeScrollOffset()) {
            updateInner(mScroller.currX)
            mOnTimeListener?.onProgress(minute)
            postInvalidate()
        } else {
            if (mScroller.isFinished) {
                status = STATUS_NONE
            }
            // After a drag, status returns to none between steps, so ACTION_UP can report at once.
            // After a fling, the report happens here, once the fling ends.
            onEnd()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector runs first, so on a fling's ACTION_UP onFling has already set
        // STATUS_SCROLL_FLING, and the onEnd call below returns without reporting.
        val onTouchEvent = mGestureDetectorCompat.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mEvent = 0
                onEnd()
            }
            else -> mEvent = 1
        }
        return onTouchEvent || super.onTouchEvent(event)
    }

    /**
     * 如果ACTION_UP事件发生且时间刻度变化，回调通知调用者
     */
    private fun onEnd() {
        if (mEvent != 0 || status != STATUS_NONE)
            return
        val minute = this.minute
        if (minute != lastMinute) {
            mOnTimeListener?.onTime(minute)
            Timber.e("onEnd onTime $minute $lastMinute")
            lastMinute = minute
        }
    }

    interface OnTimeListener {
        fun onTime(minute: Int)
        fun onProgress(minute: Int)
    }

    companion object {
        const val STATUS_NONE = 0
        const val STATUS_DOWN = 1
        const val STATUS_SCROLL = 2
        const val STATUS_SCROLL_FLING = 3
        const val STATUS_ZOOM = 4
    }
}
