package app.extensions

import android.view.View

/** Padding in pixels for views that the adapters restyle while binding. */
object ViewPaddingUtils {
    fun setPadding(view: View?, left: Int, top: Int, right: Int, bottom: Int) {
        view?.setPadding(left, top, right, bottom)
    }

    fun applyPadding(view: View?, left: Int, top: Int, right: Int, bottom: Int) = setPadding(view, left, top, right, bottom)

    fun setViewPadding(view: View?, left: Int, top: Int, right: Int, bottom: Int) = setPadding(view, left, top, right, bottom)
}
