/*
 * On a throttled tap, opens the detail's new-property URL through the adapter's delegate; nothing
 * happens when the URL or the delegate is null.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail

class NewPropertyUrlClickListener(
    private val detail: Detail,
    private val adapter: EstateDetailAdapter,
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        detail.detail_newproperty_url?.let {
            adapter.delegate?.openUrl(it)
        }
    }
}
