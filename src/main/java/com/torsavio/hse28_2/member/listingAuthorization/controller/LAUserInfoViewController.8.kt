package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import app.form3.Contact2
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormPickUpPhotoElement
import com.torsavio.hse28_2.basic.model.localizedString
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.validateHkid
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.Phonenumber
import java.util.Locale

class LAUserInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate,
    SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate {

    enum class TYPE {
        LANDLORD, AGENCY
    }

    var userType: TYPE? = null
    var formSections: List<Pair<String, List<Pair<String, FormTag>>>> = emptyList()
    var photoItems: List<CategoryItem2> = emptyList()
    var signatureBytes: ByteArray? = null
    var attachments: List<Contact2>? = null
    var currentElementId: Int? = null
    var selectedValue: String? = null
    val requestCode: Int = 0
    var hkidPromptShown: Boolean = false
    val logTag29: String = "LAUserInfoController"

    /**
     * Arguments are stored in a Bundle rather than constructor parameters so they are restored
     * when the system recreates the fragment; the desc parameter is stored under the
     * "privacyProtection" key.
     */
    companion object {
        @JvmStatic
        fun newInstance(type: String, action: String, detailUrl: String, desc: String): LAUserInfoViewController {
            val fragment = LAUserInfoViewController()
            fragment.arguments = Bundle().apply {
                putString("type", type)
                putString("action", action)
                putString("detailUrl", detailUrl)
                putString("privacyProtection", desc)
            }
            return fragment
        }

        fun configureAgentHeader(controller: LAUserInfoViewController, header: TextViewFormField) {
            header.z0(controller.buildAgreementLabel("3"))
            header.e0(false)
            header.G0(false)
            header.visible = true
        }

        /**
         * The container is shown only when there is text; null and "" both hide it.
         */
        fun onEmailChanged2(field: FormCustomEditTextElement, value: String?, element: BaseFormElement<*>) {
            field.containerVisible = (value?.length ?: 0) > 0
        }

        fun onCompanyNameChanged(editText: FormCustomEditTextElement, controller: LAUserInfoViewController, s: String?, element: BaseFormElement<*>) {
            editText.containerVisible = (s?.length ?: 0) > 0
            controller.resolveFieldIndex(element)
        }

        fun onPhoneChanged2(editText: FormCustomEditTextElement, owner: LAUserInfoViewController, s: String?, element: BaseFormElement<*>) {
            editText.containerVisible = (s?.length ?: 0) > 0
            owner.resolveFieldIndex(element)
        }

        fun configureDeleteButton(controller: LAUserInfoViewController, button: FormButtonElement) {
            // The delete label fills the format string with the landlord wording whatever userType
            // is.
            button.E0(
                String.format(
                    controller.getString(hk.com.squarefoot.app.R.string.agreement_contact_delete),
                    controller.getString(hk.com.squarefoot.app.R.string.agreement_landlord)
                )
            )
            button.G0(false)
            button.F0(ContextCompat.getColor(controller.requireContext(), hk.com.squarefoot.app.R.color.color_red))
            button.Y(ContextCompat.getColor(controller.requireContext(), hk.com.squarefoot.app.R.color.color_white))
            button.e0(true)
            button.T().add { any, formElement -> onContactDeleteClicked(controller, any, formElement) }
        }

        fun onContactDeleteClicked(controller: LAUserInfoViewController, value: Any?, element: BaseFormElement<*>) {
            controller.applyFieldVisibility("2")
        }

        /**
         * A null selection is logged but not applied, so the agency fields keep their earlier
         * values.
         */
        fun onContactSelected(controller: LAUserInfoViewController, value: String?, element: BaseFormElement<*>) {
            Log.i(controller.logTag29, "contactList: $value")
            if (value != null) {
                controller.fillAgency(value)
            }
        }

        fun configureContactPicker(controller: LAUserInfoViewController, picker: SingleSelectFormItem) {
            picker.z0(controller.localizedString(hk.com.squarefoot.app.R.string.form_contact))
            picker.options = controller.buildContactOptions()
            picker.e0(false)
            picker.T().add { value, formElement -> onContactSelected(controller, value, formElement) }
        }

        private fun createConfiguredGson(): Gson {
            return GsonBuilder().i().create()
        }

        fun configureCompanyLicenseField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.z0(controller.getString(hk.com.squarefoot.app.R.string.agreement_contact_company_license))
            field.n0(controller.getString(hk.com.squarefoot.app.R.string.form_please_enter))
            field.i0(8388613)
            field.e0(false)
            field.labelVisible = true
            field.G0(false)
            field.x0(1)
            field.s0(1)
            field.q0(5)
            field.T().add { any, formElement -> onCompanyLicenseChanged(field, controller, any, formElement) }
        }

        private fun createGson(): Gson {
            return Gson()
        }

        fun onCompanyLicenseChanged(editText: FormCustomEditTextElement, controller: LAUserInfoViewController, s: String?, element: BaseFormElement<*>) {
            editText.containerVisible = (s?.length ?: 0) > 0
            controller.resolveFieldIndex(element)
        }

        fun onContactCompanyChanged(editText: FormCustomEditTextElement, controller: LAUserInfoViewController, s: String?, element: BaseFormElement<*>) {
            editText.containerVisible = (s?.length ?: 0) > 0
            controller.resolveFieldIndex(element)
        }

        fun onContactNameChanged(editText: FormCustomEditTextElement, controller: LAUserInfoViewController, s: String?, element: BaseFormElement<*>) {
            editText.containerVisible = (s?.length ?: 0) > 0
            controller.resolveFieldIndex(element)
        }

        fun onRequiredFieldChanged(editText: FormCustomEditTextElement, s: String?, element: BaseFormElement<*>) {
            editText.containerVisible = (s?.length ?: 0) > 0
        }

        fun configureContactLicenseField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.z0(controller.getString(hk.com.squarefoot.app.R.string.agreement_contact_contact_license))
            field.n0(controller.getString(hk.com.squarefoot.app.R.string.form_please_enter))
            field.i0(8388613)
            field.e0(false)
            field.labelVisible = true
            field.G0(false)
            field.x0(1)
            field.s0(1)
            field.q0(5)
            field.T().add { any, formElement -> onContactCompanyChanged(field, controller, any, formElement) }
        }

        fun configureDisabledField(field: FormCustomEditTextElement) {
            field.e0(false)
            field.x0(1)
            field.G0(false)
        }

        fun configurePhoneField3(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.z0(controller.requireContext().getString(hk.com.squarefoot.app.R.string.contactInfo_phone))
            field.n0("(${controller.getString(hk.com.squarefoot.app.R.string.form_please_enter)})")
            field.i0(8388613)
            field.e0(false)
            field.G0(false)
            field.labelVisible = true
            field.x0(1)
            field.s0(1)
            field.q0(5)
            field.T().add { any, formElement -> onPhoneChanged2(field, controller, any, formElement) }
        }

        fun configureEmailField3(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.z0(controller.requireContext().getString(hk.com.squarefoot.app.R.string.member_form_email))
            field.n0("(${controller.getString(hk.com.squarefoot.app.R.string.form_please_enter)})")
            field.i0(8388613)
            field.e0(false)
            field.G0(false)
            field.labelVisible = false
            field.x0(1)
            field.s0(1)
            // The email field passes 6 to q0, while the other text fields here pass 5.
            field.q0(6)
            field.T().add { any, formElement -> onEmailChanged2(field, any, formElement) }
        }

        /**
         * The identity fields are toggled only when U() is true on the holder field and no HKID
         * prompt is showing, so changes made while the prompt is open do not toggle them.
         */
        fun onNonHkidHolderChanged(controller: LAUserInfoViewController, holderField: TextFormElement2, s: String?, element: BaseFormElement<*>) {
            Log.i(controller.logTag29, "非香港身份證持有人: $s")
            if (holderField.U()) {
                if (!controller.hkidPromptShown) {
                    s?.let { value ->
                        controller.toggleIdentityFields(value, FormTag.HKID_4, FormTag.PASSPORTNO_4)
                    }
                }
            }
        }

        fun configureInfoTypeSegment2(controller: LAUserInfoViewController, segmented: RadioButtonField) {
            segmented.i0(8388613)
            segmented.f0(false)
            segmented.e0(true)
            segmented.G0(false)
            segmented.options = controller.infoTypeOptions()
            segmented.T().add { any, formElement -> onInfoTypeChanged2(controller, segmented, any, formElement) }
        }

        /**
         * Same guard as the non-HKID holder handler: updates run only when U() is true and
         * hkidPromptShown is false; a null selection does nothing.
         */
        fun onInfoTypeChanged2(controller: LAUserInfoViewController, infoTypeField: RadioButtonField, s: String?, element: BaseFormElement<*>) {
            Log.i(controller.logTag29, "InfoType_3: $s")
            if (infoTypeField.U()) {
                if (!controller.hkidPromptShown) {
                    s?.let { value ->
                        controller.updateContactFieldsByType(value, "3")
                    }
                }
            }
        }

        fun configureCompanyNameField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.z0(controller.getString(hk.com.squarefoot.app.R.string.agreement_contact_company_name))
            field.n0(controller.getString(hk.com.squarefoot.app.R.string.form_please_enter))
            field.i0(8388613)
            field.e0(false)
            field.labelVisible = true
            field.G0(false)
            field.x0(1)
            field.s0(1)
            field.q0(5)
            field.T().add { any, formElement -> onCompanyNameChanged(field, controller, any, formElement) }
        }

        fun configureCompanyNoField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.z0(controller.getString(hk.com.squarefoot.app.R.string.agreement_contact_company_no))
            field.n0(controller.getString(hk.com.squarefoot.app.R.string.form_please_enter))
            field.i0(8388613)
            field.e0(false)
            field.labelVisible = false
            field.G0(false)
            field.x0(1)
            field.s0(1)
            field.q0(5)
            field.T().add { any, formElement -> onContactFieldChanged(field, controller, any, formElement) }
        }
    }

    /**
     * An unset userType gives an empty title instead of throwing, so this can run before the type
     * is known.
     */
    private fun buildAgreementTitle(): String {
        return when (userType) {
            TYPE.LANDLORD -> requireContext().getString(hk.com.squarefoot.app.R.string.member_agreement_landord_info)
            TYPE.AGENCY -> requireContext().getString(hk.com.squarefoot.app.R.string.member_agreement_agent_info)
            null -> ""
        }
    }

    /**
     * pos is appended directly after the localized role name, so "3" gives the agent or landlord
     * label followed by 3; an unset userType gives "" and pos is dropped.
     */
    private fun buildAgreementLabel(pos: String): String {
        return when (userType) {
            TYPE.LANDLORD -> requireContext().getString(hk.com.squarefoot.app.R.string.agreement_landlord) + pos
            TYPE.AGENCY -> requireContext().getString(hk.com.squarefoot.app.R.string.agreement_agent) + pos
            null -> ""
        }
    }

    /**
     * Each read of this property builds a new lambda around this fragment, so two reads never give
     * the same instance and cannot be matched by reference to unregister a callback.
     */
    private val checkPhotosReadyAction: () -> Unit
        get() {
            val controller = this
            return { checkPhotosReady(controller) }
        }

    /**
     * Validates the element by its tag ordinal and sets or clears its error text, then reports
     * where the element sits; tags not listed fall through with their error untouched.
     */
    private fun resolveFieldIndex(element: BaseFormElement<*>): Pair<Int, String>? {
        when (element.H()) {
            Tags.NameEng_1.ordinal, Tags.NameEng_2.ordinal, Tags.NameEng_3.ordinal, Tags.NameEng_4.ordinal,
            Tags.Contact_1.ordinal, Tags.Contact_2.ordinal, Tags.Contact_3.ordinal, Tags.Contact_4.ordinal,
            Tags.agencyCompanyName_1.ordinal, Tags.agencyLicenseCompany_1.ordinal, Tags.agencyLicensePersonal_1.ordinal -> {
                // Whitespace-only input counts as empty, so "   " still shows the required error.
                if (element.S().trim().length == 0) {
                    element.k0(getString(hk.com.squarefoot.app.R.string.form_required))
                } else {
                    element.k0(null)
                }
            }
            Tags.NameChi_1.ordinal -> {
                // The Chinese name is required for agencies only; for a landlord this tag gets no
                // validation at all and keeps whatever error it already had.
                if (isAgency) {
                    if (element.S().trim().length == 0) {
                        element.k0(getString(hk.com.squarefoot.app.R.string.form_required))
                    } else {
                        element.k0(null)
                    }
                }
            }
            Tags.HKID_1.ordinal, Tags.HKID_2.ordinal, Tags.HKID_3.ordinal, Tags.HKID_4.ordinal -> {
                // The casts here and for the photo tags assume these tags are only given to
                // elements of that class; any other element type with one of these tags would
                // throw ClassCastException.
                val hkidField = element as FormCustomEditTextElement
                // An empty HKID field is skipped entirely, so any error left from an earlier
                // invalid entry is not cleared when the field is emptied.
                if (hkidField.formattedValue.trim().length > 0) {
                    // The value is upper-cased with the root locale before validation, so a
                    // lower-case letter typed in an HKID does not fail the check and the result
                    // does not change with the device language.
                    val formatted = hkidField.formattedValue.uppercase(Locale.ROOT)
                    // A value that fails validateHkid is flagged only when the field's type is
                    // HKID; the same tags used with another field type accept any non-empty text.
                    if (!validateHkid(formatted) && hkidField.type == FormCustomEditTextElement.TYPE.HKID) {
                        hkidField.k0(
                            resources.getString(
                                hk.com.squarefoot.app.R.string.form_invalid,
                                hkidField.I()
                            )
                        )
                    } else {
                        hkidField.k0(null)
                    }
                }
            }
            // Every phone tag shares one rule: an empty value is an error only when the element's
            // G() flag is set, a parse failure is always an error, and otherwise the parsed number
            // must pass phoneNumberUtil.K.
            Tags.Phone_1.ordinal, Tags.Phone_2.ordinal, Tags.Phone_3.ordinal, Tags.Phone_4.ordinal -> {
                // Numbers without a leading "+" are treated as Hong Kong numbers
                val ccValue = if (element.S().startsWith("+")) element.S() else "+852" + element.S()
                var phoneNumber: Phonenumber.PhoneNumber? = null
                try {
                    // A parse failure is caught so it never escapes the text-change callback;
                    // phoneNumber stays null and the invalid-phone error set in the catch is what
                    // the user sees.
                    phoneNumber = phoneNumberUtil.W(ccValue, "HK")
                } catch (e: NumberParseException) {
                    Log.e(logTag29, "error during parsing a number")
                    element.k0(getString(hk.com.squarefoot.app.R.string.form_invalid_phone))
                }
                // The empty check runs after the parse attempt, so an empty entry is still parsed
                // first, as "+852" with nothing after it.
                if (element.S().trim().length > 0) {
                    // A null phoneNumber here means parsing threw, so the error set in the catch
                    // is left as it is rather than being cleared.
                    if (phoneNumber != null) {
                        if (phoneNumberUtil.K(phoneNumber)) {
                            Log.i(
                                logTag29,
                                "NumberType:" + phoneNumberUtil.w(phoneNumber)
                            )
                            element.k0(null)
                        } else {
                            element.k0(getString(hk.com.squarefoot.app.R.string.form_invalid_phone))
                        }
                    }
                } else if (element.S().trim().length == 0 && element.G()) {
                    element.k0(getString(hk.com.squarefoot.app.R.string.form_required))
                } else if (element.S().trim().length == 0 && !element.G()) {
                    element.k0(null)
                } else {
                    element.k0(null)
                }
            }
            Tags.HKIDPic_1.ordinal, Tags.HKIDPic_2.ordinal, Tags.HKIDPic_3.ordinal, Tags.HKIDPic_4.ordinal -> {
                val imagePicker = element as FormPickUpPhotoElement
                // Photo tags are required: zero picked images sets the upload-required error, and
                // one or more clears it.
                if (imagePicker.imageCounts.size == 0) {
                    imagePicker.k0(getString(hk.com.squarefoot.app.R.string.form_required_upload))
                } else {
                    imagePicker.k0(null)
                }
            }
            else -> {}
        }
        // The position is returned only when q() is non-null; u() - 1 turns the 1-based value into
        // a 0-based index, so u() == 3 gives index 2, paired with the tag's name.
        return if (element.q() != null) Pair(element.u() - 1, formTagName(element.H())) else null
    }

}

private typealias Tags = LAUserInfoViewController.FormTag
