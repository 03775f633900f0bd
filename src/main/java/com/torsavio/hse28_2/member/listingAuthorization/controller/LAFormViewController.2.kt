package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.app.AlertDialog
import android.util.Log
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.member.listingAuthorization.model.LAFormDataModel
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listingmodel.LAFormGetFormResult
import listingmodel.LAPropertyRefParam
import kotlin.coroutines.CoroutineContext

class LAFormViewController() : ViewController<ViewBinding>(), CoroutineScope {
    /**
     * Coroutines launched on this scope default to IO, so UI work must switch to Main as
     * loadFormResult and submitConfirmDialog do.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO

    private lateinit var dataModel: NetworkDataModel
    private var action: LAFormDataModel.ACTION? = null
    private var formResult: LAFormGetFormResult? = null
    private var propertyRef: String? = null
    private var formId: String? = null
    private var agreementRef: String? = null
    private var enquiryId: String? = null
    private var landlordList: MutableList<LAPropertyRefParam.LandlordList>? = null
    private var contactList: MutableList<LAPropertyRefParam.Contact>? = null
    private var extraFields: MutableList<Pair<String, String>>? = null


    private var lazyFormLayout: FrameLayout? = null

    private suspend fun loadFormResult() {
        withContext(Dispatchers.Main) {
            setFormLoading(false)
            binding.flLoading.setVisibleOrGone(false)
            Log.i(logTag, "loadFormResult done")
        }
    }

    /**
     * @param loading true, disables the form actions and shows the loading view
     *  false , enables the form actions again
     */
    private fun setFormLoading(loading: Boolean) {
        // The loading view is shown here but never hidden in the false branch; callers hide
        // flLoading themselves.
        if (loading) {
            binding.formButtonSubmit.isEnabled = false
            if (binding.autocompleteAction.isEnabled) binding.autocompleteAction.isEnabled = false;
            binding.flLoading.setVisibleOrGone(true)
        } else {
            binding.formButtonSubmit.isEnabled = true
            if (!binding.autocompleteAction.isEnabled) binding.autocompleteAction.isEnabled = true;
        }
    }

    /**
     * sends the request for the current action to the data model
     */
     fun submit() {
        lifecycleScope.launch {
            // Each known action disables the form before its request; an unknown or null action
            // sends nothing and just hides the loading view.
            if (action == LAFormDataModel.ACTION.new_enquiry_sign) {
                setFormLoading(true)
                dataModel.requestAgreementForm(formId, propertyRef, agreementRef)

            } else if (action == LAFormDataModel.ACTION.edit_enquiry_sign) {
                setFormLoading(true)
                dataModel.requestEditSignForm(enquiryId)

            } else if (action == LAFormDataModel.ACTION.copy_enquiry_sign) {
                setFormLoading(true)
                dataModel.requestEditEnquirySign(enquiryId)

            } else if (action == LAFormDataModel.ACTION.second_term_tenancy) {
                setFormLoading(true)
                dataModel.requestTermTenancy(enquiryId, true)

            } else {
                binding.flLoading.setVisibleOrGone(false)
            }
            Log.i(logTag, "withContext done")
        }
    }

    /**
     *  show alert dialog for confirm submit , interact the data model to send the request
     *
     * @param formData all form input data
     */
    private suspend fun submitConfirmDialog(formData: MutableList<Pair<String, String>>) {
        withContext(Dispatchers.Main) {
            // New and copied enquiries have no existing agreement yet, so the id is sent as "0";
            // other actions reuse the loaded agreement id, or an empty string if the form result
            // is missing.
            if (action == LAFormDataModel.ACTION.new_enquiry_sign || action == LAFormDataModel.ACTION.copy_enquiry_sign) {
                formData.add(Pair("property_agreement_id", "0"))
            } else {
                val agreementID: String = formResult?.values?.agreementId ?: ""
                formData.add(Pair("property_agreement_id", agreementID))
            }
            // Extra fields are appended after the agreement id, so the order sent is: form fields,
            // agreement id, extras, landlord contacts, company and contact ids.
            extraFields?.let { formData.addAll(it) }
            val landlordListFormatted = formatContacts(landlordList) ?: ""
            formData.add(Pair("landlordContacts", landlordListFormatted))
            // Only the first contact supplies company_id and contact_id; with no contacts both
            // pairs are left out entirely.
            contactList?.firstOrNull()?.let { contact ->
                formData.add(Pair("company_id", contact.propertyCompanyId ?: ""))
                formData.add(Pair("contact_id", contact.propertyContactId ?: ""))
            }
            Log.i(logTag, "formData: ${formData.size}")

            // Not cancelable, so the user must pick confirm or cancel; confirm shows the loading
            // view and submits, cancel only hides the lazy form layout.
            AlertDialog.Builder(requireContext()).setMessage(getString(hk.com.squarefoot.app.R.string.common_confirmation_n, getString(hk.com.squarefoot.app.R.string.common_submit)))
                    .setPositiveButton(requireContext().getString(hk.com.squarefoot.app.R.string.common_confirm)) { _, _ ->
                        binding.flLoading.setVisibleOrGone(true);  dataModel.submitForm(action, formData)
                    }.setNegativeButton(requireContext().getString(hk.com.squarefoot.app.R.string.common_cancel)) { _, _ ->
                        lazyFormLayout?.setVisibleOrGone(false)
                    }.setCancelable(false).create()
                    .show()
            // Runs right after the dialog is shown, not after the user answers.
            binding.flAutcLoading.setVisibleOrGone(false)
        }
    }

}
