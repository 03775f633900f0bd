/*
 * On a throttled tap, records the app entry point in preferences. It then opens a
 * TransactionDetailFragment for the tapped transaction in the new-properties detail container,
 * through the view controller's parent fragment manager, with the fragment's viewTag as its tag.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.estate.controller.TransactionDetailFragment
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class TransactionClickListener(
    private val item: Item,
    private val adapter: NewPropertiesDetailAdapter
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {

        // Both keys are written on every tap, replacing any earlier entry values.
        AppPreferences.putString("appEntry", "newPropertyOffice")
        AppPreferences.putString("appSubEntry", "detail")

        val title = v.context.resources.getString(R.string.estate_trans_detail_trans)
        // A null detailUrl is passed as an empty string rather than null.
        val detailFragment = TransactionDetailFragment.newInstance(title = title, url = item.detailUrl.orEmpty(), "transaction")
        showFragment(
            R.id.new_properties_detail_fragment_container, detailFragment, adapter.viewController.parentFragmentManager,
            detailFragment.viewTag
        )


    }
}
