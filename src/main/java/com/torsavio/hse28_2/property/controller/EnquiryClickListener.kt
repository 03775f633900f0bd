/*
 * Opens the enquiry input form on a throttled tap. It builds an InputForm_ViewController set up
 * for a property message and fills it from the DetailRender's ad id, default enquiry message and
 * comment form title. The form is shown in the property detail container through the host's
 * fragment manager, tagged with its own fragmentTag().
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

class EnquiryClickListener(
    private val render: DetailRender,
    private val host: DetailActionHost
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // All fields are set inside apply, before showFragment hands the form over.
        val vc = InputForm_ViewController().apply {
            action = InputForm_DataModel.ACTION.Message
            application = InputForm_DataModel.APPLICATION.property
            detailRender = render
            adId = render.detailAdid.toString()
            defaultMessage = render.detailEnquiryFormDefaultMsg
            formTitle = render.detailNotes.commentFormTitle
        }
        AppUtils.showFragment(
            R.id.property_detail_fragment_container,
            vc,
            host.hostFragmentManager(),
            vc.fragmentTag()
        )
    }
}
