/*
 * On a throttled click, shows a plan file's PDF titled with the given name in the detail fragment
 * container, using the parent fragment manager of the adapter's host fragment.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import hk.com.squarefoot.app.R
import app.floorplan.model.PlanFile
import pdf.PdfViewFragment

class ContactClickListener(
        val plan: PlanFile,
        val name: String,
        val adapter: NewHomesDetailAdapter) : ThrottledClickListener()
{
    override fun onThrottledClick(v: View) {
        // Spaces in the name become underscores only for the description, so "Sales Office" gives
        // "Sales_Office", while the title keeps the name as given.
        val frag = PdfViewFragment.newInstance(pdfUrl = plan.pdfPath ,title = name, description = name.replace(" ", "_"))
        showFragment(
                viewId = R.id.new_properties_detail_fragment_container,
                fragment = frag,
                hostFragmentManager = adapter.hostFragment.parentFragmentManager,
                tag = frag.logTag
        )
    }

}
