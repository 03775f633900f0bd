package com.torsavio.hse28_2.property.controller

import android.view.View
import app.card.Card
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

/**
 * SearchClickListener
 * - Handles clicks on a card.
 * - If the card contains a URL, passes it to the host's delegate.
 */
class SearchClickListener(
    private val card: Card,
    private val host: PropertyDetailViewController.DetailActionHost
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // A card without a URL is ignored; the click does nothing.
        card.url?.let { url ->
            host.delegate.openUrl(url)
        }
    }
}
