/*
 * Handles taps on a listing card's image carousel. It first logs a scrollPic event for any picture
 * after the first, then sends the tap to one of three places based on the search render: an
 * open-link dialog when its search URL contains a fixed site prefix, an app-pointer action when a
 * target URL is present, or the listing's detail action otherwise. The bind and long-click
 * callbacks do nothing.
 */
package app.property.listing

import android.util.Log
import androidx.viewbinding.ViewBinding
import app.property.listing.PropertyItemActions.PropertyItemHolder
import com.torsavio.hse28_2.basic.model.showOpenLinkDialog
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener
import prefs.AppPreferences

class CarouselItemListener(
    private val actions: PropertyItemActions,
    private val render: SearchRender?,
    private val holder: PropertyItemHolder
) : CarouselListener {

    override fun onBindViewHolder(binding: ViewBinding, item: org.imaginativeworld.whynotimagecarousel.model.CarouselItem, position: Int) {}

    override fun onClick(position: Int, carouselItem: org.imaginativeworld.whynotimagecarousel.model.CarouselItem) {
        Log.i(actions.logTag, "listScrollPic:$position")
        // A tap on the first picture (position 0) is not logged here. A null render logs an empty
        // id.
        if (position > 0) {
            val searchAdid = render?.searchAdid ?: ""
            AppPreferences.logEvent(
                "scrollPic",
                "{\"id\":$searchAdid, \"position\":$position}"
            )

        }
        // Comparing with true makes a null render or null URL fall through to the branches below.
        if (render?.searchUrl?.contains("https://www.property-portal.example") == true) {
            render.searchUrl?.let {
                holder.binding.root.context.showOpenLinkDialog(it)
            }
        } else if ((render?.searchAppPointer?.targetUrl?.length ?: 0) > 0) {
            PropertyItemHolder.openAppPointerAction(holder, render?.searchAppPointer).invoke()
        } else {
            val searchAdid = render?.searchAdid ?: ""
            // This event logs the carousel's current position, read through the holder, and is
            // sent in addition to any event logged above.
            AppPreferences.logEvent(
                "scrollPic",
                "{\"id\":$searchAdid, \"position\":${PropertyItemHolder.carousel(holder)?.currentPosition}}"
            )

            PropertyItemHolder.openDetailAction(holder, render!!.detail).invoke()
        }
    }


    override fun onLongClick(position: Int, carouselItem: org.imaginativeworld.whynotimagecarousel.model.CarouselItem) {}
}
