package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.member.listingAuthorization.model.AgreementFormStoreData2
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormMultiLineEditTextElement
import app.form3.Contact2
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LAUserInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate,
    SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate {
    var isSubmitted = false
    var contactType: TYPE? = null
    lateinit var formBuilder: FormBuilder
    var signatureBytes: ByteArray? = null
    var currentElementId: Int? = null
    var currentIsHKTag: Int? = null
    var currentInfoTypeTag: Int? = null
    // Set while segment values are changed by code, so the change observers skip their updates
    var isUpdatingSegment = false
    var selectedValue: String? = null
    var savedContacts: List<Contact2>? = null
    var photoUri: Uri? = null

    // MARK: - Properties
    val logTag29: String = "CompanyInfoViewController"
    var formItems: List<Contact2> = emptyList()
    val authorizationModel by lazy { AgreementFormStoreData2.getInstance() }
    /**
     * Both HKID pickers share this request code, so results are told apart by currentElementId and
     * the tag fields, not by the code.
     */
    val requestCode: Int = 4
    var pendingIndex: Int = 0
    var primarySections: List<Pair<String, List<Pair<String, FormTag>>>> = emptyList()
    var formSections: List<Pair<String, List<Pair<String, FormTag>>>> = emptyList()
    var photoItems: List<CategoryItem2> = emptyList()

    fun setupInfoTypeSegment2(segment: RadioButtonField) {
        segment.i0(Gravity.END)
        segment.f0(false)
        segment.e0(true)
        segment.G0(false)
        segment.setOptions(buildSegmentOptions())
        segment.T().add { value, _ ->
            Log.i(logTag29, "InfoType_2: $value")
            // The change is acted on only when the segment is visible, the value is not being set
            // by code, and it is not null. Without the isUpdatingSegment check, setting the value
            // from code would call this handler again and rewrite the contact fields.
            if (segment.U() && !isUpdatingSegment && value != null) {
                updateContactFieldsByType(value, "2")
            }
        }
    }

    fun updateTextState(field: FormCustomEditTextElement, value: String?) {
        // Null and "" both count as no text.
        field.setHasText((value?.length ?: 0) > 0)
    }

    fun setupCompanyAddressField(field: FormCustomEditTextElement) {
        field.z0(requireContext().getString(R.string.member_property_company_address))
        field.n0("(" + getString(R.string.form_please_enter) + ")")
        field.i0(Gravity.END)
        field.e0(false)
        field.G0(false)
        field.x0(1)
        field.s0(1)
        // q0(6) here and q0(5) for company number are the only settings that differ between these
        // otherwise identical single-line text fields.
        field.q0(6)
        field.T().add { value, _ ->
            field.setHasText((value?.length ?: 0) > 0)
        }
    }

    fun setupCompanyNameTextArea(textArea: FormMultiLineEditTextElement) {
        textArea.z0(getString(R.string.agreement_contact_company_name))
        textArea.i0(Gravity.END)
        textArea.e0(true)
        textArea.E0("")
        textArea.G0(true)
        textArea.j0(false)
        textArea.x0(3)
    }

    fun setupHKIDPicker2(picker: ImagePickerFormElement) {
        picker.e0(false)
        picker.Z(false)
        picker.setShowAddButton(true)
        picker.setAllowVideo(false)
        picker.setAllowReorder(false)
        picker.G0(false)
        picker.setRequestCode(requestCode)
        // Each HKID picker can hold at most 4 images. The picker fragment itself is set to single
        // selection.
        picker.setMaxCount(4)
        picker.T().add { _, element ->
            val pickerFragment = PickerFragment()
            pickerFragment.setDelegate(this)
            pickerFragment.setAllowMultiple(false)
            pickerFragment.setPhotoItems(picker.getPhotoItems())
            // The map is forced non-null with !!, so this throws if imageCountProvider is unset or
            // returns null when the add button is tapped.
            val map = picker.imageCountProvider?.invoke()
            pickerFragment.setSelectedImages(map!!)
            picker.onAddImage?.invoke()
            // Records which element and section tags opened the picker, so the delegate callbacks
            // can send the chosen image back to the "2" HKID field.
            currentElementId = element.H()
            currentIsHKTag = FormTag.IsHK_2.ordinal
            currentInfoTypeTag = FormTag.InfoType_2.ordinal
            AppUtils.addFragment(R.id.la_info_fragment_container, pickerFragment, parentFragmentManager)
        }
    }

    fun setupPlainTextField(field: FormCustomEditTextElement) {
        field.e0(false)
        field.x0(1)
        field.G0(false)
    }

    fun setupDeleteButton3(button: FormButtonElement) {
        val string = getString(R.string.agreement_contact_delete)
        // The string resource holds a format placeholder that is filled with the landlord label,
        // so the button reads as deleting the landlord entry.
        val s = String.format(string, getString(R.string.agreement_landlord))
        button.E0(s)
        button.G0(false)
        button.F0(ContextCompat.getColor(requireContext(), R.color.color_red))
        button.Y(ContextCompat.getColor(requireContext(), R.color.color_white))
        button.e0(true)
        button.T().add { _, _ ->
            applyFieldVisibility("3")
        }
    }

    private fun selectOptionByValue(index: Int, value: String) {
        // An empty value would be contained in every id and select the first option, so it returns
        // early and leaves the selection unchanged.
        if (value.isEmpty()) return
        // The cast throws if the element at this index is not a SingleSelectFormItem.
        val field = formBuilder.getElement(index) as SingleSelectFormItem
        // Picks the first option whose id contains the value, not one equal to it. If several ids
        // contain it, list order decides. If none match, null is passed, which can clear the
        // active option.
        val selected = field.options.firstOrNull { it.id.contains(value) }
        field.setActiveOption(selected)
    }

    fun setupNameChiField(field: FormCustomEditTextElement) {
        field.z0(getString(R.string.agreement_contact_name) + "(" + getString(R.string.form_translate_chi) + ")")
        field.n0(getString(R.string.form_please_enter))
        field.i0(Gravity.END)
        field.e0(false)
        field.G0(false)
        field.x0(1)
        field.s0(1)
        field.q0(6)
        field.T().add { value, _ ->
            field.setHasText((value?.length ?: 0) > 0)
        }
    }

    // Shows the first hidden section and makes its fields visible again
    private fun applySectionRules() {
        // Stops after the first section whose header was hidden, so each call reveals at most one
        // more section. A section whose header is already visible is skipped whole, and its fields
        // are left as they are.
        var didAutofill = false
        sections@ for (section in primarySections) {
            if (didAutofill) break
            for (x in section.second) {
                when (x.first) {
                    "Header" -> {
                        val header = formBuilder.getElement(x.second.ordinal) as TextViewFormField
                        // A visible header means this section is already in use, so move on to the
                        // next section without touching its fields.
                        if (header.U()) continue@sections
                        header.G0(true)
                        didAutofill = true
                    }
                    "IsHK" -> {
                        val isHK = formBuilder.getElement(x.second.ordinal) as TextFormElement2
                        isHK.G0(true)
                        // Only fields that already hold text get b() called on them. Empty fields
                        // are just made visible again.
                        if (isHK.S().isNotEmpty()) {
                            isHK.b()
                        }
                    }
                    "InfoType" -> {
                        val status = formBuilder.getElement(x.second.ordinal) as RadioButtonField
                        status.setOptions(buildSegmentOptions())
                        status.G0(true)
                    }
                    "NameChi", "NameEng", "HKID", "Email", "Phone" -> {
                        val field = formBuilder.getElement(x.second.ordinal) as FormCustomEditTextElement
                        field.G0(true)
                        if (field.S().isNotEmpty()) {
                            field.b()
                        }
                    }
                    "HKIDPic" -> {
                        val picker = formBuilder.getElement(x.second.ordinal) as ImagePickerFormElement
                        // The photo picker stays hidden and its counts are reset to an empty map,
                        // so a section shown again starts with no images. onAddImage then lets
                        // listeners react to the cleared state.
                        picker.G0(false)
                        picker.setImageCounts(LinkedHashMap())
                        picker.onAddImage?.invoke()
                    }
                    "Delete" -> {
                        val delete = formBuilder.getElement(x.second.ordinal) as FormButtonElement
                        delete.G0(true)
                    }
                    else -> {}
                }
            }
        }
        // Runs even when no section was revealed, so the add button reflects whether any hidden
        // section is left.
        updateAddButtonState()
    }

    fun setupHeader4(header: TextViewFormField) {
        header.z0(buildAgreementLabel("4"))
        header.e0(false)
        header.G0(false)
        header.setRequired(true)
    }

    fun setupNameEngField(field: FormCustomEditTextElement) {
        field.z0(getString(R.string.agreement_contact_name) + "(" + getString(R.string.form_translate_eng) + ")")
        field.n0(getString(R.string.form_please_enter))
        field.i0(Gravity.END)
        field.e0(false)
        field.G0(false)
        field.setAllCaps(true)
        field.x0(1)
        field.s0(1)
        field.q0(6)
        field.T().add { value, element ->
            field.setHasText((value?.length ?: 0) > 0)
            resolveFieldIndex(element)
        }
    }

    fun setupInfoTypeSegment4(segment: RadioButtonField) {
        segment.i0(Gravity.END)
        segment.f0(false)
        segment.e0(true)
        segment.G0(false)
        segment.setOptions(buildSegmentOptions())
        segment.T().add { value, _ ->
            Log.i(logTag29, "InfoType_4: $value")
            // Same guard as the "2" segment. Only a visible segment, changed by the user to a
            // non-null value, updates the section "4" fields.
            if (segment.U() && !isUpdatingSegment && value != null) {
                updateContactFieldsByType(value, "4")
            }
        }
    }

    fun closeIfNotSubmitted() {
        // Skipped once submitted or when the fragment is already detached, since
        // parentFragmentManager throws when the fragment is not added.
        if (isAdded && !isSubmitted) {
            AppUtils.hideKeyboard(this)
            parentFragmentManager.popBackStack()
        }
    }

    private fun submitClickHandler(): () -> Unit = {
        if (checkPhotosUploaded()) {
            // A new scope is made on each tap and is not tied to the fragment lifecycle. Repeated
            // taps can start more than one submission.
            CoroutineScope(Dispatchers.Main).launch {
                submitUserInfo()
            }
        }
    }

    fun setupCompanyNoField(field: FormCustomEditTextElement) {
        field.z0(getString(R.string.agreement_contact_company_no))
        field.n0(getString(R.string.form_please_enter))
        field.i0(Gravity.END)
        field.e0(false)
        field.G0(false)
        field.setAllCaps(false)
        field.x0(1)
        field.s0(1)
        field.q0(5)
        field.T().add { value, element ->
            field.setHasText((value?.length ?: 0) > 0)
            resolveFieldIndex(element)
        }
    }

    fun setupContactInfoHeader(header: TextViewFormField) {
        header.z0(AppUtils.localizedString(this, R.string.listing_authorization_contact_info))
        header.e0(false)
    }

    fun setupHKIDPicker4(picker: ImagePickerFormElement) {
        picker.e0(false)
        picker.Z(false)
        picker.setShowAddButton(true)
        picker.setAllowVideo(false)
        picker.setAllowReorder(false)
        picker.G0(false)
        picker.setRequestCode(requestCode)
        picker.setMaxCount(4)
        picker.T().add { value, element ->
            openPhotoPicker4(picker, value, element)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(type: String, action: String, detailUrl: String, desc: String): LAUserInfoViewController {
            return LAUserInfoViewController().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                    putString("action", action)
                    putString("detailUrl", detailUrl)
                    // desc is stored under the key "privacyProtection", not "desc". Readers of the
                    // arguments must use that key.
                    putString("privacyProtection", desc)
                }
            }
        }
    }
}
