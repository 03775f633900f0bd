/*
 * Throttled click handler for a whole listing card. It opens the app-pointer action when the
 * render carries a non-empty target URL. Otherwise it logs a scrollPic event and opens the
 * listing's detail action.
 */
package app.property.listing

import android.view.View
import app.property.listing.PropertyItemActions.PropertyItemHolder
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import prefs.AppPreferences

class SearchCardClickListener(private val render: SearchRender?, private val holder: PropertyItemHolder) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // A null render, pointer or target URL counts as length 0 and takes the detail path.
        if ((render?.searchAppPointer?.targetUrl?.length ?: 0) > 0) {
            PropertyItemHolder.openAppPointerAction(holder, render?.searchAppPointer).invoke()
        } else {
            val searchAdid = render?.searchAdid ?: ""
            // The logged position is the carousel's current one, read through the holder. It
            // appears as null in the text when no carousel is returned.
            AppPreferences.logEvent(
                "scrollPic",
                "{\"id\":$searchAdid, \"position\":${PropertyItemHolder.carousel(holder)?.currentPosition}}"
            )

            PropertyItemHolder.openDetailAction(holder, render!!.detail).invoke()
        }
    }
}
