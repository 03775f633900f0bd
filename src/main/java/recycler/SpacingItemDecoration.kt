/*
 * Sets each item's left and right offsets from a fixed spacing, and replaces the outer edges of
 * the first and last items.
 */
package recycler

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val width: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {
  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    super.getItemOffsets(outRect, view, parent, state)

    outRect.right = if (width > 0) spacing / 2 else spacing
    outRect.left = if (width > 0) spacing / 2 else 0

    // With a positive width the first and last items get centered in the parent
    if (parent.k0(view) == 0) {
      // For example, with a parent width of 1080 and a width of 200, left = 540 - 100 = 440; inner
      // items get spacing / 2 on each side, so a spacing of 16 gives 8.
      outRect.left = if (width > 0) parent.measuredWidth / 2 - width / 2 else 0
    }

    if (state.b() - 1 == parent.k0(view)) {
      outRect.right = if (width > 0) parent.measuredWidth / 2 - width / 2 else 0
    }
  }
}
