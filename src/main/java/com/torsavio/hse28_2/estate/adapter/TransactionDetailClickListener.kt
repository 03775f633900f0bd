/*
 * On a throttled tap, opens a transaction detail screen for one transaction item inside the estate
 * detail container, using the child fragment manager of the adapter's fragment. The title comes
 * from a string resource, and a null item URL is passed on as an empty string. The fragment is
 * added under its own view tag.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.controller.TransactionDetailFragment
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item
import hk.com.squarefoot.app.R

class TransactionDetailClickListener(
    private val item: Item,
    private val adapter: EstateDetailAdapter,
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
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
