/*
 * Snaps a horizontally scrolling RecyclerView to one item. h picks the target view, and c turns
 * that view into an x offset. Both calls go through one cached OrientationHelper. For a
 * LinearLayoutManager the target is either the first listed item or the one after it, and no item
 * is chosen at the end of the list; other managers use the superclass's choice.
 */
package recycler

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.l_2

/**
 * Snap helper for lists that scroll horizontally.
 */
class HorizontalSnapHelper : l_2() {
  /**
   * Built on first use and then reused for every later layout manager passed in.
   */
  private var orientationHelper: OrientationHelper? = null

  @Throws(IllegalStateException::class)
  override fun b(recyclerView: RecyclerView?) {
    // Only a layout manager that is present and whose h() returns false is rejected; a null view
    // or a null manager goes straight on to super.b.
    if (recyclerView != null && recyclerView.layoutManager != null && !recyclerView.layoutManager!!.h()) {
      throw Exception("This only works with linear layout manager with horizontal scroll!")
    }
    super.b(recyclerView)
  }

  override fun c(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
    // Only the x slot is filled in; the y slot stays 0, so the snap never moves vertically.
    val out = IntArray(2)
    out[0] = distanceToCenter(targetView, getOrientationHelper(layoutManager))
    return out
  }

  override fun h(layoutManager: RecyclerView.LayoutManager): View? {
    return findCenterView(layoutManager, getOrientationHelper(layoutManager))
  }

  private fun getOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper? {
    if (orientationHelper == null) {
      orientationHelper = OrientationHelper.a(layoutManager)
    }
    return orientationHelper
  }

  private fun distanceToCenter(targetView: View, helper: OrientationHelper?): Int {
    val childCenter = helper!!.g(targetView)
    val containerCenter = helper.m()
    // The result is positive when the child's g value lies past the container's m value, e.g. 600
    // - 540 = 60.
    return childCenter - containerCenter
  }

  private fun findCenterView(layoutManager: RecyclerView.LayoutManager?, helper: OrientationHelper?): View? {
    if (layoutManager == null || helper == null) {
      return null
    }

    val childCount = layoutManager.G()
    if (childCount == 0) {
      return null
    }

    if (layoutManager is LinearLayoutManager) {

      val firstIndex = layoutManager.T1()
      val lastIndex = layoutManager.U1()
      // With 10 items, a lastIndex of 9 counts as the end, and the method returns null.
      val isEndOfTheList = lastIndex == layoutManager.getItemCount() - 1

      // Snaps to the first visible item or the one after it; nothing is snapped at the end of the list
      if (firstIndex != -1 && !isEndOfTheList) {
        val firstView = layoutManager.z(firstIndex)
        // For example, d of 120 against e of 200 keeps firstView because 120 >= 100; d of 80 moves
        // on to the next index.
        if (helper.d(firstView) >= helper.e(firstView) / 2 && helper.d(firstView) > 0) {
          return firstView
        }
        if (lastIndex == layoutManager.getItemCount() - 1) {
          return null
        }
        return layoutManager.z(firstIndex + 1)
      }
      return null
    }

    //Last but not least, we can do that for the rest of the layouts
    return super.h(layoutManager)
  }
}
