package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.os.Bundle
import reporting.ErrorReporter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ModeItem
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import kotlin.Pair
import kotlin.jvm.JvmStatic
import formbuilder.FormBuilder
import app.forms.Contact2
import app.forms.PicFormItem

class AgreementPersonalInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate, AgreementFormDataModelDelegate {

    companion object {

        @JvmStatic
        fun newInstance(type: String, action: String, detailUrl: String, desc: String): AgreementPersonalInfoViewController {
            // The desc argument is stored under the "privacyProtection" key, not "desc"; readers
            // of the arguments must use that key.
            return AgreementPersonalInfoViewController().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                    putString("action", action)
                    putString("detailUrl", detailUrl)
                    putString("privacyProtection", desc)
                }
            }
        }
    }

    var action: AgreementFormDataModel.ACTION? = null
    lateinit var formBuilder: FormBuilder
    var selectedIndex: Int? = null

    /**
     * Each entry pairs a field name, matched by the when branches below, with a FormTag whose
     * ordinal is used as the element id in formBuilder, so enum order decides which element each
     * name resolves to.
     */
    var formSections: List<Pair<String, List<Pair<String, FormTag>>>> = listOf(
        Pair("InfoType", listOf(
            Pair("Header", FormTag.Client_Header), Pair("IsHK", FormTag.Client_IsHK),
            Pair("NameChi", FormTag.Client_ChName), Pair("NameEng", FormTag.Client_EngName),
            Pair("HKID", FormTag.Client_HKID), Pair("Email", FormTag.Client_Email),
            Pair("Phone", FormTag.Client_Phone), Pair("InfoType", FormTag.Client_Type),
            Pair("Address", FormTag.Client_Address), Pair("passportno", FormTag.Client_Passport),
            Pair("CompNumber", FormTag.Client_CompNum), Pair("TSNumber", FormTag.Client_CertNum),
            Pair("HKIDPic", FormTag.Client_HKIDPic), Pair("Delete", FormTag.Client_Button)
        ))
    )


    // Fills the fields of the section keyed by index from the contact; fields are only touched when isHide is true.
    fun applyContactToSection(index: String, contact: Contact2, isHide: Boolean) {
        // An index that matches no section's first value leaves the form unchanged.
        formSections.find { it.first == index }?.let { section ->
            section.second.forEach {
                if (isHide) when(it.first) {
                    "NameChi" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        G0(isHide)
                        E0(contact.name)
                    }
                    "NameEng" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        // Agency types hide the English name even when isHide is true; the three
                        // agency fields below use the inverse condition.
                        G0(isHide && !isAgencyType())
                        E0(contact.nameEng)
                    }
                    "agencyLicenseCompany" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        G0(isHide && isAgencyType())
                        E0(contact.agencyLicenseCompany)
                    }
                    "agencyCompanyName" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        G0(isHide && isAgencyType())
                        E0(contact.agencyCompanyName)
                    }
                    "agencyLicensePersonal" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        G0(isHide && isAgencyType())
                        E0(contact.agencyLicensePersonal)
                    }
                    "Header" -> formBuilder.getElement<FormHeaderElement>(it.second.ordinal).apply {
                        G0(isHide)
                    }
                    "Phone" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        G0(isHide)
                        E0(contact.phone1)
                    }
                    "Email" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        G0(isHide)
                        E0(contact.email)
                    }
                    "Address" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        G0(isHide)
                        E0(contact.address)
                    }
                    "InfoType" -> formBuilder.getElement<RadioButtonField>(it.second.ordinal).apply {
                        // A null or empty iscompany falls back to the default infoItems();
                        // otherwise "0" preselects personal and "1" preselects company, and any
                        // other value selects neither.
                        setOptions(
                                if (!((contact.iscompany?.length ?: 0) == 0)) listOf(
                                        ModeItem("personal", getString(hk.com.squarefoot.app.R.string.agreement_contact_personal), contact.iscompany?.equals("0")?:false),
                                        ModeItem("company", getString(hk.com.squarefoot.app.R.string.agreement_contact_company), contact.iscompany?.equals("1")?:false)
                                ) else infoItems())

                        G0(isHide && !isAgencyType())
                    }
                    "IsHK" -> formBuilder.getElement<TextFormElement2>(it.second.ordinal).apply {
                        // The switch reads "on" whenever hkidPassportno contains "passport", and
                        // "off" in every other case, including an empty string.
                        E0(if (contact.hkidPassportno.contains("passport")) "on" else "off")
                        G0((contact.iscompany?.equals("0") ?: false) && isHide && !isAgencyType())
                    }
                    "Contact" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        E0(contact.nameContact)
                        G0((contact.iscompany?.equals("1") ?: false) && isHide && !isAgencyType())
                    }
                    "CompNumber" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        E0(contact.companyno)
                        G0((contact.iscompany?.equals("1") ?: false) && isHide && !isAgencyType())
                    }
                    "HKID" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        E0(contact.hkid)
                        // HKID and passport visibility are tested independently by substring, so a
                        // value containing both "hkid" and "passport" shows both fields, and one
                        // containing neither shows neither.
                        G0((contact.iscompany?.equals("0") ?: false) && isHide && !isAgencyType() && contact.hkidPassportno.contains("hkid"))
                    }
                    "passportno" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        E0(contact.passportno)
                        G0((contact.iscompany?.equals("0") ?: false) && isHide && !isAgencyType() && contact.hkidPassportno.contains("passport"))
                    }
                    "HKIDPic" -> { if (action == AgreementFormDataModel.ACTION.new_) {
                        try {
                            var picFormItems = Gson().fromJson<List<PicFormItem>>(contact.uploadIdDocPicForm, object : TypeToken<List<PicFormItem>>() {}.type)
                            formBuilder.getElement<ImagePickerFormElement>(it.second.ordinal).apply {
                                G0(isHide && !isAgencyType())
                                // Only imageUrls is cleared; entries already in imageNames and
                                // imageCounts stay and are overwritten only for the same Uri.
                                imageUrls.clear()
                                picFormItems.forEachIndexed { i, fs ->
                                    imageNames[Uri.parse(fs.uploadTempUrl)] = "EXIST"
                                    // Counts are 1-based, e.g. three items get 1, 2 and 3, and the
                                    // URL map holds the same number as a string.
                                    imageCounts[Uri.parse(fs.uploadTempUrl)] = i.inc()
                                    imageUrls[Uri.parse(fs.uploadTempUrl)] = i.inc().toString()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ErrorReporter.getInstance().report(e)
                        }
                    } else if (contact.idDocLoadPicForm != null){
                            formBuilder.getElement<ImagePickerFormElement>(it.second.ordinal).apply {
                                G0(isHide && !isAgencyType())
                                setSingleChoice(contact.idDocLoadPicForm.isAcceptPdf ?: false)
                                setAllowAdd(contact.idDocLoadPicForm.isCoverPicNaming ?: false)
                                imageUrls.clear()
                                // Counts are collected in a local map and handed over in one
                                // setImageCounts call rather than written entry by entry.
                                val mmm = mutableMapOf<Uri, Int>()
                                contact.idDocLoadPicForm.picFormItems.forEachIndexed { i, fs ->
                                    mmm[Uri.parse(fs.uploadTempUrl)] = i.inc()
                                    imageNames[Uri.parse(fs.uploadTempUrl)] = "EXIST"
                                    // On this path the URL map holds the file name instead of the
                                    // position used in the new-agreement path.
                                    imageUrls[Uri.parse(fs.uploadTempUrl)] = fs.picFileName
                                    // The thumbnail map holds the pdf flag as the text "true" or
                                    // "false".
                                    imageThumbnails[Uri.parse(fs.uploadTempUrl)] = fs.picIsPdf.toString()
                                }
                                setImageCounts(mmm)
                            }
                    } }
                    "Delete" -> formBuilder.getElement<c_2>(it.second.ordinal).apply {
                        G0(isHide)
                    }
                }
            }
        }
    }



    fun showFormErrors() {
        var breaker = false

        // The label lets the header check continue with the next section from inside the inner
        // field loop.
        breakableLoop@
        for (section in formSections) {
            // breaker is only checked when a new section starts, so fields after the header in the
            // same section are still processed.
            if (breaker) break

            for (field in section.second) {
                when(field.first) {
                    "NameChi", "NameEng", "HKID", "Email", "Phone", "Address" -> formBuilder.getElement<FormCustomEditTextElement>(field.second.ordinal).apply {
                        G0(true)
                        b()
                    }
                    "IsHK" -> formBuilder.getElement<TextFormElement2>(field.second.ordinal).apply {
                        G0(true)
                        b()
                    }
                    "InfoType" -> {
                        formBuilder.getElement<RadioButtonField>(field.second.ordinal).apply {
                            // Options are reset to the default list here, dropping any
                            // preselection made from a contact.
                            setOptions(infoItems())
                            G0(true)
                        }
                    }
                    "Delete" -> formBuilder.getElement<c_2>(field.second.ordinal).apply {
                        G0(true)
                        b()
                    }
                    "Header" -> {
                        // A section whose header reports U() is skipped; the first other section is the last one handled.
                        if (formBuilder.getElement<FormHeaderElement>(field.second.ordinal).U()) continue@breakableLoop
                        formBuilder.getElement<FormHeaderElement>(field.second.ordinal).apply {
                            G0(true)
                        }
                        breaker = true
                    }
                    "HKIDPic" -> formBuilder.getElement<ImagePickerFormElement>(field.second.ordinal).apply {
                        G0(true)
                        // Image counts are emptied before onAddImage runs, so the callback sees no
                        // existing images.
                        setImageCounts(mutableMapOf())
                        onAddImage?.invoke()
                    }
                }
            }
        }
        // The form is refreshed once after all elements are updated, whether the loop ended by
        // break or by running out of sections.
        refreshForm()
    }

}
