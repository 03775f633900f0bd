/*
 * Throttled click handler that starts a property message form from an enquiry dialog. It posts
 * form parameters built from the search render on the global bus, shows a new input form fragment
 * in the actions' container, and then closes the dialog. The onlyEmail value is held but not read
 * here.
 */
package app.property.listing

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.InputForm.InputForm_DataModel
import com.torsavio.hse28_2.basic.controller.InputForm.InputFormParams
import com.torsavio.hse28_2.basic.controller.InputForm.InputFormViewController
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import hk.com.squarefoot.app.R
import me.kosert.flowbus.GlobalBus

class SubmitEnquiryClickListener(private val render: SearchRender?,
                                 private val onlyEmail: Boolean?,
                                 private val actions: PropertyItemActions,
                                 private val dialog: AlertDialog) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // The parameters are posted before the fragment is shown. Every render-derived field is
        // null when the render is null.
        GlobalBus.post(
            InputFormParams(
                action = InputForm_DataModel.ACTION.Message,
                application = InputForm_DataModel.APPLICATION.property,
                adid = render?.searchAdid,
                commentFormTitle = render?.searchNotes?.commentFormTitle,
                detailEnquiryFormDefaultMsg = render?.searchEnquiryFormDefaultMsg,
                companyName = render?.searchCompany?.displayName,
                contact = render?.searchContact,
                timeStamp = render?.searchTimeStamp
            )
        )
        val vc = InputFormViewController()
        // Falls back to the detail container id when the actions give none. It uses the fragment's
        // parent fragment manager, with the controller's own log tag as the transaction tag.
        showFragment(
            actions.containerId ?: R.id.PropertyDetail,
            vc,
            actions.fragment.parentFragmentManager,
            vc.logTag11
        )
        dialog.dismiss()
    }
}
