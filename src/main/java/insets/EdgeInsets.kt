package insets

/** Spacing around a form element's view, in pixels, in the order left, top, right, bottom. */
data class EdgeInsets(val left: Int, val top: Int, val right: Int, val bottom: Int)
