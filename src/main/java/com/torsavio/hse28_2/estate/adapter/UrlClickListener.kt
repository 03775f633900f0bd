/*
 * On a throttled click, passes the table row's URL to checkAppUrl on the model resolved by the
 * detail info holder. A row whose url is null does nothing.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.estate.adapter.TransactionDetailAdapter.DetailInfoViewHolder
import com.torsavio.hse28_2.estate.model.transactionDetail.DetailInfoTablePair

class UrlClickListener(
    private val pair: DetailInfoTablePair,
    private val holder: DetailInfoViewHolder
) :
    ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        pair.url?.let { url ->
            holder.resolveModel().checkAppUrl(url)
        }
    }
}
