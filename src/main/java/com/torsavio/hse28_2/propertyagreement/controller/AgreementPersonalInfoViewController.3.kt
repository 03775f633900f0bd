package com.torsavio.hse28_2.propertyagreement.controller

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.cusSegmented
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.customSwitch
import com.torsavio.hse28_2.basic.model.newPhotoPicker
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormData.AgreementFormStoreData
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import formbuilder.FormBuilder
import com.thejuki.kformmaster.helper.button
import app.forms.Contact2
import hk.com.squarefoot.app.R

class AgreementPersonalInfoViewController : ErrorHandlingFragment(),
    Picker_ViewControllerDelegate,
    SignatureViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    OCRDataModelDelegate,
    AgreementFormDataModelDelegate {

    private val gsonLazy: Lazy<Gson>
    private val altGsonLazy: Lazy<Gson>
    private val formStoreLazy: Lazy<AgreementFormStoreData>
    private val formDataModelLazy: Lazy<AgreementFormDataModel>
    private val photoPickerModelLazy: Lazy<*>
    private val formStore: AgreementFormStoreData
        get() = formStoreLazy.value
    private val formDataModel: AgreementFormDataModel
        get() = formDataModelLazy.value
    private var selectedIndex: Int? = null
    private var focusIndex: Int? = null
    private var infoTypeFormTag: Int? = null
    private var labelText: String? = null
    private val agreementAction: String


    private var agreementItems: List<Contact2>
    private var contactName: String? = null

    private var agreementType: TYPE? = null

    private var photoIndexByUri: Map<Uri, Int>
    private var selectedIndex2: Int = 0

    // Each Pair maps a section header to the tags that belong to that section
    private var formSections: List<Pair<String, List<Pair<String, FormTag>>>>

    companion object {
        // JvmStatic lets Java callers use AgreementPersonalInfoViewController.newInstance without
        // going through Companion.
        @JvmStatic
        fun newInstance(type: String, action: String, detailUrl: String, desc: String): AgreementPersonalInfoViewController {
            val controller = AgreementPersonalInfoViewController()
            val bundle = Bundle()
            // These argument keys must match the keys read back from arguments; the description is
            // stored under privacyProtection, not desc.
            bundle.putString("type", type)
            bundle.putString("action", action)
            bundle.putString("detailUrl", detailUrl)
            bundle.putString("privacyProtection", desc)
            controller.arguments = bundle
            return controller
        }
    }

    enum class TYPE {
        LANDLORD,
        TENANT,
        BUYER,
        AGENCY
    }

    /* ================================= Build Form ================================= */

    private fun buildForm(builder: FormBuilder) {
        // The privacy label is built hidden; it is only marked for display when labelText is
        // non-empty.
        builder.customLabel { setupLabel(this) }
        builder.requiredHeader(FormTag.Header_1.ordinal) { setupHeader1(this) }
        builder.cusSegmented(FormTag.InfoType_1.ordinal) { setupInfoType1(this) }
        builder.newPhotoPicker(FormTag.HKIDPic_1.ordinal) { setupHkidPic1(this) }
        builder.customEditText(FormTag.NameChi_1.ordinal) { setupNameChi1(this) }
        builder.customEditText(FormTag.NameEng_1.ordinal) { setupNameEng1(this) }
        builder.customEditText(FormTag.agencyLicensePersonal_1.ordinal) { setupAgencyLicensePersonal1(this) }
        builder.customEditText(FormTag.agencyCompanyName_1.ordinal) { setupAgencyCompanyName1(this) }
        builder.customEditText(FormTag.agencyLicenseCompany_1.ordinal) { setupAgencyLicenseCompany1(this) }
        builder.customEditText(FormTag.CompNumber_1.ordinal) { setupCompNumber1(this) }
        builder.customEditText(FormTag.Contact_1.ordinal) { setupContact1(this) }
        builder.customEditText(FormTag.HKID_1.ordinal) { setupHkid1(this) }
        builder.customEditText(FormTag.PASSPORTNO_1.ordinal) { setupPassportNo1(this) }
        builder.customSwitch(FormTag.IsHK_1.ordinal) { setupIsHk1(this) }
        builder.customEditText(FormTag.Phone_1.ordinal) { setupPhone1(this) }
        builder.customEditText(FormTag.Email_1.ordinal) { setupEmail1(this) }
        builder.customEditText(FormTag.Address_1.ordinal) { setupAddress1(this) }

        builder.requiredHeader(FormTag.Header_2.ordinal) { setupHeader2(this) }
        builder.cusSegmented(FormTag.InfoType_2.ordinal) { setupInfoType2(this) }
        builder.newPhotoPicker(FormTag.HKIDPic_2.ordinal) { setupHkidPic2(this) }
        builder.customEditText(FormTag.NameChi_2.ordinal) { setupNameChi2(this) }
        builder.customEditText(FormTag.NameEng_2.ordinal) { setupNameEng2(this) }
        builder.customEditText(FormTag.CompNumber_2.ordinal) { setupCompNumber2(this) }
        builder.customEditText(FormTag.Contact_2.ordinal) { setupContact2(this) }
        builder.customEditText(FormTag.HKID_2.ordinal) { setupHkid2(this) }
        builder.customEditText(FormTag.PASSPORTNO_2.ordinal) { setupPassportNo2(this) }
        builder.customSwitch(FormTag.IsHK_2.ordinal) { setupIsHk2(this) }
        builder.customEditText(FormTag.Phone_2.ordinal) { setupPhone2(this) }
        builder.customEditText(FormTag.Email_2.ordinal) { setupEmail2(this) }
        builder.customEditText(FormTag.Address_2.ordinal) { setupAddress2(this) }
        builder.button(FormTag.Delete_2.ordinal) { setupDelete2(this) }

        builder.requiredHeader(FormTag.Header_3.ordinal) { setupHeader3(this) }
        builder.cusSegmented(FormTag.InfoType_3.ordinal) { setupInfoType3(this) }
        builder.newPhotoPicker(FormTag.HKIDPic_3.ordinal) { setupHkidPic3(this) }
        builder.customEditText(FormTag.NameChi_3.ordinal) { setupNameChi3(this) }
        builder.customEditText(FormTag.NameEng_3.ordinal) { setupNameEng3(this) }
        builder.customEditText(FormTag.CompNumber_3.ordinal) { setupCompNumber3(this) }
        builder.customEditText(FormTag.Contact_3.ordinal) { setupContact3(this) }
        builder.customEditText(FormTag.HKID_3.ordinal) { setupHkid3(this) }
        builder.customEditText(FormTag.PASSPORTNO_3.ordinal) { setupPassportNo3(this) }
        builder.customSwitch(FormTag.IsHK_3.ordinal) { setupIsHk3(this) }
        builder.customEditText(FormTag.Phone_3.ordinal) { setupPhone3(this) }
        builder.customEditText(FormTag.Email_3.ordinal) { setupEmail3(this) }
        builder.customEditText(FormTag.Address_3.ordinal) { setupAddress3(this) }
        builder.button(FormTag.Delete_3.ordinal) { setupDelete3(this) }

        builder.requiredHeader(FormTag.Header_4.ordinal) { setupHeader4(this) }
        builder.cusSegmented(FormTag.InfoType_4.ordinal) { setupInfoType4(this) }
        builder.newPhotoPicker(FormTag.HKIDPic_4.ordinal) { setupHkidPic4(this) }
        builder.customEditText(FormTag.NameChi_4.ordinal) { setupNameChi4(this) }
        builder.customEditText(FormTag.NameEng_4.ordinal) { setupNameEng4(this) }
        builder.customEditText(FormTag.CompNumber_4.ordinal) { setupCompNumber4(this) }
        builder.customEditText(FormTag.Contact_4.ordinal) { setupContact4(this) }
        builder.customEditText(FormTag.HKID_4.ordinal) { setupHkid4(this) }
        builder.customEditText(FormTag.PASSPORTNO_4.ordinal) { setupPassportNo4(this) }
        builder.customSwitch(FormTag.IsHK_4.ordinal) { setupIsHk4(this) }
        builder.customEditText(FormTag.Phone_4.ordinal) { setupPhone4(this) }
        builder.customEditText(FormTag.Email_4.ordinal) { setupEmail4(this) }
        builder.customEditText(FormTag.Address_4.ordinal) { setupAddress4(this) }
        builder.button(FormTag.Delete_4.ordinal) { setupDelete4(this) }

        // The headers and confirm button without a tag cannot be looked up by ordinal later,
        // unlike the Add button.
        builder.requiredHeader { setupRequiredHeader1(this) }
        builder.button(FormTag.Add.ordinal) { setupAddContactButton(this) }
        builder.requiredHeader { setupRequiredHeader3(this) }
        builder.button { setupConfirmButton(this) }
    }

    private fun actionOf(tag: String): AgreementFormDataModel.ACTION {
        // valueOf throws IllegalArgumentException for any string that is not an exact ACTION
        // constant name, including an empty string.
        return AgreementFormDataModel.ACTION.valueOf(tag)
    }

    /* ================== Privacy Label ================== */
    private fun setupLabel(spannableElement: SpannableFormElement) {
        spannableElement.B0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
        spannableElement.e0(false)
        spannableElement.setVisible(false)
        // A null labelText counts as empty, so the flag is false.
        spannableElement.G0(labelText?.isNotEmpty() ?: false)
        spannableElement.z0(labelText)
    }

    /* ============= REQUIRED HEADER (section 1) ============= */
    private fun setupHeader1(element: TextViewFormField) {
        // An empty string is passed so the header text comes from the current agreement type
        // alone.
        element.z0(getTypeLabel(""))
        element.e0(false)
        element.K0(true)
    }

    /* ============= REQUIRED HEADER (above Add button) ============= */
    private fun setupRequiredHeader1(element: TextViewFormField) {
        element.z0("")
        element.e0(false)
        // Agency agreements skip this header; every other type shows it.
        element.G0(!isAgencyType())
    }

    /* ====================== Chi NAME (section 3) ====================== */
    private fun setupNameChi3(element: FormCustomEditTextElement) {
        element.z0("${getString(R.string.agreement_contact_name)}(${getString(R.string.form_translate_chi)})")
        element.n0(getString(R.string.form_please_enter))
        element.i0(Gravity.END)
        element.e0(false)
        element.G0(false)
        element.x0(InputType.TYPE_CLASS_TEXT)
        element.s0(1)
        element.q0(EditorInfo.IME_ACTION_DONE)
        // The field's container is shown only while it holds at least one character; a null value
        // counts as length 0 and hides it.
        element.T().add { value, _ ->
            element.setContainerVisible((value?.length ?: 0) > 0)
        }
    }

    /* ===================== ENG NAME (section 3) ===================== */
    private fun setupNameEng3(element: FormCustomEditTextElement) {
        element.z0("${getString(R.string.agreement_contact_name)}(${getString(R.string.form_translate_eng)})")
        element.n0(getString(R.string.form_please_enter))
        element.i0(Gravity.END)
        element.e0(false)
        element.G0(false)
        element.setLabelVisible(true)
        element.x0(InputType.TYPE_CLASS_TEXT)
        element.s0(1)
        element.q0(EditorInfo.IME_ACTION_DONE)
        // Unlike the Chinese name, the English name is validated on every change.
        element.T().add { value, formElement ->
            element.setContainerVisible((value?.length ?: 0) > 0)
            validateElement(formElement)
        }
    }

    /* ================ COMPANY CONTACT (section 1) ================ */
    private fun setupContact1(element: FormCustomEditTextElement) {
        element.z0(getString(R.string.agreement_contact_company_contact))
        element.n0(getString(R.string.form_please_enter))
        element.i0(Gravity.END)
        element.e0(false)
        // Company contact is required only for agency agreements.
        element.G0(isAgencyType())
        element.setLabelVisible(true)
        element.x0(InputType.TYPE_CLASS_TEXT)
        element.s0(1)
        element.q0(EditorInfo.IME_ACTION_NEXT)
        element.T().add { value, formElement ->
            element.setContainerVisible((value?.length ?: 0) > 0)
            validateElement(formElement)
        }
    }

    /* ================ AGENCY PERSONAL LICENSE (section 1) ================ */
    private fun setupAgencyLicensePersonal1(element: FormCustomEditTextElement) {
        element.z0(getString(R.string.agreement_contact_contact_license))
        element.n0(getString(R.string.form_please_enter))
        element.i0(Gravity.END)
        element.e0(false)
        element.setLabelVisible(true)
        // The personal license is required only for agency agreements.
        element.G0(isAgencyType())
        element.x0(InputType.TYPE_CLASS_TEXT)
        element.s0(1)
        element.q0(EditorInfo.IME_ACTION_NEXT)
        element.T().add { value, formElement ->
            element.setContainerVisible((value?.length ?: 0) > 0)
            validateElement(formElement)
        }
    }

    /* ====================== HKID (section 1) ====================== */
    private fun setupHkid1(element: FormCustomEditTextElement) {
        element.z0(getString(R.string.agreement_contact_doc_no, getString(R.string.agreement_contact_hkid)))
        // The hint shows the expected HKID layout: a letter, six digits and a bracketed check
        // digit.
        element.n0("A123456(7)")
        element.i0(Gravity.END)
        element.e0(false)
        element.y0(true)
        element.setLabelVisible(true)
        element.x0(InputType.TYPE_CLASS_TEXT)
        // HKID is required for every type except agency, the reverse of the license and company
        // fields.
        element.G0(!isAgencyType())
        // Marking the field as HKID makes the element apply its HKID handling instead of plain
        // text.
        element.setType(FormCustomEditTextElement.TYPE.HKID)
        element.s0(1)
        element.q0(EditorInfo.IME_ACTION_NEXT)
        // Changes go through onContactFieldChanged rather than validateElement directly, so HKID
        // edits share the contact-field handling.
        element.T().add { value, formElement ->
            onContactFieldChanged(element, value, formElement)
        }
    }

    /* ================= DELETE BUTTON (section 4) ================= */
    private fun setupDelete4(element: FormButtonElement) {
        var deleteTag = getString(R.string.agreement_contact_delete)
        // The delete label is a format string filled with the landlord name for section 4.
        val s = deleteTag.format(getString(R.string.agreement_landlord))
        element.E0(s)
        // Section 4's delete button starts hidden and must be shown when that section is added.
        element.G0(false)
        element.F0(ContextCompat.getColor(requireContext(), R.color.color_red))
        element.Y(ContextCompat.getColor(requireContext(), R.color.color_white))
        element.e0(true)
        // Clicking clears section 4 by its string key, so the key must match what resetSection
        // expects.
        element.T().add { _, _ ->
            resetSection("4")
        }
    }

    /* ================= PHOTO PICKER (section 3) ================= */
    private fun onHkidPic3Clicked(photoPicker: ImagePickerFormElement, value: String?, element: BaseFormElement<*>) {
        val fragment = PickerFragment()
        fragment.setDelegate(this)
        fragment.setMultiSelect(false)
        // The picker's selection cap comes from the element's column count, so a picker laid out
        // with three columns accepts at most three images.
        fragment.setMaxSelection(photoPicker.getColumnCount())
        // The selected-images provider must be set on the picker element; a null provider or null
        // result throws here rather than opening an empty picker.
        fragment.setSelectedItems(photoPicker.getSelectedImages()?.invoke()!!)
        photoPicker.getOnAddImage()?.invoke()

        // Remember which section the picked image belongs to
        selectedIndex = element.H()
        focusIndex = FormTag.IsHK_3.ordinal
        infoTypeFormTag = FormTag.InfoType_3.ordinal

        // The picker replaces whatever is in the agreement container using the parent fragment
        // manager, so this fragment's own child manager is not involved.
        replaceFragment(R.id.agreement_personal_info_fragment_container, fragment, parentFragmentManager)
    }

    private fun decodeBitmap(byteArray: ByteArray): Bitmap {
        // Decodes the whole array; BitmapFactory returns null for data it cannot decode, which
        // fails against the non-null Bitmap return type.
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
    }

}
