package com.torsavio.hse28_2.home.controller

import android.util.Log
import android.view.View
import app.card.Card
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.navigateToPage
import hk.com.squarefoot.app.R
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * Navigates to the card's in-app page inside the main fragment container on a throttled click.
 */
class SearchResultClickListener(
    private val controller: HomeViewController,
    private val item: CarouselItem,
    private val card: Card
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // The searchUrl header is only logged; navigation uses the card, not the carousel item.
        Log.i(controller.logTag, "position:" + item.headers?.get("searchUrl"))
        // Skips everything when the controller is detached, since requireActivity and
        // parentFragmentManager would throw then.
        if (controller.isAdded) {
            // The home refresh is turned off even when the card has no app pointer and no
            // navigation follows.
            controller.shouldRefreshHome = false
            card.appPointer?.let { appPointer ->
                appPointer.navigateToPage(
                    R.id.mainFragmentContainer,
                    controller.parentFragmentManager,
                    activity = controller.requireActivity(),
                    extras = null
                )
            }
        }
    }
}
