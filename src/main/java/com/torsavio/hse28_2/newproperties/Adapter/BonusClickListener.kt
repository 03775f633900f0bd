/*
 * Opens a floor's PDF in a PdfViewFragment when the bound view is clicked, with click throttling
 * inherited from ThrottledClickListener. The fragment goes into the new-properties detail
 * container through the parent fragment manager of the adapter's view controller.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import hk.com.squarefoot.app.R
import app.floorplan.model.Floor
import pdf.PdfViewFragment

class BonusClickListener(
        val floor: Floor,
        val name: String,
        val adapter: NewPropertiesDetailAdapter,
        val blockName: String) : ThrottledClickListener()
{
    override fun onThrottledClick(v: View) {
        // The description joins the property id, the block and the name with underscores, so id
        // "12", block "A" and name "X" give "12_A_X"; any spaces in them are kept.
        val frag = PdfViewFragment.newInstance(pdfUrl = floor.pdf_path, title = name, description = adapter.newPropertyId+"_"+ blockName + "_" + name)
        showFragment(
                viewId = R.id.new_properties_detail_fragment_container,
                fragment = frag,
                hostFragmentManager = adapter.viewController.parentFragmentManager,
                tag = frag.logTag
        )
    }
}
