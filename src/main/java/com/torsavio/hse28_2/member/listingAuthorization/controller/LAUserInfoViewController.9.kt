package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ModeItem
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.buildFieldLabel
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import hk.com.squarefoot.app.R
import app.form3.Contact2
import formbuilder.FormBuilder

/**
 * Fragment collecting landlord or agency contact details for a listing authorization; it also acts
 * as the picker, signature, photo picker and OCR delegate, so callbacks from those screens land on
 * this instance.
 */
class LAUserInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate {

    enum class TYPE {
        LANDLORD,
        AGENCY
    }

    private var isSubmitted: Boolean = false
    private var userType: TYPE? = null
    private lateinit var formBuilder: FormBuilder
    private lateinit var rv_property_agreement: RecyclerView
    private var signatureBytes: ByteArray? = null
    private var currentElementId: Int? = null
    private var hkTagIndex: Int? = null
    private var infoTypeIndex: Int? = null
    private var selectedValue: String? = null
    private val logTag29 = ""
    private var formItems = emptyList<Contact2>()
    val lazyDelegate = lazy { this }
    private val requestCode: Int = 0
    private var pendingIndex: Int = 0
    private var formSections: List<Pair<String,List<Pair<String, FormTag>>>> = listOf()
    private var photoItems = listOf<CategoryItem2>()

    companion object {

        /**
         * Creates the fragment with the given type, action, detail URL and privacy protection text.
         */
        @JvmStatic
        fun newInstance(type: String, action: String, detailUrl: String, desc: String) =
                LAUserInfoViewController().apply {
                    // The bundle keys "type", "action", "detailUrl" and "privacyProtection" are
                    // the names the fragment reads back, so renaming one here without the reader
                    // silently yields null.
                    arguments = Bundle().apply {
                        putString("type", type)
                        putString("action", action)
                        putString("detailUrl", detailUrl)
                        putString("privacyProtection", desc)
                    }
                }

        // Calls the instance check and drops its Boolean result, so a caller gets no signal about
        // whether submission may continue; only the dialog the check shows.
        private fun checkPhotosReadyAction(it: LAUserInfoViewController) {
            it.checkPhotosUploaded()
        }

        private fun configureRequiredHeader2(controller: LAUserInfoViewController, header: FormHeaderElement) {
            header.setTitle("")
            header.setEditable(false)
            // The header is shown for landlords and hidden for agencies, the same rule used by the
            // HKID field and the add-contact button.
            header.setVisible(!controller.isAgency())
        }

        private fun configurePhotoPicker2(element: LAUserInfoViewController, element1: ImagePickerFormElement) {
            element1.apply {
                setEditable(false)
                setCaptionEnabled(false)
                setEnabled(true)
                setAllowAdd(false)
                setAllowDelete(false)
                setVisible(false)
                // The column count comes from requestCode, which is fixed at 0, and
                // openPhotoPicker2 later reads columnCount back as the picker's maximum selection,
                // so the two values move together.
                setColumnCount(element.requestCode)
                // At most 4 images fit in this element, independent of the column count above.
                setMaxImages(4)
            }
            element1.valueChangedListeners.add { text, element2 ->
                openPhotoPicker2(element, element1, text, element2)
            }
        }

        private fun openPhotoPicker2(element: LAUserInfoViewController, imagePicker: ImagePickerFormElement, text: String?, element2: BaseFormElement<*>) {
            val picker = PickerFragment().apply {
                delegate = element
                setMultiSelect(false)
                setMaxSelection(imagePicker.columnCount)
                // The double-bang throws a NullPointerException when the image picker has no
                // imageCountProvider, so every element wired through this path must set one before
                // the picker opens.
                setSelectedItems(imagePicker.imageCountProvider?.invoke()!!)
                // onAddImage runs while the picker is being built, before the fragment is shown,
                // and is skipped if it is null.
                imagePicker.onAddImage?.invoke()
            }
            // The element id and tag ordinals are stored on the controller so the delegate
            // callback that fires after picking knows which form element and which FormTag rows to
            // update; checkPhotosUploaded also depends on currentElementId being set here.
            element.currentElementId = element2.elementId
            element.hkTagIndex = FormTag.IsHK_3.ordinal
            element.infoTypeIndex = FormTag.InfoType_3.ordinal
            // Replaces the contents of la_info_fragment_container, so that container must exist in
            // the current layout or the transaction fails.
            replaceFragment(R.id.la_info_fragment_container, picker, element.parentFragmentManager)
        }

        private fun createContactTypeOptions(controller: LAUserInfoViewController) = listOf(
                ModeItem("personal",
                        controller.requireContext().getString(R.string.agreement_contact_personal),
                        true),
                ModeItem("company", controller.requireContext().getString(R.string.agreement_contact_company))
        )

        private fun configureDisabledField2(selectedContact: FormCustomEditTextElement) {
            selectedContact.apply {
                setEditable(false)
                setMinLines(1)
                setVisible(false)
            }
        }

        private fun onContactValueChanged(field: FormCustomEditTextElement, controller: LAUserInfoViewController, text: String?, element: BaseFormElement<*>) {
            field.apply {
                // The clear button appears only when there is text; a null value is treated as
                // length 0, so it stays hidden.
                isClearable = (text?.length ?: 0) > 0
            }
            // Only some of the change listeners call resolveFieldIndex; the Chinese name and
            // address listeners just toggle the clear button.
            controller.resolveFieldIndex(element)
        }

        private fun createHkidElement(controller: LAUserInfoViewController, hkid: FormCustomEditTextElement) {
            hkid.apply {
                title = controller.getString(R.string.agreement_contact_doc_no, controller
                        .getString(R.string.agreement_contact_hkid))
                // The hint shows the HKID layout of one letter, six digits and a check digit in
                // brackets, while setMaxLength caps the input at 5.
                hint = "A123456(7)"
                gravity = Gravity.END
                setEditable(false)
                setAutoCorrect(false)
                setLabelVisible(false)
                setMinLines(1)
                // Visible only for landlords, matching the header and add-contact button.
                setVisible(!controller.isAgency())
                setType(FormCustomEditTextElement.TYPE.HKID)
                setMaxLines(1)
                setMaxLength(5)
            }
            hkid.valueChangedListeners.add { text, element ->
                onContactFieldChanged(hkid, controller, text, element)
            }
        }

        private fun createContactNameChineseElement(controller: LAUserInfoViewController, contactNameChi: FormCustomEditTextElement) {
            contactNameChi.apply {
                title = controller.getString(R.string.agreement_contact_name) + "(" +
                        controller.getString(R.string.form_translate_chi) + ")"
                hint = controller.getString(R.string.form_please_enter)
                gravity = Gravity.END
                setEditable(false)
                setVisible(false)
                setMinLines(1)
                setMaxLines(1)
                setMaxLength(6)
            }
            contactNameChi.valueChangedListeners.add { text, element ->
                onContactNameChineseChanged(contactNameChi, text, element)
            }
        }

        private fun onContactNameChineseChanged(contactNameChi: FormCustomEditTextElement, text: String?, element: BaseFormElement<*>) {
            contactNameChi.isClearable = (text?.length ?: 0) > 0
        }

        private fun createContactNameEnglishElement(controller: LAUserInfoViewController, contactNameEng: FormCustomEditTextElement) {
            contactNameEng.apply {
                title = controller.getString(R.string.agreement_contact_name) + "(" +
                        controller.getString(R.string.form_translate_eng) + ")"
                hint = controller.getString(R.string.form_please_enter)
                gravity = Gravity.END
                setEditable(false)
                setVisible(false)
                setLabelVisible(true)
                setMinLines(1)
                setMaxLines(1)
                setMaxLength(6)
            }
            contactNameEng.valueChangedListeners.add { text, element ->
                onContactNameEnglishChanged(contactNameEng, controller, text, element)
            }
        }

        private fun onContactNameEnglishChanged(contactNameEng: FormCustomEditTextElement, controller: LAUserInfoViewController, text: String?, element: BaseFormElement<*>) {
            contactNameEng.apply {
                isClearable = (text?.length ?: 0) > 0
            }
            controller.resolveFieldIndex(element)
        }

        private fun createCompanyNoElement(controller: LAUserInfoViewController, companyNo: FormCustomEditTextElement) {
            companyNo.apply {
                title = controller.getString(R.string.agreement_contact_company_no)
                hint = controller.getString(R.string.form_please_enter)
                gravity = Gravity.END
                setEditable(false)
                setVisible(false)
                setLabelVisible(false)
                setMinLines(1)
                setMaxLines(1)
                setMaxLength(5)
            }
            companyNo.valueChangedListeners.add { text, element ->
                onCompanyNoChanged(companyNo, controller, text, element)
            }
        }

        private fun createCompanyContactElement(controller: LAUserInfoViewController, companyContact: FormCustomEditTextElement) {
            companyContact.apply {
                title = controller.getString(R.string.agreement_contact_company_contact)
                hint = controller.getString(R.string.form_please_enter)
                gravity = Gravity.END
                setEditable(false)
                setVisible(false)
                setLabelVisible(true)
                setMinLines(1)
                setMaxLines(1)
                setMaxLength(5)
            }
            companyContact.valueChangedListeners.add { text, element ->
                onCompanyContactChanged(companyContact, controller, text, element)
            }
        }

        private fun onCompanyContactChanged(companyContact: FormCustomEditTextElement, controller: LAUserInfoViewController, text: String?, element: BaseFormElement<*>) {
            companyContact.apply {
                isClearable = (text?.length ?: 0) > 0
            }
            controller.resolveFieldIndex(element)
        }

        private fun createCompanyAddressElement(controller: LAUserInfoViewController, address: FormCustomEditTextElement) {
            address.apply {
                title = controller.requireContext().getString(R.string.member_property_company_address)
                hint = "(${controller.getString(R.string.form_please_enter)})"
                gravity = Gravity.END
                setEditable(false)
                setVisible(false)
                setMinLines(1)
                setMaxLines(1)
                setMaxLength(6)
            }
            address.valueChangedListeners.add { text, element ->
                onAddressChanged(address, text, element)
            }
        }

        private fun onAddressChanged(address: FormCustomEditTextElement, text: String?, element: BaseFormElement<*>) {
            address.apply {
                isClearable = (text?.length ?: 0) > 0
            }
        }

        private fun createCompanyPicker(controller: LAUserInfoViewController, companyList: DropDownFormElement) {
            companyList.apply {
                title = buildFieldLabel(controller, R.string.listing_authorization_company)
                options = controller.buildCompanyOptions()
                setEditable(false)
            }
            companyList.valueChangedListeners.add { text, element -> onCompanySelected(controller, text, element) }
        }

        // A null selection is logged and then ignored, so fillCompany only ever receives a
        // non-null company value.
        private fun onCompanySelected(controller: LAUserInfoViewController, text: String?, element: BaseFormElement<*>) {
            Log.i(controller.logTag29, "companyList: $text")
            text?.let {
                controller.fillCompany(it)
            }
        }

        private fun onDeleteClicked2(element: LAUserInfoViewController, text: String?, element1: BaseFormElement<*>) {
            // Deleting a contact does not remove any data here; it only passes "4" to
            // applyFieldVisibility, which decides which fields are shown.
            element.applyFieldVisibility("4")
        }

        private fun createDeleteButton(controller: LAUserInfoViewController, removeBtn: FormButtonElement) {
            removeBtn.apply {
                buttonText = String.format(controller.getString(R.string.agreement_contact_delete),
                        controller.getString(R.string.agreement_landlord))
                setVisible(false)
                setBackgroundColor(
                        ContextCompat.getColor(controller.requireContext(),
                                R.color.color_red))
                setTextColor(
                        ContextCompat.getColor(controller.requireContext(),
                                R.color.color_white))
                setEditable(true)
            }
            removeBtn.valueChangedListeners.add { text, element ->
                onDeleteClicked2(controller, text, element)
            }
        }

        private fun createAddContactButton(controller: LAUserInfoViewController, addContact: FormButtonElement) {
            addContact.apply {
                buttonText = String.format(controller.getString(R.string.agreement_contact_add),
                        controller.buildAgreementLabel(""))
                setBackgroundColor(
                        ContextCompat.getColor(controller.requireContext(),
                                R.color.color_hse28green))
                setTextColor(
                        ContextCompat.getColor(controller.requireContext(),
                                R.color.color_white))
                setEditable(true)
                // Agencies cannot add extra contacts, so the button is hidden for them.
                setVisible(!controller.isAgency())
            }
            addContact.valueChangedListeners.add { text, element ->
                onAddContactClicked(controller, text, element)
            }
        }

        private fun onDialogConfirm(dialog: DialogInterface, id: Int) {

        }

        private fun onDialogCancel(dialog: DialogInterface, id: Int) {

        }

        // Public so that it can be called from the retry dialog built in checkPhotosUploaded; the
        // dialog and id parameters are not used.
        fun retryFailedUploads(
            imagePicker: ImagePickerFormElement,
            dialog: DialogInterface,
            id: Int
        ) {
            // Failed uploads are marked as in progress again so they get retried
            val names = LinkedHashMap(imagePicker.imageNames.mapValues {
                if (it.value == "FAIL") {
                    "PROGRESS"
                } else {
                    it.value
                }
            })
            // The whole map is reassigned instead of being changed in place, so the element's
            // property setter runs with the new value.
            imagePicker.imageNames = names
        }
    }

    // Returns false and shows a dialog when a photo is still uploading or failed to upload
    private fun checkPhotosUploaded(): Boolean {
        // With no image element recorded yet, nothing blocks submission and the check returns
        // true.
        if (currentElementId != null) {
            val imagePicker = this.formBuilder.getElement(currentElementId!!) as ImagePickerFormElement
            var canSubmit = true
            // The loop stops at the first image, in map order, that is either still uploading or
            // failed, so at most one dialog is shown per call.
            for (entry in imagePicker.imagePositions.entries) {
                val status = imagePicker.imageNames[entry.key]
                // An image still uploading only shows a confirm dialog; the user has to wait and
                // submit again.
                if (status == "PROGRESS") {
                    canSubmit = false
                    val title = requireContext().getString(R.string.furniture_form_picture_not_ready)
                    val dialog = AlertDialog.Builder(requireContext()).create()
                    dialog.setTitle(title)
                    dialog.setIcon(R.drawable.upload_to_cloud)
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getText(R.string.common_confirm)) { dialogInterface, id ->
                        onDialogConfirm(dialogInterface, id)
                    }
                    dialog.show()
                    break
                }
                // Images that are neither in progress nor failed are ready and do not block
                // submission.
                if (status != "FAIL") {
                    continue
                }
                canSubmit = false
                val title = requireContext().getString(R.string.photoPicker_upload_error)
                val dialog = AlertDialog.Builder(requireContext()).create()
                dialog.setTitle(title)
                dialog.setIcon(R.drawable.cloud_cross)
                dialog.setMessage(resources.getString(R.string.furniture_form_picture_upload_again) + " ?")
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getText(R.string.common_cancel)) { dialogInterface, id ->
                    onDialogCancel(dialogInterface, id)
                }
                // Confirming marks every failed image as in progress again; the retry is expected
                // to pick up images with that status.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getText(R.string.common_confirm)) { dialogInterface, id ->
                    retryFailedUploads(imagePicker, dialogInterface, id)
                }
                dialog.show()
                break
            }
            if (!canSubmit) {
                // Scrolls to one row above the image element so the problem field is on screen; an
                // element at position 0 gives -1.
                this.rv_property_agreement.scrollToPosition((this.formBuilder.getElement(currentElementId!!) as ImagePickerFormElement).position - 1)
            }
            return canSubmit
        }
        return true
    }
}
