/*
 * Clips the image view's drawing to a rectangle with rounded corners whose radius is 6 dp
 * converted to pixels. onDraw builds the clip path through drawClipPath only when the size differs
 * from the cached mWidth and mHeight, then clips the canvas before the image is drawn.
 */
package core.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * @Description 图片可裁剪视图
 */
class RoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * 用于裁剪图片的path
     */
    private val mPath: Path = Path()
    /**
     * 裁剪因子，可在此调节画布支持的圆弧角度
     */
    private val mClipFactor: Int
    /**
     * 因为会被多次调用，用于记录ImageView的上一次宽高是否有改变，如果没有改变就无需重新创建mPath了
     */
    private var mWidth = 0
    private var mHeight = 0
    /**
     * mPath是否已经被创建
     */
    private var pathCreated = false

    override fun onDraw(canvas: Canvas) {
        // Clipping is skipped only when both sides are below the radius; if just one side is, the
        // path is still built.
        if (width < mClipFactor && height < mClipFactor) {
            super.onDraw(canvas)
            pathCreated = false
            return
        }
        if (width != mWidth || height != mHeight) {
            mWidth = width
            mHeight = height
            drawClipPath(mWidth, mHeight)
        }
        // The clip has to come before super.onDraw, so that image pixels outside the curved
        // corners are dropped.
        if (pathCreated) {
            canvas.clipPath(mPath)
        }
        super.onDraw(canvas)
    }

    /**
     * 圆角的原理：在画布的四个角画弧，然后再分别连接四个圆弧的端点。注意这些圆弧必须共圆心
     */
    private fun drawClipPath(w: Int, h: Int) {
        // At density 2, r is 12; for a 100x50 view the top edge runs from (12,0) to (88,0), then
        // curves to (100,12).
        val r = mClipFactor.toFloat()
        val widthF = w.toFloat()
        val heightF = h.toFloat()
        mPath.reset()
        mPath.moveTo(r, 0f)
        mPath.lineTo(widthF - r, 0f)
        // Each corner is a quadratic curve with its control point on the corner itself, which
        // approximates the arc.
        mPath.quadTo(widthF, 0f, widthF, r)
        mPath.lineTo(widthF, heightF - r)
        mPath.quadTo(widthF, heightF, widthF - r, heightF)
        mPath.lineTo(r, heightF)
        mPath.quadTo(0f, heightF, 0f, heightF - r)
        mPath.lineTo(0f, r)
        mPath.quadTo(0f, 0f, r, 0f)
        mPath.close()
        pathCreated = true
    }

    init {
        // toInt truncates the result: density 1.5 gives 9 px and density 3 gives 18 px.
        this.mClipFactor = (context.resources.displayMetrics.density * 6).toInt()
    }
}
