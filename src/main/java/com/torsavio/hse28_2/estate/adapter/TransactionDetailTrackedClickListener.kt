/*
 * On a throttled tap, stores appEntry as "estate" and appSubEntry as "detail" in the app
 * preferences, then opens a transaction detail screen for one item. Writing these values first
 * puts them in place before the new fragment is created and shown. A null item URL is passed as an
 * empty string, and the child fragment manager of the adapter's fragment hosts the screen.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.controller.TransactionDetailFragment
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class TransactionDetailTrackedClickListener(
    private val item: Item,
    private val adapter: EstateDetailAdapter,
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        AppPreferences.putString(
            "appEntry",
            "estate"
        )
        AppPreferences.putString("appSubEntry", "detail")
        val fragment = TransactionDetailFragment.newInstance(
            title = v.context.resources.getString(R.string.estate_trans_detail_trans),
            url = item.detailUrl ?: "",
            tag = "transaction"
        )
        AppUtils.showFragment(
            containerId = R.id.estate_detail_fragment_container,
            fragment = fragment,
            fragmentManager = adapter.fragment.childFragmentManager,
            tag = fragment.viewTag
        )
    }
}
