/*
 * Handles a throttled tap on a floorplan price-list row by asking the adapter to build the PDF
 * action for that row's pdf value and running it at once.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import agent.FloorplanPricelistValue

// Floorplan row click listener
internal class ActionClickListener(
    private val adapter: NewPropertiesDetailAdapter,
    private val value: FloorplanPricelistValue
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        adapter.createPdfAction(value.pdf).invoke()
    }
}
