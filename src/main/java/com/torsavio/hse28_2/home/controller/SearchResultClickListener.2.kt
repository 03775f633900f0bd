package com.torsavio.hse28_2.home.controller

import app.card.Card
import android.util.Log
import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.navigateToPage
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * Opens the card's page when a search result in the carousel is tapped.
 */
class SearchResultClickListener(private val controller: HomeViewController, private val item: CarouselItem, private val card: Card) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        Log.i(controller.getLogTag(), "position:${item.headers?.get("searchUrl")}")
        // Guards requireActivity and parentFragmentManager, which throw once the fragment is
        // detached.
        if (controller.isAdded) {
            // The in-progress flag is cleared before navigating, even when the card has no page to
            // open.
            controller.setSearchInProgress(false)
            card.appPointer?.let {
                it.navigateToPage(
                    containerViewId = R.id.fragment_container,
                    fragmentManager = controller.parentFragmentManager,
                    context = controller.requireActivity(),
                    arguments = null,
                )
            }
        }
    }
}
