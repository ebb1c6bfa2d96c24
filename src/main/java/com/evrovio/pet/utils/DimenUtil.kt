/*
 * Converts dp to whole pixels, rounding to nearest: 3dp at density 1.5 gives 4.5 + 0.5, so 5.
 */
package com.evrovio.pet.utils

import android.content.Context

object DimenUtil {
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
