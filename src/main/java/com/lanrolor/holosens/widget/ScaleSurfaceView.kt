/*
 * Makes a SurfaceView pinch-zoomable and draggable by changing its own scale and translation.
 * ACTION_DOWN arms dragging. A second finger arms scaling, and its first MOVE turns dragging off
 * until the next ACTION_DOWN. During a pinch the scale may overshoot to 0.9..3.5, and lifting a
 * finger snaps it back into 1..3. ACTION_UP or ACTION_CANCEL also clamps translation to the scaled
 * overhang and clears pointer state.
 */
package com.lanrolor.holosens.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.ViewConfiguration

import timber.log.Timber

class ScaleSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    SurfaceView(context, attrs, defStyleAttr) {

    /**
     * Pointer ids of the first and second finger; -1 means none, which makes span() return 0.
     */
    private var mActivePointId = -1
    private var mSecondPointId = -1

    /**
     * Raw screen position where the last drag step was applied. Because moves are measured from
     * here, small deltas below the slop add up until they exceed it, and then the whole delta is
     * applied.
     */
    private var mActivePointX = 0F
    private var mActivePointY = 0F

    /**
     * Finger spacing in on-screen pixels: mPrevSpan is the spacing at the last applied scale step,
     * and mCurrSpan is the latest one.
     */
    private var mCurrSpan = 0
    private var mPrevSpan = 0
    private var mSpanSlop = 0
    private val mMoveSlop: Int

    private var mScale = 1F

    private var canScale = false
    private var canTranslation = false

    private var mTranslationX = 0F
    private var mTranslationY = 0F

    init {
        val viewConfig = ViewConfiguration.get(context)
        // Both thresholds are twice the platform touch slop, so a pinch or a drag must move that
        // far before it has any effect.
        mSpanSlop = viewConfig.scaledTouchSlop * 2
        mMoveSlop = viewConfig.scaledTouchSlop * 2
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                canTranslation = true
                event.also { ev ->
                    val pointerIndex: Int = ev.actionIndex
                    mActivePointId = ev.getPointerId(pointerIndex)
                    mActivePointX = ev.rawX
                    mActivePointY = ev.rawY
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                canScale = true
                event.apply {
                    mSecondPointId = getPointerId(event.actionIndex)
                    mPrevSpan = span(event)
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                if (canScale) {
                    // Lifting either finger ends the pinch and snaps an overshoot back, for
                    // example 3.4 to 3.0 or 0.95 to 1.0.
                    postScale(scaleRangeEnd(mScale))
                }
                canScale = false
                mPrevSpan = 0
                mCurrSpan = 0
                mSecondPointId = -1
            }
            MotionEvent.ACTION_MOVE -> {

                if (canScale) {
                    // Dragging stays off until the next ACTION_DOWN, so the finger left after a
                    // pinch cannot pan.
                    canTranslation = false
                    val span = span(event)
                    mCurrSpan = span
                    if (!(span == 0 || mCurrSpan == 0)) {
                        val slop = mCurrSpan - mPrevSpan
                        Timber.e("ACTION_MOVE $mCurrSpan $mPrevSpan slop->$slop  $mSpanSlop")
                        if (Math.abs(slop) > mSpanSlop) {
                            // The step is relative to the last applied spacing: 200 px growing to
                            // 260 px gives 60/200 = 0.3, which takes a scale of 1.0 to 1.3.
                            val slopScale = slop.toFloat() / mPrevSpan
                            Timber.e("mScale->$mScale slopScale-> ${slopScale} postScale->${mScale + slopScale}")
                            postScale(
                                scaleRangeMove(
                                    mScale + slopScale
                                )
                            )
                            // Updated only when a step is applied, so a slow pinch still adds up
                            // past the slop.
                            mPrevSpan = mCurrSpan
                        }
                    }
                }

                if (canTranslation) {
                    val moveX = event.rawX - mActivePointX
                    if (Math.abs(moveX) > mMoveSlop) {
                        mTranslationX += moveX
                        // Allowed pan is half the size added by scaling, plus 10 px of give: a
                        // width of 1000 at scale 2 allows ±510, and scale 1 allows only ±10.
                        val rangeX = width.div(2F) * (mScale - 1) + 10
                        mTranslationX = translationRange(mTranslationX, rangeX)
                        setTranslationX(mTranslationX)
                        mActivePointX = event.rawX
                    }
                    val moveY = event.rawY - mActivePointY
                    if (Math.abs(moveY) > mMoveSlop) {
                        mTranslationY += moveY
                        val rangeY = height.div(2F) * (mScale - 1) + 10
                        mTranslationY = translationRange(mTranslationY, rangeY)
                        setTranslationY(mTranslationY)
                        mActivePointY = event.rawY
                    }
                    Timber.e("ACTION_MOVE canTranslation  $mTranslationX  $mTranslationY ")
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                postScale(scaleRangeEnd(mScale))
                checkRangeEnd()
                canTranslation = false
                mPrevSpan = 0
                mCurrSpan = 0
                mActivePointId = -1
                mSecondPointId = -1
            }
            else -> {
            }
        }
        Timber.e("onTouchEvent canScale->$canScale mScale->$mScale canTranslation->$canTranslation")
        // Every event is consumed, so this view keeps receiving the whole gesture.
        return true
    }

    /**
     * Clamps without the 10 px drag allowance, so at scale 1 the view settles back to translation
     * 0.
     */
    private fun checkRangeEnd() {
        val rangeX = width.div(2F) * (mScale - 1)
        mTranslationX = translationRange(mTranslationX, rangeX)
        val rangeY = height.div(2F) * (mScale - 1)
        mTranslationY = translationRange(mTranslationY, rangeY)
        setTranslationX(mTranslationX)
        setTranslationY(mTranslationY)
    }

    /**
     * Distance between the two tracked pointers on screen, truncated to whole pixels; 0 when either
     * id is unset. The event's own coordinates are divided by this view's scale, so it is multiplied
     * back.
     */
    private fun span(event: MotionEvent): Int {
        var span = 0
        if (mActivePointId != -1 && mSecondPointId != -1) {
            val active = event.findPointerIndex(mActivePointId)
            val second = event.findPointerIndex(mSecondPointId)
            val x = event.getX(active) - event.getX(second)
            val y = event.getY(active) - event.getY(second)
            span = (Math.hypot(
                Math.abs(x).toDouble(),
                Math.abs(y).toDouble()
            ) * mScale).toInt()
        }
        return span
    }

    private fun postScale(scale: Float) {
        Timber.e("postScale $scale  ")
        if (mScale == scale) return
        mScale = scale
        setScaleX(mScale)
        setScaleY(mScale)
    }

    companion object {
        private fun scaleRangeMove(scale: Float): Float {
            return scale.coerceAtMost(3.5F).coerceAtLeast(0.9F)
        }

        private fun scaleRangeEnd(scale: Float): Float {
            return scale.coerceAtMost(3.0F).coerceAtLeast(1.0F)
        }

        /**
         * Clamps to [-range, range]. For example, width 1000 at scale 1.5 gives a range of 250, so
         * a translation of 400 at gesture end becomes 250.
         */
        private fun translationRange(translation: Float, range: Float): Float {
            return when {
                translation <= -range -> -range
                translation > range -> range
                else -> {
                    translation
                }
            }
        }
    }
}
