/*
 * Reveals every view in sectionUI.hiddenRoomViews, sets showAllRooms to true and hides the button
 * itself, so it can only be used once.
 */
package app.carousel

import android.view.View
import android.widget.TextView
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class ShowAllClickListener(private val button: TextView, private val sectionUI: ListingFragment.DetailSection) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        button.visibility = View.GONE
        sectionUI.showAllRooms = true
        sectionUI.hiddenRoomViews.forEach { it.visibility = View.VISIBLE }
    }
}
