/*
 * On a throttled click, asks the adapter for an action built from this price list's PDF file path
 * and runs it at once.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import agent.PriceListValue

class ActionButtonClickListener(
    private val adapter: NewPropertiesDetailAdapter,
    private val priceList: PriceListValue
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        adapter.createPdfAction(priceList.pdfFilePath).invoke()
    }
}
