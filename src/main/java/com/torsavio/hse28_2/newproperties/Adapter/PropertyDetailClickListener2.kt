/*
 * On a throttled tap, opens a PDF viewer for the item's download path, price-list number and file
 * name in the detail fragment container. It uses the parent fragment manager of the adapter's view
 * controller, and the viewer's own log tag serves as the fragment tag.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import hk.com.squarefoot.app.R
import app.model3.PItem
import pdf.PdfViewFragment

internal class PropertyDetailClickListener2(
    private val item: PItem,
    private val adapter: NewPropertiesDetailAdapter
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        val pdfVC = PdfViewFragment.newInstance(item.downloadPath, item.priceListNoWithTotalUnit,item.filename)
        AppUtils.showFragment(
            fragment_container_id = R.id.new_properties_detail_fragment_container,
            fragment = pdfVC,
            it2 = adapter.viewController.parentFragmentManager,
            tag = pdfVC.getLogTag()
        )
    }
}
