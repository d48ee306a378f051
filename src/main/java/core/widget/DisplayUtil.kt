/*
 * Converts dp sizes to pixels and reads the screen width.
 */
package core.widget

import android.content.Context

object DisplayUtil {

    /**
     * Adding 0.5 rounds to nearest: 3 dp at density 1.5 gives 5 px.
     */
    fun dip2px(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun dip2px(context: Context, dp: Int): Int = dip2px(context, dp.toFloat())

    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
