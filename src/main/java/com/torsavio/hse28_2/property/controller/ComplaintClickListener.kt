/*
 * Opens a complaint input form for the current listing in the property detail container when
 * tapped, with the form's logTag as its fragment tag.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_DataModel
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_ViewController
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import hk.com.squarefoot.app.R

internal class ComplaintClickListener(
    private val host: DetailActionHost,
    private val render: DetailRender
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // A fresh form is built on each tap, so no state carries over between complaints; it is
        // set to the Complaint action in the property application and bound to this render.
        val formVC = InputForm_ViewController()
        formVC.apply {
            action = InputForm_DataModel.ACTION.Complaint
            application = InputForm_DataModel.APPLICATION.property
            detailRender = render
            // The ad id reaches the form in its string form, and the complaint form title is taken
            // from the listing's notes.
            adid = render.detailAdid.toString()
            title = render.detailNotes.complaintFormTitle
        }
        AppUtils.showFragment(
            R.id.property_detail_fragment_container,
            formVC,
            host.fragmentManager,
            formVC.logTag
        )
    }
}
