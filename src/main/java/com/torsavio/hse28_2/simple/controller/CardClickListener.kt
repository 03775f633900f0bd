/*
 * Click handler for one carousel card. It logs the tap, and only opens a page when the owning
 * fragment is still attached and the card has an appPointer. That page is shown in
 * SimpleSliderCard_fragment_container through the fragment's parent manager. In every other case
 * the tap only logs.
 */
package com.torsavio.hse28_2.simple.controller

import app.card.Card
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentManager
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class CardClickListener(
    private val item: CarouselItem,
    private val controller: SimpleSliderCardViewController,
    private val card: Card
) :
    ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val position = item.headers
        Log.i("SimpleSliderCardVC", "position:${position?.get("searchUrl")}")
        // isAdded is checked first because parentFragmentManager and requireActivity throw once
        // the fragment is detached.
        if (controller.isAdded) {
            val carousel = card.appPointer
            if (carousel != null) {
                val fragmentManager: FragmentManager = controller.parentFragmentManager
                AppUtils.navigateToPage(

                    navigation = carousel,
                    containerViewId = R.id.SimpleSliderCard_fragment_container,
                    fragmentManager = fragmentManager,
                    context = controller.requireActivity(),
                    englishBoldFontFamily= null
                )
            }
        }
    }
}
