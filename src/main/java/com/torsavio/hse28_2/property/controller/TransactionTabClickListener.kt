/*
 * Opens the transaction detail screen for a tapped transaction item, building a
 * TransactionDetailFragment from a localized title and the item's detail URL and showing it in the
 * property detail container.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.controller.TransactionDetailFragment
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item
import hk.com.squarefoot.app.R

/**
 * TransactionTabClickListener
 * - Handles clicks on a transaction item by navigating to TransactionDetailFragment.
 */
class TransactionTabClickListener(
    private val item: Item,
    private val host: PropertyDetailViewController.DetailActionHost
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val title = v.context.resources.getString(R.string.estate_trans_detail_trans)
        // A missing detailUrl becomes an empty string, so navigation still happens.
        val frag = TransactionDetailFragment.newInstance(
            title = title,
            url = item.detailUrl ?: "",
            tag = "transaction"
        )
        // This uses the host's fragmentManager, not the child fragment manager that the map
        // listener uses.
        AppUtils.showFragment(
            R.id.property_detail_fragment_container,
            frag,
            host.fragmentManager,
            frag.viewTag
        )
    }
}
