package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.forms.LoadFormResult
import app.forms.PicFormItem
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.intToDoubleOrNull
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.parseDoubleOrNull
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement as a_2
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import com.thejuki.kformmaster.model.FormPickerDateElement as s_2
import estate2.Estate
import hk.com.squarefoot.app.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Locale
import formbuilder.FormBuilder

/**
 * Fragment for the agreement lease info form. It builds the elements through the companion helpers
 * and acts as delegate for the picker, auto-text popup and form data models.
 */
class AgreementInfoViewController : ErrorHandlingFragment(),
    AutoTextPopup_ViewControllerDelegate, Picker_ViewControllerDelegate,
    AgreementFormInfoDataModelDelegate, PhotoPicker_DataModelDelegate,
    AgreementFormDataModelDelegate {

    var hasPendingSave = false
    var firstRentalPrice = 0
    var action: AgreementFormDataModel.ACTION? = null
    var agreementId: String? = null
    var draftId: String? = null
    lateinit var formBuilder: FormBuilder
    lateinit var recyclerView: RecyclerView
    var titleView: TextView? = null
    var agreementInfo: LoadFormResult? = null
    var selectedEstate: Estate? = null
    var filterItems: List<FilterItem>? = null
    var agreementId2: String? = null
    var picFormItems: List<PicFormItem>? = null
    var keyPicNames: Map<Uri, String>? = null
    var securityMaxBondNotes: String? = null
    var activeFormItemId: Int? = null
    var suppressValidation = false
    var hasUnsavedChanges = false
    var isSubmitting = false
    val logTag72: String
    val agreementModelLazy: Lazy<*>
    val formInfoModel: Lazy<*>
    val agreementFormModel: Lazy<AgreementFormDataModel>
    val depositLazy: Lazy<*>
    val agreementDataModel: Lazy<*>
    lateinit var photoUriToName: Map<Uri, Int>
    val depositItems: Lazy<*>
    val requestCode: Int
    val estateModeItems: Lazy<*>
    val bankCardAddText: Lazy<*>
    val formElements: Lazy<*>

    private fun setAddressFieldsHidden(isHide: Boolean) {
        // All six address fields get the same flag: isHide = true passes false to G0 on each one.
        formBuilder.getElement<FormCustomEditTextElement>(FormTag.addressBlockName.ordinal).G0(!isHide)
        formBuilder.getElement<FormCustomEditTextElement>(FormTag.addressFloor.ordinal).G0(!isHide)
        formBuilder.getElement<FormCustomEditTextElement>(FormTag.addressUnit.ordinal).G0(!isHide)
        formBuilder.getElement<FormCustomEditTextElement>(FormTag.addressChi.ordinal).G0(!isHide)
        formBuilder.getElement<FormCustomEditTextElement>(FormTag.addressEng.ordinal).G0(!isHide)
        formBuilder.getElement<g0_2<*>>(FormTag.addressStateId.ordinal).G0(!isHide)
    }

    private fun createRedirectAction(redirectTo: AppNavigation): () -> Unit {
        // The lambda captures this fragment, and navigation happens only when it is invoked.
        // isAdded is checked at that time, not when the lambda is created.
        return { navigateToRedirect(this, redirectTo) }
    }

    /**
     * valueOf throws IllegalArgumentException for any tag that is not an ACTION constant name.
     */
    private fun parseAction(tag: String) = AgreementFormDataModel.ACTION.valueOf(tag)

    private fun createReloadAction(): () -> Unit = { applyPhotoUris(this) }

    private fun getFormDataModel(): AgreementFormDataModel {
        return agreementFormModel.value
    }

    companion object {

        @JvmStatic
        fun configureLeaseHeader(fragment: AgreementInfoViewController, i: FormHeaderElement) {
            i.z0(fragment.getString(R.string.agreement_lease_key))
            i.e0(false)
        }

        @JvmStatic
        private fun isShowAssessmentSection(pair: Pair<*, *>): Boolean {
            // Only the key is compared. The pair's second value is ignored.
            return pair.first == "show_assessment_section"
        }

        @JvmStatic
        fun configureRentCollectLabel(fragment: AgreementInfoViewController, i: SpannableFormElement) {
            i.B0(ContextCompat.getColor(fragment.requireContext(), R.color.color_golden))
            i.e0(true)
            i.S0(false)
            i.G0(false)

            i.T().add { value, element ->
                logRentReminder(fragment, value, element)
            }
        }

        @JvmStatic
        fun onFieldValidityChanged(
            element: FormCustomEditTextElement,
            fragment: AgreementInfoViewController,
            value: String?,
            element1: a_2<*>
        ) {
            // A null value counts as empty, so the container shows only for text of length one or
            // more.
            element.containerVisible = (value?.length ?: 0) > 0

            // While suppressValidation is set, a change updates visibility only and is not
            // validated.
            if (!fragment.suppressValidation) {
                fragment.apply { validateElement(element1) }
            }
        }

        @JvmStatic
        fun configurePhotoPicker(fragment: AgreementInfoViewController, i: ImagePickerFormElement) {
            i.e0(false)
            i.Z(false)
            i.pickerEnabled = true
            i.allowAdd = false

            i.allowDelete = false
            i.labelText = fragment.requireContext().resources.getString(
                R.string.photoPicker_add,
                fragment.requireContext().resources.getString(R.string.agreement_lease_key)
            )
            // Falls back to 10 when no key picture form is loaded. openPhotoPicker2 uses this
            // value as the picker's maxSelection.
            i.columnCount = fragment.agreementInfo?.keyPicForm?.maxPic ?: 10
            i.maxImages = 4

            i.T().add { value, element ->
                openPhotoPicker2(fragment, i, value, element)
            }
        }

        @JvmStatic
        fun getBankCardAddText(fragment: AgreementInfoViewController): String {
            return fragment.requireContext().resources.getString(
                R.string.photoPicker_add,
                fragment.requireContext().resources.getString(R.string.photoPicker_bank_card)
            )
        }

        @JvmStatic
        fun logRentReminder(
            fragment: AgreementInfoViewController,
            value: String?,
            element: a_2<*>
        ) {
            Log.i(fragment.logTag72, "rentCollect_Method_reminder: $value")
        }

        @JvmStatic
        fun configureRentAccountName(
            fragment: AgreementInfoViewController,
            i: FormCustomEditTextElement
        ) {
            i.z0(fragment.requireContext().getString(R.string.agreement_lease_rent_collect_account_name))
            i.n0("(" + fragment.getString(R.string.form_please_enter) + ")")
            i.i0(Gravity.END)
            i.e0(true)
            i.G0(false)
            i.labelVisible = true
            i.x0(1)
            i.s0(1)
            i.q0(6)
            i.T().add { value, element ->
                onAccountNameChanged(i, fragment, value, element)
            }
        }

        @JvmStatic
        fun openPhotoPicker2(
            fragment: AgreementInfoViewController,
            i: ImagePickerFormElement,
            value: String?,
            element: a_2<*>
        ) {
            val picker = PickerFragment()
            picker.delegate = fragment
            picker.multiSelect = false
            picker.maxSelection = i.columnCount
            // Needs imageCountProvider to be set and to return non-null, or this throws
            // NullPointerException before the picker is shown.
            picker.selectedItems = i.imageCountProvider?.invoke()!!
            i.onAddImage?.invoke()
            // Records which picker element opened the picker, so that applyPhotoUris later updates
            // that same element.
            fragment.activeFormItemId = element.H()
            replaceFragment(
                R.id.agreement_info_fragment_container,
                picker,
                fragment.parentFragmentManager
            )
        }

        @JvmStatic
        fun configureEntryDate(
            fragment: AgreementInfoViewController,
            i: s_2
        ) {
            // Locale.US keeps the yyyy-MM-dd digits and format fixed whatever the device locale
            // is. The pattern matches the YYYY-MM-DD hint below.
            i.U0(SimpleDateFormat("yyyy-MM-dd", Locale.US))
            i.z0(fragment.getString(R.string.agreement_lease_term_entry_date))
            i.y0(true)
            i.n0("YYYY-MM-DD")
            i.i0(Gravity.END)
            i.a0(false)
            i.e0(true)
            i.T().add { value, element ->
                onEntryDateChanged(i, fragment, value, element)
            }
        }

        @JvmStatic
        fun onAccountNameChanged(
            element: FormCustomEditTextElement,
            fragment: AgreementInfoViewController,
            value: String?,
            element1: a_2<*>
        ) {
            // Same rule as onFieldValidityChanged: visible only for non-empty text, and validated
            // only when not suppressed.
            element.containerVisible = (value?.length ?: 0) > 0
            if (!fragment.suppressValidation) {
                fragment.apply { validateElement(element1) }
            }
        }

        @JvmStatic
        fun configureOtherDescHeader(
            fragment: AgreementInfoViewController,
            i: FormHeaderElement
        ) {
            i.z0(fragment.getString(R.string.agreement_lease_other_desc))
            i.e0(false)
        }

        @JvmStatic
        fun createEstateModeItems(fragment: AgreementInfoViewController): List<SelectableItem> {
            // Only the auto item passes true, so it is the one preselected.
            return listOf(
                SelectableItem("auto", fragment.getString(R.string.property_list_use_auto), true),
                SelectableItem("manual", fragment.getString(R.string.property_form_estate_mode_manual))
            )
        }

        @JvmStatic
        fun navigateToRedirect(fragment: AgreementInfoViewController, redirectTo: AppNavigation) {
            // parentFragmentManager throws IllegalStateException on a fragment that is not
            // attached, so navigation is skipped once it is detached.
            if (fragment.isAdded) {
                // The keyboard is hidden before the page is replaced.
                hideKeyboardForFragment(fragment)
                val parentFragmentManager = fragment.parentFragmentManager
                redirectTo.navigateToPage(
                    R.id.property_agreement_fragment_container,
                    parentFragmentManager,
                    fragment = fragment
                )
            }
        }

        @JvmStatic
        fun onEntryDateChanged(
            i: s_2,
            fragment: AgreementInfoViewController,
            value: s_2.a_2?,
            element: a_2<*>
        ) {
            element.a0(value.toString().length > 0)
            i.O()?.text = fragment.buildTitleText(fragment.getString(R.string.agreement_lease_term_entry_date))
            if (!fragment.suppressValidation) {
                fragment.validateElement(element)
                // Both validation and recalculation are skipped while suppressValidation is set.
                // The title text is still rebuilt.
                fragment.refreshCalculation(value.toString())
            }
        }

        @JvmStatic
        fun configureSecondTermRent(
            fragment: AgreementInfoViewController,
            builder: FormBuilder,
            i: FormCustomEditTextElement
        ) {
            i.z0(fragment.getString(R.string.agreement_lease_second_term_rent_price))
            i.i0(Gravity.END)
            i.f0(true)
            i.e0(true)
            i.Z(false)
            i.w0(20)
            i.x0(1)
            i.G0(false)
            i.y0(true)
            i.labelVisible = true
            i.n0(fragment.getString(R.string.form_please_enter))
            i.editable = true
            i.type = FormCustomEditTextElement.TYPE.Int
            i.q0(6)
            i.s0(2)

            i.T().add { value, element ->
                onSecondTermRentChanged(fragment, i, builder, value, element)
            }
        }

        @JvmStatic
        fun configurePetsSwitch(
            fragment: AgreementInfoViewController,
            builder: FormBuilder,
            i: TextFormElement2
        ) {
            i.z0(fragment.getString(R.string.agreement_lease_other_desc_pet))
            i.L0("on")
            i.K0("off")
            i.E0("off")
            i.e0(false)
            i.x0(1)
            i.T().add { value, element ->
                onPetsAllowedChanged2(fragment, builder, value, element)
            }
        }

        @JvmStatic
        fun configureTermPeriod(
            fragment: AgreementInfoViewController,
            i: SingleSelectFormItem
        ) {
            i.z0(fragment.getString(R.string.agreement_lease_term_period))
            i.e0(true)
            i.W0(true)
            i.G0(false)
            i.y0(true)
            i.T().add { value, element ->
                onLeaseDurationChanged(fragment, value, element)
            }
        }

        @JvmStatic
        fun onSecondTermRentChanged(
            fragment: AgreementInfoViewController,
            i: FormCustomEditTextElement,
            builder: FormBuilder,
            value: String?,
            element: a_2<*>
        ) {
            Log.i(fragment.logTag72, "second_term_rent_price: $value")
            // Like the text fields, the container is shown only for a non-empty value, and null
            // counts as empty.
            i.containerVisible = (value?.length ?: 0) > 0
            if (!i.S0()) {
                // Recompute the percentage change against the first-term rent
                if (!fragment.hasPendingSave && !fragment.suppressValidation) {
                    fragment.isSubmitting = true
                    // An empty or null second-term rent resets the percentage field to "0" instead
                    // of dividing.
                    if ((value?.length ?: 0) == 0) {
                        builder.getElement<FormCustomEditTextElement>(FormTag.second_term_add_sub_percentage.ordinal).E0("0")
                    } else {
                        // firstRentalPrice starts at 0 until it is set elsewhere. The percentage
                        // is only meaningful once it holds the first-term rent.
                        val baseRent = fragment.firstRentalPrice.intToDoubleOrNull() ?: 0.0
                        val newRent = value?.parseDoubleOrNull() ?: 0.0
                        // Percent change from the first-term rent, cut to one decimal toward zero.
                        // For example, 10000 to 10550 gives 5.5, and 10000 to 9875 gives -1.25,
                        // which becomes -1.2. stripTrailingZeros plus toPlainString turns 10.0
                        // into "10", not "1E+1".
                        val percent =
                            BigDecimal((newRent - baseRent) / baseRent * 100).setScale(1, RoundingMode.DOWN)
                                .stripTrailingZeros()
                        builder.getElement<FormCustomEditTextElement>(FormTag.second_term_add_sub_percentage.ordinal)
                            .E0(percent.toPlainString())
                    }
                } else {
                    fragment.hasPendingSave = false
                }
                // Runs on every change while S0() is false, including the skipped and suppressed
                // cases.
                fragment.refreshFormState()
            }
        }

        @JvmStatic
        fun onPetsAllowedChanged2(
            fragment: AgreementInfoViewController,
            builder: FormBuilder,
            value: String,
            element: a_2<*>
        ) {
            Log.i(fragment.logTag72, "petsAllowed: $value")

            val i: a_2<*> = builder.getElement<FormCustomEditTextElement>(FormTag.petsAllowedDesc.ordinal)
            // The description field follows the switch. Its on value is "on" and its default is
            // "off", so it starts hidden.
            i.G0(value.startsWith("on"))
            i.b()
        }

        @JvmStatic
        fun applyPhotoUris(fragment: AgreementInfoViewController) {
            val map = mutableMapOf<Uri, Int>()
            // Needs activeFormItemId to have been set by openPhotoPicker2, or the !! throws.
            val imageCounts = fragment.formBuilder.getElement<ImagePickerFormElement>(fragment.activeFormItemId!!).imageCounts
            val imageUrls = fragment.formBuilder.getElement<ImagePickerFormElement>(fragment.activeFormItemId!!).imageUrls
            // Rebuild the photo counts of the active picker element
            val function: (Uri, Int) -> Unit = { selectedUri, integer ->
                accumulatePhotoCounts(imageUrls, map, selectedUri, integer)
            }
            // Counts are collected into a fresh map. The element keeps its old imageCounts until
            // the assignment below.
            imageCounts.forEach(function)
            // onAddImage runs while the previous imageCounts are still on the element, before the
            // rebuilt map replaces them.
            fragment.formBuilder.getElement<ImagePickerFormElement>(fragment.activeFormItemId!!).onAddImage?.invoke()
            fragment.formBuilder.getElement<ImagePickerFormElement>(fragment.activeFormItemId!!).imageCounts = map
        }

        @JvmStatic
        fun onLeaseDurationChanged(
            fragment: AgreementInfoViewController,
            value: String?,
            element: a_2<*>
        ) {
            Log.i(fragment.logTag72, "leaseDurationMonths: $value")

            // A duration change recalculates and refreshes only when not suppressed. It is logged
            // either way.
            if (!fragment.suppressValidation) {
                fragment.refreshCalculation(value.toString())
                fragment.refreshFormState()
            }
        }

        @JvmStatic
        fun configureRentAccountNo(
            fragment: AgreementInfoViewController,
            i: FormCustomEditTextElement
        ) {
            i.z0(fragment.requireContext().getString(R.string.agreement_lease_rent_collect_account_no))
            i.n0("(" + fragment.getString(R.string.form_please_enter) + ")")
            i.i0(Gravity.END)
            i.e0(true)
            i.G0(false)
            i.labelVisible = true
            i.x0(1)
            i.s0(1)
            i.q0(6)
            i.T().add { value, element ->
                onAccountNoChanged(i, fragment, value, element)
            }
        }
    }
}
