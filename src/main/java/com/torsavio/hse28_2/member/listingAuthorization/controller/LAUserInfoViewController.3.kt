package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.member.listingAuthorization.model.LAFormDataModel
import app.form3.Contact2
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R

class LAUserInfoViewController:ErrorHandlingFragment(), Picker_ViewControllerDelegate, SignatureViewControllerDelegate,
    PhotoPicker_DataModelDelegate, OCRDataModelDelegate {
    enum class TYPE { LANDLORD,AGENCY }

    private lateinit var formBuilder: FormBuilder
    private lateinit var recyclerView: RecyclerView

    var action: LAFormDataModel.ACTION? = null

    var userType: TYPE? = null

    private var photoBytes: ByteArray? = null
    lateinit var formItems: MutableList<Contact2>
    lateinit var primarySections: List<Pair<String, List<Pair<String, FormTag>>>>
    lateinit var formSections: List<Pair<String, List<Pair<String, FormTag>>>>
    lateinit var photoItems: List<CategoryItem2>
    private val requestCode: Int = 0

    // While set, the identity switch observer does not toggle the HKID / passport fields
    private var isPopulating: Boolean = false

    private fun buildSubmissionEntries() {
        // Cleared first so repeated calls rebuild the list instead of appending duplicates.
        formItems.clear()
        when (userType) {
            TYPE.AGENCY -> {
                var tmp_contact = Contact2()
                // Agency company and contact ids are read only from the last primary section,
                // always form a single contact, and that contact is added even when both dropdowns
                // are empty.
                primarySections.lastOrNull()?.let { section ->
                    section.second.forEach { pair ->
                        when (pair.first) {
                            "companyID" -> tmp_contact.propertyCompanyId =
                                (formBuilder.getElement(FormTag.companyID.ordinal) as DropDownFormElement).value
                            "contactID" -> tmp_contact.propertyContactId =
                                (formBuilder.getElement(FormTag.contactID.ordinal) as DropDownFormElement).value
                        }
                    }
                }
                tmp_contact.position = 1.toString()
                tmp_contact.usage = "1"
                tmp_contact.role = userType?.name
                formItems += tmp_contact
            }

            TYPE.LANDLORD -> {
                var hasphone = 0     //is has phone,add new part
                // n numbers only the submitted contacts, so positions stay consecutive (1, 2, 3…)
                // even when an empty section in between is skipped.
                var n = 1
                primarySections.forEachIndexed { index, it ->

                    var tmp_contact: Contact2 = Contact2()
                    tmp_contact.position = n.toString()

                    it.second.forEachIndexed { index, pair ->
                        when (pair.first) {
                            "passportno" -> tmp_contact.passportno =
                                (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).value
                            "HKID" -> tmp_contact.hkid = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).value
                            "IsHK" -> tmp_contact.hkidPassportno =
                                if ((formBuilder.getElement(pair.second.ordinal) as TextFormElement2).value == "on") "passport" else "hkid"
                            "contactID_C" -> tmp_contact.contactId = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).text
                            "Email" -> tmp_contact.email = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).text
                            "Phone" -> {
                                tmp_contact.phone1 = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).text
                                // hasphone is never reset between sections, so a section with no
                                // Phone entry keeps the flag of the previous section.
                                hasphone = (if (tmp_contact.phone1.isNullOrEmpty()) 0 else 1)
                            }

                            "Contact" -> tmp_contact.nameContact = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).text
                            "NameChi" -> tmp_contact.name = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).text
                            "NameEng" -> tmp_contact.nameEng = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).text
                            "InfoType" -> {
                                tmp_contact.iscompany =
                                    if ((formBuilder.getElement(pair.second.ordinal) as RadioButtonField).value == "company") "1" else "0"
                            }

                            "Address" -> tmp_contact.address = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).text
                            "CompNumber" -> tmp_contact.companyno = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).text
                            "agencyLicensePersonal" -> tmp_contact.agencyLicensePersonal = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).text
                            "agencyCompanyName" -> tmp_contact.agencyCompanyName = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).text
                            "agencyLicenseCompany" -> tmp_contact.agencyLicenseCompany = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).text
                            "HKIDPic" -> {
                            }
                        }
                    }
                    val l2 = listOf(tmp_contact.name,
                        tmp_contact.nameEng,
                        tmp_contact.phone1,
                        tmp_contact.email,
                        tmp_contact.companyno,
                        tmp_contact.nameContact,
                        tmp_contact.address,
                        tmp_contact.hkid)

                    // Only sections with a phone and some filled-in detail (or a passport holder) are submitted
                    if (hasphone == 1 && (l2.all { it.isNullOrEmpty() } == false || tmp_contact.hkidPassportno == "passport")){
                        tmp_contact.usage = "1"
                        tmp_contact.role = userType?.name
                        formItems += tmp_contact
                        // Advanced only after a contact is added, so the next kept section gets
                        // the next free position.
                        n++
                    }

                }
            }
            else ->{}
        }
        Log.i(logTag29, formItems.size.toString())
        // The contact JSON is saved only for the new_enquiry_sign action; other actions just
        // rebuild formItems.
        if ( action == LAFormDataModel.ACTION.new_enquiry_sign) {
            val gson = com.google.gson.GsonBuilder().i().create().toJson(formItems)
            saveContactJson(gson)
        }
    }
    private var currentElementId: Int? = null
    private var containerLayout: RelativeLayout? = null

    private val logTag29: String = "LAUserInfoViewController"

    private fun validateForm(reminder: Boolean): Boolean {
        var flag = true
        val ss = arrayListOf<Int>()
        // Clearing focus before the checks lets a field being edited finish its input first.
        view?.clearFocus()
        formBuilder.getElements().forEach { it ->
            if (it.H() > -1 && it.U() && it.p()) {
                    Log.i(logTag29, "tag:${it.H()} form_key:${getTagValue(it.H())}")
                    resolveFieldIndex(it)?.let {
                        // Collects the indexes of checked fields so the list can scroll to the
                        // first of them; index 0 is used when none was found.
                        ss += it.first
                    }
                    // Any checked element reporting a non-null result marks the whole form
                    // invalid, but every element is still visited so all indexes get collected.
                    if (it.q() != null) flag = false
            }
        }
        return flag.also {
            if (!it && reminder) {
                // The scroll and the alert happen only when reminder is true; otherwise the caller
                // just gets the result.
                recyclerView.v1(ss.firstOrNull()?:0)
                AppUtils.showAlertDialog(
                    this,
                    context,
                    requireContext().getString(R.string.form_invalid_msg),
                    null,
                    null,
                    requireContext().getString(R.string.common_confirm),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    false
                )
            }

        }
    }

    // Stores the selected uri's index once it shows up among the uploaded uris
    private fun recordUploadedUri(uploaded: Map<Uri, String>, matched: MutableMap<Uri, Int>, selecteduri: Uri, i: Int) {
        // If the selected uri appears among the uploaded ones, its index i is recorded; otherwise
        // matched is left unchanged.
        uploaded.forEach { uploadeduri, _ ->
            if (uploadeduri == selecteduri) {
                matched[selecteduri] = i
            }
        }
    }

    private fun FormCustomEditTextElement.setupCompanyAddressField() {
        z0(requireContext().getString(R.string.member_property_company_address))
        n0(getString(R.string.form_please_enter))
        i0(Gravity.END)
        e0(false)
        x0(1)
        G0(false)
        s0(1)
        q0(6)
        // The field's flag follows whether the text is non-empty; null text counts as length 0.
        T().add { s, _ ->
            X0((s?.length ?: 0) > 0)
        }
    }

    private fun FormCustomEditTextElement.setupPlainTextField() {
        e0(false)
        x0(1)
        G0(false)
    }

    private fun FormHeaderElement.setupSecondSectionHeader() {
        z0(buildAgreementLabel("2"))
        e0(false)
        G0(false)
        K0(true)
    }

    // Value observer of the non-HKID-holder switch
    private fun onNonHkIdToggled(switchElement: TextFormElement2, s: String?) {
        Log.i(logTag29, "\u975e\u9999\u6e2f\u8eab\u4efd\u8b49\u6301\u6709\u4eba: " + s)
        // Fields are toggled only when the switch is active, the form is not being populated and a
        // value is present, so filling saved data does not flip the HKID and passport fields.
        if (switchElement.U() && !isPopulating && s != null) {
            toggleIdentityFields(s, FormTag.HKID_3, FormTag.PASSPORTNO_3)
        }
    }

    private fun FormCustomEditTextElement.setupPhoneField() {
        z0(requireContext().getString(R.string.contactInfo_phone))
        n0("(" + getString(R.string.form_please_enter) + ")")
        i0(Gravity.END)
        e0(false)
        G0(false)
        j1(true)
        y0(true)
        x0(1)
        s0(1)
        q0(5)
        T().add { s, element ->
            X0((s?.length ?: 0) > 0)
            resolveFieldIndex(element)
        }
    }

    private fun FormCustomEditTextElement.setupEmailField() {
        z0(requireContext().getString(R.string.member_form_email))
        n0("(" + getString(R.string.form_please_enter) + ")")
        i0(Gravity.END)
        e0(false)
        G0(false)
        j1(false)
        x0(1)
        s0(1)
        q0(6)
        T().add { s, element ->
            syncAddressRequired(this, s, element)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(type: String, action: String, detailUrl: String, desc: String) =
            LAUserInfoViewController().apply {
                // The keys written here must match those read back from arguments; desc is stored
                // under "privacyProtection".
                arguments = Bundle().apply {
                    putString("type", type)
                    putString("action", action)
                    putString("detailUrl", detailUrl)
                    putString("privacyProtection", desc)
                }
            }
    }


}
