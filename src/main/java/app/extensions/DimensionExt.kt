/*
 * Converts a dp count to pixels with the system display metrics, treating null as zero.
 */
package app.extensions

import android.content.res.Resources
import android.util.TypedValue

/**
 * The result is truncated by toInt, so 10 dp at density 2.625 gives 26.25 and then 26.
 */
fun Int?.dpToPx(): Int {
    return TypedValue
        .applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this?.toFloat() ?: 0f,
            Resources.getSystem().displayMetrics
        )
        .toInt()
}
