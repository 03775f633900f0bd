package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import hk.com.squarefoot.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Form fragment that collects one party's personal details for an agreement. It builds the text
 * fields, the switch and the buttons, and routes each change back through this instance so that
 * visibility and validation stay in one place.
 */
class AgreementPersonalInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate,
    SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate,
    OCRDataModelDelegate, AgreementFormDataModelDelegate {

    /**
     * The party kinds this form can be opened for. Several fields change their label or setup when
     * the form is opened for AGENCY.
     */
    enum class TYPE { LANDLORD, TENANT, BUYER, AGENCY }

    private val logTag: String = javaClass.simpleName

    /**
     * Built on first use only, so a screen that never parses JSON never creates the Gson instance.
     * Lenient mode accepts loosely formed JSON instead of throwing on it.
     */
    private val gsonLazy = lazy { GsonBuilder().setLenient().create() }
    private val gson: Gson get() = gsonLazy.value

    /**
     * A second lenient instance with the same settings, also created only on first access.
     */
    private val altGsonLazy = lazy { GsonBuilder().setLenient().create() }
    private val altGson: Gson get() = altGsonLazy.value

    private lateinit var formSections2: List<Pair<String, List<Pair<String, FormTag>>>>

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment AgreementPersonalInfoViewController.
         */
        @JvmStatic
        fun newInstance(type: String, action: String, detailUrl: String, desc: String) =
            AgreementPersonalInfoViewController().apply {
                // Callers that read these arguments must use these exact keys. Note that desc is
                // stored under "privacyProtection", not under "desc".
                arguments = Bundle().apply {
                    putString("type", type)
                    putString("action", action)
                    putString("detailUrl", detailUrl)
                    putString("privacyProtection", desc)
                }
            }
    }

    private var selectedIndex: Int? = null
    private var focusIndex: Int? = null

    private var hkidConfirmed: Boolean = false

    private var selectedIndex2: Int = 0

    // Map用來記錄對應
    private lateinit var photoIndexByUri: Map<Uri, Int>

    /**
     * Resolved on first access, so presenter must already be usable by the time either model is
     * first read.
     */
    val pickerModel by lazy { presenter.getAgreementFormModelDelegate() }
    val photoPickerModel by lazy { presenter.getPhotoPickerModelDelegate() }

    private fun buildPhoneField2(parent: AgreementPersonalInfoViewController, phoneField: FormCustomEditTextElement) {
        with(phoneField) {
            z0(parent.requireContext().getString(R.string.contactInfo_phone))
            setHint(parent.getString(R.string.form_please_enter))
            setGravity(Gravity.END)
            e0(false)
            setRequiredIndicator(true)
            setLabelVisible(true)
            x0(1)
            setMinLines(1)
            setMaxLength(5)

            T().add { newValue, element ->
                onPhoneChanged2(phoneField, parent, newValue, element)
            }
        }
    }

    private fun buildEmailField2(parent: AgreementPersonalInfoViewController, emailField3: FormCustomEditTextElement) {
        with(emailField3) {
            z0(parent.requireContext().getString(R.string.member_form_email))
            setHint(parent.getString(R.string.form_please_enter))
            setGravity(Gravity.END)
            e0(false)
            setLabelVisible(true)
            x0(1)
            setMinLines(1)
            setMaxLength(5)

            T().add { newValue, element ->
                onEmailChanged2(emailField3, parent, newValue, element)
            }
        }
    }

    // Shows the field's container only while it holds text, then validates it
    private fun onContactFieldChanged(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: a_2<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        // Validation runs on every change, including when the text becomes empty, so clearing a
        // field re-checks it at once.
        parent.validateElement(element)
    }

    /**
     * Same rule as the other change handlers: the container is shown only for non-empty text, and
     * both null and "" hide it. The element is then validated.
     */
    private fun onPassportDocChanged(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: a_2<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onDocNoChanged(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: a_2<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onHkidChanged(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: a_2<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onPhoneChanged2(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: a_2<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onEmailChanged2(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: a_2<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onNameChanged(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: a_2<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onCompanyNameChanged(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: a_2<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onCompanyLicenseChanged(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: a_2<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onCompanyNoChanged(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: a_2<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onCompanyContactChanged2(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: a_2<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onNonHkidChanged(parent: AgreementPersonalInfoViewController, nonHkidField: TextFormElement2, newValue: String?, element: a_2<*>) {
        Log.i(parent.logTag, "非香港身份證持有人: $newValue")
        // 只有當switch開啟且HKID還沒有確認時才觸發
        if (nonHkidField.isChecked() && !parent.hkidConfirmed && newValue != null) {
            parent.toggleIdentityFields(newValue, FormTag.HKID_1, FormTag.PASSPORTNO_1)
        }
    }

    private fun onConfirmClicked(parent: AgreementPersonalInfoViewController, newValue: String?, element: a_2<*>) {
        // Passing true asks validateForm for the full check. If the form is invalid, nothing is
        // submitted and no coroutine starts.
        if (parent.validateForm(true)) {
            // Submission runs in a coroutine on the main dispatcher, so the submit routine can
            // touch views directly.
            CoroutineScope(Dispatchers.Main).launch {
                PersonalInfoSubmitCoroutine(parent)
            }
        }
    }

    private fun onAddContactClicked(parent: AgreementPersonalInfoViewController, newValue: String?, element: a_2<*>) {
        // Adding another contact does not add anything directly. It only reports the current form
        // errors through showFormErrors.
        parent.showFormErrors()
    }

    private fun getTagValue(tag: Int): String {
        // Looks a FormTag up by its ordinal, so reordering the enum constants changes which value
        // a stored index maps to. A negative or out-of-range index gives an empty string instead
        // of throwing.
        return FormTag.values().find { it.ordinal == tag }?.value ?: ""
    }

    private fun buildHkidField(parent: AgreementPersonalInfoViewController, hkidField: FormCustomEditTextElement) {
        with(hkidField) {
            z0(parent.getString(R.string.agreement_contact_hkid))
            // The hint shows the expected layout: one letter, six digits, then a check character
            // in brackets.
            setHint("A1234567(8)")
            setGravity(Gravity.END)
            e0(false)
            G0(false)
            setRequiredIndicator(true)
            setLabelVisible(true)
            x0(1)
            // The HKID type is set on this field and also on the two passport or document-number
            // fields below.
            setType(FormCustomEditTextElement.TYPE.HKID)
            setMinLines(1)
            setMaxLength(6)
            T().add { newValue, element ->
                onHkidChanged(hkidField, parent, newValue, element)
            }
        }
    }

    private fun buildNameField(parent: AgreementPersonalInfoViewController, nameField: FormCustomEditTextElement) {
        with(nameField) {
            // An agency gets the plain name label. Every other party gets the name label followed
            // by the Chinese-translation marker in parentheses, for example "Name(Chinese)".
            z0(
                if (parent.isAgencyType())
                    parent.getString(R.string.agreement_contact_name)
                else
                    parent.getString(R.string.agreement_contact_name) + "(" + parent.getString(R.string.form_translate_chi) + ")"
            )
            setHint(parent.getString(R.string.form_please_enter))
            setGravity(Gravity.END)
            e0(false)
            // The label is visible only for agency forms. For other parties the caption is set but
            // not shown.
            setLabelVisible(parent.isAgencyType())
            x0(1)
            setMinLines(1)
            setMaxLength(5)
            T().add { newValue, element ->
                onNameChanged(nameField, parent, newValue, element)
            }
        }
    }

    private fun buildPassportDocField(parent: AgreementPersonalInfoViewController, docField: FormCustomEditTextElement) {
        with(docField) {
            // The document-number label is a format string, and the passport wording is filled in
            // as its argument.
            z0(parent.getString(R.string.agreement_contact_doc_no, "" + parent.getString(R.string.agreement_contact_passport)))
            setHint(parent.getString(R.string.form_please_enter))
            setGravity(Gravity.END)
            e0(false)
            setRequiredIndicator(true)
            setLabelVisible(true)
            x0(1)
            G0(false)
            setType(FormCustomEditTextElement.TYPE.HKID)
            setMinLines(1)
            setMaxLength(5)

            T().add { newValue, element ->
                onPassportDocChanged(docField, parent, newValue, element)
            }
        }
    }

    private fun buildDocNoField(parent: AgreementPersonalInfoViewController, docNoField: FormCustomEditTextElement) {
        with(docNoField) {
            // Same label and setup as the passport document field. Only the change handler
            // differs.
            z0(parent.getString(R.string.agreement_contact_doc_no, "" + parent.getString(R.string.agreement_contact_passport)))
            setHint(parent.getString(R.string.form_please_enter))
            setGravity(Gravity.END)
            e0(false)
            setRequiredIndicator(true)
            setLabelVisible(true)
            x0(1)
            G0(false)
            setType(FormCustomEditTextElement.TYPE.HKID)
            setMinLines(1)
            setMaxLength(5)
            T().add { newValue, element ->
                onDocNoChanged(docNoField, parent, newValue, element)
            }
        }
    }

    private fun buildCompanyNameField(parent: AgreementPersonalInfoViewController, companyNameField: FormCustomEditTextElement) {
        with(companyNameField) {
            z0(parent.getString(R.string.agreement_contact_company_name))
            setHint(parent.getString(R.string.form_please_enter))
            setGravity(Gravity.END)
            e0(false)
            setLabelVisible(true)
            // This and the licence field pass the agency flag here, while the company number and
            // contact fields pass false.
            G0(parent.isAgencyType())
            x0(1)
            setMinLines(1)
            setMaxLength(5)
            T().add { newValue, element ->
                onCompanyNameChanged(companyNameField, parent, newValue, element)
            }
        }
    }

    private fun buildCompanyLicenseField(parent: AgreementPersonalInfoViewController, companyLicenseField: FormCustomEditTextElement) {
        with(companyLicenseField) {
            z0(parent.getString(R.string.agreement_contact_company_license))
            setHint(parent.getString(R.string.form_please_enter))
            setGravity(Gravity.END)
            e0(false)
            setLabelVisible(true)
            G0(parent.isAgencyType())
            x0(1)
            setMinLines(1)
            setMaxLength(5)
            T().add { newValue, element ->
                onCompanyLicenseChanged(companyLicenseField, parent, newValue, element)
            }
        }
    }

    private fun buildCompanyNoField(parent: AgreementPersonalInfoViewController, companyNoField: FormCustomEditTextElement) {
        with(companyNoField) {
            z0(parent.getString(R.string.agreement_contact_company_no))
            setHint(parent.getString(R.string.form_please_enter))
            setGravity(Gravity.END)
            e0(false)
            G0(false)
            setLabelVisible(true)
            x0(1)
            setMinLines(1)
            setMaxLength(5)
            T().add { newValue, element ->
                onCompanyNoChanged(companyNoField, parent, newValue, element)
            }
        }
    }

    private fun buildCompanyContactField(parent: AgreementPersonalInfoViewController, companyContactField: FormCustomEditTextElement) {
        with(companyContactField) {
            z0(parent.getString(R.string.agreement_contact_company_contact))
            setHint(parent.getString(R.string.form_please_enter))
            setGravity(Gravity.END)
            e0(false)
            G0(false)
            setLabelVisible(true)
            x0(1)
            setMinLines(1)
            setMaxLength(5)
            T().add { newValue, element ->
                onCompanyContactChanged2(companyContactField, parent, newValue, element)
            }
        }
    }

    private fun buildNonHkidSwitch(parent: AgreementPersonalInfoViewController, nonHkidSwitch: TextFormElement2) {
        with(nonHkidSwitch) {
            z0(parent.getString(R.string.agreement_contact_non_hkid))
            setOnText("on")
            setOffText("off")
            // The switch starts in the "off" state, so identity fields are not toggled until the
            // user turns it on.
            E0("off")
            e0(false)
            // Receives the inverse of the agency flag, the opposite of what the company name and
            // licence fields pass.
            G0(!parent.isAgencyType())
            x0(1)
            setSwitchVisible(true)

            T().add { newValue, element ->
                onNonHkidChanged(parent, nonHkidSwitch, newValue, element)
            }
        }
    }

    private fun buildConfirmButton(parent: AgreementPersonalInfoViewController, confirmButton: c_2) {
        with(confirmButton) {
            E0(parent.getString(R.string.common_confirm))
            F0(ContextCompat.getColor(parent.requireContext(), R.color.colorWhite))
            Y(ContextCompat.getColor(parent.requireContext(), R.color.color_hse28green))
            e0(false)
            T().add { newValue, element ->
                onConfirmClicked(parent, newValue, element)
            }
        }
    }

    private fun buildAddContactButton(parent: AgreementPersonalInfoViewController, addContactButton: c_2) {
        with(addContactButton) {
            // The button text is a format string filled with getTypeLabel(""), so its wording
            // follows the party type.
            E0(String.format(parent.getString(R.string.agreement_contact_add), parent.getTypeLabel("")))
            F0(ContextCompat.getColor(parent.requireContext(), R.color.color_hse28green))
            Y(ContextCompat.getColor(parent.requireContext(), R.color.color_white))
            e0(true)
            // Receives the inverse of the agency flag, the same as the non-HKID switch.
            G0(!parent.isAgencyType())
            // 綁定監聽
            T().add { newValue, element ->
                onAddContactClicked(parent, newValue, element)
            }
        }
    }

    private fun buildRequiredHeader(headerField: TextViewFormField) {
        with(headerField) {
            // The header starts with an empty caption.
            z0("")
            e0(false)
        }
    }

}
