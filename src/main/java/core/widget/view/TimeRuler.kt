/*
 * Adds touch scrolling to the minute ruler. Touch events go to a GestureDetectorCompat that calls
 * back into this class, and both drags and flings drive a single Scroller. computeScroll passes
 * the scroller's current x to updateInner and reports progress. onEnd reports the final minute
 * once the scroller is finished, no gesture is in progress and status is back to STATUS_NONE.
 */
package core.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.Scroller
import androidx.core.view.GestureDetectorCompat
import timber.log.Timber

/**
 * @Description 时间刻度尺
 */
class TimeRuler @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TimeRulerMinute(context, attrs, defStyleAttr), GestureDetector.OnGestureListener {
    private val mGestureDetectorCompat: GestureDetectorCompat by lazy {
        GestureDetectorCompat(
            context,
            this
        )
    }
    private val mScroller: Scroller = Scroller(context)
    private var status = STATUS_NONE //当前状态
    /**
     * Set to 1 during a gesture and back to 0 on up or cancel; onEnd requires 0.
     */
    private var mEvent = 0
    var mOnTimeListener: OnTimeListener? = null
    /**
     * Set from the sign of the first scroll step after each down.
     */
    private var right = false //默认左滑

    override fun onDown(e: MotionEvent): Boolean {
        // A new touch during a fling stops the fling at once.
        if (status == STATUS_SCROLL_FLING) {
            mScroller.forceFinished(true)
        }
        status = STATUS_DOWN
        // Returning true lets the detector deliver the rest of the gesture.
        return true
    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // Multi-finger moves and scrolls during a fling are ignored.
        if (e2.pointerCount > 1 || status == STATUS_SCROLL_FLING) {
            return false
        }
        val dx = distanceX.toInt()
        if (status == STATUS_DOWN) {
            right = dx > 0
        }
        status = STATUS_SCROLL
        // A zero-duration scroll jumps straight to the target: with mOffset 500 and distanceX
        // 12.7, dx is 12 and the next frame lands on 512.
        mScroller.startScroll(mOffset, 0, dx, 0, 0)
        postInvalidate()
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        Timber.e("onLongPress Thread->${Thread.currentThread().id}")
    }

    override fun computeScroll() {
        // Called during each draw; returns true while a drag step or a fling is still moving.
        if (mScroller.computeScrollOffset()) {
            updateInner(mScroller.currX)
            if (!mScroller.isFinished) {
                postInvalidate()
            } else {
                status = STATUS_NONE
            }
            // Reported on every animated frame, not only when the movement ends.
            mOnTimeListener?.onProgress(minute)
        } else if (status == STATUS_SCROLL_FLING) {
            status = STATUS_NONE
        }
        // Runs on every computeScroll call, so onTime is reported on each such call while the
        // ruler is idle.
        onEnd()
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        status = STATUS_SCROLL_FLING
        // At 2 px per minute, the fling may run up to 600 px (300 minutes) ahead. The velocity is
        // negated because a rightward swipe lowers the offset.
        val maxX = mOffset + pre_minute_width * 300
        mScroller.fling(mOffset, 0, (-velocityX).toInt(), 0, 0, maxX, 0, 0)
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var result = mGestureDetectorCompat.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A fling is left running after the finger lifts; computeScroll resets its status
                // later.
                if (status == STATUS_DOWN || status == STATUS_SCROLL || status == STATUS_ZOOM) {
                    status = STATUS_NONE
                }
                mEvent = 0
                onEnd()
            }
            else -> mEvent = 1
        }
        // The detector's result takes precedence, but the base View still sees every event.
        result = result || super.onTouchEvent(event)
        return result
    }

    private fun onEnd() {
        if (mScroller.isFinished && mEvent == 0 && status == STATUS_NONE) {
            mOnTimeListener?.onTime(minute)
        }
    }

    interface OnTimeListener {
        fun onProgress(minute: Int)
        fun onTime(minute: Int)
    }

    companion object {
        const val STATUS_NONE = 0X0
        const val STATUS_DOWN = 0X1
        const val STATUS_SCROLL = 0X2
        const val STATUS_SCROLL_FLING = 0X3
        const val STATUS_ZOOM = 0X4
    }
}
