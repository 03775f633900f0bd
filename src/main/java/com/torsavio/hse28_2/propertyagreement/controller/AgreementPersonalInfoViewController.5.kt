package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.basic.model.validateHkid
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import app.forms.Contact2
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.Phonenumber
import java.util.Locale

class AgreementPersonalInfoViewController : ErrorHandlingFragment(),
    Picker_ViewControllerDelegate,
    SignatureViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    OCRDataModelDelegate,
    AgreementFormDataModelDelegate {

    companion object {
        @JvmStatic
        fun newInstance(
            type: String,
            action: String,
            detailUrl: String,
            desc: String,
        ): AgreementPersonalInfoViewController {
            val controller = AgreementPersonalInfoViewController()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("action", action)
            bundle.putString("detailUrl", detailUrl)
            // The description is stored under "privacyProtection", the key headerTitle reads back;
            // renaming one side leaves the header empty.
            bundle.putString("privacyProtection", desc)
            controller.arguments = bundle
            return controller
        }
    }

    enum class TYPE {
        LANDLORD,
        TENANT,
        BUYER,
        AGENCY,
    }

    private val photoPickerModel by lazy {
        PhotoPicker_DataModel("1")
    }
    private val headerTitle: String by lazy {
        // With no arguments or no such key, the photo picker header falls back to an empty string.
        arguments?.getString("privacyProtection") ?: ""
    }
    private val logTag54 = "${javaClass.simpleName}"
    private var agreementType: TYPE? = null
    private var formSections2 = listOf<Pair<String, List<Pair<String, FormTag>>>>()
    private var selectedIndex: Int? = null
    private var focusIndex: Int? = null
    private var hkidConfirmed = false

    private var contacts: List<Contact2>? = null
    private val photoLimit = 0

    private lateinit var formBuilder: FormBuilder

    private lateinit var rv_property_agreement: RecyclerView
    private var uriIndexMap: Map<Uri, Int> = mutableMapOf()

    private fun setupCompanyAddressField(field: FormCustomEditTextElement) {
        field.apply {
            z0(requireContext().getString(R.string.member_property_company_address))
            n0(getString(R.string.form_please_enter))
            i0(Gravity.END)
            e0(false)
            x0(1)
            s0(1)
            q0(6)
            // A field counts as required only while it holds text. Clearing it drops the
            // requirement, so an empty optional field passes validation.
            T().add { s, _ ->
                setIsRequired((s?.length ?: 0) > 0)
            }
        }
    }

    private fun setupCompanyNoField(field: FormCustomEditTextElement) {
        field.apply {
            z0(getString(R.string.agreement_contact_company_no))
            n0(getString(R.string.form_please_enter))
            i0(Gravity.END)
            e0(false)
            j1(true)
            G0(false)
            x0(1)
            s0(1)
            q0(5)
            T().add { s, element ->
                setIsRequired((s?.length ?: 0) > 0)
                validateElement(element)
            }
        }
    }

    private fun setupNonHkidSwitch(field: TextFormElement2) {
        field.apply {
            z0(getString(R.string.agreement_contact_non_hkid))
            L0("on")
            K0("off")
            E0("off")
            e0(false)
            G0(false)
            x0(1)
            j0(true)
            T().add { s, _ ->
                Log.i(logTag54, "非香港身份證持有人: $s")
                // Edits are ignored once hkidConfirmed is set, so a confirmed identity choice
                // cannot be switched back by later value changes.
                if (field.U() && !hkidConfirmed) {
                    s?.let { toggleIdentityFields(it, FormTag.HKID_3, FormTag.PASSPORTNO_3) }
                }
            }
        }
    }

    private fun setupRequiredHeader(field: TextViewFormField) {
        field.apply {
            z0(getTypeLabel("2"))
            e0(false)
            G0(false)
            setVisible(true)
        }
    }

    private fun setupInfoTypeSegmented(field: RadioButtonField) {
        field.apply {
            i0(Gravity.END)
            f0(false)
            e0(true)
            G0(false)
            Q0(getInfoItems())

            T().add { s, _ ->
                Log.i(logTag54, "InfoType_2: $s")
                // Section labels are rebuilt only while the HKID choice is unconfirmed, as with
                // the non-HKID switch.
                if (field.U() && !hkidConfirmed) {
                    s?.let { updateSectionLabels(it, "2") }
                }
            }
        }
    }

    private fun setupPhoneField(field: FormCustomEditTextElement) {
        field.apply {
            z0(requireContext().getString(R.string.contactInfo_phone))
            n0("(" + getString(R.string.form_please_enter) + ")")
            i0(Gravity.END)
            e0(false)
            G0(false)
            j1(true)
            y0(true)
            x0(1)
            s0(1)
            q0(6)
            T().add { s, element ->
                setIsRequired((s?.length ?: 0) > 0)
                validateElement(element)
            }
        }
    }

    private fun setupEmailField(field: FormCustomEditTextElement) {
        field.apply {
            z0(requireContext().getString(R.string.member_form_email))
            n0("(" + getString(R.string.form_please_enter) + ")")
            i0(Gravity.END)
            e0(false)
            G0(false)
            j1(true)
            x0(1)
            s0(1)
            q0(6)
            T().add { s, element ->
                setIsRequired((s?.length ?: 0) > 0)
                validateElement(element)
            }
        }
    }

    private fun setupPhotoPicker(field: ImagePickerFormElement) {
        field.apply {
            e0(false)
            Z(false)
            P1(true)
            u1(false)
            p1(false)
            G0(false)
            H1(headerTitle)
            E1(photoLimit)
            t1(4)
            T().add { s, element ->
                showInfoTypeTwoPicker(field, s, element)
            }
        }
    }

    /**
     * Returns a pair only when the element still reports an error after the checks below. The
     * first value is the element's position minus one, used as the scroll target, and the second
     * is its tag key.
     */
    private fun validateElement(element: BaseFormElement<*>): Pair<Int, String>? {
        var key: Pair<Int, String>? = null
        when (element.H()) {
            FormTag.NameEng_1.ordinal,
            FormTag.NameEng_2.ordinal,
            FormTag.NameEng_3.ordinal,
            FormTag.NameEng_4.ordinal,
            FormTag.CompNumber_1.ordinal,
            FormTag.CompNumber_2.ordinal,
            FormTag.CompNumber_3.ordinal,
            FormTag.CompNumber_4.ordinal,
            FormTag.Contact_1.ordinal,
            FormTag.Contact_2.ordinal,
            FormTag.Contact_3.ordinal,
            FormTag.Contact_4.ordinal,
            FormTag.agencyCompanyName_1.ordinal,
            FormTag.agencyLicenseCompany_1.ordinal,
            FormTag.agencyLicensePersonal_1.ordinal, -> if (element.S().trim().length == 0) {
                element.k0(
                    getString(
                        R.string.form_required,
                    ),
                )
            } else {
                element.k0(null)
            }

            FormTag.NameChi_1.ordinal, -> {
                // The Chinese name is checked only for agency agreements. For other types this
                // branch leaves the element's state as it was.
                if (isAgencyType()) {
                    if (element.S().trim().length == 0) {
                        element.k0(
                            getString(
                                R.string.form_required,
                            ),
                        )
                    } else {
                        element.k0(null)
                    }
                }
            }

            FormTag.HKID_1.ordinal,
            FormTag.HKID_2.ordinal,
            FormTag.HKID_3.ordinal,
            FormTag.HKID_4.ordinal, -> if ((element as FormCustomEditTextElement).Q0().trim().length == 0) {
                element.k0(getString(R.string.form_required))
            } else {
                // Uppercasing with Locale.ROOT keeps letters like "i" from turning into
                // locale-specific forms before the check digit is validated.
                val hkid = element.Q0().uppercase(Locale.ROOT)
                // The invalid-format message needs both a failed check and an element of HKID
                // type. Other identity types with any text are accepted.
                if (!validateHkid(hkid) && element.R0() == FormCustomEditTextElement.TYPE.HKID) {
                    element.k0(
                        resources.getString(
                            R.string.form_invalid,
                            element.I(),
                        ),
                    )
                } else {
                    element.k0(null)
                }
            }

            FormTag.Phone_1.ordinal,
            FormTag.Phone_2.ordinal,
            FormTag.Phone_3.ordinal,
            FormTag.Phone_4.ordinal, -> {
                // Numbers without a country code are treated as Hong Kong numbers
                val number =
                    if (element.S().startsWith("+")) {
                        element.S()
                    } else {
                        "+852" + element.S()
                    }
                // When parsing throws, tempPhone stays null, so for non-empty input the
                // invalid-phone message set in the catch is not overwritten.
                var tempPhone: Phonenumber.PhoneNumber? = null
                try {
                    tempPhone = getPhoneNumberUtil().W(number, "HK")
                } catch (e: NumberParseException) {
                    Log.e(logTag54, "error during parsing a number")
                    element.k0(getString(R.string.form_invalid_phone))
                }
                // Emptiness is judged on the raw text, not the "+852"-prefixed number. An empty
                // field is reported as required only when the element is marked required.
                if (element.S().trim().length > 0) {
                    tempPhone?.let {
                        if (getPhoneNumberUtil().K(it)) {
                            Log.i(logTag54, "NumberType:" + getPhoneNumberUtil().w(it))
                            element.k0(null)
                        } else {
                            element.k0(getString(R.string.form_invalid_phone))
                        }
                    }
                } else if (element.S().trim().length == 0 && element.G()) {
                    element.k0(getString(R.string.form_required))
                } else if (element.S().trim().length == 0 && !element.G()) {
                    element.k0(null)
                } else {
                    element.k0(null)
                }
            }

            FormTag.Email_1.ordinal,
            FormTag.Email_2.ordinal,
            FormTag.Email_3.ordinal,
            FormTag.Email_4.ordinal, -> {
                // Only an exactly empty string counts as missing. Whitespace-only input goes to
                // the pattern check and is reported as an invalid email.
                if (element.S().equals("")) {
                    element.k0(getString(R.string.form_required))
                } else {
                    if (!Patterns.EMAIL_ADDRESS.matcher(element.S()).matches()) {
                        element.k0(getString(R.string.form_invalid_email))
                    } else {
                        element.k0(null)
                    }
                }
            }

            FormTag.HKIDPic_1.ordinal,
            FormTag.HKIDPic_2.ordinal,
            FormTag.HKIDPic_3.ordinal,
            FormTag.HKIDPic_4.ordinal, -> {
                val im = element as ImagePickerFormElement
                // Photo fields pass only when at least one image has been picked.
                if (im.getImageCounts().size == 0) {
                    element.k0(getString(R.string.form_required_upload))
                } else {
                    element.k0(null)
                }
            }

            FormTag.PASSPORTNO_1.ordinal,
            FormTag.PASSPORTNO_2.ordinal,
            FormTag.PASSPORTNO_3.ordinal,
            FormTag.PASSPORTNO_4.ordinal, -> {
                if (element.S().trim().length == 0) {
                    element.k0(getString(R.string.form_required))
                } else {
                    element.k0(null)
                }
            }
        }

        // The key reflects whatever error state the branches above left. Tags not listed in the
        // when keep their earlier state and may still produce a key.
        element.q()?.let {
            key = Pair(element.u() - 1, getTagValue(element.H()))
        }
        return key
    }

    private fun validateForm(reminder: Boolean): Boolean {
        val focusList = ArrayList<Int>()
        // Focus is cleared before the fields are checked.
        view?.clearFocus()
        var isAllValid = true

        for (element in formBuilder.f()) {
            // Only elements with a non-negative tag that also pass both flag checks are validated.
            // Others never affect the result.
            if (element.H() > -1 && element.U() && element.p()) {
                Log.i(logTag54, "tag:${element.H()} form_key:${getTagValue(element.H())}")
                val tempElement = validateElement(element)
                tempElement?.let { focusList.add(it.first) }
                // Validity follows each element's error state after validation, so any element
                // with a remaining message fails the whole form.
                if (element.q() != null) {
                    isAllValid = false
                }
            }
        }

        if (!isAllValid && reminder) {
            // Scroll to the first field with an error
            val firstFocusIndex = focusList.firstOrNull() ?: 0
            rv_property_agreement.v1(firstFocusIndex)
            showMessageDialog(
                context,
                requireContext().getString(R.string.form_invalid_msg),
                null,
                null,
                requireContext().getString(R.string.common_confirm),
            )
        }
        // Errors are still recorded when reminder is false; only the scroll and dialog are
        // skipped.
        return isAllValid
    }

    private fun getTypeInfoTitle(): String =
        when (agreementType) {
            TYPE.TENANT -> requireContext().getString(R.string.member_agreement_tenant_info)
            TYPE.LANDLORD -> requireContext().getString(R.string.member_agreement_landord_info)
            // Buyers share the landlord title string.
            TYPE.BUYER -> requireContext().getString(R.string.member_agreement_landord_info)
            TYPE.AGENCY -> requireContext().getString(R.string.member_agreement_agent_info)
            else -> ""
        }
}
