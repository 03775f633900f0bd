/*
 * On a throttled click, opens the PDF of a floor-plan pricelist in the detail container through
 * the view controller's parent fragment manager. Its title is built from the property id and a
 * localized label.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import hk.com.squarefoot.app.R
import app.model3.FloorPlanPricelist
import pdf.PdfViewFragment

class FloorPlanClickListener(
        val adapter: NewPropertiesDetailAdapter,
        val holder: NewPropertiesDetailAdapter.FloorPlanHolder,
        val pair: Pair<String, FloorPlanPricelist>) : ThrottledClickListener(){
    override fun onThrottledClick(v: View) {

        // The title is the property id, a space, then the localized string; with id "12" and a
        // string "Floor Plan" this gives "12 Floor Plan".
        val tag9 = adapter.newPropertyId + " " + holder.itemView.context.getString(R.string.new_property_detail_floor_plan )
        // Only the pricelist half of the pair supplies the PDF path, and the String key is not
        // read here. The description is the title with every space made an underscore.
        val pdfViewFragment = PdfViewFragment.newInstance(pdfUrl = pair.second.pdfPath, title = tag9, description = tag9.replace(" ", "_"))

        showFragment(
                viewId = R.id.new_properties_detail_fragment_container,
                fragment = pdfViewFragment,
                hostFragmentManager = adapter.viewController.parentFragmentManager,
                tag = pdfViewFragment.logTag
        )
    }

}
