/*
 * ConstraintLayout that animates its width between a collapsed and a full size, clipping itself to
 * a circle while not fully open. expand() and close() each start a 400 ms animator whose factor
 * runs to 1 or to 0. Every frame goes through update(), which reports the factor to the listener,
 * rebuilds the clip path and sets layoutParams.width. The first update() records the current width
 * as the maximum and the current height as the minimum, so the view should be laid out at full
 * size before then.
 */
package core.widget.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class FloatingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var mRangeMin: Int = 0
    private var mRangeMax: Int = 0
    private var mAnim: ValueAnimator? = null
    private val mPath = Path()
    private var mFactorBlock: (((Float) -> Unit)?) = null
    /**
     * Starts true, so expand() does nothing until close() has run; compareAndSet makes repeated
     * calls in the same direction no-ops.
     */
    private val isExpanded = AtomicBoolean(true)

    init {
        isClickable = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        Timber.d("onMeasure ${this.width} ${this.height}")
    }

    fun setFactorListener(block: ((Float) -> Unit)) {
        mFactorBlock = block
    }

    fun update(factor: Float) {
        if (mRangeMax <= 0) {
            mRangeMax = width
            mRangeMin = height
        }
        // Linear interpolation between the two bounds: with height 100, full width 400 and factor
        // 0.5, the width is 100 + 150 = 250.
        val width = mRangeMin + ((mRangeMax - mRangeMin) * factor).toInt()
        mFactorBlock?.invoke(factor)
        val r = (width / 2f)
        mPath.reset()
        // At factor 1 the width equals mRangeMax, so no circle is added and draw() skips clipping.
        if (width < mRangeMax) {
            // The circle's diameter is the current width and it is centred vertically, giving the
            // collapsed view a round outline.
            mPath.addCircle(r, height / 2f, r, Path.Direction.CCW)
        }
        mPath.close()
        // Needs layoutParams to be set, that is, the view must already be in a parent.
        layoutParams.width = width
        requestLayout()
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        if (!mPath.isEmpty) {
            canvas.clipPath(mPath)
        }
        super.draw(canvas)
        canvas.restore()
    }

    fun expand() {
        if (isExpanded.compareAndSet(false, true)) {
            // end() jumps a running animation to its final value, so its last update runs before
            // the opposite animation starts.
            mAnim?.end()
            mAnim = ValueAnimator.ofFloat(0f, 1f)
            mAnim?.duration = 400L
            mAnim?.interpolator = DecelerateInterpolator()
            mAnim?.addUpdateListener {
                update(it.animatedValue as Float)
            }
            mAnim?.start()
        }
    }

    fun close() {
        if (isExpanded.compareAndSet(true, false)) {
            mAnim?.end()
            mAnim = ValueAnimator.ofFloat(1f, 0f)
            mAnim?.duration = 400L
            mAnim?.interpolator = AccelerateDecelerateInterpolator()
            mAnim?.addUpdateListener {
                update(it.animatedValue as Float)
            }
            mAnim?.start()
        }
    }
}
