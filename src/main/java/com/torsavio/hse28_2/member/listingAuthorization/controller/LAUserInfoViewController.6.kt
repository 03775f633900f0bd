package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.buildButtonElement
import com.torsavio.hse28_2.basic.model.cusSegmented
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.customSwitch
import com.torsavio.hse28_2.basic.model.getLocalizedString
import com.torsavio.hse28_2.basic.model.newPhotoPicker
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.member.listingAuthorization.model.AgreementFormStoreData2
import com.torsavio.hse28_2.member.listingAuthorization.model.LAFormDataModel
import com.thejuki.kformmaster.helper.FormBuildHelper
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.textArea
import com.thejuki.kformmaster.model.BaseFormElement
import app.form3.Contact2
import hk.com.squarefoot.app.R

class LAUserInfoViewController : ErrorHandlingFragment(),
    Picker_ViewControllerDelegate,
    SignatureViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    OCRDataModelDelegate {
    /** Ordered form sections (each entry holds section key + field list). */
    private lateinit var formSections: List<Pair<String, List<Pair<String, FormTag>>>>
    private var detailUrl2: String? = null
    private val listingFormModel: AgreementFormStoreData2 by lazy { AgreementFormStoreData2() }

    /**
     * valueOf throws IllegalArgumentException when the tag is not exactly the name of an ACTION
     * constant, and it is case-sensitive. An empty or unknown "action" argument fails here.
     */
    private fun parseActionType(tag: String): LAFormDataModel.ACTION {
        return LAFormDataModel.ACTION.valueOf(tag)
    }
    private val className: String = "LAUserInfoViewController"
    /**
     * requestCode is a fixed 0.
     */
    private val requestCode = 0
    private var photoUri: Uri? = null
    private var photoBytes: ByteArray? = null
    private var selectedValue: String? = null
    private lateinit var photoItems: List<CategoryItem2>
    private lateinit var formItems: List<Contact2>
    private var attachments: List<Contact2>? = null

        /**
         * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
         */
        private fun decodePhotoBitmap(bytes: ByteArray): Bitmap {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }

    enum class TYPE {
        LANDLORD,
        AGENCY
    }

    companion object {

        @JvmStatic
        fun newInstance(type: String, action: String, detailUrl: String, desc: String): LAUserInfoViewController {
            return LAUserInfoViewController().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                    putString("action", action)
                    putString("detailUrl", detailUrl)
                    putString("privacyProtection", desc)
                }
            }
        }

        /**
         * Each element's tag is the ordinal of its FormTag entry, so reordering or inserting
         * FormTag entries changes the tag of every later element. Any lookup that goes by tag has
         * to stay in step with the enum order.
         */
        private fun buildForm(controller: LAUserInfoViewController, forms: FormBuildHelper) {
            // #region Shared Header
            //  ╔══════════════════════════════════════════════════════════════════════╗
            //  ║  SHARED HEADER                                                        ║
            //  ╚══════════════════════════════════════════════════════════════════════╝
            forms.customLabel {
                configureInfoLabel(controller, this)
            }
            //endregion
            if (controller.isAgency()) {
                //  ╔══════════════════════════════════════════════════════════════════════╗
                //  ║  SECTION — AGENCY: Company Info                                       ║
                //  ╚══════════════════════════════════════════════════════════════════════╝
                forms.requiredHeader {
                    configureCompanyHeader(controller, this)
                }
                forms.buildButtonElement(FormTag.companyID.ordinal) {

                    createCompanyPicker(controller, this)
                }
                forms.textArea(FormTag.companyName.ordinal) {
                    setupCompanyNameArea(controller, this)
                }
                forms.customEditText(FormTag.companyLicense.ordinal) {
                    configureLicenseField(controller, this)
                }
                forms.textArea(FormTag.companyAddress.ordinal) {
                    configureAddressArea(controller, this)
                }

                // ------------------------------------------------------------------
                // SECTION — AGENCY: Contact Info
                // ------------------------------------------------------------------
                forms.requiredHeader {
                    setupContactInfoHeader(controller, this)
                }
                forms.buildButtonElement(FormTag.contactID.ordinal) {
                    configureContactPicker(controller, this)
                }
                forms.customEditText(FormTag.agencyName.ordinal) {
                    configureNameField2(controller, this)
                }
                forms.customEditText(FormTag.agencyLicensePersonal.ordinal) {
                    configureContactLicenseField2(controller, this)
                }
                forms.customEditText(FormTag.companyPhone.ordinal) {
                    configureCompanyPhoneField(controller, this)
                }
            }

            // ------------------------------------------------------------------
            // SECTION — First party
            // ------------------------------------------------------------------
            forms.requiredHeader(FormTag.Header_1.ordinal) {
                configureUserHeader(controller, this)
            }
            forms.cusSegmented(FormTag.InfoType_1.ordinal) {
                configureInfoTypeSegment(controller, this)
            }
            forms.newPhotoPicker(FormTag.HKIDPic_1.ordinal) {
                configurePhotoPicker(controller, this)
            }
            forms.customEditText(FormTag.NameChi_1.ordinal) {
                setupNameField(controller, this)
            }
            forms.customEditText(FormTag.NameEng_1.ordinal) {
                configureEnglishNameField(controller, this)
            }
            forms.customEditText(FormTag.agencyLicensePersonal_1.ordinal) {
                configureContactLicenseField(controller, this)
            }
            forms.customEditText(FormTag.agencyCompanyName_1.ordinal) {
                configureCompanyNameField(controller, this)
            }
            forms.customEditText(FormTag.agencyLicenseCompany_1.ordinal) {
                configureCompanyLicenseField(controller, this)
            }

            forms.customEditText(FormTag.CompNumber_1.ordinal) {
                configureCompanyNoField(controller, this)
            }
            forms.customEditText(FormTag.Contact_1.ordinal) {
                createCompanyContactElement(controller, this)
            }
            forms.customEditText(FormTag.HKID_1.ordinal) {
                createHkidElement(controller, this)
            }
            forms.customEditText(FormTag.PASSPORTNO_1.ordinal) {
                configureDocNoField(controller, this)
            }

            // The non-HKID switch sits after the HKID and passport fields. Its observer can
            // therefore reach both elements, which are already built when it fires.
            forms.customSwitch(FormTag.IsHK_1.ordinal) {
                configureNonHkidSwitch3(controller, this)
            }
            forms.customEditText(FormTag.Phone_1.ordinal) {
                configurePhoneField4(controller, this)
            }
            forms.customEditText(FormTag.Email_1.ordinal) {
                configureEmailField4(controller, this)
            }
            forms.customEditText(FormTag.Address_1.ordinal) {
                configureCompanyAddress(controller, this)
            }
            forms.customEditText(FormTag.ContactID_1.ordinal) {
                configureOptionalField(this)
            }

            // ------------------------------------------------------------------
            // SECTION — Second party
            // ------------------------------------------------------------------
            forms.requiredHeader(FormTag.Header_2.ordinal) {
                configureRequiredHeader(controller, this)
            }
            forms.cusSegmented(FormTag.InfoType_2.ordinal) {
                setupInfoTypeSegment(controller, this)
            }
            forms.newPhotoPicker(FormTag.HKIDPic_2.ordinal) {
                setupPhotoPicker(controller, this)
            }
            forms.customEditText(FormTag.NameChi_2.ordinal) {
                setupNameChiField(controller, this)
            }
            forms.customEditText(FormTag.NameEng_2.ordinal) {
                setupNameEngField(controller, this)
            }
            forms.customEditText(FormTag.CompNumber_2.ordinal) {
                setupCompanyNoField(controller, this)
            }
            forms.customEditText(FormTag.Contact_2.ordinal) {
                setupCompanyContactField(controller, this)
            }
            forms.customEditText(FormTag.HKID_2.ordinal) {
                configureHkidField(controller, this)
            }
            forms.customEditText(FormTag.PASSPORTNO_2.ordinal) {
                configurePassportField(controller, this)
            }
            forms.customSwitch(FormTag.IsHK_2.ordinal) {
                configureNonHkidSwitch(controller, this)
            }

            forms.customEditText(FormTag.Phone_2.ordinal) {
                configurePhoneField2(controller, this)
            }
            forms.customEditText(FormTag.Email_2.ordinal) {
                configureEmailField2(controller, this)
            }
            forms.customEditText(FormTag.Address_2.ordinal) {
                configureAddressField(controller, this)
            }
            forms.customEditText(FormTag.ContactID_2.ordinal) {
                configureDisabledField(this)
            }
            forms.button(FormTag.Delete_2.ordinal) {
                configureDeleteButton(controller, this)
            }

            // ------------------------------------------------------------------
            // SECTION — Third party
            // ------------------------------------------------------------------
            forms.requiredHeader(FormTag.Header_3.ordinal) {
                configureAgentHeader(controller, this)
            }
            forms.cusSegmented(FormTag.InfoType_3.ordinal) {
                configureInfoTypeSegment2(controller, this)
            }
            forms.newPhotoPicker(FormTag.HKIDPic_3.ordinal) {
                configurePhotoPicker2(controller, this)
            }
            forms.customEditText(FormTag.NameChi_3.ordinal) {
                createContactNameChineseElement(controller, this)

            }
            forms.customEditText(FormTag.NameEng_3.ordinal) {
                createContactNameEnglishElement(controller, this)
            }
            forms.customEditText(FormTag.CompNumber_3.ordinal) {
                createCompanyNoElement(controller, this)
            }
            forms.customEditText(FormTag.Contact_3.ordinal) {
                configureCompanyContactField2(controller, this)
            }
            forms.customEditText(FormTag.HKID_3.ordinal) {
                configureHkidField3(controller, this)
            }
            forms.customEditText(FormTag.PASSPORTNO_3.ordinal) {
                configurePassportField3(controller, this)
            }
            forms.customSwitch(FormTag.IsHK_3.ordinal) {
                configureNonHkidSwitch4(controller, this)
            }

            forms.customEditText(FormTag.Phone_3.ordinal) {
                configurePhoneField(controller, this)
            }
            forms.customEditText(FormTag.Email_3.ordinal) {
                configureEmailField(controller, this)
            }
            forms.customEditText(FormTag.Address_3.ordinal) {
                setupCompanyAddressField(controller, this)
            }
            forms.customEditText(FormTag.ContactID_3.ordinal) {
                disableEditText(this)
            }
            forms.button(FormTag.Delete_3.ordinal) {
                setupDeleteButton(controller, this)
            }

            // ------------------------------------------------------------------
            // SECTION — Fourth party
            // ------------------------------------------------------------------
            forms.requiredHeader(FormTag.Header_4.ordinal) {
                setupContactHeader(controller, this)
            }
            forms.cusSegmented(FormTag.InfoType_4.ordinal) {
                setupContactSegment(controller, this)
            }
            forms.newPhotoPicker(FormTag.HKIDPic_4.ordinal) {
                setupSecondaryPhotoPicker(controller, this)
            }
            forms.customEditText(FormTag.NameChi_4.ordinal) {
                setupContactNameField(controller, this)
            }
            forms.customEditText(FormTag.NameEng_4.ordinal) {
                configureNameEngField(controller, this)
            }
            forms.customEditText(FormTag.CompNumber_4.ordinal) {
                configureCompanyNumberField(controller, this)
            }
            forms.customEditText(FormTag.Contact_4.ordinal) {
                configureCompanyContactField(controller, this)
            }
            forms.customEditText(FormTag.HKID_4.ordinal) {
                configureHkidField2(controller, this)
            }
            forms.customEditText(FormTag.PASSPORTNO_4.ordinal) {
                configurePassportField2(controller, this)
            }
            forms.customSwitch(FormTag.IsHK_4.ordinal) {
                configureNonHkidSwitch2(controller, this)
            }

            forms.customEditText(FormTag.Phone_4.ordinal) {
                configurePhoneField3(controller, this)
            }
            forms.customEditText(FormTag.Email_4.ordinal) {
                configureEmailField3(controller, this)
            }
            forms.customEditText(FormTag.Address_4.ordinal) {
                createCompanyAddressElement(controller, this)
            }
            forms.customEditText(FormTag.ContactID_4.ordinal) {
                configureDisabledField2(this)
            }
            forms.button(FormTag.Delete_4.ordinal) {
                createDeleteButton(controller, this)
            }

            // ------------------------------------------------------------------
            // SECTION — Add party and confirm
            // ------------------------------------------------------------------
            forms.requiredHeader {
                configureRequiredHeader2(controller, this)
            }
            forms.button(FormTag.Add.ordinal) {
                createAddContactButton(controller, this)

            }
            forms.requiredHeader {
                configureSectionHeader(this)
            }
            forms.button {
                configureConfirmButton(controller, this)
            }
            forms.requiredHeader {
                configureSectionHeaderTwo(this)
            }
            //endregion
        }

        private fun configureHkidField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.title = controller.getString(R.string.agreement_contact_hkid)
            // The hint shows the expected layout: a letter, six digits and a bracketed check
            // character. Spaces are disallowed so the value keeps that form.
            field.hint = "A1234567(8)"
            field.editViewGravity = Gravity.END
            field.displayDivider = false
            // This field starts hidden and not required. Its visibility is expected to change with
            // the info type or the non-HKID switch, not at build time.
            field.visible = false
            field.required = false
            field.allowSpace = false
            field.maxLines = 1
            // inputType 1 is InputType.TYPE_CLASS_TEXT. imeOptions 6 is
            // EditorInfo.IME_ACTION_DONE, so the keyboard shows Done on this field.
            field.type = FormCustomEditTextElement.TYPE.HKID
            field.inputType = 1
            field.imeOptions = 6
            field.valueObservers.add { value, element -> onHkidFieldChanged(field, controller, value, element) }
        }

        /**
         * A field counts as filled only when its value has at least one character. Null and ""
         * both give hasValue = false, and whitespace alone counts as filled.
         */
        private fun updateFilledState(field: FormCustomEditTextElement, value: String?, element: BaseFormElement<*>) {
            field.hasValue = (value?.length ?: 0) > 0
        }

        private fun configureInfoLabel(controller: LAUserInfoViewController, label: SpannableFormElement) {
            label.textColor = ContextCompat.getColor(controller.requireContext(), R.color.color_hse28green)
            label.displayDivider = false
            label.clickable = false
            // The label is shown only when selectedValue is neither null nor empty. Otherwise it
            // stays hidden, even though its title is still set to that value.
            label.visible = !controller.selectedValue.isNullOrEmpty()
            label.title = controller.selectedValue
        }

        private fun onHkidFieldChanged(
            field: FormCustomEditTextElement,
            controller: LAUserInfoViewController,
            value: String?,
            element: BaseFormElement<*>
        ) {
            // hasValue is updated before resolveFieldIndex. Anything that index lookup triggers
            // therefore sees the current filled state.
            field.hasValue = (value?.length ?: 0) > 0
            controller.resolveFieldIndex(element)
        }

        private fun configureNameEngField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            // The title joins two strings as "name(eng)" with no space before the bracket.
            field.title = controller.getString(R.string.agreement_contact_name) + "(" +
                controller.getString(R.string.form_translate_eng) + ")"
            field.hint = controller.getString(R.string.form_please_enter)
            field.editViewGravity = Gravity.END
            field.displayDivider = false
            field.visible = false
            // Spaces are allowed here because English names contain them. The ID and number fields
            // forbid spaces.
            field.allowSpace = true
            field.maxLines = 1
            field.inputType = 1
            field.imeOptions = 6
            field.valueObservers.add { value, element -> onNameEngFieldChanged(field, controller, value, element) }
        }

        private fun configureCompanyHeader(controller: LAUserInfoViewController, header: TextViewFormField) {
            header.title = controller.getLocalizedString(R.string.listing_authorization_company_info)
            header.displayDivider = false
        }

        private fun configurePassportField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.title = controller.getString(
                R.string.agreement_contact_doc_no,
                controller.getString(R.string.agreement_contact_passport)
            )
            field.hint = controller.getString(R.string.form_please_enter)
            field.editViewGravity = Gravity.END
            field.displayDivider = false
            field.required = false
            field.allowSpace = false
            field.maxLines = 1
            field.visible = false
            // The passport field uses the same edit type as the HKID field.
            field.type = FormCustomEditTextElement.TYPE.HKID
            field.inputType = 1
            // imeOptions 5 is EditorInfo.IME_ACTION_NEXT, so the keyboard moves focus onward
            // instead of closing.
            field.imeOptions = 5
            field.valueObservers.add { value, element -> onPassportFieldChanged(field, controller, value, element) }
        }

        private fun onNameEngFieldChanged(
            field: FormCustomEditTextElement,
            controller: LAUserInfoViewController,
            value: String?,
            element: BaseFormElement<*>
        ) {
            field.hasValue = (value?.length ?: 0) > 0
            controller.resolveFieldIndex(element)
        }

        private fun configureCompanyPhoneField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.title = controller.getString(R.string.contactInfo_phone)
            field.editViewGravity = Gravity.END
            // Unlike most fields in this form, this one draws a divider because it closes the
            // agency contact block.
            field.displayDivider = true
            field.visible = true
            field.maxLines = 1
            // The phone is shown but disabled, so the user cannot edit it here. Its value has to
            // be filled in by code.
            field.enabled = false
        }

        private fun onPassportFieldChanged(
            field: FormCustomEditTextElement,
            controller: LAUserInfoViewController,
            value: String?,
            element: BaseFormElement<*>
        ) {
            field.hasValue = (value?.length ?: 0) > 0
            controller.resolveFieldIndex(element)
        }

        private fun configureCompanyNumberField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.title = controller.getString(R.string.agreement_contact_company_no)
            field.hint = controller.getString(R.string.form_please_enter)
            field.editViewGravity = Gravity.END
            field.displayDivider = false
            field.visible = false
            field.allowSpace = false
            field.maxLines = 1
            field.inputType = 1
            field.imeOptions = 5
            // This observer only updates hasValue. Unlike the name, HKID and passport observers,
            // it does not call resolveFieldIndex.
            field.valueObservers.add { value, element -> onCompanyNumberFieldChanged(field, value, element) }
        }

        private fun configureUserHeader(controller: LAUserInfoViewController, header: TextViewFormField) {
            // The label is built from an empty argument.
            header.title = controller.buildAgreementLabel("")
            header.displayDivider = false
            // The first-party header is hidden for agencies, whose company and contact blocks
            // above take its place.
            header.visible = !controller.isAgency()
            header.showRequired = true
        }

        private fun configureNonHkidSwitch(controller: LAUserInfoViewController, switch: TextFormElement2) {
            switch.title = controller.getString(R.string.agreement_contact_non_hkid)
            // The switch stores the strings "on" and "off", not booleans. Observers and any saved
            // data must compare against these exact strings.
            switch.onValue = "on"
            switch.offValue = "off"
            // The switch starts at "off", so a new party begins with the non-HKID option unset.
            switch.value = "off"
            switch.displayDivider = false
            // The switch is hidden at build time, like the other second-party fields, until that
            // party is shown.
            switch.visible = false
            switch.maxLines = 1
            switch.enabled = true
            switch.valueObservers.add { value, element -> onNonHkidSwitchChanged(controller, switch, value, element) }
        }

        private fun onCompanyNumberFieldChanged(field: FormCustomEditTextElement, value: String?, element: BaseFormElement<*>) {
            field.hasValue = (value?.length ?: 0) > 0
        }

        private fun configureInfoTypeSegment(controller: LAUserInfoViewController, segment: RadioButtonField) {
            segment.editViewGravity = Gravity.END
            segment.displayTitle = false
            segment.displayDivider = true
            // The info-type segment follows the same rule as the first-party header: it is shown
            // only when the controller is not an agency.
            segment.visible = !controller.isAgency()
            // The options come from the controller when the form is built. They must exist before
            // the observer can report a selection.
            segment.options = controller.buildSegmentOptions()
            segment.valueObservers.add { value, element -> onInfoTypeChanged(controller, segment, value, element) }
        }
    }
    }
