package extensions

import android.view.View
import app.extensions.ViewPaddingUtils

/** Sets the view's padding in pixels (left, top, right, bottom). */
fun View.setViewPadding(left: Int, top: Int, right: Int, bottom: Int) = ViewPaddingUtils.setViewPadding(this, left, top, right, bottom)
