/*
 * Drives the agreement info screen. It is a fragment that builds a long form on a RecyclerView,
 * with address, lease term, rent, deposit, utility, commission and other-term elements. The option
 * lists arrive through didLoadForm, and saved key/value pairs are written back in through
 * applyAgreementFormInfo. Element observers, keyed by FormTag ordinal, call validateElement unless
 * suppressValidation is set, and toggle the elements that depend on them. collectFormData turns
 * the keyed elements back into formData pairs, and the back, toolbar and confirm actions then hand
 * those pairs on and pop the back stack. The agreement kind and lease type read in onCreate decide
 * which sections show.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopupController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormCustomLabelElement
import com.torsavio.hse28_2.basic.model.FormCustomPickerDropDownElement
import com.torsavio.hse28_2.basic.model.FormCustomSegmentedElement
import com.torsavio.hse28_2.basic.model.FormCustomSwitchElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import estate2.Estate
import formbuilder.FormBuilder
import app.forms.LoadFormResult
import app.forms.PicFormItem
import hk.com.squarefoot.app.R
import android.text.InputType
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.basic.model.ModeItem
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormInfoDataModel
import android.annotation.SuppressLint
import android.view.Gravity
import androidx.core.os.bundleOf
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.TextFormElement
import com.torsavio.hse28_2.basic.model.setFragmentResult
import com.torsavio.hse28_2.propertyagreement.model.AgreementInfoFormData
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.FormButtonElement
import app.form2.AreaFormSection
import app.form2.AutoCompleteFormElement
import app.form2.BasicFormSection
import app.form2.BlockFormBuilder
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.CheckBoxFormElement
import app.form2.CustomEditTextRenderer
import app.form2.DialogPickerElement
import app.form2.FilterPickerElement
import app.form2.FormActiveLabelBinder
import app.form2.FormCustomSegmentBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import formbinder.FormCusMultiCheckBoxViewBinder
import app.form2.PhoneFormElement
import app.form2.PhotoPickerFormBuilder
import app.form2.SpinnerFormElement
import formbuilder.FormBuilderFactory
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.buildImagePickerElement
import com.torsavio.hse28_2.basic.model.buildListElement
import com.torsavio.hse28_2.basic.model.buildMultiChoiceElement
import com.torsavio.hse28_2.basic.model.buildSwitchElement
import com.torsavio.hse28_2.basic.model.cusPickerDropDown
import com.torsavio.hse28_2.basic.model.cusSegmented
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.parseIntOrNull
import com.torsavio.hse28_2.basic.model.requiredHeader
import formbuilder.buildAutoCompleteElement
import com.torsavio.hse28_2.basic.model.buildDatePickerElement
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.dropDown
import com.thejuki.kformmaster.helper.date
import com.torsavio.hse28_2.basic.model.cusMultiPickerDropDown
import com.torsavio.hse28_2.basic.model.customSwitch
import com.torsavio.hse28_2.basic.model.newPhotoPicker
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FormMultiEditTextElement
import com.torsavio.hse28_2.basic.model.FormMultiPickerDropDownElement
import com.torsavio.hse28_2.basic.model.FormPickUpPhotoElement
import com.torsavio.hse28_2.basic.model.SpinnerItem
import com.thejuki.kformmaster.model.FormPickerDropDownElement
import android.content.DialogInterface
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.model.FormPhotoPickerElement
import com.torsavio.hse28_2.basic.model.FormRequiredHeaderElement
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormData.AgreementFormStoreData
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.torsavio.hse28_2.basic.model.TextViewFormField
import java.math.BigDecimal
import java.math.RoundingMode
import prefs.AppPreferences
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.propertyagreement.controller.AgreementInfoViewController.FormTag.*
import com.thejuki.kformmaster.model.FormPickerDateElement
import com.thejuki.kformmaster.widget.ClearableEditText
import reporting.ErrorReporter
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import app.swipe.ActionRunner
import android.content.ActivityNotFoundException
import android.content.Intent
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.model.intToDoubleOrNull
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.parseDoubleOrNull
import com.torsavio.hse28_2.basic.model.replaceFragment
import estate2.State
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.model.APP_LANG
import kotlinx.coroutines.withContext
import java.text.DecimalFormat
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.basic.model.clearFocusAndHideKeyboard
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import org.json.JSONArray
import org.json.JSONObject
import payment.InitPayment
import com.torsavio.hse28_2.basic.model.dismissDialogs
import com.torsavio.hse28_2.basic.model.listenFragmentResult
import com.torsavio.hse28_2.basic.model.showLoading

/**
 * This controller is the delegate for the autocomplete popup, picker, photo picker and both
 * agreement data models. Their callbacks all arrive here.
 *
 * This controller acts as the delegate for the form, picker, popup and photo models, and gets
 * their callbacks on this instance.
 *
 * Fragment holding the agreement info form. It fills the form from stored key/value pairs and
 * reports on form, picker, photo and agreement data events.
 *
 * Fragment that configures the lease agreement info form and acts as delegate for the picker,
 * photo picker, agreement models and auto-text popup.
 *
 * Fragment for the agreement lease info form. It builds the elements through the companion helpers
 * and acts as delegate for the picker, auto-text popup and form data models.
 *
 * Fragment for the agreement info form; it fills the option lists and sets element flags in
 * formBuilder from the LoadFormResult passed to didLoadForm.
 */
class AgreementInfoViewController : ErrorHandlingFragment(),
    AutoTextPopup_ViewControllerDelegate,
    AgreementFormInfoDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    AgreementFormDataModelDelegate {
    /**
     * Used as the Log tag by most handlers, and as the page name given to the analytics page start
     * and end calls in onResume and onPause.
     */
    val logTag = "AgreementInfoVC"
    /**
     * Read by onSecondTermRentChanged. While it is true, or while suppressValidation is set, a
     * second-term rent change does not recompute the percentage; the handler resets this flag to
     * false instead.
     */
    var hasPendingSave: Boolean = false
    var bedType: String? = null
    /**
     * 0 until a first rental price is assigned. The second-term rent reset copies this value.
     * Read from rentAmountPerMonth while loading. A missing or non-numeric value leaves 0, and the
     * second-term reminder text shows that value.
     * Shown in the second-term rent reminder, so it reads 0 until a price is assigned.
     */
    var firstRentalPrice: Int = 0

    // Lease type for dynamic section visibility
    var leaseType: String? = null

    var habitableArea: String? = null
    /**
     * Set from the "isWithAgency" argument in onCreate. It is passed to G0 for the commission
     * header, the landlord and tenant commission fields and the 50/50 split button, and it is sent
     * to the form model as "1" or "0" by saveFormData.
     */
    var editable: Boolean = false
    //Delegate
    var delegate: AgreementInfoViewControllerDelegate? = null

    /**
     * Parsed in onCreate from the "action" argument. ACTION.new_ makes onViewCreated read the
     * stored form data, makes didLoadForm take the term flags from the server result, and makes
     * collectFormData write its JSON into preferences.
     */
    var action: AgreementFormDataModel.ACTION? = null

    /**
     * agreementId comes from the "detailUrl" argument. agreementId2 holds the estate text last
     * sent to searchCatname3, so onEstateInputChanged can avoid searching the same text twice; it
     * is reset to "" when the field is emptied.
     */
    var agreementId: String? = null
    var agreementId2: String? = null
    /**
     * Built from the estate's catGeoy as latitude and catGeox as longitude, in both
     * didGetEstatenameBycatId and didSelectFilter.
     */
    var estateLatLng: LatLng? = null
    /**
     * Assigned only in setupForms. Many methods read it directly and throw
     * UninitializedPropertyAccessException if they run earlier, which is why refreshFormState,
     * canSubmit and isAgreementValid check isFormBuilderInitialized first.
     */
    lateinit var formBuilder: FormBuilder

    lateinit var recyclerView: RecyclerView
    /**
     * The toolbar views below are looked up in initRecyclerView. Until it runs they stay null, so
     * every access to them goes through safe calls.
     */
    var headerText: TextView? = null
    var titleView: TextView? = null
    var containerLayout: RelativeLayout? = null
    var footerTextView: TextView? = null
    /**
     * The LoadFormResult last passed to didLoadForm. It supplies the lease-term reminder texts,
     * the photo picker limits, the reference link and the first/second-term flags for new
     * agreements.
     */
    var agreementInfo: LoadFormResult? = null
    /**
     * The view of the estate name input, stored by onEstateInputChanged. Search result popups are
     * anchored to it, and the touch listener that shows them again is attached to it.
     */
    var rootView: View? = null
    /**
     * Null until an estate is chosen in didSelectFilter or resolved in didGetEstatenameBycatId,
     * and cleared by a new search, an emptied field or resetForm. validateElement reports
     * form_invalid_estate for typed text while this is null, and collectFormData stores its value
     * (or "") under addressCatId.
     */
    var selectedEstate: Estate? = null
    /**
     * The last list shown in the estate popup. onEstateInputTouched shows it again when it is
     * non-empty; it is set to null when the estate field is emptied.
     */
    var filterItems: List<FilterItem>? = null
    var hasUnsavedChanges = false
    /**
     * Replaced by every didSearchCatname answer. didSelectFilter looks up the chosen id in this
     * list by the estate's value.
     */
    var estateList: MutableList<Estate>? = null
    /**
     * Stored by both didFailWithError overloads just before showError is called.
     */
    var errorMessage: String? = null
    var errorTitle: String? = null
    /**
     * The key/value pairs to load into the form. For a new agreement they come from the store
     * data; otherwise they come from the "ToAgreementInfo" fragment result. didLoadForm replaces
     * the three term-flag pairs for new agreements and applies the list only when it is non-empty.
     */
    var agreementFormInfo: MutableList<Pair<String, String>>? = null
    /**
     * Pictures parsed from saved JSON in applyAgreementFormInfo. collectFormData passes them to
     * buildUploadedPicsJson, so a picture that is already known keeps its pic id and its tif and
     * pdf flags.
     */
    var keyPicFormItems: List<PicFormItem>? = null
    var photoItems: List<PicFormItem>? = null
    /**
     * Read from the loaded pairs, or from LoadFormResult for a new agreement. They decide which
     * second-term and rent-increase elements show, validateForm caps the second-term percentage
     * only when secondTermsTenancy is true, and collectFormData writes all three back as "1" or
     * "0".
     */
    var firstTermsTenancy: Boolean = false
    var secondTermsTenancy: Boolean = false
    var showAssessmentSection: Boolean = false

    /**
     * For a new agreement, onViewCreated fills the key picture ids and names from the store data.
     * When the map is non-empty, applyAgreementFormInfo restores the key picture element from
     * these maps instead of parsing the saved JSON; the bank card pair works the same way for its
     * own picker.
     */
    var keyPicIds: Map<Uri, Int>? = null

    var keyPicNames: Map<Uri, String>? = null
    var bankCardPicIds: Map<Uri, Int>? = null
    var bankCardPicNames: Map<Uri, String>? = null
    var formRemark: String? = null
    /**
     * Set from the loaded "securityMaxBondNotes" pair. collectFormData appends it to formData only
     * when the action is not new_.
     */
    var securityMaxBondNotes: String? = null
    val requestCode = 500
    var justRestoredFromBackup: Boolean = false
    /**
     * The H() tag of the photo element whose picker was opened last, set by both picker-opening
     * handlers. didSelectPic, didSubmitPhotos, didSelectCaneclPic and didFailSubmitWithError use
     * it with !!, so they throw NullPointerException if no picker has been opened.
     */
    var activeFormItemId: Int? = null

    // Set while loaded values are being applied to the form
    /**
     * Flag to suppress validation when programmatically updating dropdown values.
     *
     * When set, field value changes do not trigger validation.
     * Read by onElectricitySwitchChanged to skip the reading field update. It is set through
     * updateSuppressValidation.
     */
    var suppressValidation = false

    var isFormSubmitted = false
    /**
     * Set to true while onSecondTermRentChanged writes the derived percentage. canSubmit returns
     * false during that write, so a save triggered then is skipped.
     */
    var isSubmitting = false
    /**
     * Must be assigned before applyAgreementFormInfo reaches the BED or SUB_DIVIDED branch, which
     * reads it into the reminder. Otherwise that read throws UninitializedPropertyAccessException.
     * Assigned in didLoadForm before the reminder text that reads it is built; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    var cpiPercent: String = "10"

    private val sharedViewModel: SharedViewModel by activityViewModels()

    /**
     * "na" is the not-applicable option. Both buildFormPairs and collectFormData remove "na" from
     * the method value with replace before sending it, so it goes out as "", and
     * applyAgreementFormInfo turns a stored "" back into "na". Neither "PERCENTAGE" nor "CPI"
     * contains "na", so replace leaves them unchanged.
     */
    val depositItems by lazy { buildRentIncreaseOptions() }

    val leaseTypeOptions by lazy { buildLeaseTypeOptions() }
    val depositLazy by lazy { createEstateModeOptions() }

    /**
     * leaseRoomItems resolves to leaseTermItems, which holds periodic (preselected) and
     * fixed-term. bankOptions resolves to periodicLeaseTermItems, which holds only periodic. They
     * are reached through getLeaseRoomItems and getSeparatedUtilityItems when the lease-term
     * options are set.
     */
    val leaseRoomItems by lazy { buildTermOptions() }
    val bankOptions by lazy { buildPeriodicTermOptions() }
    private val formInfoModel by lazy { createFormInfoModel() }
    /**
     * Backs primaryFormInfoModel. initRecyclerView sets its delegate to this fragment, so estate
     * searches, the catId lookup, end-date calculation and initial-payment refresh answer here.
     */
    private val agreementModelLazy = lazy { createAgreementModel() }

    /**
     * Backs secondFormInfoModel, which updateLeaseEndDate uses only when it is called with
     * otherThread = true. Each create function builds a separate AgreementFormInfoDataModel, so
     * this instance is distinct from the primary one.
     */
    private val secondaryFormInfoModel = lazy { createSecondaryFormInfoModel() }

    private val agreementFormModel by lazy { createAgreementFormModel() }
    private val photoPickerModel by lazy { createPhotoPickerModel() }
    /**
     * Cleared and refilled by collectFormData; passAgreementInfoResult wraps it for the caller. It
     * has to be collected before it is handed over, or the previous contents are sent.
     */
    val formData = mutableListOf<Pair<String, String>>()
    var photoUriToName = mutableMapOf<Uri, Int>()
    private val storeData by lazy { createStoreData() }
    var pendingFormItems: List<CategoryItem2> = mutableListOf()
    var segmentItems: List<SelectableItem> = mutableListOf()
    /**
     * The plain Gson behind getGson. It serialises the preference JSON, the picture lists and
     * specificTerms in collectFormData, and parses specificTerms in applyAgreementFormInfo.
     */
    private val gson by lazy { createGson() }
    private val prettyGson by lazy { createPrettyGson() }
    val gridSpanCount: Int = 4
    /**
     * The popup controller behind getFilterDelegate, created with an empty selectedTitle.
     */
    private val dataModelLazy by lazy { createAutoTextPopup() }

    @JvmName("filterDelegateFn")
    fun getFilterDelegate(): AutoTextPopupController {
        // Returns the dataModelLazy instance, not filterDelegate or filterAutoTextPopup, which are
        // separate controllers. initRecyclerView sets the delegate on this instance, so showPopup
        // and dismissPopup must go through this accessor for selections to reach didSelectFilter.
        return dataModelLazy
    }

    ////////////////////////////////////////////////////////////////////

    fun buildRentIncreaseOptions(): List<CategoryItem> {
        // getString needs an attached context, which is why the list is built lazily through
        // depositItems rather than at construction.
        return listOf(
            CategoryItem("na", getString(R.string.form_na)),
            CategoryItem("PERCENTAGE", getString(R.string.agreement_lease_rent_increase_limit_percentage)),
            CategoryItem("CPI", getString(R.string.agreement_lease_rent_increase_limit_follow_cpi))
        )
    }

    fun setupRoomTypeHeader(header: FormHeaderElement) {
        // Read only when the element is built, so leaseType must already be set from the arguments
        // in onCreate. SUB_DIVIDED gets the room-type title and every other type gets the bed-type
        // title. The header shows only when isSectionApplicable("SUB_DIVIDEDBED") holds, that is a
        // LEASE with a BED or SUB_DIVIDED type.
        header.title = if (leaseType == "SUB_DIVIDED") {
            getString(R.string.agreement_lease_room_type_tite)
        } else {
            getString(R.string.agreement_lease_bed_type_tite)
        }
        header.e0(false)
        header.formVisible = isSectionApplicable("SUB_DIVIDEDBED")
    }

    fun setupSecurityBondHeader(header: FormHeaderElement) {
        header.title = getString(R.string.agreement_security_bond)
        header.e0(false)
    }

    /**
     * Offers "auto" (preselected) and "manual" from createEstateModeItems. Every change goes to
     * onAddressInputTypeChanged with the same builder.
     */
    fun setupAddressInputTypeSegmented(builder: FormBuilder, segmented: FormCustomSegmentedElement) {
        // 8388613 is Gravity.END
        segmented.i0(8388613)
        segmented.f0(false)
        segmented.e0(true)
        segmented.setOptions(createEstateModeItems(this))
        segmented.valueObservers.add { value, element -> onAddressInputTypeChanged(builder, value, element) }
    }

    /**
     * Shows only the form fields that belong to the selected rent collection method.
     */
    private fun updateRentCollectMethod(value: String) {
        (formBuilder.getFormElement(FormTag.rentCollect_Method_reminder.ordinal) as FormCustomLabelElement).formVisible = false
        (formBuilder.getFormElement(FormTag.rentCollect_MethodOther.ordinal) as FormCustomEditTextElement).formVisible = false
        (formBuilder.getFormElement(FormTag.rentCollect_BankCardPicForm.ordinal) as ImagePickerFormElement).formVisible = false
        (formBuilder.getFormElement(FormTag.rentCollect_BankName.ordinal) as FormCustomEditTextElement).formVisible = false
        (formBuilder.getFormElement(FormTag.rentCollect_BankAccountName.ordinal) as FormCustomEditTextElement).formVisible = false
        (formBuilder.getFormElement(FormTag.rentCollect_BankAccountNo.ordinal) as FormCustomEditTextElement).formVisible = false
        // Before the when, all six dependent elements are hidden, so each branch only turns on
        // what its method needs; an unknown value such as "" leaves all six hidden. BANKDEPOSIT
        // and CHEQUE show the same bank fields, and only BANKDEPOSIT makes them mandatory.
        // setMandatory is changed only in these two branches, so the bank fields keep their last
        // setting while another method has them hidden.
        when (value) {
            "OTHERS" -> {
                (formBuilder.getFormElement(FormTag.rentCollect_MethodOther.ordinal) as FormCustomEditTextElement).formVisible = true
            }
            "BANKDEPOSIT" -> {
                (formBuilder.getFormElement(FormTag.rentCollect_BankCardPicForm.ordinal) as ImagePickerFormElement).formVisible = true
                val bankName = formBuilder.getFormElement(FormTag.rentCollect_BankName.ordinal) as FormCustomEditTextElement
                bankName.formVisible = true
                // Marking the three bank fields mandatory matters because each of them is in the
                // required list of validateElement.
                bankName.setMandatory(true)
                val accountName = formBuilder.getFormElement(FormTag.rentCollect_BankAccountName.ordinal) as FormCustomEditTextElement
                accountName.formVisible = true
                accountName.setMandatory(true)
                val accountNo = formBuilder.getFormElement(FormTag.rentCollect_BankAccountNo.ordinal) as FormCustomEditTextElement
                accountNo.formVisible = true
                accountNo.setMandatory(true)
            }
            "CASH" -> {
                // Cash needs no extra fields.
            }
            "HSE28_COLLECT_RENT_SERVICE" -> {
                (formBuilder.getFormElement(FormTag.rentCollect_Method_reminder.ordinal) as FormCustomLabelElement).formVisible = true
            }
            "CHEQUE" -> {
                (formBuilder.getFormElement(FormTag.rentCollect_BankCardPicForm.ordinal) as ImagePickerFormElement).formVisible = true
                // With a cheque the bank card photo and bank fields show but are optional, so a
                // user can switch here from BANKDEPOSIT and clear the mandatory marks.
                val bankName = formBuilder.getFormElement(FormTag.rentCollect_BankName.ordinal) as FormCustomEditTextElement
                bankName.formVisible = true
                bankName.setMandatory(false)
                val accountName = formBuilder.getFormElement(FormTag.rentCollect_BankAccountName.ordinal) as FormCustomEditTextElement
                accountName.formVisible = true
                accountName.setMandatory(false)
                val accountNo = formBuilder.getFormElement(FormTag.rentCollect_BankAccountNo.ordinal) as FormCustomEditTextElement
                accountNo.formVisible = true
                accountNo.setMandatory(false)
            }
        }
    }

    /**
     * Shown only for a LEASE of type BED or SUB_DIVIDED. Its options (subdividedTypes) are filled
     * in didLoadForm. leaseRoomTypeType is in the required list, so onRoomTypeChanged validates it
     * on every change outside suppressed loading.
     */
    fun setupRoomTypePicker(picker: FormCustomPickerDropDownElement) {
        picker.title = getString(R.string.agreement_lease_room_type_type)
        picker.formVisible = isSectionApplicable("SUB_DIVIDEDBED")
        picker.e0(false)
        picker.setVisible(true)
        picker.y0(true)
        picker.valueObservers.add { value, element -> onRoomTypeChanged(value, element) }
    }

    /**
     * Starts hidden. applyAgreementFormInfo fills it with the stored note and passes true to G0,
     * and didLoadForm passes true to G0 for a second-term tenancy when there are no saved pairs.
     */
    fun setupSecurityBondNotesLabel(label: FormCustomLabelElement) {
        label.B0(ContextCompat.getColor(requireContext(), R.color.color_golden))
        label.e0(false)
        label.visible = false
        label.formVisible = false
        label.valueObservers.add { value, element -> onSecurityBondNotesChanged(value, element) }
    }

    /**
     * Hides the keyboard first. "auto" clears the estate, Chinese and English address fields,
     * shows the estate search field, hides the manual address rows and restores the Chinese street
     * title. "manual" clears the same fields, hides the estate search, shows addressChi again and
     * renames it to the contact address. Any other value does nothing.
     */
    fun onAddressInputTypeChanged(builder: FormBuilder, value: String?, element: BaseFormElement<String>) {
        Log.i(logTag, "AdEstateInputType: $value")
        hideKeyboardForFragment(this)
        if (value == "auto") {
            (builder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).clear()
            (builder.getFormElement(FormTag.addressChi.ordinal) as FormCustomEditTextElement).clear()
            (builder.getFormElement(FormTag.addressEng.ordinal) as FormCustomEditTextElement).clear()
            (builder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).formVisible = true
            setAddressFieldsHidden(true)
            (builder.getFormElement(FormTag.addressChi.ordinal) as FormCustomEditTextElement).title =
                getString(R.string.property_list_street) + " (" + getString(R.string.property_list_chi) + ")"
        } else if (value == "manual") {
            setAddressFieldsHidden(true)
            (builder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).clear()
            (builder.getFormElement(FormTag.addressChi.ordinal) as FormCustomEditTextElement).clear()
            (builder.getFormElement(FormTag.addressEng.ordinal) as FormCustomEditTextElement).clear()
            (builder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).formVisible = false
            (builder.getFormElement(FormTag.addressChi.ordinal) as FormCustomEditTextElement).formVisible = true
            (builder.getFormElement(FormTag.addressChi.ordinal) as FormCustomEditTextElement).title =
                getString(R.string.agreement_contact_address)
        }
    }

    /**
     * Clears the estate, Chinese and English fields; block, floor and unit keep their text. Only
     * resetForm calls it, and resetForm hides those rows afterwards.
     */
    private fun clearAddressFields() {
        (formBuilder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).clear()
        (formBuilder.getFormElement(FormTag.addressChi.ordinal) as FormCustomEditTextElement).clear()
        (formBuilder.getFormElement(FormTag.addressEng.ordinal) as FormCustomEditTextElement).clear()
        (formBuilder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).clear()
    }

    /**
     * Skipping validation while suppressValidation is set keeps values loaded by
     * applyAgreementFormInfo from showing required errors during the fill.
     */
    fun onRoomTypeChanged(value: String?, element: BaseFormElement<String>) {
        Log.i(logTag, "leaseRoomTypeType: $value")
        if (!suppressValidation) {
            validateElement(element)
        }
    }

    fun onSecurityBondNotesChanged(value: String?, element: BaseFormElement<String>) {
        Log.i(logTag, "securityMaxBondNotes: $value")
    }

    /**
     * Uses "on"/"off" as its values with "off" as the default. Its observer passes the value to
     * the four-argument onWifiProvidedChanged, which toggles the wifi name and password fields.
     */
    fun setupWifiSwitch(builder: FormBuilder, switch: FormCustomSwitchElement) {
        switch.title = getString(R.string.agreement_lease_other_desc_wifi)
        switch.onValue = "on"
        switch.offValue = "off"
        switch.E0("off")
        switch.e0(true)
        switch.x0(1)
        switch.valueObservers.add { value, element -> onWifiProvidedChanged(this, builder, value, element) }
    }

    /**
     * Used for the second-term rent-change reminder. Its text is built in applyAgreementFormInfo
     * or didLoadForm from firstRentalPrice and cpiPercent.
     */
    fun setupHintLabel(label: FormCustomLabelElement) {
        label.B0(ContextCompat.getColor(requireContext(), R.color.color_golden))
        label.e0(false)
        label.visible = false
        label.formVisible = false
        label.valueObservers.add { value, element -> onHintLabelChanged(value, element) }
    }

    /**
     * The months picker for the security bond. didLoadForm fills its options ("0" custom plus
     * month steps). A change recomputes the bond amount through onSecurityBondAmountMonthChanged.
     */
    fun setupSecurityBondPicker(builder: FormBuilder, picker: FormCustomPickerDropDownElement) {
        picker.title = getString(R.string.agreement_lease_security_bond)
        picker.e0(false)
        picker.setVisible(true)
        picker.y0(true)
        picker.valueObservers.add { value, element -> onSecurityBondAmountMonthChanged(this, builder, value, element) }
    }

    var agreementBuyRents: String? = null
    var draftId: String? = null


    /**
     * Pretty-printing Gson used only by buildFormPairs to encode specificTerms; collectFormData
     * uses the plain gson instead.
     */
    private val backStackGson by lazy { 
        Gson().newBuilder().setPrettyPrinting().create() 
    }

    /**
     * Created with its delegate set to this fragment. saveFormData calls save on it. It is a
     * different instance from agreementFormDataModel, whose delegate initRecyclerView sets.
     */
    private val formDataModel by lazy {
        AgreementFormDataModel(requireContext()).also { it.delegate = this }
    }

    /**
     * value.equals("on") is false for null as well as "off". The result is passed to G0 on both
     * the wifi name and the wifi password element before each element's b() is called.
     */
    private fun onWifiProvidedChanged(controller: AgreementInfoViewController, formBuilder: FormBuilder, value: String?, element: BaseFormElement<*>) {
        Log.i(controller.logTag, "isWifiProvided: $value")
        val customEditTextElement: FormCustomEditTextElement = formBuilder.getElement(FormTag.wifiProvidedName.ordinal) as FormCustomEditTextElement
        customEditTextElement.G0(value.equals("on"))
        customEditTextElement.b()
        val customEditTextElement2: FormCustomEditTextElement = formBuilder.getElement(FormTag.wifiProvidedPW.ordinal) as FormCustomEditTextElement
        customEditTextElement2.G0(value.equals("on"))
        customEditTextElement2.b()
    }

    /**
     * Sends the agreement kind, the lease type and "1"/"0" for editable. applyFormDefaults calls
     * it right after setupForms, and createReloadCallback calls it as the retry action. The model
     * answers through delegate callbacks such as didLoadForm or didFailWithError.
     */
    private fun saveFormData(controller: AgreementInfoViewController) {
        val agreementFormDataModel = controller.formDataModel
        agreementFormDataModel.save(controller.agreementBuyRents, controller.leaseType, if (controller.editable) "1" else "0")
    }

    private fun onRentCollectReminder(controller: AgreementInfoViewController, value: String?, element: BaseFormElement<*>) {
        Log.i(controller.logTag, "rentCollect_Method_reminder: $value")
    }

    /**
     * While suppressValidation is set, nothing is recomputed here, because applyAgreementFormInfo
     * calls updateSecurityBondAmount itself with the stored amount once its loop ends.
     */
    private fun onSecurityBondAmountMonthChanged(controller: AgreementInfoViewController, formBuilder: FormBuilder, value: String?, element: BaseFormElement<*>) {
        Log.i(controller.logTag, "securityBondAmountMonth: $value")
        // Skip while validation is suppressed
        if (!controller.suppressValidation) {
            // The bond element's current S() value is passed along so that choosing "0" months
            // writes that same value back rather than blanking it; for any other month count
            // updateSecurityBondAmount computes the amount and ignores the argument.
            controller.updateSecurityBondAmount((formBuilder.getElement(FormTag.securityBondAmount.ordinal) as FormCustomEditTextElement).S())
            controller.updateFormState()
        }
    }

    /**
     * Starts with false passed to G0. onWifiProvidedChanged passes true once the wifi switch is
     * "on". The observer only toggles the container visibility, which is true when the text is
     * non-empty.
     */
    private fun configureWifiNameField(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {
        field.z0("   " + controller.getString(R.string.agreement_lease_other_desc_wifi_name))
        field.setErrorMessage(controller.getString(R.string.form_please_enter))
        field.setGravity(8388613)
        field.setFocusable(true)
        field.e0(false)
        field.setVisible(false)
        field.G0(false)
        field.setMaxLength(20)
        field.x0(1)
        field.setImeAction(5)
        field.T().add { value, element ->
            Log.i(controller.logTag, "wifiProvidedName: $value")
            field.setContainerVisible((value?.length ?: 0) > 0)
        }
    }

    /**
     * Room number for BED and SUB_DIVIDED leases. The check runs once at build time, so it depends
     * on leaseType and agreementBuyRents being set in onCreate first.
     */
    private fun configureLeaseRoomType(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {

        field.z0(controller.getString(R.string.agreement_lease_room_type_no))
        field.setErrorMessage(controller.getString(R.string.form_please_enter))
        field.setGravity(8388613)
        field.setFocusable(true)
        field.e0(true)
        field.setVisible(false)
        field.y0(true)
        field.setLabelVisible(true)
        field.G0(controller.isSectionApplicable("SUB_DIVIDEDBED"))
        field.setMaxLength(20)
        field.x0(1)
        field.T().add { value, element ->
            Log.i(controller.logTag, "leaseRoomTypeNo: $value")
            field.setContainerVisible((value?.length ?: 0) > 0)
        }
    }

    /**
     * Built for the securityBondAmount tag (see buildAgreementForm), despite the rent-price name.
     * It is read-only to focus. updateSecurityBondAmount fills it unless "0" months is chosen.
     * Every change outside suppression is validated against the bond limit, and the form is
     * refreshed when getVisible() is false.
     */
    private fun configureRentPriceField(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {

        field.setGravity(8388613)
        field.setFocusable(false)
        field.e0(true)
        field.setVisible(false)
        field.setType(FormCustomEditTextElement.TYPE.Int)
        field.setLabel(controller.getString(R.string.property_list_rentprice_unit))
        field.setPrefixVisible(false)
        field.setMaxLength(20)
        field.x0(1)
        field.setEditable(true)
        field.setInputFlags(InputType.TYPE_CLASS_NUMBER)
        field.setImeAction(5)
        field.T().add { value, element ->
            Log.i(controller.logTag, "securityBondAmount: $value")
            // The container shows only when there is text and isValueValid() holds, so an
            // out-of-range amount keeps it hidden.
            field.setContainerVisible((value?.length ?: 0) > 0 && field.isValueValid())
            // Validate unless suppressed, then refresh the form state
            if (!controller.suppressValidation) {
                controller.validateElement(element)
                if (!field.getVisible()) {
                    controller.updateFormState()
                }
            }
        }
    }

    /**
     * The wifi password field. It mirrors the wifi name field and starts hidden until the wifi
     * switch is "on".
     */
    private fun configureWifiPasswordField(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {

        field.z0("   " + controller.getString(R.string.agreement_lease_other_desc_wifi_password))
        field.setErrorMessage(controller.getString(R.string.form_please_enter))
        field.setGravity(8388613)
        field.setFocusable(true)
        field.e0(false)
        field.setVisible(false)
        field.G0(false)
        field.setMaxLength(20)
        field.x0(1)
        field.setImeAction(6)
        field.T().add { value, element ->
            Log.i(controller.logTag, "wifiProvidedPW: $value")
            field.setContainerVisible((value?.length ?: 0) > 0)
        }
    }

    /**
     * Builds the pairs sent to refreshInitPayment. An element counts only when its H() is a tag,
     * U() holds, its FormTag has a key, isNotSpecialTag holds and S() is non-empty; address, pets,
     * sublet, wifi, picture and meter fields are left out. Each return@forEach acts as a continue.
     * Example: specificTerms "a, ,b" splits into "a", " ", "b", and after the blank entry is
     * dropped it becomes ["a","b"].
     */
    private fun buildFormPairs(): List<kotlin.Pair<String, String>> {
        val formBuilder = this.formBuilder
        val arrayList = ArrayList<kotlin.Pair<String, String>>()
        formBuilder.getElements().forEach { element: BaseFormElement<*> ->
            if (element.H() > -1 && element.U() && getFormKey(element.H()).length > 0) {
                if (isNotSpecialTag(element.H())) {
                    val formKey = getFormKey(element.H())
                    if (formKey.length > 0 && element.S().length > 0) {
                        Log.i(logTag, "form_key - $formKey  value:${element.R()}")
                        val ordinal = element.H()
                        when (ordinal) {
                            FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal -> {
                                arrayList.add(kotlin.Pair(formKey, element.S().replace("na", "")))
                                return@forEach
                            }
                            FormTag.specificTerms.ordinal -> {
                                if (element.S().length > 0) {
                                    arrayList.add(kotlin.Pair(formKey, backStackGson.toJson(element.S().split(",").filter { it.trim().length != 0 })))
                                    return@forEach
                                }
                                return@forEach
                            }
                            else -> {
                                if (element.S().length > 0) {
                                    arrayList.add(kotlin.Pair(formKey, element.S()))
                                    return@forEach
                                }
                                return@forEach
                            }
                        }
                    }
                }
            }
        }
        return arrayList
    }

    /**
     * Marks an item clickable exactly when its id appears in the comma-split value; a null value
     * leaves the flags unchanged. Example: "2,5" marks items "2" and "5" and clears the rest. The
     * ids are not trimmed, so "2, 5" matches only "2".
     */
    private fun mergeSelectedOptions(items: MutableList<CategoryItem>, value: String?): MutableList<CategoryItem> {
        if (value != null) {
            val selectedValue = value.split(",")
            for (item in items) {
                item.clickable = selectedValue.contains(item.id)
            }
        }
        return items
    }

    /**
     * The saleable area applies only to SUB_DIVIDED, not BED, because it uses the "SUB_DIVIDED"
     * section check.
     */
    private fun configureRoomTypeSaleable(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {

        field.z0(controller.getString(R.string.agreement_lease_room_type_saleable))
        field.setErrorMessage(controller.getString(R.string.form_please_enter))
        field.setGravity(8388613)
        field.setFocusable(true)
        field.e0(true)
        field.setVisible(false)
        field.y0(true)
        field.setLabelVisible(true)
        field.G0(controller.isSectionApplicable("SUB_DIVIDED"))
        field.setMaxLength(20)
        field.x0(1)
        field.T().add { value, element ->
            Log.i(controller.logTag, "leaseRoomTypeSaleable: $value")
            field.setContainerVisible((value?.length ?: 0) > 0)
        }
    }

    /**
     * The utility deposit field. It starts with false passed to G0, and validateElement compares
     * it with separatedMeteredUnityDepositMax when the server gives that limit.
     */
    private fun configureSeparatedMeteredDeposit(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {

        field.setGravity(8388613)
        field.z0(controller.getString(R.string.agreement_lease_security_bond_unity_service))
        field.setFocusable(true)
        field.e0(true)
        field.setVisible(false)
        field.setType(FormCustomEditTextElement.TYPE.Int)
        field.setLabel(controller.getString(R.string.property_list_rentprice_unit))
        field.setPrefixVisible(false)
        field.G0(false)
        field.setMaxLength(20)
        field.x0(1)
        field.setEditable(true)
        field.setInputFlags(InputType.TYPE_CLASS_NUMBER)
        field.setImeAction(6)
        field.T().add { value, element ->
            Log.i(controller.logTag, "separatedMetered_unity_deposit: $value")
            field.setContainerVisible((value?.length ?: 0) > 0 && field.isValueValid())
            if (!controller.suppressValidation) {
                controller.validateElement(element)
                if (!field.getVisible()) {
                    controller.updateFormState()
                }
            }
        }
    }

    /**
     * A linear scan over FormTag that returns the value of the entry with this ordinal. Unknown
     * tags and layout-only tags (value "") give "", and callers treat such elements as keyless and
     * skip them when collecting.
     */
    private fun getFormKey(tag: Int): String {
        for (entry in FormTag.values()) {
            if (entry.ordinal == tag) {
                return entry.value ?: ""
            }
        }
        return ""
    }

    /**
     * The element must be a PickerFormItem. It is used for the additional leased items, whose
     * stored value is a comma-separated list of ids.
     */
    private fun updatePickerOptions(index: Int, value: String?) {
        val builder = this.formBuilder
        val pickerFormItem = builder.getElement(index) as PickerFormItem
        pickerFormItem.setOptions(mergeSelectedOptions(pickerFormItem.getOptions(), value))
    }

    /**
     * G0 gets editable, which comes from the "isWithAgency" argument. The commission header
     * follows the same flag as the commission fields under it.
     */
    private fun configureCommissionHeader(controller: AgreementInfoViewController, header: FormHeaderElement) {
        header.z0(controller.getString(R.string.agreement_commission))
        header.e0(false)
        header.G0(controller.editable)
    }

    /**
     * G0 gets the SUB_DIVIDED check, so only subdivided leases get the room-info block; BED leases
     * do not.
     */
    private fun configureRoomInfoHeader(controller: AgreementInfoViewController, header: FormHeaderElement) {
        header.z0(controller.getString(R.string.agreement_lease_room_info_title))
        header.e0(false)
        header.G0(controller.isSectionApplicable("SUB_DIVIDED"))
    }

    private fun configureUtilitiesHeader(controller: AgreementInfoViewController, header: FormHeaderElement) {
        header.z0(controller.getString(R.string.agreement_lease_utilities))
        header.e0(false)
        header.G0(controller.isSectionApplicable("SUB_DIVIDED"))
    }

    /**
     * Landlord commission amount. The observer logs under another field's name. An empty string
     * (not null) passes true to G0 of the 50/50 button, so that after a field is cleared the even
     * split can be applied again.
     */
    private fun configureLandlordField(controller: AgreementInfoViewController, formBuilder: FormBuilder, field: FormCustomEditTextElement) {
        field.setGravity(8388613)
        field.z0(controller.getString(R.string.agreement_landlord))
        field.setFocusable(true)
        field.e0(false)
        field.setVisible(false)
        field.setType(FormCustomEditTextElement.TYPE.Int)
        field.setInputFlags(8192)
        field.setLabel(controller.getString(R.string.property_list_rentprice_unit))
        field.G0(controller.editable)
        field.setLabelVisible(true)
        field.y0(true)
        field.setMaxLength(20)
        field.x0(1)
        field.T().add { value, element ->
            Log.i(controller.logTag, "separatedMetered_unity_deposit: $value")
            field.setContainerVisible((value?.length ?: 0) > 0 && field.isValueValid())
            if (!controller.suppressValidation) {
                controller.validateElement(element)
                // An emptied amount re-shows the 50/50 commission option
                if (value != null && value.length == 0) {
                    (formBuilder.getElement(FormTag.commissionFee5050.ordinal) as FormButtonElement).G0(true)
                }
            }
        }
    }

    /**
     * The yes/no options use the ids "1" and "0", and applyAgreementFormInfo restores them through
     * setSelectedKey with the stored value.
     */
    private fun configureRoomToiletPicker(controller: AgreementInfoViewController, field: DropDownFormElement) {
        field.z0(controller.getString(R.string.agreement_lease_room_info_toilet))
        field.G0(controller.isSectionApplicable("SUB_DIVIDED"))
        field.setVisible(true)
        field.y0(true)
        field.setOptions(listOf<CategoryItem>(CategoryItem("0", controller.getString(R.string.agreement_lease_no)), CategoryItem("1", controller.getString(R.string.agreement_lease_yes))))
        field.e0(false)
        field.T().add { value, element ->
            controller.onLeaseSubdividedRoomHasToiletChanged(controller, value, element)
        }
    }

    /**
     * The "on"/"off" values matter because onIndependentUtilityChanged tests them with
     * contains("on").
     */
    private fun configureUtilitiesSwitch(controller: AgreementInfoViewController, formBuilder: FormBuilder, field: TextFormElement2) {
        field.z0(controller.getString(R.string.agreement_lease_utilities))
        field.setOnValue("on")
        field.setOffValue("off")
        field.setDefaultValue("off")
        field.e0(false)
        field.G0(controller.isSectionApplicable("SUB_DIVIDED"))
        field.x0(1)
        field.T().add { value, element ->
            controller.onIndependentUtilityChanged(controller, formBuilder, value ?: "", element)
        }
    }

    /**
     * simpleName is "AgreementInfoViewController". It is used as the screen-view name in
     * onViewCreated and as a Log tag by many companion handlers.
     */
    val logTag72 = AgreementInfoViewController::class.java.simpleName
    lateinit var rv_property_agreement_info: RecyclerView

    ////////////////////////////////////////////////////////////////////


        private val lazyDelegate: kotlin.Lazy<PhotoPicker_DataModel> = lazy { PhotoPicker_DataModel(requireContext())}

    var hasUnsavedChanges2: Boolean = false

    // Hands the collected form data back to the caller fragment
    private fun passAgreementInfoResult() {
        // Sends formData under the request key "fromAgreementInfo" and the bundle key
        // "AgreementInfoFormData". It sends whatever collectFormData last built, so collect before
        // calling it (prepareAgreement calls it).
        setFragmentResult("fromAgreementInfo", bundleOf("AgreementInfoFormData" to AgreementInfoFormData(formData)))
    }

    private fun onLeaseSubdividedRoomHasToiletChanged(controller: AgreementInfoViewController, s: String?, element: BaseFormElement<*>) {
        Log.i(controller.logTag72, "leaseSubdividedRoomHasToilet: " + s)

        if (!controller.suppressValidation) {
            controller.validateElement(element)
        }
    }

    /**
     * Used for the tenant commission amount. The container shows when there is text and isValid
     * holds. Outside suppression it validates, and an empty value passes true to G0 of the 50/50
     * button.
     */
    private fun onUnitDepositChanged(controller: AgreementInfoViewController, elementTMP: FormCustomEditTextElement, formbuilder: FormBuilder, s: String?, elementS: BaseFormElement<*>) {
        Log.i(controller.logTag72, "separatedMetered_unity_deposit: " + s)

        elementTMP.setContainerVisible((s?.length ?: 0) > 0 && elementTMP.isValid)

        if (controller.suppressValidation) return
        controller.validateElement(elementS)

        // An empty deposit re-enables the 50/50 commission button
        if (s?.length == 0) {
            (formbuilder.getElement(FormTag.commissionFee5050.ordinal) as FormButtonElement).G0(true)
        }
    }

    /**
     * Skipped while suppressed, because applyAgreementFormInfo handles these switches itself.
     * Otherwise each of the electricity, water and gas switches gets G0 from the "on" test and
     * then E0("0"), "0" being the off value these switches are built with.
     */
    private fun onIndependentUtilityChanged(controller: AgreementInfoViewController, formbuilder: FormBuilder, s: String, elementS: BaseFormElement<*>) {
        Log.i(controller.logTag72, "isIndependentElecGasWater: " + s)

        if (controller.suppressValidation) return

        var element = (formbuilder.getElement(FormTag.separatedMetered_elec.ordinal) as TextFormElement2)
        // Substring match: any value containing "on" shows the field, anything else hides it.
        element.G0(s.contains("on"))
        element.E0("0")

        element = (formbuilder.getElement(FormTag.separatedMetered_water.ordinal) as TextFormElement2)
        element.G0(s.contains("on"))
        element.E0("0")

        element = (formbuilder.getElement(FormTag.separatedMetered_gas.ordinal) as TextFormElement2)
        element.G0(s.contains("on"))
        element.E0("0")
    }

    /**
     * Tenant commission amount; it is required, and G0 gets editable just as the landlord field
     * does. Its observer is onUnitDepositChanged.
     */
    private fun configureTenantEditText(controller: AgreementInfoViewController, formbuilder: FormBuilder, custStepper: FormCustomEditTextElement) {
        val ee = custStepper
        ee.setGravity(Gravity.END)
        ee.title = controller.getString(R.string.agreement_tenant)
        ee.setFocusable(true)
        ee.e0(false)
        ee.setVisible(false)
        ee.type = FormCustomEditTextElement.TYPE.Int
        ee.label = controller.getString(R.string.property_list_rentprice_unit)

        ee.G0(controller.editable)
        ee.labelVisible = true
        ee.isRequired = true
        // Accepts up to 20 characters on one line.
        ee.setMaxLength(20)
        ee.x0(1)
        ee.T().add { s, element ->  onUnitDepositChanged(controller, ee, formbuilder, s, element) }
    }

    /**
     * The kitchen yes/no drop-down, only for SUB_DIVIDED leases. Its changes go to the companion
     * onRoomHasKitchenChanged, which validates outside suppressed loading.
     */
    private fun configureSubdividedPicker(controller: AgreementInfoViewController, dropDown: SingleSelectFormItem) {
        val ee = dropDown
        ee.title = controller.getString(R.string.agreement_lease_room_info_kitchen)
        // Shown only when the "SUB_DIVIDED" section applies.
        ee.G0(controller.isSectionApplicable("SUB_DIVIDED"))
        ee.visible = true
        ee.isRequired = true
        ee.options = mutableListOf(
                CategoryItem("0", controller.getString(R.string.agreement_lease_no)),
                CategoryItem("1", controller.getString(R.string.agreement_lease_yes)))
        ee.e0(false)
        ee.T().add { s, element ->  onRoomHasKitchenChanged(controller, s, element) }
    }

    /**
     * The button that copies firstRentalPrice into the second-term rent field.
     * applyAgreementFormInfo passes true to its G0 when secondTermsTenancy is set.
     */
    private fun configureSecondTermButton(controller: AgreementInfoViewController, formbuilder: FormBuilder, custStepper: FormButtonElement) {
        val ee = custStepper
        ee.E0(controller.getString(R.string.agreement_second_term_rent_default))
        ee.Y(ContextCompat.getColor(controller.requireContext(), R.color.color_hse28green))
        ee.F0(ContextCompat.getColor(controller.requireContext(), R.color.color_white))
        ee.e0(true)
        // Starts hidden, so onResetSecondTermRentPrice cannot fire until the button is shown.
        ee.G0(false)
        ee.T().add { s, element ->  onResetSecondTermRentPrice(formbuilder, controller, s, element) }
    }

    // Builds the form on the recycler view and registers every custom element binder
    @SuppressLint("ClickableViewAccessibility")
    private fun setupForms() {
        // The listener given to the factory ignores every change; all per-field behaviour sits in
        // the observers added by each setup function in buildAgreementForm.
        val delegate = object : OnFormElementValueChangedListener {
            override fun onValueChanged(formElement: BaseFormElement<*>) {}
        }
        val self = this

        // rv_property_agreement_info must already be assigned, which is why onViewCreated calls
        // setupViews (initRecyclerView) before applyFormDefaults calls this. The build lambda goes
        // to buildAgreementForm through buildForm.
        formBuilder = FormBuilderFactory.createFormBuilder(rv_property_agreement_info, delegate, true) { fb ->
            buildForm(self, fb)
        }
        // One binder is registered for each custom element family used by buildAgreementForm,
        // after the builder exists; the photo picker binder is given its own row layout.
        formBuilder.addBinder(BasicFormSection(formBuilder, null).binder)
        formBuilder.addBinder(FormCustomSegmentBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(FormActiveLabelBinder(requireContext(), formBuilder, parentFragmentManager, null).rendererAdapter)
        formBuilder.addBinder(CategoryFormElements(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(FormNumberedHeaderBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(BrandFormElements(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(AutoCompleteFormElement(requireContext(), formBuilder, null).adapter)
        formBuilder.addBinder(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
        formBuilder.addBinder(FormCusMultiCheckBoxViewBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(FormLabelBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(AreaFormSection(requireContext(), formBuilder, null).binder)
        formBuilder.addBinder(PhoneFormElement(requireContext(), formBuilder, null).rendererAdapter)
        formBuilder.addBinder(SpinnerFormElement(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(PhotoPickerFormBuilder(requireContext(), formBuilder, R.layout.form_element_photo_picker_two).renderer)
        formBuilder.addBinder(CheckBoxFormElement(requireContext(), formBuilder, null).adapter)
        formBuilder.addBinder(DialogPickerElement(requireContext(), formBuilder, null).renderer)
        formBuilder.addBinder(FilterPickerElement(requireContext(), formBuilder, null).adapter)
        formBuilder.addBinder(BlockFormBuilder(requireContext(), formBuilder, null).build())
    }

    @JvmName("photoPickerDataModelFn")
    private fun getPhotoPickerDataModel(): PhotoPicker_DataModel {
        // Returns lazyDelegate. That is a separate PhotoPicker_DataModel from
        // photoPickerDataModel, which is the instance that submits uploads and has this fragment
        // as its delegate.
        return lazyDelegate.value
    }

    private var titleName: String? = null
    var loadFormResult: LoadFormResult? = null
    var draftInstanceId: Int = 0

    // Longest text accepted for the "other" rent collection method
    private val otherMethodMaxLength: Int = 100

    // Upper limit for the second term add/sub percentage
    var secondTermMaxPercentage: String = "10"

    /**
     * Sets or clears the error of [element] by its tag; returns the element's index when it has an error.
     */
    private fun validateElement(element: BaseFormElement<*>): Int? {
        // Branches on the element's H() tag. Each branch passes an error string or null to k0;
        // tags with no branch, and branches whose limit is missing, leave k0 untouched. Kotlin's
        // when runs only the first branch that matches. The result, u() - 1 while q() is non-null,
        // is the position validateForm scrolls to.
        when (element.H()) {
            // Required fields
            FormTag.addressFloor.ordinal,
            FormTag.addressUnit.ordinal,
            FormTag.addressChi.ordinal,
            FormTag.addressEng.ordinal,
            FormTag.leaseAgreementTerm.ordinal,
            FormTag.leaseStartDate.ordinal,
            FormTag.leaseDurationMonths.ordinal,
            FormTag.rentAmountPerMonth.ordinal,
            FormTag.rentCollect_Method.ordinal,
            FormTag.securityBondAmountMonth.ordinal,
            FormTag.commissionFeeForLandlordAmount.ordinal,
            FormTag.commissionFeeForTenantBuyerAmount.ordinal,
            FormTag.rentCollect_BankName.ordinal,
            FormTag.rentCollect_BankAccountName.ordinal,
            FormTag.rentCollect_BankAccountNo.ordinal,
            FormTag.separatedMetered_elec_current_reading.ordinal,
            FormTag.separatedMetered_water_current_reading.ordinal,
            FormTag.separatedMetered_gas_current_reading.ordinal,
            FormTag.leaseRoomTypeType.ordinal,
            FormTag.leaseSubdividedRoomHaswindow.ordinal,
            FormTag.leaseSubdividedRoomHasToilet.ordinal,
            FormTag.leaseSubdividedRoomHaskitchen.ordinal,
            FormTag.second_term_rent_price.ordinal -> {
                // Blank after trimming means form_required; anything else passes null. The list
                // covers the address, lease, rent, bond, commission, bank, meter-reading, room and
                // second-term rent fields.
                if (element.S().trim().isEmpty()) {
                    element.k0(getString(R.string.form_required))
                } else {
                    element.k0(null)
                }
            }
            // Blank means required. Otherwise the limit is monthly rent ×
            // securityBondAmountMonthMax. Example: rent 8000 and max "2" give 16000, so a bond of
            // 20000 gets form_invalid_smaller with "16000". An empty rent makes the limit 0, so
            // any positive bond fails. With no max from the server, k0 is not called. Any
            // exception on the way gives form_required.
            FormTag.securityBondAmount.ordinal -> {
                if (element.S().trim().isEmpty()) {
                    element.k0(getString(R.string.form_required))
                } else {
                    try {
                        val rentPerMonth = AppUtils.parseInt(
                            (formBuilder.getFormElement(FormTag.rentAmountPerMonth.ordinal) as FormCustomEditTextElement).S()
                        )
                        val maxMonths = loadFormResult?.securityBondAmountMonthMax?.let { AppUtils.parseInt(it) }
                        // The amount is parsed as a double and then converted, because
                        // updateSecurityBondAmount writes values such as "16000.0".
                        val bondAmount = AppUtils.parseDouble(element.S().trim())?.let { AppUtils.toInt(it) }
                        if (maxMonths != null) {
                            val maxBond = if (rentPerMonth != null) rentPerMonth * maxMonths else 0
                            if (maxBond < (bondAmount ?: 0)) {
                                element.k0(resources.getString(R.string.form_invalid_smaller, maxBond.toString()))
                            } else {
                                element.k0(null)
                            }
                        }
                    } catch (e: Exception) {
                        element.k0(getString(R.string.form_required))
                    }
                }
            }
            // The cap comes from secondTermMaxPercentage, which didLoadForm sets from
            // second_term_add_sub_percentage_max with "10" as the default. Example: "12" against
            // "10" gets form_capped_at "10%". When either number fails to parse, k0 is not called.
            FormTag.second_term_add_sub_percentage.ordinal -> {
                val percentage = AppUtils.parseDouble(element.S())
                val maxPercentage = AppUtils.parseDouble(secondTermMaxPercentage)
                if (maxPercentage != null && percentage != null) {
                    if (percentage > maxPercentage) {
                        element.k0(getString(R.string.form_capped_at, "$secondTermMaxPercentage%"))
                    } else {
                        element.k0(null)
                    }
                }
            }
            // Optional field: empty text leaves k0 untouched. Non-empty text must pass
            // AppUtils.isValidAssessmentNo.
            FormTag.lease_assessment_no.ordinal -> {
                if (element.S().trim().isNotEmpty()) {
                    if (AppUtils.isValidAssessmentNo(element.S())) {
                        element.k0(null)
                    } else {
                        element.k0(
                            getString(
                                R.string.form_invalid,
                                getString(R.string.agreement_lease_second_assessment_no)
                            )
                        )
                    }
                }
            }
            FormTag.second_term_add_sub_percentage.ordinal -> {
                val percentage = AppUtils.parseDouble(element.S())
                val maxPercentage = AppUtils.parseDouble(secondTermMaxPercentage)
                if (maxPercentage != null && percentage != null) {
                    if (percentage > maxPercentage) {
                        element.k0(getString(R.string.form_capped_at, secondTermMaxPercentage))
                    } else {
                        element.k0(null)
                    }
                }
            }
            // Optional. matches requires the whole text to be letters or digits, one hyphen, then
            // letters or digits. "AB12-34CD" passes; "AB12" and "A-B-C" fail. The failure message
            // names the assessment-number label string.
            FormTag.previous_ar2_form_number.ordinal -> {
                if (element.S().trim().isNotEmpty()) {
                    if (Regex("[a-zA-Z0-9]+-[a-zA-Z0-9]+", setOf(RegexOption.IGNORE_CASE)).matches(element.S())) {
                        element.k0(null)
                    } else {
                        element.k0(
                            getString(
                                R.string.form_invalid,
                                getString(R.string.agreement_lease_second_assessment_no)
                            )
                        )
                    }
                }
            }
            // The limit is rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercentAllowed. A limit
            // of 0 or less never triggers the over-limit error. Example: with limit 5, "6" gets
            // form_invalid_smaller "5", "" gets form_required and "4" passes null. With no loaded
            // result nothing is checked.
            FormTag.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal -> {
                val percent = AppUtils.parseInt(element.S())
                val maxPercent = loadFormResult?.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercentAllowed
                if (maxPercent != null) {
                    val maxValue = maxPercent.toInt()
                    if ((percent ?: 0) > maxValue && maxValue > 0) {
                        element.k0(getString(R.string.form_invalid_smaller, maxValue.toString()))
                    } else if (element.S().trim().isEmpty()) {
                        element.k0(getString(R.string.form_required))
                    } else {
                        element.k0(null)
                    }
                }
            }
            // Over the server maximum (when it is above 0) is an error. Empty or non-numeric text
            // parses to null, counts as 0 and passes.
            FormTag.separatedMetered_unity_deposit.ordinal -> {
                val deposit = AppUtils.parseInt(element.S())
                val maxDeposit = loadFormResult?.separatedMeteredUnityDepositMax
                if (maxDeposit != null) {
                    val maxValue = maxDeposit.toInt()
                    if ((deposit ?: 0) > maxValue && maxValue > 0) {
                        element.k0(getString(R.string.form_invalid_smaller, maxValue.toString()))
                    } else {
                        element.k0(null)
                    }
                }
            }
            // Two stages: empty text is required, and typed text that was never matched to an
            // estate from the search popup (selectedEstate null) is invalid.
            FormTag.addressCatId.ordinal -> {
                if (element.S().trim().isEmpty()) {
                    element.k0(getString(R.string.form_required))
                } else if (selectedEstate == null) {
                    element.k0(getString(R.string.form_invalid_estate))
                } else {
                    element.k0(null)
                }
            }
            // The method must be chosen. "na" still counts as a choice here, even though it is
            // sent as "".
            FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal -> {
                if (element.S().trim().isEmpty()) {
                    element.k0(getString(R.string.form_required))
                } else {
                    element.k0(null)
                }
            }
            // The limit of 100 matches the setMaxLength that configureRentCollectOther gives the
            // field, so the length error shows only for text that got past that limit.
            FormTag.rentCollect_MethodOther.ordinal -> {
                if (element.S().trim().isEmpty()) {
                    element.k0(getString(R.string.form_required))
                } else if (element.S().length > otherMethodMaxLength) {
                    element.k0(String.format(getString(R.string.form_invalid_lenght), otherMethodMaxLength))
                } else {
                    element.k0(null)
                }
            }
            FormTag.securityBondAmount.ordinal -> {
                val maxMonths = loadFormResult?.securityBondAmountMonthMax?.let { AppUtils.parseDouble(it) }
                val rentPerMonth = AppUtils.parseInt(
                    (formBuilder.getFormElement(FormTag.rentAmountPerMonth.ordinal) as FormCustomEditTextElement).S()
                )
                if (rentPerMonth != null && maxMonths != null) {
                    val maxBond = rentPerMonth * maxMonths
                    val bondAmount = AppUtils.parseInt(element.S())
                    if (bondAmount != null) {
                        if (bondAmount > maxBond) {
                            element.k0(getString(R.string.form_invalid_smaller, maxBond.toString()))
                        } else {
                            element.k0(null)
                        }
                    } else {
                        element.k0(null)
                    }
                }
            }
            // The cast assumes the bank card element is a FormPickUpPhotoElement. No selected
            // pictures gives form_required_upload.
            FormTag.rentCollect_BankCardPicForm.ordinal -> {
                val photoElement = element as FormPickUpPhotoElement
                if (photoElement.imageCounts.isEmpty()) {
                    photoElement.k0(getString(R.string.form_required_upload))
                } else {
                    photoElement.k0(null)
                }
            }
        }
        // Callers use this to scroll to the failed row. validateForm adds it to invalidPositions
        // and scrolls to the first one.
        return if (element.q() != null) element.u() - 1 else null
    }

    val filterAutoTextPopup: Lazy<AutoTextPopupController> = lazy {
        AutoTextPopupController(this)
    }

    /**
     * gsonLazy serialises nulls, unlike the plain gson returned by getGson.
     */
    val gsonLazy: Lazy<Gson> = lazy {
        createCustomGson()
    }

    val plainGsonLazy: Lazy<Gson> = lazy {
        createGson()
    }

    // Title followed by a red " *" marking the field as required.
    private fun requiredTitle(title: String): SpannableString? {
        // Appends " *" and colours the last character. Example: "Start date" becomes "Start date
        // *", with the span running from index length-1 to length, so only the asterisk turns red.
        // 33 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE. If anything throws (for example requireContext
        // on a detached fragment) it returns null.
        val text = "$title *"
        try {
            val string = SpannableString(text)
            val start = if (text.length - 1 > 0) text.length - 1 else 0
            string.setSpan(
                ForegroundColorSpan(requireContext().getColor(R.color.color_red)),
                start, text.length, 33
            )
            return string
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(logTag72, e.message.toString())
            return null
        }
    }

    /**
     * The closure captures this fragment and calls the companion runPhotoUploadCheck, which
     * discards the Boolean from checkPhotoUploads.
     */
    private fun photoUploadCheckAction(): () -> Unit {
        val controller = this
        return { runPhotoUploadCheck(controller) }
    }

    /**
     * Checks the active photo picker: shows an alert and scrolls to it when a picture
     * is still uploading or failed to upload.
     */
    private fun checkPhotoUploads(): Boolean {
        // Returns true when no picker was opened. Otherwise it walks the selected pictures of the
        // active element and looks each status up in imageNames. The first "PROGRESS" shows a
        // not-ready alert and the first "FAIL" offers a retry; both stop the loop, scroll to that
        // element and return false.
        if (activeFormItemId != null) {
            val item = formBuilder.getElement(activeFormItemId!!) as ImagePickerFormElement
            var ready = true
            for (entry in item.imageCounts.entries) {
                val state = item.imageNames[entry.key]

                if (state == "PROGRESS") {
                    val string = requireContext().getString(R.string.furniture_form_picture_not_ready)
                    val alertDialog = AlertDialog.Builder(requireContext()).create()
                    alertDialog.setTitle(string)
                    alertDialog.setIcon(R.drawable.upload_to_cloud)
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.common_confirm)) { di, i -> onNotReadyConfirm(di, i) }
                    alertDialog.show()
                    ready = false
                    break
                }
                if (state == "FAIL") {
                    val string = requireContext().getString(R.string.photoPicker_upload_error)
                    val alertDialog = AlertDialog.Builder(requireContext()).create()
                    alertDialog.setTitle(string)
                    alertDialog.setIcon(R.drawable.cloud_cross)
                    alertDialog.setMessage(getResources().getString(R.string.furniture_form_picture_upload_again) + " ?")
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.common_cancel)) { di, i -> onDialogCancel(di, i) }
                    val controller = this
                    // The confirm button passes this element to retryFailedUploads, which turns
                    // every FAIL back into PROGRESS and submits again.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.common_confirm)) { di, i ->
                        controller.retryFailedUploads(item, di, i)
                    }
                    alertDialog.show()
                    ready = false
                    break
                }
            }
            if (!ready) {
                rv_property_agreement_info.scrollToPosition((formBuilder.getElement(activeFormItemId!!) as ImagePickerFormElement).u() - 1)
            }
            return ready
        }
        return true
    }

    /**
     * Distinct from formDataModel. Its delegate is set in initRecyclerView, so its failures arrive
     * at the AgreementFormDataModel overload of didFailWithError.
     */
    private val agreementFormDataModel by lazy {
        val con = requireContext()
        val model = AgreementFormDataModel(con)
        model
    }

    val secondFormInfoModel: AgreementFormInfoDataModel get()  = secondaryFormInfoModel.value

    private val thirdFormInfoModel by lazy {
        val con = requireContext()
        val model = AgreementFormInfoDataModel(con)
        model
    }

    /**
     * The instance that submits photo uploads. initRecyclerView makes this fragment its delegate,
     * so didSubmitPhotos and didFailSubmitWithError come from it.
     */
    private val photoPickerDataModel by lazy {
        val con = requireContext()
        val model = PhotoPicker_DataModel(con)
        model
    }

    private var pickerTag: Int? = null

    // While true, value observers skip their side effects
    private var isFillingForm = false

    private var isDataLoaded = false
    private var isSaved = false

    /**
     * The Chinese street field. Its observer removes an error as soon as text is typed; emptying
     * the field leaves any error for the next validation.
     */
    private fun setupAddressChiElement(element: FormCustomEditTextElement) {
        element.z0(getString(R.string.property_list_street) + " (" + getString(R.string.property_list_chi) + ")")
        element.n0("(" + getString(R.string.form_please_enter) + ")")
        element.i0(8388613)
        element.e0(false)
        element.y0(true)
        element.setFocusable(true)
        element.x0(1)
        element.w0(250)
        element.s0(1)
        element.q0(6)
        element.T().add { s, formElement -> onAddressChiChanged(element, s, formElement) }
    }

    /**
     * Runs only while isFillingForm is false. updateCommissionFee passes editable to G0 of the
     * 50/50 button, an empty string then forces true, and when element1.visible is false the
     * initial payments are recalculated from the form.
     */
    private fun onRentAmountPerMonthChanged(element1: FormCustomEditTextElement, builder: FormBuilder, s: String?,
            element: BaseFormElement<String>) {
        Log.i(logTag, "rentAmountPerMonth: " + s)
        element1.setContainerVisible((s?.length ?: 0) > 0)
        if (!isFillingForm) {
            getIntValue(element)
            updateCommissionFee()
            // This runs only for an empty string, not for null. The cast throws if the element
            // with this tag is not a FormButtonElement.
            if (s != null && s.length == 0) {
                (builder.getFormElement(FormTag.commissionFee5050.ordinal) as FormButtonElement).G0(true)
            }
            Log.i(logTag, "isFocus: " + element1.visible)
            if (!element1.visible) {
                updateRentSummary()
            }
        }
    }

    private fun onSubletRightDescChanged(element1: FormCustomEditTextElement, s: String?,
            element: BaseFormElement<String>) {
        Log.i(logTag, "subletRightDesc: " + s)
        element1.setContainerVisible((s?.length ?: 0) > 0)
    }

    /**
     * Only logs; the initial-receipts switch value is collected like any keyed field.
     */
    private fun onIncludeInitialReceiptsChanged(s: String?, element: BaseFormElement<String>) {
        Log.i(logTag, "includeInitialReceipts: " + s)
    }

    // Dialog button that only dismisses the dialog
    private fun onDialogCancel(dialog: DialogInterface, which: Int) {}

    /**
     * Shows the container when there is text and passes null to k0 once the field is non-empty; an
     * emptied field is left for validateElement to mark required.
     */
    private fun onAddressChiChanged(element1: FormCustomEditTextElement, s: String?,
            element: BaseFormElement<String>) {
        element1.setContainerVisible((s?.length ?: 0) > 0)
        Log.i(logTag, "addressChi: " + s)
        if (!(s == null || s.length == 0)) {
            element.k0(null)
        }
    }

    /**
     * Uses "1"/"0" and starts with false passed to G0. didLoadForm passes true to the switch's G0
     * only when the server does not fix who pays the management fee.
     */
    private fun setupManagementFeeSwitch(switch: TextFormElement2) {
        switch.z0(getString(R.string.agreement_lease_management_fee))
        switch.onValue = "1"
        switch.offValue = "0"
        switch.E0("0")
        switch.e0(true)
        switch.x0(1)
        switch.G0(false)
        switch.T().add { s, formElement -> onManagementFeeChanged(s, formElement) }
    }

    /**
     * The gas switch. Its observer is the three-argument onWifiProvidedChanged, which, going by
     * its code, sets the gas current-reading field's G0 from this switch.
     */
    private fun setupGasSwitch(builder: FormBuilder, switch: TextFormElement2) {
        switch.z0(getString(R.string.agreement_lease_utilities_gas))
        switch.onValue = "1"
        switch.offValue = "0"
        switch.E0("0")
        switch.e0(true)
        switch.G0(false)
        switch.x0(1)
        switch.T().add { s, formElement -> onWifiProvidedChanged(builder, s, formElement) }
    }

    private fun setupRequiredHeader(header: FormHeaderElement) {
        header.e0(false)
        header.Z(false)
        header.showAsterisk = false
    }

    /**
     * Marks failed uploads as in progress again and restarts the upload.
     */
    private fun retryFailedUploads(imagePicker: ImagePickerFormElement, dialog: DialogInterface?, which: Int) {
        // Copies the statuses in their existing order (LinkedHashMap keeps insertion order),
        // turning each "FAIL" into "PROGRESS". It then submits every selected picture of the
        // element with these statuses, so the retry covers the whole selection.
        val map = LinkedHashMap<Uri, String>()
        for ((key, value) in imagePicker.imageNames) {
            if (value == "FAIL") {
                map[key] = "PROGRESS"
                continue
            }
            map[key] = value
        }
        imagePicker.imageNames = map
        photoPickerDataModel?.submitPhotosWithCoroutine(PhotoPicker_DataModel.ACTION.create,
            PhotoPicker_DataModel.APPLICATION.property_agreement, imagePicker.imageCounts, imagePicker.imageNames)
    }

    private fun setupAddressEngElement(element: FormCustomEditTextElement) {
        element.z0(getString(R.string.property_list_street) + " (" + getString(R.string.property_list_eng) + ")")
        element.n0("(" + getString(R.string.form_please_enter) + ")")
        element.i0(8388613)
        element.e0(false)
        element.y0(true)
        element.setFocusable(true)
        element.x0(1)
        element.q0(6)
        element.T().add { s, formElement -> onAddressEngChanged(element, s, formElement) }
    }

    private fun onManagementFeeChanged(s: String?, element: BaseFormElement<String>) {
        Log.i(logTag, "fee_landlord_responsible_management_fee: " + s)
    }

    /**
     * Outside the fill, the gas reading field's G0 gets true only when the value is "1" and the
     * lease is SUB_DIVIDED, and then b() is called.
     */
    private fun onWifiProvidedChanged(builder: FormBuilder, s: String?, element: BaseFormElement<String>) {
        Log.i(logTag, "isWifiProvided: " + s)
        if (!isFillingForm) {
            val gasReading: BaseFormElement<*> =
                builder.getFormElement(FormTag.separatedMetered_gas_current_reading.ordinal) as FormCustomEditTextElement
            gasReading.G0(s.equals("1") && isSectionApplicable("SUB_DIVIDED"))
            gasReading.b()
        }
    }

    /**
     * The confirm button at the bottom of the form does the same as the toolbar submit, except
     * that it does not check isAgreementValid.
     */
    private fun setupConfirmButton(button: FormButtonElement) {
        button.E0(getString(R.string.common_confirm))
        button.F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        button.Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
        button.e0(false)
        button.T().add { s, e -> onConfirmButtonClicked(s, e) }
    }

    /**
     * Finds the toolbar and list views and sets up their listeners.
     */
    private fun initRecyclerView() {
        // requireView throws IllegalStateException before onCreateView has returned a view, so
        // this must run from onViewCreated or later. It also assigns rv_property_agreement_info,
        // which setupForms needs.
        headerText = requireView().findViewById<TextView>(R.id.tv_tool_bar_title)
        titleView = requireView().findViewById<TextView>(R.id.tv_tool_bar_sub_title)
        containerLayout = requireView().findViewById<RelativeLayout>(R.id.rl_tool_bar_back)
        footerTextView = requireView().findViewById<TextView>(R.id.tv_tool_bar_submit)
        footerTextView?.visibility = View.VISIBLE
        titleView?.visibility = View.VISIBLE

        footerTextView?.text = requireContext().getString(R.string.common_confirm)
        headerText?.text = requireContext().getString(R.string.member_agreement_info)

        // Example: a LEASE of type BED shows the lease name, " - ", then the bed name; an unknown
        // kind or type contributes "".
        titleView?.text = getAgreementTitle() + " - " + getAgreementSubtitle()

        // ThrottledClickListener for back button
        containerLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (isAgreementValid()) {
                    CoroutineScope(Dispatchers.Main).launch {
                        saveDraftAndClose()
                    }
                }
            }
        })

        // ThrottledClickListener for submit button
        footerTextView?.setOnClickListener(object : ThrottledClickListener() {
            // Submit runs validateForm(true), which scrolls to the first bad row and shows an
            // alert, before collecting and handing the values over.
            override fun onThrottledClick(v: View) {
                if (validateForm(true) && isAgreementValid()) {
                    CoroutineScope(Dispatchers.Main).launch {
                        submitForm()
                    }
                }
            }
        })

        rv_property_agreement_info = requireView().findViewById(R.id.rv_property_agreement_info)
        rv_property_agreement_info.layoutManager = LinearLayoutManager(requireContext())

        rv_property_agreement_info.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Any vertical scroll clears focus and hides the keyboard, so an open edit field
            // cannot stay focused off-screen. Downward scrolls also log the layout positions,
            // which changes nothing.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0)
                {
                    requireView().clearFocus()
                    AppUtils.hideKeyboard(this@AgreementInfoViewController)
                }
                // check whether the RecyclerView scrolls down
                if (dy > 0) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val visibleItemCount = recyclerView.layoutManager?.childCount!!
                    val totalItemCount = recyclerView.layoutManager?.itemCount!!
                    val pastVisiblesItems = layoutManager.findLastVisibleItemPosition()
                    val FirstVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                    Log.i("onScrolled", "visibleItemCount:"+visibleItemCount)
                    Log.i("onScrolled", "totalItemCount:"+totalItemCount)
                    Log.i("onScrolled", "pastVisiblesItems:"+pastVisiblesItems)
                    Log.i("onScrolled", "FirstVisiblesItems:"+FirstVisiblesItems)

                    val results=formBuilder.elements.find(){it.H()==FormTag.includeInitialReceiptsReminder.ordinal}
                    Log.i("onScrolled", "tag:"+results?.H())
                }
            }
        })

        // The delegates are set on the exact instances the rest of the code calls, so their
        // callbacks reach this fragment.
        getFilterDelegate().delegate = this
        primaryFormInfoModel.delegate = this
        agreementFormDataModel.delegate = this
        photoPickerDataModel.delegate = this
    }

    private fun onAddressEngChanged(element1: FormCustomEditTextElement, s: String?,
            element: BaseFormElement<String>) {
        element1.setContainerVisible((s?.length ?: 0) > 0)
        Log.i(logTag, "addressEng: " + s)
        if (!(s == null || s.length == 0)) {
            element.k0(null)
        }
    }

    /**
     * The management-fee reminder. didLoadForm passes feeLandlordResponsibleManagementFee to its
     * G0 when the server fixes that fee. Its observer only logs.
     */
    private fun setupManagementFeeLabel(label: SpannableFormElement) {
        label.B0(ContextCompat.getColor(requireContext(), R.color.color_golden))
        label.e0(true)
        label.visible = false
        label.z0(getString(R.string.agreement_lease_management_fee))
        label.T().add { s, formElement -> onRentCollectMethodReminderChanged(s, formElement) }
    }

    /**
     * The gas current-reading field starts with false passed to G0 and is switched by the gas
     * switch. Its observer only toggles the container visibility.
     */
    private fun setupCurrentReadingElement(element: FormCustomEditTextElement) {
        element.z0("   " + getString(R.string.agreement_lease_utilities_current_reading))
        element.n0(getString(R.string.form_please_enter))
        element.i0(8388613)
        element.f0(true)
        element.e0(false)
        element.Z(false)
        element.G0(false)
        element.w0(20)
        element.x0(1)
        element.setFocusable(true)
        element.s0(2)
        element.q0(5)
        element.T().add { s, formElement -> onWifiProvidedNameChanged(element, s, formElement) }
    }

    /**
     * Unlike the toolbar submit, this path does not test isAgreementValid; the button exists only
     * once the form is built.
     */
    private fun onConfirmButtonClicked(s: String?, e: BaseFormElement<String>) {
        if (validateForm(true)) {
            CoroutineScope(Dispatchers.Main).launch {
                submitForm()
            }
        }
    }

    private fun isFormBuilderInitialized(): Boolean {
        // ::formBuilder.isInitialized is the lateinit check; it stays false until setupForms has
        // assigned the builder.
        return ::formBuilder.isInitialized
    }

    /**
     * Bound to the AddressReset tag; a tap clears the address through resetForm.
     */
    private fun setupResetButton(button: FormButtonElement) {
        button.E0(getString(R.string.common_submit_reset))
        button.F0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
        button.Y(ContextCompat.getColor(requireContext(), R.color.color_white))
        button.e0(true)
        button.T().add { s, e -> onResetButtonClicked(s, e) }
    }

    private fun onRentCollectMethodReminderChanged(s: String?, element: BaseFormElement<String>) {
        Log.i(logTag, "rentCollect_Method_reminder: " + s)
    }

    private fun onWifiProvidedNameChanged(element1: FormCustomEditTextElement, s: String?,
            element: BaseFormElement<String>) {
        Log.i(logTag, "wifiProvidedName: " + s)
        element1.setContainerVisible((s?.length ?: 0) > 0)
    }

    private fun setupOtherRequiredHeader(header: FormHeaderElement) {
        header.e0(false)
        header.Z(false)
        header.showAsterisk = false
    }

    private fun onResetButtonClicked(s: String?, e: BaseFormElement<String>) {
        resetForm()
    }

    private val filterDelegate: AutoTextPopupController by lazy { AutoTextPopupController(this) }

    /**
     * Periodic is preselected (third argument true). getLeaseRoomItems returns this same mutable
     * list, while getWholeFlatLeaseTermOptions copies its items without the preselection, so
     * marking a loaded choice does not change this list.
     */
    private val leaseTermItems by lazy {
        mutableListOf(
            SelectableItem("PERIODIC_TENANCY", getString(R.string.agreement_lease_term_periodic), true),
            SelectableItem("FIXED_TERM_LEASE", getString(R.string.agreement_lease_term_once))
        )
    }

    /**
     * The only term offered for BED and SUB_DIVIDED leases, preselected.
     */
    private val periodicLeaseTermItems by lazy {
        mutableListOf(
            SelectableItem("PERIODIC_TENANCY", getString(R.string.agreement_lease_term_periodic), true)
        )
    }

    /**
     * The government-rate reminder. didLoadForm passes feeLandlordResponsibleGovRate to its G0
     * when the rate is fixed by the server.
     */
    private fun SpannableFormElement.setupGovRateLabel() {
        B0(ContextCompat.getColor(requireContext(), R.color.color_golden))
        e0(true)
        visible = false
        z0(getString(R.string.agreement_lease_gov_rate))
        T().add { s, _ ->
            Log.i(logTag, "rentCollect_Method_reminder: $s")
        }
    }

    /**
     * The government-rate switch uses "1"/"0" and starts with false passed to G0. didLoadForm
     * passes true to its G0 only when the rate is not fixed.
     */
    private fun TextFormElement2.setupGovRateSwitch() {
        z0(getString(R.string.agreement_lease_gov_rate))
        onValue = "1"
        offValue = "0"
        E0("0")
        e0(true)
        x0(1)
        G0(false)
        T().add { s, _ ->

            Log.i(logTag, "fee_landlord_responsible_management_fee: $s")
        }
    }

/**
 * The assessment-number reminder starts with false passed to G0; it is turned on when
 * showAssessmentSection or the server's show_assessment_section is true.
 */
private fun SpannableFormElement.setupSecondAssessmentReminder() {
        z0(getString(R.string.agreement_lease_second_assessment_reminder))
        B0(ContextCompat.getColor(requireContext(), R.color.color_black))
        e0(false)
        visible = false
        G0(false)

        T().add { s, _ ->
            Log.i(logTag, "rentCollect_Method_reminder: $s")
        }
    }

    private fun TextViewFormField.setupRentIncreaseHeader() {
        z0(getString(R.string.agreement_lease_rent_increase))
        e0(false)
    }

    private fun TextViewFormField.setupSecondAssessmentNoHeader() {
        z0(getString(R.string.agreement_lease_second_assessment_no))
        e0(false)
        G0(false)
    }

    /**
     * Marks the estate header with an asterisk, since the estate name is in the required checks.
     */
    private fun TextViewFormField.setupEstateNameHeader() {
        z0(getString(R.string.property_list_estate_name))
        e0(false)
        showAsterisk = true
    }

    private fun collectFormData() : Boolean {
        // Clears formData first, so each call starts fresh. Clearing the view's focus lets a field
        // still being edited deliver its last value.
        formData.clear()
        view?.clearFocus()

        // Despite its name, it starts true and becomes false as soon as any keyed element carries
        // a q() value. The method returns it, so true means that no collected element has an
        // error.
        var firstFormElementError = true
        for (formElement in formBuilder.elements) {
            if (formElement.H() > -1) {
                if (formElement.U()) {
                    if (getFormKey(formElement.H()).isNotEmpty()) {
                        Log.i(
                            logTag,
                            "tag:${formElement.H()} form_key:${getFormKey(formElement.H())}"
                        )


                        if (firstFormElementError == true) {
                            if (formElement.q() != null) {
                                firstFormElementError = false
                            }
                        }

                        val form_key = getFormKey(formElement.H())
                        if (form_key.isNotEmpty()) {
                            Log.i(logTag, "form_key - $form_key  value:${(formElement.R())}")
                            val tag = formElement.H()
                            if (tag == FormTag.addressCatId.ordinal) {
                                // The estate is stored by selectedEstate.value, not by the typed
                                // name; typed text with no chosen estate is stored as "".
                                formData.add(Pair(form_key, selectedEstate?.value ?: ""))
                            } else if (tag == FormTag.addressStateId.ordinal) {
                                // The element (a drop-down of CategoryItem2) holds the picked
                                // phase. The pair is skipped when its id is null or empty.
                                val li =
                                    formElement.R() as CategoryItem2


                                val state_id = li.id
                                if (state_id?.isNotEmpty() == true) {
                                    formData.add(Pair(form_key, state_id))
                                }

                            } else if (tag == FormTag.keyPicForm.ordinal) {
                                val photoElement = (formElement as FormPickUpPhotoElement)
                                val selectedItems = photoElement.imageCounts
                                val imgWidths = photoElement.imageWidths
                                val imgUrls = photoElement.imageUrls


                                // The key pictures are added only when something is selected. For
                                // a new agreement the counts and URLs are also kept in
                                // preferences, under "keyPicFormInfo" and
                                // "keyPicFormUploadedInfo".
                                if (selectedItems.isNotEmpty()) {
                                    if (action == AgreementFormDataModel.ACTION.new_) {
                                        val selectedItemsJson =
                                            getGson().toJson(selectedItems)
                                        val selectedImgsJson =
                                            getGson().toJson(imgUrls)

                                        AppPreferences.putString(
                                            "keyPicFormInfo", selectedItemsJson
                                        )
                                        AppPreferences.putString(
                                            "keyPicFormUploadedInfo", selectedImgsJson
                                        )
                                    }
                                    // imageWidths goes in as the deleteImage argument, so a
                                    // picture is kept only when imageWidths is non-null and lacks
                                    // its URI (see buildUploadedPicsJson).
                                    var r = buildUploadedPicsJson(
                                        selectedItems,
                                        imgWidths,
                                        imgUrls,
                                        keyPicFormItems
                                    )

                                    if (r == null) r = ""
                                    formData.add(Pair(form_key, r ?: ""))
                                }


                            } else if (tag == FormTag.rentCollect_BankCardPicForm.ordinal) {
                                val photoElement = (formElement as FormPickUpPhotoElement)
                                val selectedItems = photoElement.imageCounts
                                val imgWidths = photoElement.imageWidths
                                val imgUrls = photoElement.imageUrls



                                if (action == AgreementFormDataModel.ACTION.new_) {
                                    val selectedItemsJson =
                                        getGson().toJson(selectedItems)
                                    val selectedImgsJson =
                                        getGson().toJson(imgUrls)

                                    AppPreferences.putString(
                                        "rentCollect_BankCardPicFormInfo",
                                        selectedItemsJson
                                    )
                                    AppPreferences.putString(
                                        "rentCollect_BankCardPicFormUploadedInfo",
                                        selectedImgsJson
                                    )
                                }


                                var r = buildUploadedPicsJson(
                                    selectedItems,
                                    imgWidths,
                                    imgUrls,
                                    photoItems
                                )

                                if (r == null) r = ""
                                formData.add(Pair(form_key, r ?: ""))


                            } else if (tag == FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) {
                                // "na" is removed so that not applicable is sent as "".
                                var max_amount = (formElement).S()
                                max_amount = max_amount.replace("na", "")
                                formData.add(Pair(form_key, max_amount))
                            } else if (tag == FormTag.specificTerms.ordinal) {
                                // Split on commas and drop blank entries; nothing is added when no
                                // entry is left.
                                if (((formElement)).S()
                                        .isNotEmpty() == true
                                ) {
                                    val idsWithName =
                                        (formElement).S().split(
                                            ","
                                        )
                                    val specificTerms = arrayListOf<String>()

                                    idsWithName.forEach {
                                        if(it.trim().isNotEmpty()==true) {
                                            specificTerms.add(it)
                                        }

                                    }

                                    if (specificTerms.isNotEmpty() == true) {
                                        val specificTermsJson = getGson().toJson(specificTerms)
                                        formData.add(
                                            Pair(
                                                form_key,
                                                specificTermsJson
                                            )
                                        )


                                    }
                                }


                            } else if (tag == (FormTag.second_term_add_sub_percentage).ordinal) {
                                // A typed percentage wins. Otherwise it is derived from the
                                // second-term rent. Example: first rent 10000 and second rent
                                // 10550 give (550 / 10000) × 100 = 5.5, kept as "5.5". A first
                                // rent of 0 makes the division non-finite, so no pair is added.
                                if (((formElement)).S()
                                        .isNotEmpty() == true
                                ) {

                                    val s = (formElement).S()
                                    formData.add(Pair(form_key, s))

                                } else {
                                    val second_term_rent_price =
                                        (formBuilder.getFormElement(FormTag.second_term_rent_price.ordinal) as FormCustomEditTextElement).S()
                                    if (second_term_rent_price.isNotEmpty()) {
                                        val price =
                                            AppUtils.intToDoubleOrNull(firstRentalPrice) ?: 0.0
                                        val p2d =
                                            AppUtils.parseDoubleOrNull(second_term_rent_price) ?: 0.0
                                        val percentage = ((p2d - price) / price) * 100
                                        // RoundingMode.DOWN truncates to one decimal towards zero,
                                        // so 3.33 becomes 3.3 and -5.55 becomes -5.5.
                                        val percentageRounded = if (percentage.isFinite()) BigDecimal(percentage)
                                            .setScale(1, RoundingMode.DOWN).stripTrailingZeros() else null
                                        if (percentageRounded != null) formData.add(
                                            Pair(
                                                form_key,
                                                percentageRounded.toString()
                                            )
                                        )

                                    }
                                }


                            } else if (tag == (FormTag.second_term_rent_price).ordinal) {
                                // A typed rent wins. Otherwise it is derived from the percentage.
                                // Example: first rent 10000 and "5" give 10000 + 0.05 × 10000 =
                                // 10500.0, which doubleToIntOrNull converts before it is stored.
                                if (((formElement)).S()
                                        .isNotEmpty() == true
                                ) {
                                    val s = (formElement).S()
                                    formData.add(Pair(form_key, s))
                                } else {

                                    val second_term_add_sub_percentage =
                                        (formBuilder.getFormElement(FormTag.second_term_add_sub_percentage.ordinal) as FormCustomEditTextElement).S()

                                    if (second_term_add_sub_percentage.isNotEmpty()) {
                                        val price = firstRentalPrice
                                        val p2d =
                                            (AppUtils.parseDoubleOrNull(second_term_add_sub_percentage)
                                                ?: 0.0) / 100
                                        val percentage = (price) + (p2d * (price))

                                        val percentageRounded =
                                            AppUtils.doubleToIntOrNull(percentage)
                                        if (percentageRounded != null) formData.add(
                                            Pair(
                                                form_key,
                                                percentageRounded.toString()
                                            )
                                        )

                                    }
                                }


                            } else {
                                if (((formElement)).S()
                                        .isNotEmpty() == true
                                ) {
                                    val s = (formElement).S()
                                    formData.add(Pair(form_key, s))
                                }
                            }

                        }
                    }
                }

            }
        }



        Log.i(logTag, "formData - ${formData.size}")
        // Both branches append the three term flags as "1" or "0". A new agreement also saves the
        // whole list as JSON in the "agreementFormInfo" preference. Only other actions append
        // securityMaxBondNotes.
        if (action == AgreementFormDataModel.ACTION.new_) {

            formData.add(Pair("isFirstTermsTenancy", if(firstTermsTenancy==true) "1" else "0"))
            formData.add(Pair("isSecondTermsTenancy", if(secondTermsTenancy==true) "1" else "0"))
            formData.add(Pair("show_assessment_section", if(showAssessmentSection==true) "1" else "0"))
            val json = getGson().toJson(formData)
            AppUtils.putPreference(json, "agreementFormInfo")

            return firstFormElementError

        } else {
            formData.add(Pair("isFirstTermsTenancy", if(firstTermsTenancy==true) "1" else "0"))
            formData.add(Pair("isSecondTermsTenancy", if(secondTermsTenancy==true) "1" else "0"))
            formData.add(Pair("show_assessment_section", if(showAssessmentSection==true) "1" else "0"))

            securityMaxBondNotes?.let { formData.add(Pair("securityMaxBondNotes", it)) }

        }

        return firstFormElementError
    }

    // Marks invalid fields; with reminder set, scrolls to the first one and shows an alert.
    private fun validateForm(reminder: Boolean): Boolean {
        // Checks each element with a tag, U(), a key and p() through validateElement and records
        // the returned row. Any element with a q() value makes the form invalid, even one not
        // checked in this pass.
        val invalidPositions = ArrayList<Int>()
        view?.clearFocus()

        var isValid = true
        for (formElement in formBuilder.elements) {
            if (formElement.H() > -1 && formElement.U() && getFormKey(formElement.H()).isNotEmpty() && formElement.p()) {
                Log.i(logTag, "tag:${formElement.H()} form_key:${getFormKey(formElement.H())}")
                validateElement(formElement)?.let { invalidPositions.add(it) }
            } else if (formElement.H() == FormTag.second_term_add_sub_percentage.ordinal && secondTermsTenancy) {
                val percentage = AppUtils.parseDoubleOrNull(formElement.S())
                val cap = AppUtils.parseDoubleOrNull(cpiPercent)
                if (cap != null && percentage != null) {
                    if (percentage > cap) {
                        formElement.k0(getString(R.string.form_capped_at, "$cpiPercent%"))
                    } else {
                        formElement.k0(null)
                    }
                }
            }
            if (formElement.q() != null) {
                isValid = false
            }
        }
        // With reminder set, the list scrolls to the first failed row (or 0 when none was
        // recorded) and a single alert is shown.
        if (!isValid && reminder) {
            rv_property_agreement_info.scrollToPosition(invalidPositions.firstOrNull() ?: 0)
            AppUtils.showAlertDialog(
                this,
                context,
                requireContext().getString(R.string.form_invalid_msg),
                positiveButtonText = requireContext().getString(R.string.common_confirm)
            )
        }
        return isValid
    }

    private fun closeAndPopBackStack() {
        // Does nothing once the fragment is detached. Otherwise it hides the keyboard and closes
        // the estate popup before popping, so neither outlives the screen.
        if (!isAdded) return
        AppUtils.hideKeyboardForFragment(this)
        getFilterDelegate().dismissPopup()
        parentFragmentManager.popBackStack()
    }

    private fun isSectionApplicable(section: String): Boolean {
        // Every section needs agreementBuyRents "LEASE". Example: LEASE with BED passes "BED" and
        // "SUB_DIVIDEDBED" but fails "SUB_DIVIDED", and any PURCHASE or unknown section name
        // fails.
        return when (section) {
            "SUB_DIVIDED" -> agreementBuyRents == "LEASE" && leaseType == "SUB_DIVIDED"
            "BED" -> agreementBuyRents == "LEASE" && leaseType == "BED"
            "SUB_DIVIDEDBED" -> agreementBuyRents == "LEASE" && (leaseType == "BED" || leaseType == "SUB_DIVIDED")
            else -> false
        }
    }

    private fun createSaveCallback(): () -> Unit {
        // The closure collects and hands the values over on Main, only while canSubmit holds (the
        // form is built and no percentage write is running). onViewCreated runs it once through
        // ActionRunner, and the back stack listener runs it again.
        return {
            if (canSubmit()) {
                CoroutineScope(Dispatchers.Main).launch {
                    val firstFormElementError = collectFormData()
                    notifyDelegateAndSaveCoroutine(formData, this@AgreementInfoViewController, firstFormElementError)
                }
            }
        }
    }

    /**
     * Shared by both rent-increase reminder labels. Each starts with false passed to G0, and
     * onLeaseAgreementTermChanged or didLoadForm fill and show them.
     */
    private fun SpannableFormElement.setupRentIncreaseLabel() {
        B0(ContextCompat.getColor(requireContext(), R.color.color_golden))
        e0(false)
        visible = false
        G0(false)
        T().add { s, _ ->
            Log.i(logTag, "rentIncreaseCasePeriodicLease_reminder: $s")
        }
    }

    //Address
    var addressStateId: String? = null

    private fun applyAgreementFormInfo(agreementFormInfo: List<Pair<String, String>>?) {
        // Set for the whole fill, so observers that check it skip validation and their follow-on
        // updates while stored values go in; it is cleared again at the end.
        suppressValidation = true

        // Each pair is matched by its key against the FormTag values in one if-else chain, so the
        // first matching branch handles the pair and keys with no branch are ignored.
        agreementFormInfo?.forEach {

            // A fresh option list is built each time, and the option whose id contains the stored
            // value is marked clicked.
            if (it.first == AdEstateInputType.value) {
                var adEstateInputType = formBuilder.getFormElement<RadioButtonField>(AdEstateInputType.ordinal)
                val listOption = getAddressInputTypeOptions()
                listOption.find { option ->
                    option.id?.contains(it.second) == true
                }?.let { option ->
                    option.isClicked = true
                }
                adEstateInputType.options = listOption
            } else if (it.first == addressCatId.value) {
                // An estate id of "0" means the address was typed by hand, so "manual" is
                // selected. Any other non-empty id selects "auto" and starts
                // loadEstateNameByCatId, whose answer fills the address in
                // didGetEstatenameBycatId.
                if(it.second.trim() == "0") {
                    var adEstateInputType = formBuilder.getFormElement<RadioButtonField>(AdEstateInputType.ordinal)

                    val listOption = getAddressInputTypeOptions()
                    //has been selected
                    listOption.find { option ->
                        option.id?.contains("manual") == true
                    }?.let { option ->
                        option.isClicked = true
                    }
                    adEstateInputType.options = listOption
                }else if(it.second.trim().isNotEmpty()){
                    var adEstateInputType = formBuilder.getFormElement<RadioButtonField>(AdEstateInputType.ordinal)
                    val listOption = getAddressInputTypeOptions()

                    //has been selected
                    listOption.find { option ->
                        option.id?.contains("auto") == true
                    }?.let { option ->
                        option.isClicked = true
                    }

                    adEstateInputType.options = listOption
                    primaryFormInfoModel.loadEstateNameByCatId(it.second)
                }
            } else if (it.first == FormTag.addressStateId.value) {
                if (it.second.isNotEmpty()) {
                    // Only remembered here; populateStateOptions uses it to preselect the state
                    // once the estate's states arrive.
                    addressStateId = it.second
                }
            } else if (it.first == addressBlockName.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(addressBlockName.ordinal).E0(it.second)
            } else if (it.first == addressFloor.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(addressFloor.ordinal).E0(it.second)
            } else if (it.first == addressUnit.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(addressUnit.ordinal).E0(it.second)
            } else if (it.first == addressChi.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(addressChi.ordinal).E0(it.second)
            } else if (it.first == addressEng.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(addressEng.ordinal).E0(it.second)
            } else if (it.first == leaseRoomTypeType.value) {
                formBuilder.getFormElement<DropDownFormElement>(leaseRoomTypeType.ordinal).setSelectedKey(it.second)
            } else if (it.first == leaseRoomTypeNo.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(leaseRoomTypeNo.ordinal).E0(it.second)
            } else if (it.first == leaseRoomTypeSaleable.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(leaseRoomTypeSaleable.ordinal)
                        .E0(it.second)
            } else if (it.first == leaseSubdividedRoomHaswindow.value) {
                formBuilder.getFormElement<DropDownFormElement>(leaseSubdividedRoomHaswindow.ordinal)
                        .setSelectedKey(it.second)
            } else if (it.first == leaseSubdividedRoomHaskitchen.value) {
                formBuilder.getFormElement<DropDownFormElement>(leaseSubdividedRoomHaskitchen.ordinal)
                        .setSelectedKey(it.second)
            } else if (it.first == leaseSubdividedRoomHasToilet.value) {
                formBuilder.getFormElement<DropDownFormElement>(leaseSubdividedRoomHasToilet.ordinal)
                        .setSelectedKey(it.second)
            } else if (it.first == previous_ar2_form_number.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(previous_ar2_form_number.ordinal).E0(it.second)
            } else if (it.first == second_term_add_sub_percentage.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(second_term_add_sub_percentage.ordinal).E0(it.second)
            } else if (it.first == second_term_rent_price.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(second_term_rent_price.ordinal).E0(it.second)
            } else if (it.first == lease_assessment_no.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(lease_assessment_no.ordinal).E0(it.second)
            } else if (it.first == "isFirstTermsTenancy") {
                firstTermsTenancy = it.second == "1"
            } else if (it.first == "isSecondTermsTenancy") {
                secondTermsTenancy = it.second == "1"
            } else if (it.first == "show_assessment_section") {
                showAssessmentSection = it.second == "1"
            } else if (it.first == leaseAgreementTerm.value) {
                // WHOLE_FLAT gets an unselected copy of both terms with the stored term marked.
                // The other lease types get the shared periodic-only list, whose only option is
                // already preselected.
                var leaseAgreementTerm = formBuilder.getFormElement<RadioButtonField>(FormTag.leaseAgreementTerm.ordinal)
                if (leaseType?.contains("WHOLE_FLAT") == true) {
                    val listOption = getWholeFlatLeaseTermOptions()
                    listOption.find { option ->
                        option.id?.contains(it.second) == true
                    }?.let { option ->
                        option.isClicked = true
                    }
                    leaseAgreementTerm.options = listOption
                } else {
                    leaseAgreementTerm.options = getLeaseTermOptions()
                }
            } else if (it.first == leaseStartDate.value) {
                // SimpleDateFormat.parse throws ParseException for text that does not match
                // "yyyy-MM-dd", and nothing in this method catches it. Locale.US keeps the digits
                // ASCII whatever the device locale.
                val parsedDateRaw = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(it.second)
                var leaseStartDate = formBuilder.getFormElement<FormPickerDateElement>(FormTag.leaseStartDate.ordinal)
                leaseStartDate.E0(
                        FormPickerDateElement.DateHolder(
                                SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(it.second),
                                SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        )
                )
                (leaseStartDate.m() as ClearableEditText).setText(it.second)
                leaseStartDate.setDateValue(parsedDateRaw)
            } else if (it.first == leaseDurationMonths.value) {
                formBuilder.getFormElement<DropDownFormElement>(leaseDurationMonths.ordinal)
                    .setSelectedKey(it.second)
            } else if (it.first == rentAmountFreePeriods.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(rentAmountFreePeriods.ordinal)
                        .E0(it.second)
            } else if (it.first == leaseAdditionalLeasedItems.value) {
                updatePickerOptions(leaseAdditionalLeasedItems.ordinal, it.second)
            } else if (it.first == leaseAdditionalLeasedItemsDesc.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(leaseAdditionalLeasedItemsDesc.ordinal)
                        .E0(it.second)
            } else if (it.first == rentAmountPerMonth.value) {
                // firstRentalPrice is taken from the stored rent before the field is set.
                // Non-numeric text gives 0, and the second-term reminder and the reset button then
                // use 0.
                firstRentalPrice = AppUtils.stringToIntOrNull(it.second) ?: 0
                formBuilder.getFormElement<FormCustomEditTextElement>(rentAmountPerMonth.ordinal)
                        .E0(it.second)
            } else if (it.first == rentCollect_Method.value) {
                formBuilder.getFormElement<DropDownFormElement>(rentCollect_Method.ordinal)
                    .setSelectedKey(it.second)
            } else if (it.first == FormTag.securityMaxBondNotes.value) {
                // The stored note fills both the field and the label, and G0 on the label gets
                // true.
                securityMaxBondNotes = it.second
                val securityMaxBondNotes = formBuilder.getFormElement<SpannableFormElement>(FormTag.securityMaxBondNotes.ordinal)
                securityMaxBondNotes.z0(it.second)
                securityMaxBondNotes.G0(true)
            } else if (it.first == securityBondAmountMonth.value) {
                formBuilder.getFormElement<DropDownFormElement>(securityBondAmountMonth.ordinal)
                    .setSelectedKey(it.second)
            } else if (it.first == securityBondAmount.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(securityBondAmount.ordinal).E0(it.second)
            } else if (it.first == rentIncreaseCasePeriodicLeaseMaxAmountMethod.value) {
                // An empty stored method is shown as the "na" option.
                formBuilder.getFormElement<DropDownFormElement>(rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal)
                    .setSelectedKey(if (it.second == "") "na" else it.second)
            } else if (it.first == rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal).E0(it.second)
            } else if (it.first == separatedMetered_unity_deposit.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(separatedMetered_unity_deposit.ordinal).E0(it.second)
            } else if (it.first == petsAllowed.value) {
                formBuilder.getFormElement<TextFormElement2>(petsAllowed.ordinal)
                    .E0(it.second)
            } else if (it.first == petsAllowedDesc.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(petsAllowedDesc.ordinal).E0(it.second)
            } else if (it.first == subletRight.value) {
                formBuilder.getFormElement<TextFormElement2>(subletRight.ordinal)
                    .E0(it.second)
            } else if (it.first == subletRightDesc.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(subletRightDesc.ordinal).E0(it.second)
            } else if (it.first == isWifiProvided.value) {
                formBuilder.getFormElement<TextFormElement2>(isWifiProvided.ordinal)
                    .E0(it.second)
            } else if (it.first == wifiProvidedName.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(wifiProvidedName.ordinal).E0(it.second)
            } else if (it.first == wifiProvidedPW.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(wifiProvidedPW.ordinal).E0(it.second)
            } else if (it.first == commissionFeeForLandlordAmount.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(commissionFeeForLandlordAmount.ordinal)
                        .E0(it.second)
            } else if (it.first == commissionFeeForTenantBuyerAmount.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(commissionFeeForTenantBuyerAmount.ordinal)
                        .E0(it.second)
            } else if (it.first == isIndependentElecGasWater.value) {
                // Only a SUB_DIVIDED lease with "on" sets the switch and passes true to G0 of the
                // three meter switches; any other value leaves them as built.
                if (isSectionApplicable("SUB_DIVIDED") && it.second == "on") {
                    formBuilder.getFormElement<TextFormElement2>(isIndependentElecGasWater.ordinal).E0(it.second)
                    formBuilder.getFormElement<TextFormElement2>(separatedMetered_elec.ordinal).G0(true)
                    formBuilder.getFormElement<TextFormElement2>(separatedMetered_water.ordinal).G0(true)
                    formBuilder.getFormElement<TextFormElement2>(separatedMetered_gas.ordinal).G0(true)
                }
            } else if (it.first == separatedMetered_service_charge_percent.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(separatedMetered_service_charge_percent.ordinal).E0(it.second)
            } else if (it.first == separatedMetered_elec.value) {
                formBuilder.getFormElement<TextFormElement2>(separatedMetered_elec.ordinal).E0(it.second)
                // The current-reading field's G0 gets true only for "1" on a SUB_DIVIDED lease,
                // and the same holds for water and gas below.
                formBuilder.getFormElement<FormCustomEditTextElement>(separatedMetered_elec_current_reading.ordinal).G0(it.second == "1" && isSectionApplicable("SUB_DIVIDED"))
            } else if (it.first == separatedMetered_water.value) {
                formBuilder.getFormElement<TextFormElement2>(separatedMetered_water.ordinal).E0(it.second)
                formBuilder.getFormElement<FormCustomEditTextElement>(separatedMetered_water_current_reading.ordinal).G0(it.second == "1" && isSectionApplicable("SUB_DIVIDED"))
            } else if (it.first == separatedMetered_gas.value) {
                formBuilder.getFormElement<TextFormElement2>(separatedMetered_gas.ordinal).E0(it.second)
                formBuilder.getFormElement<FormCustomEditTextElement>(separatedMetered_gas_current_reading.ordinal).G0(it.second == "1" && isSectionApplicable("SUB_DIVIDED"))
            } else if (it.first == separatedMetered_elec_current_reading.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(separatedMetered_elec_current_reading.ordinal).E0(it.second)
            } else if (it.first == separatedMetered_water_current_reading.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(separatedMetered_water_current_reading.ordinal).E0(it.second)
            } else if (it.first == separatedMetered_gas_current_reading.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(separatedMetered_gas_current_reading.ordinal).E0(it.second)
            } else if (it.first == commissionFeeForLandlordAmount.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(commissionFeeForLandlordAmount.ordinal).E0(it.second)
            } else if (it.first == commissionFeeForTenantBuyerAmount.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(commissionFeeForTenantBuyerAmount.ordinal).E0(it.second)
            } else if (it.first == rentCollect_Method.value) {
                updateRentCollectMethod(it.second)
            } else if (it.first == rentCollect_BankName.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(rentCollect_BankName.ordinal).E0(it.second)
            } else if (it.first == rentCollect_BankAccountNo.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(rentCollect_BankAccountNo.ordinal).E0(it.second)
            } else if (it.first == rentCollect_BankAccountName.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(rentCollect_BankAccountName.ordinal).E0(it.second)
            } else if (it.first == rentCollect_MethodOther.value) {
                formBuilder.getFormElement<FormCustomEditTextElement>(rentCollect_MethodOther.ordinal).E0(it.second)
            } else if (it.first == specificTerms.value) {
                // specificTerms is stored as a JSON string array. A parse failure is recorded with
                // ErrorReporter and gives an empty list.
                val list: List<String>? = try {
                    getGson().fromJson(it.second, object : TypeToken<List<String?>?>() {}.type)
                } catch (e: Exception) {
                    ErrorReporter.getInstance().recordException(e)
                    null
                }
                val cp = formBuilder.getFormElement<FormMultiEditTextElement>(specificTerms.ordinal)
                cp.items = list ?: ArrayList<String>()
            } else if (it.first == includeInitialReceipts.value) {
                val receipts = formBuilder.getFormElement<TextFormElement2>(includeInitialReceipts.ordinal)
                receipts.E0(it.second)
            } else if (it.first == fee_landlord_responsible_management_fee.value) {
                formBuilder.getFormElement<TextFormElement2>(fee_landlord_responsible_management_fee.ordinal).E0(it.second)
            } else if (it.first == fee_landlord_responsible_gov_rate.value) {
                formBuilder.getFormElement<TextFormElement2>(fee_landlord_responsible_gov_rate.ordinal).E0(it.second)
            }
        }

        // After the loop, the lease type decides the remaining visibility. The second-term
        // reminder is built from firstRentalPrice and cpiPercent, so it shows 0 unless a rent pair
        // was loaded. Example: rent 9000 with cpiPercent "10" gives the first-rent line with
        // "9000" and the CPI line with "10%".
        if (leaseType?.contains("WHOLE_FLAT") == true) {
            formBuilder.getFormElement<DropDownFormElement>(rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal).G0(true)

        }else if (leaseType?.contains("BED") == true || leaseType?.contains("SUB_DIVIDED") == true) {
            (formBuilder.getFormElement(is_second_term_tenancy_agreement.ordinal) as FormHeaderElement).G0(secondTermsTenancy)
            (formBuilder.getFormElement(is_second_term_tenancy_rent_change.ordinal) as SpannableFormElement).G0(secondTermsTenancy)

            val reminder = (formBuilder.getFormElement(is_second_term_tenancy_rent_change_reminder.ordinal) as SpannableFormElement)
            reminder.G0(secondTermsTenancy)
            reminder.z0(resources.getString(R.string.agreement_lease_first_rental_price,firstRentalPrice.toString())+ "\n" + resources.getString(R.string.agreement_lease_lease_second_CPI_reminder,this.cpiPercent+"%"))
            (formBuilder.getFormElement(previous_ar2_form_number.ordinal) as FormCustomEditTextElement).G0(secondTermsTenancy)
            (formBuilder.getFormElement<FormCustomEditTextElement>(second_term_add_sub_percentage.ordinal)).G0(secondTermsTenancy)
            (formBuilder.getFormElement<FormCustomEditTextElement>(second_term_rent_price.ordinal)).G0(secondTermsTenancy)
            (formBuilder.getFormElement<DropDownFormElement>(rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal)).G0(firstTermsTenancy)
            (formBuilder.getFormElement<FormCustomEditTextElement>(rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal)).G0(false)
            (formBuilder.getFormElement<FormButtonElement>(rentIncreasseMaxPerCPI.ordinal)).G0(firstTermsTenancy)

            // Reset second term rent price button
            if (secondTermsTenancy) {
                (formBuilder.getFormElement<FormButtonElement>(reset_second_term_rent_price.ordinal)).G0(secondTermsTenancy)
                // For a second term, the rent, address and room fields get j0(false), most also
                // setContainerVisible(false), and the bond month and amount get G0(false).
                val rentAmountPerMonth = (formBuilder.getFormElement(FormTag.rentAmountPerMonth.ordinal)) as FormCustomEditTextElement
                rentAmountPerMonth.j0(false)
                rentAmountPerMonth.setContainerVisible(false)

                //addressFloor
                val addressFloor = (formBuilder.getFormElement(FormTag.addressFloor.ordinal)) as FormCustomEditTextElement
                addressFloor.j0(false)
                addressFloor.setContainerVisible(false)

                (formBuilder.getFormElement<DropDownFormElement>(securityBondAmountMonth.ordinal)).G0(false)
                (formBuilder.getFormElement<FormCustomEditTextElement>(securityBondAmount.ordinal)).G0(false)
                (formBuilder.getFormElement<RadioButtonField>(AdEstateInputType.ordinal)).enabled = false
                (formBuilder.getFormElement<FormPickerDropDownElement<CategoryItem2>>(FormTag.addressStateId.ordinal)).j0(false)
                (formBuilder.getFormElement<FormCustomEditTextElement>(addressChi.ordinal)).also { it.j0(false);it.setContainerVisible(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(addressEng.ordinal)).also { it.j0(false);it.setContainerVisible(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(addressBlockName.ordinal)).also { it.j0(false);it.setContainerVisible(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(addressChi.ordinal)).also { it.j0(false);it.setContainerVisible(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(addressEng.ordinal)).also { it.j0(false);it.setContainerVisible(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.addressFloor.ordinal)).also { it.j0(false);it.setContainerVisible(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(addressUnit.ordinal)).also { it.j0(false);it.setContainerVisible(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(leaseRoomTypeNo.ordinal)).also { it.j0(false);it.setContainerVisible(false) }
                (formBuilder.getFormElement<DropDownFormElement>(leaseSubdividedRoomHasToilet.ordinal)).also { it.j0(false) }
                (formBuilder.getFormElement<DropDownFormElement>(leaseSubdividedRoomHaswindow.ordinal)).also { it.j0(false) }
                (formBuilder.getFormElement<DropDownFormElement>(leaseSubdividedRoomHaskitchen.ordinal)).also { it.j0(false) }
                (formBuilder.getFormElement<DropDownFormElement>(leaseRoomTypeType.ordinal)).also { it.j0(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(leaseRoomTypeNo.ordinal)).also { it.j0(false);it.setContainerVisible(false) }
                (formBuilder.getFormElement<FormCustomEditTextElement>(leaseRoomTypeSaleable.ordinal)).also { it.j0(false);it.setContainerVisible(false) }
            }
        }


        // showAssessmentSection comes from the loaded flag pair or, for a new agreement, from the
        // server result. It turns on the assessment title, reminder and number together.
        if(showAssessmentSection){
            (formBuilder.getFormElement(lease_assessment_no_title.ordinal) as FormHeaderElement).G0(true)
            (formBuilder.getFormElement(lease_assessment_no_reminder.ordinal) as SpannableFormElement).G0(true)
            (formBuilder.getFormElement(lease_assessment_no.ordinal) as FormCustomEditTextElement).G0(true)
        }


        // Handle key picture IDs
        if ((keyPicIds?.size ?: 0) > 0) {
            // The key pictures are restored from the ids and names passed in. Each URI is marked
            // "EXIST" so that didSelectPic and checkPhotoUploads do not treat it as a new or
            // pending upload.
            val formElement = formBuilder.getFormElement<ImagePickerFormElement>(keyPicForm.ordinal)
            formElement.imageUrls.clear()
            formElement.imageUrls = keyPicNames?.toMutableMap() ?: mutableMapOf()
            keyPicIds?.forEach { (uri, id) ->
                markPhotoAsExisting(formElement, uri, id)
            }
            formElement.imageCounts = keyPicIds ?: mutableMapOf()
        } else {
            // Without ids, the pictures come from the saved JSON. Gson returns null for null
            // input, so with no saved key-picture pair nothing is set. Parse failures are logged
            // and recorded.
            val keyPicJson = agreementFormInfo?.find { it.first == keyPicForm.value }?.second
            try {
                val items = Gson().fromJson<MutableList<PicFormItem>?>(
                    keyPicJson,
                    object : TypeToken<MutableList<PicFormItem>?>() {}.type
                )
                keyPicFormItems = items
                items?.also {
                    this.setPicFormItems(keyPicForm, it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.getInstance().recordException(e)
            }
        }


        if ((bankCardPicIds?.size ?: 0) > 0) {
            // Same restore for the bank card pictures. When bankCardPicIds is empty the list is
            // parsed from the saved JSON into photoItems instead.
            val formElement = formBuilder.getFormElement<ImagePickerFormElement>(rentCollect_BankCardPicForm.ordinal)
            formElement.imageUrls.clear()
            formElement.imageUrls = bankCardPicNames?.toMutableMap() ?: mutableMapOf()
            bankCardPicIds?.forEach { (uri, id) ->
                markPickedPhotoAsExisting(formElement, uri, id)
            }
            formElement.imageCounts = bankCardPicIds ?: mutableMapOf()

        } else {
            val photoItemsJson =
                    agreementFormInfo?.find { it.first == rentCollect_BankCardPicForm.value }?.second
            try {
                val items = Gson().fromJson<MutableList<PicFormItem>?>(
                        photoItemsJson,
                        object : TypeToken<MutableList<PicFormItem>?>() {}.type
                )
                photoItems = items
                items?.also {
                    this.setPicFormItems(rentCollect_BankCardPicForm, it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.getInstance().recordException(e)
            }
        }


        val securityBondAmountString =
                agreementFormInfo?.find { it.first == securityBondAmount.value }?.second
        // The amount is recomputed after the loop, once rent and months are both loaded. The
        // stored amount is used only when "0" months (custom) is selected.
        updateSecurityBondAmount(securityBondAmountString)

        // Every element's value is passed to formBuilder.onValueChanged so listeners see the
        // loaded state. suppressValidation is still set at this point.
        callFormFunction("getValue", true)

        refreshFormState()

        suppressValidation = false
    }

    private var currentStep: Int = 0
    private var leaseUnitType: String? = null
    private var estateId: String? = null
    private var agreementUuid: String? = null
    private var titleTextView: TextView? = null
    private var subtitleTextView: TextView? = null
    private var contentView: View? = null
    private var formJson: String? = null
    private var imageNames: Map<Uri, String>? = null
    private var cpiReferenceUrl: String? = null
    private var resultMessage: String? = null
    private var isEditMode: Boolean = false
    private var isRentIncreaseLimitChanged: Boolean = false

    /**
     * The assessment number starts with false passed to G0 and is shown by showAssessmentSection.
     * The observer validates it only when element.visible is false.
     */
    private fun setupSecondAssessmentNo(element: FormCustomEditTextElement) {
        element.z0(getString(R.string.agreement_lease_second_assessment_no))
        element.i0(Gravity.END)
        element.e0(true)
        element.Z(false)
        element.G0(false)
        element.w0(20)
        element.n0(getString(R.string.form_please_enter))
        element.x0(1)
        element.setAutoFormat(true)
        element.setType(FormCustomEditTextElement.TYPE.MessageFormat)
        element.setSeparator("-")
        // Positions at which the separator is inserted while typing
        element.setSeparatorPositions(listOf(3, 8, 12, 13))
        element.q0(6)
        element.valueObservers.add { value, formElement ->
            onSecondAssessmentNoChanged(element, value, formElement)
        }
    }

    private fun setupUtilityFeeLabel(label: SpannableFormElement) {
        label.B0(ContextCompat.getColor(requireContext(), R.color.color_golden))
        label.e0(true)
        label.visible = false
        label.z0(getString(R.string.agreement_lease_utility_fee))
        label.valueObservers.add { value, formElement ->
            onUtilityFeeLabelChanged(value, formElement)
        }
    }

    /**
     * The rent-increase-limit drop-down uses the "na"/PERCENTAGE/CPI list. didLoadForm sets the
     * same list again for WHOLE_FLAT, BED and SUB_DIVIDED leases.
     */
    private fun setupRentIncreaseLimitDropDown(dropDown: DropDownFormElement) {
        dropDown.z0(getString(R.string.agreement_lease_rent_increase_limit))
        dropDown.e0(true)
        dropDown.setOptions(depositItems)
        dropDown.setVisible(true)
        dropDown.y0(true)
        dropDown.valueObservers.add { value, formElement ->
            onRentIncreaseLimitChanged(dropDown, value, formElement)
        }
    }

    /**
     * With "0" months the security bond amount is entered by hand; otherwise it is
     * calculated as monthly rent times the selected number of months.
     */
    private fun updateSecurityBondAmount(securityBondAmount: String? = null) {
        // "0" months means a custom amount. The field gets j0(true) and the passed amount, or ""
        // when none is passed. For any other month count the amount is rent × months. Example:
        // 8000 × "1.5" gives "12000.0"; the Double's toString always keeps ".0" for whole results.
        // Unparsable rent or months leaves the field alone.
        val months = (formBuilder.getFormElement(FormTag.securityBondAmountMonth.ordinal) as DropDownFormElement).S()
        if (months == "0") {
            val bondAmount =
                formBuilder.getFormElement(FormTag.securityBondAmount.ordinal) as FormCustomEditTextElement
            bondAmount.j0(true)
            bondAmount.E0(securityBondAmount ?: "")
            bondAmount.F0(requireContext().getColor(R.color.color_black))
            return
        }
        val rentAmount = AppUtils.stringToIntOrNull(
            (formBuilder.getFormElement(FormTag.rentAmountPerMonth.ordinal) as FormCustomEditTextElement).S()
        )
        val monthCount = AppUtils.stringToDoubleOrNull(months)
        if (rentAmount != null && monthCount != null) {
            val bondAmount =
                formBuilder.getFormElement(FormTag.securityBondAmount.ordinal) as FormCustomEditTextElement
            bondAmount.j0(false)
            bondAmount.F0(requireContext().getColor(R.color.color_default_text))
            bondAmount.E0((rentAmount * monthCount).toString())
        }
    }

    /**
     * "EXIST" marks a picture already stored on the server. The index is not used.
     */
    private fun markPhotoAsExisting(photoPicker: ImagePickerFormElement, uri: Uri, index: Int) {
        photoPicker.imageNames[uri] = "EXIST"
    }

    private fun onSecondAssessmentNoChanged(
        element: FormCustomEditTextElement,
        value: String?,
        formElement: BaseFormElement<*>
    ) {
        // Validation runs only when element.visible is false; the log line checks the value's form
        // with isAgreementNo.
        element.setContainerVisible((value?.length ?: 0) > 0)
        if (!element.visible) {
            Log.i(logTag, "isAgreementNo: " + AppUtils.isAgreementNo(value.toString()))
            validateElement(formElement)
        }
    }

    private fun onUtilityFeeLabelChanged(value: String?, formElement: BaseFormElement<*>) {
        Log.i(logTag, "rentCollect_Method_reminder: $value")
    }

    /**
     * isRentIncreaseLimitChanged records that the user changed the method. When U() holds, the
     * matching CPI button or percentage field is shown and the drop-down is validated.
     */
    private fun onRentIncreaseLimitChanged(
        dropDown: DropDownFormElement,
        value: String?,
        formElement: BaseFormElement<*>
    ) {
        Log.i(logTag, "rentIncreaseCasePeriodicLeaseMaxAmountMethodDropDown: $value")
        isRentIncreaseLimitChanged = true
        if (dropDown.U()) {
            updateRentIncreaseType(value ?: "")
            validateElement(formElement)
        }
    }

    private fun setupSecondRentalPricePercentageAdjustLabel(label: SpannableFormElement) {
        label.z0(getString(R.string.agreement_lease_second_rental_price_percentage_adjust))
        label.B0(ContextCompat.getColor(requireContext(), R.color.color_black))
        label.e0(true)
        label.visible = false
        label.G0(false)
        label.x0(1)
        label.valueObservers.add { value, formElement ->
            onSecondRentalPricePercentageAdjustChanged(value, formElement)
        }
    }

    /**
     * The observer of this drop-down runs updateRentCollectMethod, which shows the method's extra
     * fields.
     */
    private fun setupRentCollectMethodDropDown(dropDown: DropDownFormElement) {
        dropDown.z0(getString(R.string.agreement_lease_rent_collect_method))
        dropDown.e0(true)
        dropDown.setVisible(true)
        dropDown.y0(true)
        dropDown.valueObservers.add { value, formElement ->
            onRentCollectMethodChanged(value, formElement)
        }
    }

    /**
     * The percentage limit field uses the % suffix and starts with false passed to G0.
     * updateRentIncreaseType passes true to its G0 for "PERCENTAGE", and its hint gets the allowed
     * maximum in didLoadForm.
     */
    private fun setupRentIncreaseLimitPercentage(element: FormCustomEditTextElement) {
        element.i0(Gravity.END)
        element.z0(getString(R.string.agreement_lease_rent_increase_limit_percentage_title))
        element.f0(true)
        element.e0(true)
        element.Z(false)
        element.setType(FormCustomEditTextElement.TYPE.Percentage)
        element.setSuffix("%")
        element.G0(false)
        element.w0(3)
        element.x0(1)
        element.setClearable(true)
        element.s0(2)
        element.q0(6)
        element.valueObservers.add { value, formElement ->
            onRentIncreaseLimitPercentageChanged(element, value, formElement)
        }
    }

    // Matches the key/value entry that marks the first tenancy term
    private fun isFirstTermsTenancyEntry(entry: Pair<*, *>): Boolean {
        return entry.first == "isFirstTermsTenancy"
    }

    private fun markPickedPhotoAsExisting(photoPicker: ImagePickerFormElement, uri: Uri, index: Int) {
        photoPicker.imageNames[uri] = "EXIST"
    }

    private fun onSecondRentalPricePercentageAdjustChanged(value: String?, formElement: BaseFormElement<*>) {
        Log.i(logTag, "rentCollect_Method_reminder: $value")
    }

    private fun onRentCollectMethodChanged(value: String?, formElement: BaseFormElement<*>) {
        // updateRentCollectMethod runs even while suppressValidation is set, so the bank and
        // other-method fields match a loaded method; only the validation is skipped.
        Log.i(logTag, "rentCollect_Method: $value")
        if (value != null) {
            updateRentCollectMethod(value)
        }
        if (!suppressValidation) {
            validateElement(formElement)
        }
    }

    private fun onRentIncreaseLimitPercentageChanged(
        element: FormCustomEditTextElement,
        value: String?,
        formElement: BaseFormElement<*>
    ) {
        Log.i(logTag, "separatedMetered_unity_deposit: $value")
        // The container shows when there is text and p() holds. Validation is skipped during
        // loading.
        element.setContainerVisible((value?.length ?: 0) > 0 && element.p())
        if (!suppressValidation) {
            validateElement(formElement)
        }
    }

    private fun setupLeaseTermHeader(header: FormHeaderElement) {
        header.z0(getString(R.string.agreement_lease_term))
        header.e0(false)
    }

    /**
     * The bank card photo element starts with false passed to G0 and is shown by the BANKDEPOSIT
     * and CHEQUE methods. Its maximum comes from rentCollectBankCardPicForm.maxPic, or 1.
     */
    private fun setupRentCollectBankCardPhotoPicker(photoPicker: ImagePickerFormElement) {
        photoPicker.e0(false)
        photoPicker.Z(false)
        photoPicker.setMultiSelect(true)
        photoPicker.setAllowAdd(false)
        photoPicker.G0(false)
        photoPicker.setAllowDelete(false)
        photoPicker.setMaxCount(agreementInfo?.rentCollectBankCardPicForm?.maxPic ?: 1)
        photoPicker.setSpanCount(4)
        photoPicker.valueObservers.add { value, formElement ->
            onRentCollectBankCardPhotoPickerClicked(photoPicker, value, formElement)
        }
    }

    /**
     * The CPI reference button starts with false passed to G0. updateRentIncreaseType passes true
     * to its G0 for "CPI", and a tap opens cpiReferenceUrl.
     */
    private fun setupCpiReferenceButton(button: FormButtonElement) {
        button.E0(getString(R.string.agreement_lease_rent_increase_limit_follow_cpi_ref))
        button.F0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
        button.Y(ContextCompat.getColor(requireContext(), R.color.color_white))
        button.e0(true)
        button.G0(false)
        button.valueObservers.add { value, formElement ->
            onCpiReferenceClicked(value, formElement)
        }
    }

    // Matches the key/value entry that marks the second tenancy term
    private fun isSecondTermsTenancyEntry(entry: Pair<*, *>): Boolean {
        return entry.first == "isSecondTermsTenancy"
    }

    /**
     * Fires on every back stack change. runSaveCallbackIfCurrent acts only when the entry count
     * equals stateCode, the count recorded in onViewCreated, as it does again once a picker added
     * on top has been popped.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { runSaveCallbackIfCurrent() }

    // Runs the save callback only while this controller is still at its expected back stack level
    private fun runSaveCallbackIfCurrent() {
        if (isAdded && parentFragmentManager.backStackEntryCount == stateCode) {
            ActionRunner().run(createSaveCallback())
        }
    }

    /**
     * The test is case-sensitive, so only exactly "WHOLE_FLAT" gets the periodic and fixed terms;
     * every other type gets the periodic-only list.
     */
    private fun setupLeaseAgreementTermSegmented(builder: FormBuilder, segmented: RadioButtonField) {
        segmented.i0(Gravity.END)
        segmented.f0(false)
        segmented.e0(true)
        segmented.setOptions(
            if (leaseType.equals("WHOLE_FLAT", ignoreCase = false)) getLeaseRoomItems()
            else getSeparatedUtilityItems()
        )
        segmented.valueObservers.add { value, formElement ->
            onLeaseAgreementTermChanged(builder, value, formElement)
        }
    }

    private fun onRentCollectBankCardPhotoPickerClicked(
        photoPicker: ImagePickerFormElement,
        value: String?,
        formElement: BaseFormElement<*>
    ) {
        // Opens the shared PickerFragment without the camera, limited to this element's maxCount
        // and preloaded with its current selection. The !! throws if the provider returns null.
        // activeFormItemId records the element so that the picker's callbacks update it.
        val picker = PickerFragment()
        picker.setDelegate(this)
        picker.setShowCamera(false)
        picker.setMaxCount(photoPicker.maxCount)
        val selectedImages = photoPicker.selectedImagesProvider?.invoke()
        picker.setSelectedImages(selectedImages!!)
        photoPicker.onOpenPicker?.invoke()
        activeFormItemId = formElement.H()
        AppUtils.addFragment(R.id.agreement_info_fragment_container, picker, parentFragmentManager)
    }

    private fun onCpiReferenceClicked(value: String?, formElement: BaseFormElement<*>) {
        // Opens the reference link with ACTION_VIEW. Without a link nothing happens, and
        // ActivityNotFoundException (no app to view it) is recorded rather than thrown.
        try {
            val url = cpiReferenceUrl
            if (url != null) {
                startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
            }
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.getInstance().recordException(e)
        }
    }

    private fun createPhotoPickerModel(): PhotoPicker_DataModel = PhotoPicker_DataModel(requireContext())

    private fun onLeaseAgreementTermChanged(builder: FormBuilder, value: String?, formElement: BaseFormElement<*>) {
        Log.i(logTag, "leaseAgreementTerm: $value")
        AppUtils.hideKeyboard(this)
        // "PERIODIC_TENANCY" shows the periodic notes and the limit method, then applies the
        // current method through updateRentIncreaseType. "FIXED_TERM_LEASE" shows the fixed-term
        // notes and passes false to G0 of the method and percentage. Any other value passes false
        // to G0 of the first reminder. A note updates its label only when agreementInfo has that
        // text.
        if (value == "PERIODIC_TENANCY") {
            agreementInfo?.note_leaseAgreementTerm_PERIODIC_TENANCY?.let { reminder ->
                val label =
                    builder.getFormElement(FormTag.rentIncreaseCasePeriodicLease_reminder.ordinal) as SpannableFormElement
                label.G0(true)
                label.z0(reminder)
            }
            agreementInfo?.rentIncreaseCasePeriodicLease?.let { reminder ->
                val label =
                    builder.getFormElement(FormTag.rentIncreaseCasePeriodicLease_reminder2.ordinal) as SpannableFormElement
                label.G0(true)
                label.z0(reminder)
            }
            val rentIncreaseCasePeriodicLeaseMaxAmountMethod = FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod
            (builder.getFormElement(rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) as DropDownFormElement).G0(true)
            updateRentIncreaseType(
                (builder.getFormElement(rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) as DropDownFormElement).S()
            )
        } else if (value == "FIXED_TERM_LEASE") {
            agreementInfo?.note_leaseAgreementTerm_FIXED_TERM_LEASE?.let { reminder ->
                val label =
                    builder.getFormElement(FormTag.rentIncreaseCasePeriodicLease_reminder.ordinal) as SpannableFormElement
                label.G0(true)
                label.z0(reminder)
            }
            agreementInfo?.rentIncreaseCaseFixedTermLease?.let { reminder ->
                val label =
                    builder.getFormElement(FormTag.rentIncreaseCasePeriodicLease_reminder2.ordinal) as SpannableFormElement
                label.G0(true)
                label.z0(reminder)
            }
            (builder.getFormElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) as DropDownFormElement)
                .G0(false)
            (builder.getFormElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal) as FormCustomEditTextElement)
                .G0(false)
        } else {
            (builder.getFormElement(FormTag.rentIncreaseCasePeriodicLease_reminder.ordinal) as SpannableFormElement)
                .G0(false)
        }
    }

    /**
     * The bank name field starts with false passed to G0 and is aligned to START, unlike the
     * END-aligned account fields. updateRentCollectMethod passes true to its G0 for both bank
     * methods.
     */
    private fun setupRentCollectBankName(element: FormCustomEditTextElement) {
        element.z0(requireContext().getString(R.string.agreement_lease_rent_collect_bank_name))
        element.n0("(" + getString(R.string.form_please_enter) + ")")
        element.i0(Gravity.START)
        element.e0(false)
        element.G0(false)
        element.setClearable(true)
        element.x0(1)
        element.s0(1)
        element.q0(6)
        element.valueObservers.add { value, formElement ->
            onRentCollectBankNameChanged(element, value, formElement)
        }
    }

    var picFormItems: List<PicFormItem>? = null

    /**
     * The block, floor, unit, Chinese and English street and state rows all get G0(!isHide)
     * together, so true hides the whole manual address group.
     */
    private fun setAddressFieldsHidden(isHide: Boolean) {
        formBuilder.getElement<FormCustomEditTextElement>(FormTag.addressBlockName.ordinal).G0(!isHide)
        formBuilder.getElement<FormCustomEditTextElement>(FormTag.addressFloor.ordinal).G0(!isHide)
        formBuilder.getElement<FormCustomEditTextElement>(FormTag.addressUnit.ordinal).G0(!isHide)
        formBuilder.getElement<FormCustomEditTextElement>(FormTag.addressChi.ordinal).G0(!isHide)
        formBuilder.getElement<FormCustomEditTextElement>(FormTag.addressEng.ordinal).G0(!isHide)
        formBuilder.getElement<FormPickerDropDownElement<CategoryItem2>>(FormTag.addressStateId.ordinal).G0(!isHide)
    }

    private fun createRedirectAction(redirectTo: AppNavigation): () -> Unit {
        // Used as retryAction after an error that names a redirect target, so a retry goes to that
        // page instead of reloading.
        return { navigateToRedirect(this, redirectTo) }
    }

    /**
     * Enum valueOf throws IllegalArgumentException for any name that is not an ACTION constant,
     * including the "" used when the argument is missing.
     */
    private fun parseAction(tag: String) = AgreementFormDataModel.ACTION.valueOf(tag)

    private fun createReloadAction(): () -> Unit = { applyPhotoUris(this) }


    private val formInfoDataModel: AgreementFormInfoDataModel by lazy { AgreementFormInfoDataModel(requireContext()) }

    val formTitle: String by lazy { getAgreementBuyRentsName() + getLeaseTypeName() }

    private var isWithAgency = false

    /**
     * "LEASE" and "PURCHASE" map to their titles and anything else gives "". The result is used as
     * the toolbar subtitle.
     */
    fun getAgreementBuyRentsName(): String {
        return when (agreementBuyRents) {
            "LEASE" -> getString(R.string.agreement_lease)
            "PURCHASE" -> getString(R.string.agreement_buy)
            else -> ""
        }
    }

    // Recalculates the lease end date from the duration, start date and free periods;
    // an empty value hides the duration reminder and resets the end date.
    fun updateLeaseEndDate(value: String, otherThread: Boolean = false) {
        // value only triggers the work: empty hides the duration reminder and shows "--" as the
        // end date. Otherwise the duration, start date and free days are read (empty free days
        // become "0"), and the model is asked to calculate only when duration and start date are
        // both set. The answer comes back in didCalculateEndDate.
        if (value.length <= 0) {
            try {
                if (isFormCreated()) {
                    (formBuilder.getElement(FormTag.leaseDurationReminder.ordinal) as SpannableFormElement).G0(false)
                    (formBuilder.getElement(FormTag.leaseEndDate.ordinal) as FormCustomEditTextElement).setDisplayText("--")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(logTag, e.message.toString())
            }
            return
        }
        try {
            val leaseDurationMonths =
                (formBuilder.getElement(FormTag.leaseDurationMonths.ordinal) as DropDownFormElement).S()
            val leaseStartDate = (formBuilder.getElement(FormTag.leaseStartDate.ordinal) as FormPickerDateElement).S()
            var freePeriods =
                (formBuilder.getElement(FormTag.rentAmountFreePeriods.ordinal) as FormCustomEditTextElement).S()
            if (freePeriods.length <= 0) {
                freePeriods = "0"
            }
            if (leaseDurationMonths.length > 0 && leaseStartDate.length > 0) {
                // otherThread selects the secondary model, so two calculations can be in flight on
                // separate instances.
                if (otherThread) {
                    secondFormInfoModel.calculateEndDate2(leaseDurationMonths, leaseStartDate, freePeriods)
                } else {
                    primaryFormInfoModel.calculateEndDate2(leaseDurationMonths, leaseStartDate, freePeriods)
                }
            }
            Log.i(logTag, "checkin_start_date isValidDate:$value")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(logTag, e.message.toString())
        }
    }

    /**
     * Each saved picture is keyed by the URI parsed from uploadTempUrl and numbered from 1 in list
     * order, marked "EXIST", and given its pic id and file name. Example: two items give counts
     * {uri1: 1, uri2: 2}. Thumbnails are cleared first, and any exception is only logged.
     */
    fun setPicFormItems(formTag: FormTag, picFormItems: List<PicFormItem>) {
        val imageElement = formBuilder.getElement(formTag.ordinal) as ImagePickerFormElement
        try {
            imageElement.imageThumbnails.clear()
            val uriToIndex: MutableMap<Uri, Int> = LinkedHashMap()
            picFormItems.forEachIndexed { index, item ->
                val uri = Uri.parse(item.uploadTempUrl)
                uriToIndex[uri] = index + 1
                imageElement.imageNames[uri] = "EXIST"
                imageElement.imageThumbnails[uri] = item.picId
                imageElement.imageUrls[uri] = item.picFileName
            }
            imageElement.imageCounts = uriToIndex
        } catch (e: Exception) {
            Log.i(logTag, "setPicFormItems isValidDate:" + imageElement.R().toString())
        }
    }

    /**
     * "CPI" passes true to G0 of the reference button and false to the percentage; "PERCENTAGE"
     * does the reverse. Any other value, including "na" and null, passes false to both.
     */
    fun updateRentIncreaseType(value: String?) {
        if (value == "CPI") {
            (formBuilder.getElement(FormTag.rentIncreasseMaxPerCPI.ordinal) as FormButtonElement).G0(true)
            (formBuilder.getElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal) as FormCustomEditTextElement)
                .G0(false)
            return
        }
        if (value == "PERCENTAGE") {
            (formBuilder.getElement(FormTag.rentIncreasseMaxPerCPI.ordinal) as FormButtonElement).G0(false)
            (formBuilder.getElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal) as FormCustomEditTextElement)
                .G0(true)
            return
        }
        (formBuilder.getElement(FormTag.rentIncreasseMaxPerCPI.ordinal) as FormButtonElement).G0(false)
        (formBuilder.getElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal) as FormCustomEditTextElement)
            .G0(false)
    }

    /**
     * "BED", "WHOLE_FLAT" and "SUB_DIVIDED" map to display names and anything else gives "".
     */
    fun getLeaseTypeName(): String {
        return when (leaseType) {
            "BED" -> getString(R.string.agreement_bed)
            "WHOLE_FLAT" -> getString(R.string.agreement_flat)
            "SUB_DIVIDED" -> getString(R.string.agreement_sub_divided)
            else -> ""
        }
    }

    var errorCode: String? = null

    /**
     * Builds "N/A" (id "") followed by one option per state. A state with both names shows
     * "English-Chinese", one with a single name shows that name, and one with neither is skipped.
     * The option whose id equals addressStateId becomes the value, otherwise "N/A". G0 gets true
     * only when there is at least one real state (size > 1).
     */
    fun populateStateOptions(states: List<State>) {
        val optionList = ArrayList<CategoryItem2>()
        optionList.add(0, CategoryItem2("", "N/A"))
        for (state in states) {
            if (state.stateNameEng.length > 0 && state.stateName.length > 0) {
                optionList.add(
                    CategoryItem2(state.stateId, state.stateNameEng + "-" + state.stateName)
                )
            } else if (state.stateName.length > 0 && state.stateNameEng.length == 0) {
                optionList.add(CategoryItem2(state.stateId, state.stateName))
            } else if (state.stateName.length == 0 && state.stateNameEng.length > 0) {
                optionList.add(CategoryItem2(state.stateId, state.stateNameEng))
            }
        }
        var defaultState = optionList.firstOrNull { it.id == addressStateId }

        val stateElement = formBuilder.getElement<FormPickerDropDownElement<CategoryItem2>>(FormTag.addressStateId.ordinal)
        stateElement.G0(if (optionList.size > 1) true else false)

        if (defaultState == null) {
            stateElement.E0(CategoryItem2("", "N/A", null))
            (stateElement.m() as? TextView)?.setText("N/A")
        } else {
            stateElement.E0(defaultState)
            (stateElement.m() as? TextView)?.setText(defaultState.name)
        }
        stateElement.options = optionList
    }

    /**
     * desc goes into the duration reminder and endDate into the end-date field.
     */
    override fun didCalculateEndDate(endDate: String, desc: String) {
        val reminderElement =
            formBuilder.getElement(FormTag.leaseDurationReminder.ordinal) as SpannableFormElement
        reminderElement.G0(true)
        reminderElement.z0(desc)
        (formBuilder.getElement(FormTag.leaseEndDate.ordinal) as FormCustomEditTextElement).E0(endDate)
    }

    /**
     * Handles a failed photo upload. Every picture still "PROGRESS" becomes "FAIL". The alert's
     * onConfirm drops the failed pictures from the selection, and its onCancel retries them
     * through retryFailedUploads.
     */
    override fun didFailSubmitWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        AppUtils.dismissLoading(this)
        // The !! throws NullPointerException if this arrives before any picker has set
        // activeFormItemId.
        val photoElement = formBuilder.getElement(activeFormItemId!!) as ImagePickerFormElement
        // Uploads still in progress are marked as failed
        val updatedStatus = LinkedHashMap<Uri, String>()
        for ((uri, status) in photoElement.imageNames) {
            if (status == "PROGRESS") {
                updatedStatus[uri] = "FAIL"
                continue
            }
            updatedStatus[uri] = status
        }
        photoElement.imageNames = updatedStatus
        if (isAdded) {
            AppUtils.showAlertDialog(
                this,
                requireContext(),
                getString(R.string.photoPicker_upload_error),
                errorMsg,
                R.drawable.cloud_cross,
                resources.getString(R.string.common_confirm),
                resources.getString(R.string.common_delete),
                resources.getString(R.string.furniture_form_picture_upload_again),
                onConfirm = { photoElement.imageCounts = photoElement.imageCounts.filterKeys { photoElement.imageNames[it] != "FAIL" } },
                onCancel = { retryFailedUploads(photoElement, null, 0) }
            )
        }
    }

    /**
     * Errors from the form info model (search, lookup, end date, payments). When the answer names
     * a redirect target, the retry action goes there; otherwise retryAction keeps the reload set
     * in onViewCreated.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: AgreementFormInfoDataModel.TAG?
    ) {
        if (isAdded) {
            AppUtils.dismissLoading(this)
            errorMessage = errorMsg
            this.errorCode = errorCode
            if (redirectTo != null) {
                retryAction = createRedirectAction(redirectTo)
            }
            showError(errorMsg, errorCode)
        }
    }

    /**
     * Fills the estate name, both street addresses and the state options from the estate found for
     * the stored id. For a second term the estate and street fields are disabled with their
     * containers hidden, and the reset button gets false passed to its G0. The manual address rows
     * are then shown again.
     */
    override fun didGetEstatenameBycatId(estate: Estate) {
        if(isAdded) {
            selectedEstate = estate
            populateStateOptions(estate.cat.states)
            val addressCatIdElement =
                formBuilder.getElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement
            addressCatIdElement.E0(estate.name)
            addressCatIdElement.isEnabled = !secondTermsTenancy
            addressCatIdElement.setContainerVisible(!secondTermsTenancy)
            val addressChiElement =
                formBuilder.getElement(FormTag.addressChi.ordinal) as FormCustomEditTextElement
            addressChiElement.E0(estate.cat.catGeoaddr)
            addressChiElement.isEnabled = !secondTermsTenancy
            addressChiElement.setContainerVisible(!secondTermsTenancy)
            val addressEngElement =
                formBuilder.getElement(FormTag.addressEng.ordinal) as FormCustomEditTextElement
            addressEngElement.E0(estate.cat.catGeoaddrEng)
            addressEngElement.isEnabled = !secondTermsTenancy
            addressEngElement.setContainerVisible(!secondTermsTenancy)
            val resetButtonElement =
                formBuilder.getElement(FormTag.AddressReset.ordinal) as FormButtonElement
            resetButtonElement.G0(!secondTermsTenancy)

            estateLatLng = LatLng(estate.cat.catGeoy.toDouble(), estate.cat.catGeox.toDouble())
            setAddressFieldsHidden(false)
        }
    }

    var formId: String? = null
    var photoUriToUrl: Map<Uri, String>? = null
    var isReady = false
    lateinit var lazyDependency: Lazy<*>

    override fun didLoadForm(loadFormResult: LoadFormResult?) {
        // The result is kept even when the fragment is detached, so later reminders and limits can
        // still read it.
        agreementInfo = loadFormResult
        // Each duration becomes an option whose id is the raw value and whose label is the "n
        // months" string.
        var keyRelArray = ArrayList<CategoryItem>()
        if (isAdded) {
            loadFormResult?.leaseDurationMonthProvided?.let { leaseDurationList ->
                for (vItem in leaseDurationList) {
                    keyRelArray.add(
                        CategoryItem(
                            vItem,
                            requireContext().resources.getString(
                                R.string.agreement_lease_term_month,
                                vItem
                            )
                        )
                    )
                }
            }
            var leaseItemsArray = ArrayList<CategoryItem>()
            loadFormResult?.leaseItemsAvailable?.let { vItems ->
                for (vItem in vItems) {
                    // English items use additionalNameEng; every other language uses
                    // additionalName.
                    if (DefaultsKeys().appLang == APP_LANG.English.app_lang) {
                        leaseItemsArray.add(
                            CategoryItem(
                                vItem.additionalId, vItem.additionalNameEng
                            )
                        )
                    } else {
                        leaseItemsArray.add(
                            CategoryItem(
                                vItem.additionalId, vItem.additionalName
                            )
                        )
                    }
                }
            }

            var rentCollectMethodArray = ArrayList<CategoryItem>()
            loadFormResult?.rentCollectMethodsAvailable?.let { vItems ->
                for (vItem in vItems) {
                    // The collect-rent-service method is offered only when the stored domain name
                    // preference equals one fixed value and the "isWithinSubnet" preference is
                    // true; every other method is always offered.
                    if (vItem.id == "HSE28_COLLECT_RENT_SERVICE") {
                        // only offered on this domain and when the device is within the subnet
                        if (AppPreferences.getString("domainName") == "https://www.property-portal.example") {
                            if (AppPreferences.getBoolean("isWithinSubnet", false)) {
                                run {
                                    rentCollectMethodArray.add(
                                        CategoryItem(
                                            vItem.id, vItem.name
                                        )
                                    )
                                }
                            }
                        }
                    } else {
                        rentCollectMethodArray.add(
                            CategoryItem(
                                vItem.id, vItem.name
                            )
                        )
                    }
                }
            }


            var subdivisionArray = ArrayList<CategoryItem>()
            loadFormResult?.subdividedTypes?.let { vItems ->
                for (vItem in vItems) {
                    subdivisionArray.add(
                        CategoryItem(
                            vItem.value, vItem.name
                        )
                    )
                }
            }
            // "0" is always first. updateSecurityBondAmount treats it as a custom, typed-in
            // amount.
            var mContent = ArrayList<CategoryItem>()
            mContent.add(
                0, CategoryItem(
                    "0",
                    requireContext().resources.getString(R.string.common_custom)
                )
            )
            // A whole flat offers whole months. Example: max "3" gives "0", "1", "2" and "3". A
            // non-integer max adds no months.
            if (leaseType?.contains("WHOLE_FLAT") == true) {
                loadFormResult?.securityBondAmountMonthMax?.let { vItems ->
                    vItems.let {
                        AppUtils.stringToIntOrNull(vItems)?.let {
                            for (i in 1..it) {
                                mContent.add(
                                    CategoryItem(
                                        i.toString(),
                                        requireContext().resources.getString(
                                            R.string.agreement_lease_term_month,
                                            i.toString()
                                        )
                                    )
                                )
                            }
                        }
                    }
                }
                (formBuilder.getFormElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) as SingleSelectFormItem).setOptions(
                    depositItems
                )
            } else if (leaseType?.contains("BED") == true || leaseType?.contains("SUB_DIVIDED") == true) {
                // BED and SUB_DIVIDED leases offer half-month steps. Example: max "3" gives 0.5,
                // 1, 1.5, 2, 2.5 and 3, formatted with "0.##" so that 1.0 shows as "1". The loop
                // adds 0.5 before each entry and stops once i reaches the max.
                loadFormResult?.securityBondAmountMonthMax?.let { vItems ->
                    vItems.let {
                        AppUtils.parseDoubleOrNull(vItems)?.toDouble()?.let {
                            // half-month steps up to the maximum
                            var i = 0.0
                            while (i < it) {
                                i += 0.5
                                val df = DecimalFormat("0.##").apply {
                                    roundingMode = RoundingMode.FLOOR
                                }
                                mContent.add(
                                    CategoryItem(
                                        df.format(i).toString(),
                                        requireContext().resources.getString(
                                            R.string.agreement_lease_term_month,
                                            df.format(i)
                                                .toString()
                                        )
                                    )
                                )
                            }
                        }
                    }
                }
                (formBuilder.getFormElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) as SingleSelectFormItem).setOptions(
                    depositItems
                )
            }
            (formBuilder.getFormElement(
                FormTag.leaseRoomTypeType.ordinal
            ) as SingleSelectFormItem).apply {
                // G0 gets true only when the list has options, so a drop-down with nothing to pick
                // stays off.
                G0(subdivisionArray.size > 0)
                setOptions(subdivisionArray)
            }
            (formBuilder.getFormElement(
                FormTag.leaseDurationMonths.ordinal
            ) as SingleSelectFormItem).apply {
                G0(keyRelArray.size > 0)
                setOptions(keyRelArray)
            }
            (formBuilder.getFormElement(
                FormTag.leaseAdditionalLeasedItems.ordinal
            ) as PickerFormItem).setOptions(leaseItemsArray)
            (formBuilder.getFormElement(FormTag.rentCollect_Method.ordinal) as SingleSelectFormItem).setOptions(
                rentCollectMethodArray
            )


            (formBuilder.getFormElement(FormTag.rentCollect_Method_reminder.ordinal) as SpannableFormElement).apply {
                z0(loadFormResult?.rentCollectMethod28HseRepresentNote)
            }

            (formBuilder.getFormElement(FormTag.rentCollect_Method_reminder.ordinal) as SpannableFormElement).apply {
                z0(loadFormResult?.rentCollectMethod28HseRepresentNote)
            }


            (formBuilder.getFormElement(FormTag.rentIncreaseCasePeriodicLease_reminder2.ordinal) as SpannableFormElement).apply {
                G0(true)
                z0(loadFormResult?.note_leaseAgreementTerm_PERIODIC_TENANCY)
            }


            (formBuilder.getFormElement(FormTag.isIndependentElecGasWaterReminder.ordinal) as SpannableFormElement).apply {
                z0(loadFormResult?.individualGasWaterElecWord)
            }


            (formBuilder.getFormElement(FormTag.securityBondAmountMonth.ordinal) as SingleSelectFormItem).apply {
                setOptions(mContent)
            }
            (formBuilder.getFormElement(FormTag.leaseStartDate.ordinal) as FormPickerDateElement).b()
            // The allowed maximum becomes the hint of the percentage field only when it is above
            // 0.
            loadFormResult?.let {
                it.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercentAllowed.takeIf { it > 0 }
                    ?.let { (formBuilder.getFormElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal) as FormCustomEditTextElement).apply { n0(requireContext().resources.getString(R.string.agreement_max,it.toString())) } }
            }

            // When the server fixes the government rate, only the reminder shows, following
            // feeLandlordResponsibleGovRate. Otherwise the reminder is off and the switch gets
            // true passed to G0. The management fee below follows the same pattern.
            if ((loadFormResult?.feeResponsibleGovRateFixed == true)) {
                (formBuilder.getFormElement(FormTag.fee_landlord_responsible_gov_rate_reminder.ordinal) as SpannableFormElement).apply {
                    G0(loadFormResult?.feeLandlordResponsibleGovRate == true)
                }
            } else {
                (formBuilder.getFormElement(FormTag.fee_landlord_responsible_gov_rate_reminder.ordinal) as SpannableFormElement).apply {
                    G0(false)
                }
                (formBuilder.getFormElement(FormTag.fee_landlord_responsible_gov_rate.ordinal) as TextFormElement2).apply {
                    G0(true)
                }
            }
            if ((loadFormResult?.feeResponsibleManagementFeeFixed == true)) {
                (formBuilder.getFormElement(FormTag.fee_landlord_responsible_management_fee_reminder.ordinal) as SpannableFormElement).apply {
                    G0(loadFormResult?.feeLandlordResponsibleManagementFee==true)

                }
            } else {
                (formBuilder.getFormElement(FormTag.fee_landlord_responsible_management_fee_reminder.ordinal) as SpannableFormElement).apply {
                    G0(false)
                }
                (formBuilder.getFormElement(FormTag.fee_landlord_responsible_management_fee.ordinal) as TextFormElement2).apply {
                    G0(true)
                }
            }
            (formBuilder.getFormElement(FormTag.fee_include_water_etc_unity_reminder.ordinal) as SpannableFormElement).apply {
                G0(loadFormResult?.feeIncludeWaterEtcUnity==true)
            }
            (formBuilder.getFormElement(FormTag.leaseAgreementTerm.ordinal) as RadioButtonField).apply {
                if (leaseType?.contains("WHOLE_FLAT") == true) {
                    setOptions(getLeaseRoomItems())
                } else {
                    setOptions(getSeparatedUtilityItems())
                }
            }
            // For a new agreement the term flags come from the server, and the three flag pairs
            // are replaced so that applyAgreementFormInfo reads the same values. On a null list
            // the removeIf and add calls are skipped.
            if (action == AgreementFormDataModel.ACTION.new_) {
                showAssessmentSection=agreementInfo?.show_assessment_section == true
                secondTermsTenancy = agreementInfo?.isSecondTermsTenancy == true
                firstTermsTenancy = agreementInfo?.isFirstTermsTenancy == true
                agreementFormInfo?.removeIf { it.first == "isFirstTermsTenancy" }
                agreementFormInfo?.removeIf { it.first == "isSecondTermsTenancy" }
                agreementFormInfo?.removeIf { it.first == "show_assessment_section" }
                agreementFormInfo?.add(
                    Pair(
                        "isFirstTermsTenancy",
                        if (agreementInfo?.isFirstTermsTenancy == true) "1" else "0"
                    )
                )
                agreementFormInfo?.add(
                    Pair(
                        "isSecondTermsTenancy",
                        if (agreementInfo?.isSecondTermsTenancy == true) "1" else "0"
                    )
                )
                agreementFormInfo?.add(
                    Pair(
                        "show_assessment_section",
                        if (agreementInfo?.show_assessment_section == true) "1" else "0"
                    )
                )
            }
            formRemark = loadFormResult?.rent_increase_max_reference_url
            cpiReferenceUrl = loadFormResult?.rent_increase_max_reference_url
            // Both the CPI reminder and the percentage cap read this value; it defaults to "10"
            // when the server gives none.
            cpiPercent = loadFormResult?.second_term_add_sub_percentage_max ?: "10"
            secondTermMaxPercentage = cpiPercent
            // With saved pairs, applyAgreementFormInfo runs on Main and then dismisses the loading
            // dialogs; it clears suppressValidation itself. Without pairs, the visibility is set
            // here straight from the server flags, and suppressValidation is cleared at the end of
            // this branch.
            if ((agreementFormInfo?.size ?: 0) > 0) {
                CoroutineScope(Dispatchers.Main).launch {
                    applyAgreementFormInfo(agreementFormInfo)
                    withContext(Dispatchers.Main) {
                        AppUtils.dismissFragmentDialogs(this@AgreementInfoViewController)
                    }
                }
            } else {
                if(agreementInfo?.show_assessment_section==true){
                    (formBuilder.getFormElement(FormTag.lease_assessment_no_title.ordinal) as FormHeaderElement).apply {
                        G0(true)
                    }
                    (formBuilder.getFormElement(FormTag.lease_assessment_no_reminder.ordinal) as SpannableFormElement).apply {
                        G0(true)
                    }
                    (formBuilder.getFormElement(FormTag.lease_assessment_no.ordinal) as FormCustomEditTextElement).apply {
                        G0(true)
                    }
                }

                if (leaseType?.contains("WHOLE_FLAT") == true) {
                    (formBuilder.getFormElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) as SingleSelectFormItem).apply {
                        G0(true)
                    }
                } else if (leaseType?.contains("BED") == true || leaseType?.contains("SUB_DIVIDED") == true) {
                    (formBuilder.getFormElement(FormTag.is_second_term_tenancy_agreement.ordinal) as FormHeaderElement).apply {
                        G0(agreementInfo?.isSecondTermsTenancy == true)
                    }
                    (formBuilder.getFormElement(FormTag.is_second_term_tenancy_rent_change.ordinal) as SpannableFormElement).apply {
                        G0(agreementInfo?.isSecondTermsTenancy == true)
                    }
                    (formBuilder.getFormElement(FormTag.is_second_term_tenancy_rent_change_reminder.ordinal) as SpannableFormElement).apply {
                        G0(agreementInfo?.isSecondTermsTenancy == true)
                        // No pairs were applied in this branch, so firstRentalPrice is still 0 in
                        // this text.
                        z0(
                            requireContext().resources.getString(
                                R.string.agreement_lease_first_rental_price,
                                firstRentalPrice.toString()
                            ) + "\n" +
                                    requireContext().resources.getString(
                                        R.string.agreement_lease_lease_second_CPI_reminder,
                                        "$cpiPercent%"
                                    )
                        )
                    }
                    (formBuilder.getFormElement(FormTag.previous_ar2_form_number.ordinal) as FormCustomEditTextElement).apply {
                        G0(agreementInfo?.isSecondTermsTenancy == true)
                    }
                    (formBuilder.getFormElement(FormTag.second_term_add_sub_percentage.ordinal) as FormCustomEditTextElement).apply {
                        G0(agreementInfo?.isSecondTermsTenancy == true)
                    }
                    (formBuilder.getFormElement(FormTag.second_term_rent_price.ordinal) as FormCustomEditTextElement).apply {
                        G0(agreementInfo?.isSecondTermsTenancy == true)
                    }
                    (formBuilder.getFormElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) as SingleSelectFormItem).apply {
                        G0(agreementInfo?.isFirstTermsTenancy == true)
                    }
                    (formBuilder.getFormElement(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal) as FormCustomEditTextElement).apply {
                        G0(false)
                    }
                    (formBuilder.getFormElement(FormTag.rentIncreasseMaxPerCPI.ordinal) as FormButtonElement).apply {
                        G0(false)
                    }
                    if (agreementInfo?.isSecondTermsTenancy == true) {
                        (formBuilder.getFormElement(FormTag.securityMaxBondNotes.ordinal) as SpannableFormElement).apply {
                            G0(agreementInfo?.isSecondTermsTenancy == true)
                        }
                        (formBuilder.getFormElement(FormTag.securityBondAmountMonth.ordinal) as SingleSelectFormItem).apply {
                            G0(false)
                        }
                        (formBuilder.getFormElement(FormTag.securityBondAmount.ordinal) as FormCustomEditTextElement).apply {
                            G0(false)
                        }
                    }
                }
                AppUtils.dismissFragmentDialogs(this@AgreementInfoViewController)
                suppressValidation=false
            }
        }
    }

    override fun didLoadFormJson(loadFormResultJson: JSONObject?) {}

    /**
     * Builds a fresh option list with "manual" preselected, then marks isFormSubmitted.
     */
    override fun didManualInput() {
        (formBuilder.getFormElement(FormTag.AdEstateInputType.ordinal) as RadioButtonField).options =
                listOf(
                        SelectableItem(
                                "auto",
                                getString(R.string.property_list_use_auto)
                        ),
                        SelectableItem(
                                "manual",
                                getString(R.string.property_form_estate_mode_manual),
                                true
                        )
                )
        isFormSubmitted = true
    }

    override fun didRequestFormFormat(
            sampleLeaseNote: String?,
            sampleLeaseUrl: String?,
            sampleAgreementDownloadNotes: String?,
            downloadLinks: JSONArray?
    ) {}

    /**
     * A null payment passes false to the reminder's G0 and sets its text to "". Otherwise each
     * item becomes a "label: amount" line ending in a newline. Example: two items give "Rent:
     * 9000\nDeposit: 18000\n". G0 gets true when there is at least one line.
     */
    override fun didRefreshInitPayment(payment: InitPayment?) {
        if (!isAdded) return
        if (payment == null) {
            (formBuilder.getFormElement(FormTag.includeInitialReceiptsReminder.ordinal) as
                            SpannableFormElement)
                    .run {
                        G0(false)
                        z0("")
                    }
            return
        }
        var message = ""
        payment.items.forEach { item ->
            val key = item.label
            val value = item.amount
            message += key + ": " + value + "\n"
        }
        (formBuilder.getFormElement(FormTag.includeInitialReceiptsReminder.ordinal) as SpannableFormElement)
                .run {
                    G0(message.isNotEmpty())
                    z0(message)
                }
    }

    /**
     * The selection is cleared before the isAdded check, so a late answer still resets it.
     */
    override fun didSearchCatname(filterItemList: MutableList<FilterItem>?, estateList: MutableList<Estate>) {
        Log.i(logTag, "didSearchCatname :${filterItemList?.size}")
        hasUnsavedChanges = false
        this.estateList?.clear()
        this.estateList = estateList.toMutableList()
        selectedEstate = null
        if (!isAdded) return

        // An empty result while the field is null or non-empty shows a single entry with id ""
        // offering manual input; it returns afterwards.
        if (filterItemList != null && filterItemList.size == 0) {
            val catName =
                    (formBuilder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).R()
            if ((catName == null || catName.length != 0) && isAdded) {
                // No match: offer a single entry that lets the user type the address manually
                filterItems =
                        listOf(
                                FilterItem(
                                        "",
                                        getString(R.string.property_form_no_result) + "(" +
                                                getString(R.string.property_form_manual_input) + ")"
                                )
                        )
                getFilterDelegate().showPopup(
                        rootView,
                        listOf(
                                FilterItem(
                                        "",
                                        getString(R.string.property_form_no_result) + "(" +
                                                getString(R.string.property_form_manual_input) + ")"
                                )
                        )
                )
                return
            }
        }
        // An empty list (with empty text) and emptied text both return without showing anything,
        // so clearing the field while a search is running does not pop stale results.
        if (filterItemList != null && filterItemList.size == 0) return

        val catName =
                (formBuilder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).R()
        if (catName != null && catName.length == 0) return

        filterItems = filterItemList
        getFilterDelegate().showPopup(rootView, filterItemList)
    }

    /**
     * The picker was cancelled: the active element's selection is replaced by the map the picker
     * hands back.
     */
    override fun didSelectCaneclPic(selectedItems: MutableMap<Uri, Int>) {
        for ((key, value) in selectedItems) {
            Log.i(logTag, "didSelectCaneclPic key:$key value:$value")
        }

        (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageCounts = selectedItems
    }

    /**
     * A null id is ignored. The id is looked up among the last search's estates, and when found
     * the street addresses, estate name and state options are filled and the search field's error
     * is cleared.
     */
    override fun didSelectFilter(seleted: String?) {
        if (seleted == null) return
        selectedEstate = estateList?.firstOrNull { it.value.equals(seleted) }
        Log.i(logTag, "didSelectFilter :${selectedEstate?.name}")
        selectedEstate?.let { estate ->
            setAddressFieldsHidden(false)
            (formBuilder.getFormElement(FormTag.addressChi.ordinal) as FormCustomEditTextElement)
                    .E0(estate.cat.catGeoaddr)
            (formBuilder.getFormElement(FormTag.addressEng.ordinal) as FormCustomEditTextElement)
                    .E0(estate.cat.catGeoaddrEng)
            val catIdElement =
                    formBuilder.getFormElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement
            clearFocusAndHideKeyboard(catIdElement.m())
            catIdElement.k0(null)
            catIdElement.E0(estate.name)
            populateStateOptions(estate.cat.states)
            estateLatLng =
                    LatLng(estate.cat.catGeoy.toDouble(), estate.cat.catGeox.toDouble())
        }
    }

    /**
     * A selected URI with no uploaded file name becomes "PROGRESS" and needs an upload. An
     * uploaded one that is "DONE" is skipped. Any other uploaded one (for example "EXIST" or
     * "FAIL") also triggers the upload. Example: new A plus done B sends both; done B alone sends
     * nothing.
     */
    override fun didSelectPic(selectedItems: MutableMap<Uri, Int>) {

        Log.i(logTag, "didSelectPic :" + selectedItems.size)

        for ((key, value) in selectedItems) {
            Log.i(logTag, "didSelectPic key:$key value:$value")
        }

        val imagesMap: MutableMap<Uri, String> =
                (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageNames
        val uploadedImagesMap: MutableMap<Uri, String> =
                (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageUrls

        for ((key, value) in uploadedImagesMap) {
            Log.i(logTag, "uploadedImageWithUri - key:$key  value:$value")
        }

        var isWritedStarting = false
        for (selectedItem in selectedItems) {
            if (!uploadedImagesMap.containsKey(selectedItem.key)) {
                isWritedStarting = true
                imagesMap[selectedItem.key] = "PROGRESS"
                continue
            } else if (imagesMap[selectedItem.key].equals("DONE")) {
                continue
            }
            isWritedStarting = true
        }

        (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageUrls = uploadedImagesMap
        (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageCounts = selectedItems
        (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageNames = imagesMap
        if (isWritedStarting) {
            // The whole current selection is submitted with the statuses just set, not only the
            // new pictures.
            photoPickerDataModel.let {
                it.submitPhotosWithCoroutine(
                        PhotoPicker_DataModel.ACTION.create,
                        PhotoPicker_DataModel.APPLICATION.property_agreement,
                        selectedItems,
                        (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageNames
                )
            }
        }
    }

    override fun didSubmit(msg: String) {}

    override fun didSubmitPhotos(filenames: MutableMap<Uri, String>) {
        // Adds file names only for URIs that have none yet, so names already known are kept.
        val uploadedImagesMap: MutableMap<Uri, String> =
                (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageUrls
        for (file in filenames) {
            if (!uploadedImagesMap.containsKey(file.key)) {
                uploadedImagesMap[file.key] = file.value
            }
        }
        (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageUrls =
                uploadedImagesMap
        Log.i(logTag, "didSubmitPhotos done")

        val tempMap: MutableMap<Uri, String> = mutableMapOf()
        for (imageNamePair in
                (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageNames) {
            val key = imageNamePair.key
            val value = imageNamePair.value
            // Every "PROGRESS" becomes "DONE", including URIs that are missing from filenames.
            tempMap[key] =
                    if (value == "PROGRESS") {
                        "DONE"
                    } else {
                        value
                    }
        }
        (formBuilder.getFormElement(activeFormItemId!!) as ImagePickerFormElement).imageNames = tempMap
    }

    // False for the address, pets, sublet, wifi, picture and meter fields
    fun isNotSpecialTag(tag: Int): Boolean {
        // Used only by buildFormPairs. collectFormData does not consult it, so these fields are
        // still saved; they are only left out of the initial payment calculation.
        return !(tag == FormTag.addressChi.ordinal ||
                tag == FormTag.addressEng.ordinal ||
                tag == FormTag.addressBlockName.ordinal ||
                tag == FormTag.addressCatId.ordinal ||
                tag == FormTag.addressFloor.ordinal ||
                tag == FormTag.AdEstateInputType.ordinal ||
                tag == FormTag.petsAllowed.ordinal ||
                tag == FormTag.petsAllowedDesc.ordinal ||
                tag == FormTag.subletRight.ordinal ||
                tag == FormTag.subletRightDesc.ordinal ||
                tag == FormTag.isWifiProvided.ordinal ||
                tag == FormTag.wifiProvidedName.ordinal ||
                tag == FormTag.wifiProvidedPW.ordinal ||
                tag == FormTag.keyPicForm.ordinal ||
                tag == FormTag.rentCollect_BankCardPicForm.ordinal ||
                tag == FormTag.isIndependentElecGasWater.ordinal ||
                tag == FormTag.separatedMetered_elec.ordinal ||
                tag == FormTag.separatedMetered_elec_current_reading.ordinal ||
                tag == FormTag.separatedMetered_gas.ordinal ||
                tag == FormTag.separatedMetered_gas_current_reading.ordinal ||
                tag == FormTag.separatedMetered_water.ordinal ||
                tag == FormTag.separatedMetered_water_current_reading.ordinal)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the agreement kind, lease type, agency flag, action and detail URL. newInstance
        // writes them under the same keys.
        arguments?.let {
            agreementBuyRents = it.getString("agreementBuyRents")
            leaseType = it.getString("agreementLeaseType")
            editable = it.getBoolean("isWithAgency")
            action = parseAction(it.getString("action") ?: "")
            agreementId = it.getString("detailUrl")
        }

        // The callback is tied to this fragment's lifecycle and always enabled, so system back
        // never pops the screen by itself. Before the form is built a back press does nothing;
        // after that it saves and closes when canSubmit holds, and otherwise just closes.
        activity?.onBackPressedDispatcher?.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        if (isAgreementValid(this@AgreementInfoViewController)
                        ) {
                            CoroutineScope(Dispatchers.Main).launch {
                                saveNotification(formBuilder, this@AgreementInfoViewController)
                            }
                        }
                    }
                }
        )
    }

    /**
     * Inflates the screen layout; the form and its RecyclerView are set up later, in
     * onViewCreated.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_agreement_info_view_controller, container, false)

    override fun onDestroy() {
        // Calls removeFragmentById with this fragment's id before the superclass destroy.
        removeFragmentById(id)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The listener is removed so a back stack change after the view is gone cannot run the
        // save. Detaching the adapter drops its hold on the element views.
        super.onDestroyView()
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        rv_property_agreement_info.adapter = null
    }

    override fun onPause() {
        super.onPause()
        // The analytics page timing is sent only while the fragment is added and the
        // "baiduAnalytics" preference is true; onResume starts the page that this call ends.
        if (this.isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView("${this.logTag}_onResume")
        if (this.isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    /**
     * Each form element is tagged with its entry's ordinal, and value is the key used in the saved
     * pairs and sent data. Entries with "" are layout-only, and getFormKey skips them. Saved data
     * is keyed by value, so the ordinals only have to match within one run.
     */
    enum class FormTag(val value: String) {
        addressCatId("addressCatId"),
        AdEstateInputType("AdEstateInputType"),
        addressStateId("addressStateId"),
        addressBlockName("addressBlockName"),
        addressFloor("addressFloor"),
        addressUnit("addressUnit"),
        addressChi("addressChi"),
        addressEng("addressEng"),
        leaseAgreementTerm("leaseAgreementTerm"),

        leaseStartDate("leaseStartDate"),
        leaseDurationMonths("leaseDurationMonths"),

        leaseRoomTypeTitle(""),
        /**
         * The keys of the room fields differ from the entry names (for example
         * "lease_subdivided_type"), so look a key up here rather than deriving it from the name.
         */
        leaseRoomTypeType("lease_subdivided_type"),
        leaseRoomTypeNo("lease_subdivided_room_no"),
        leaseRoomTypeSaleable("lease_subdivided_area"),

        leaseRoomInfoTitle(""),
        leaseSubdividedRoomHasToilet("lease_subdivided_room_has_toilet"),
        leaseSubdividedRoomHaswindow("lease_subdivided_room_has_window"),
        leaseSubdividedRoomHaskitchen("lease_subdivided_room_has_kitchen"),
        leaseDurationReminder(""),

        leaseEndDate("leaseEndDate"),
        leaseEndDateNote("leaseEndDateNote"),

        leaseAdditionalLeasedItems("leaseAdditionalLeasedItems"),
        leaseAdditionalLeasedItemsDesc("leaseAdditionalLeasedItemsDesc"),
        leaseItemsAvailable("leaseItemsAvailable"),

        rentAmountPerMonth("rentAmountPerMonth"),
        rentAmountFreePeriods("rentAmountFreePeriods"),
        rentAmountPerMonthStartDate("rentAmountPerMonthStartDate"),

        rentCollect_Method("rentCollect_Method"),
        rentCollect_Method_reminder(""),
        rentCollect_MethodOther("rentCollect_MethodOther"),
        rentCollect_BankCardPicForm("rentCollect_BankCardPicForm"),

        rentCollect_BankName("rentCollect_BankName"),
        rentCollect_BankAccountName("rentCollect_BankAccountName"),
        rentCollect_BankAccountNo("rentCollect_BankAccountNo"),

        securityBondAmountMonth("securityBondAmountMonth"),
        securityBondAmount("securityBondAmount"),
        securityMaxBondNotes("securityMaxBondNotes"),

        rentIncreaseCasePeriodicLease_reminder2(""),
        rentIncreaseCasePeriodicLease_reminder("rentIncreaseCasePeriodicLease_reminder"),

        rentIncreaseCasePeriodicLeaseMaxAmountMethod("rentIncreaseCasePeriodicLeaseMaxAmountMethod"),
        rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent("rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent"),
        rentIncreasseMaxPerCPI(""),
        keyPicForm("keyPicForm"),
        petsAllowed("petsAllowed"),
        petsAllowedDesc("petsAllowedDesc"),
        subletRight("subletRight"),
        subletRightDesc("subletRightDesc"),

        isWifiProvided("isWifiProvided"),
        wifiProvidedName("wifiProvidedName"),
        wifiProvidedPW("wifiProvidedPW"),

        //metered cost block
        isIndependentElecGasWater("isIndependentElecGasWater"),
        isIndependentElecGasWaterReminder(""),
        separatedMetered_elec("separatedMetered_elec"),
        separatedMetered_gas("separatedMetered_gas"),
        separatedMetered_water("separatedMetered_water"),
        separatedMetered_elec_current_reading("separatedMetered_elec_current_reading"),
        separatedMetered_gas_current_reading("separatedMetered_gas_current_reading"),
        separatedMetered_water_current_reading("separatedMetered_water_current_reading"),

        separatedMetered_unity_deposit("separatedMetered_unity_deposit"),
        separatedMetered_unity_deposit_max("separatedMetered_unity_deposit_max"),
        separatedMetered_service_charge_percent("separatedMetered_service_charge_percent"),
        separatedMetered_service_charge_percent_max("separatedMetered_service_charge_percent_max"),

        // commission and other cost
        commissionFeeForLandlordAmount("commissionFeeForLandlordAmount"),
        commissionFeeForTenantBuyerAmount("commissionFeeForTenantBuyerAmount"),
        commissionFee5050(""),
        fee_landlord_responsible_management_fee("fee_landlord_responsible_management_fee"),
        fee_landlord_responsible_gov_rate("fee_landlord_responsible_gov_rate"),

        fee_landlord_responsible_management_fee_reminder(""),
        fee_landlord_responsible_gov_rate_reminder(""),

        fee_include_water_etc_unity_reminder(""),
        includeInitialReceiptsReminder(""),
        includeInitialReceipts("includeInitialReceipts"),

        specificTerms("specificTerms"),

        is_second_term_tenancy_agreement(""),
        is_second_term_tenancy_rent_change(""),
        is_second_term_tenancy_rent_change_reminder(""),

        reset_second_term_rent_price(""),
        previous_ar2_form_number("previous_ar2_form_number"),
        second_term_add_sub_percentage("second_term_add_sub_percentage"),
        second_term_rent_price("second_term_rent_price"),

        lease_assessment_no_title(""),
        lease_assessment_no_reminder(""),
        lease_assessment_no("lease_assessment_no"),

        /**
         * The two term flags and show_assessment_section have "" as their value. They are stored
         * and read under literal keys ("isFirstTermsTenancy" and so on) rather than through this
         * enum.
         */
        isFirstTermsTenancy(""),
        isSecondTermsTenancy(""),

        show_assessment_section(""),

        rent_increase_max_reference_url(""),

        AddressReset(""),
    }

    /**
     * The AgreementFormInfoDataModel whose delegate initRecyclerView sets. Estate search, catId
     * lookup, end-date calculation and payment refresh go through it.
     */
    val primaryFormInfoModel: AgreementFormInfoDataModel get() = agreementModelLazy.value

    /**
     * The order matters: views are found first, then the back stack count is recorded for the
     * listener. The coroutine shows loading and suppresses validation, gets the saved pairs, then
     * builds the form and requests the server form.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(logTag72)
        // Runs the save callback once through ActionRunner; canSubmit makes it a no-op while the
        // form is not yet built.
        ActionRunner().execute(createSaveCallback())
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        stateCode = parentFragmentManager.backStackEntryCount
        setupViews()
        retryAction = createReloadCallback()
        CoroutineScope(Dispatchers.Main).launch {
            showLoading()

            updateSuppressValidation(this@AgreementInfoViewController, true)

            // check action new or not
            when (action) {
                AgreementFormDataModel.ACTION.new_ -> {
                    // A new agreement reads its saved pairs and key picture ids and names from the
                    // store data.
                    agreementFormInfo = createStoreData().agreementFormInfo?.toMutableList()
                    updateKeyPicIds(this@AgreementInfoViewController, createStoreData().keyPicFormInfo)
                    updateKeyPicNames(this@AgreementInfoViewController, createStoreData().keyPicFormUploadedInfo)
                }
                else -> {
                    // wait for the form data sent with the "ToAgreementInfo" result
                    listenFragmentResult(
                        "ToAgreementInfo"
                    ) { _requestKey, _bundle ->
                        val agreementFormInfoData =
                            _bundle.getParcelable<AgreementInfoFormData>("AgreementInfoFormData")
                        agreementFormInfo = agreementFormInfoData?.agreementInfoFormData?.toMutableList()

                        Log.i(getLogTag(), "ToAgreementInfo done")
                    }
                }
            }

            // Runs after the branch above. For a non-new agreement the pairs arrive later through
            // the fragment result listener, so agreementFormInfo may still be empty when the form
            // is built.
            applyFormDefaults(this@AgreementInfoViewController)
        }
    }

    // builds the JSON list of the selected pictures that have been uploaded and are not marked for deletion
    fun buildUploadedPicsJson(selectedItems:  Map<Uri, Int>?, deleteImage:  Map<Uri, Int>?, uploadedImageWithUri:  Map<Uri, String>?, uploadedPicFormItems: List<PicFormItem>? ): String? {
        // Emits one entry per selected URI, in the selection's key order. An entry needs an
        // uploaded file name and a non-null deleteImage that lacks the URI; a null deleteImage
        // drops every entry. A picture known from the saved list keeps its id, tif and pdf flags.
        // A new one gets id "", extension "jpg", tif "0" and pdf "1" when its name contains
        // ".pdf". Returns the JSON, or null if encoding fails.
        var uploadedPics = mutableListOf<MutableMap<String, String>>()
        selectedItems?.keys?.forEach { uri ->
            //check the image has been uploaded
            if (uploadedImageWithUri?.get(uri) != null) {
                //skip images marked for deletion
                if (deleteImage != null && !deleteImage.containsKey(uri)) {
                    //find the uploaded picture with this uri
                    var uploadedPic: PicFormItem? = uploadedPicFormItems?.firstOrNull { it.uploadTempUrl == "${uri}"}
                    //check uploadedPic null
                    if (uploadedPic == null) {
                        val filename = uploadedImageWithUri?.get(uri)
                        if (filename != null) {
                            val picInfo = mutableMapOf<String, String>()
                            picInfo["pic_id"] = ""
                            picInfo["pic_file_name"] = filename
                            picInfo["pic_file_extension"] = "jpg"
                            picInfo["pic_is_tif"] = "0"
                            picInfo["upload_temp_url"] = uri.toString()
                            if (filename.contains(".pdf", ignoreCase = true)) {
                                picInfo["pic_is_pdf"] = "1"
                            } else {
                                picInfo["pic_is_pdf"] = "0"
                            }
                            uploadedPics.add(picInfo)
                        }
                    } else {
                        val picInfo = mutableMapOf<String, String>()
                        picInfo["pic_id"] = uploadedPic.picId.toString()
                        picInfo["pic_file_name"] = uploadedPic.picFileName
                        picInfo["pic_file_extension"] = "jpg"
                        if (uploadedPic.picIsTif) {
                            picInfo["pic_is_tif"] = "1"
                        } else {
                            picInfo["pic_is_tif"] = "0"
                        }
                        picInfo["upload_temp_url"] = uploadedPic.uploadTempUrl
                        if (uploadedPic.picIsPdf) {
                            picInfo["pic_is_pdf"] = "1"
                        } else {
                            picInfo["pic_is_pdf"] = "0"
                        }
                        uploadedPics.add(picInfo)
                    }
                }
            }
        }

        Log.i(logTag72, "reOrderUploadedImage - ${uploadedPics}")
        try {
            val json = getGson().toJson(uploadedPics)
            return json
        } catch (e: Exception) {
            Log.e(logTag72, "Klaxon error - ${e}")
        }
        return null
    }

    /**
     * Errors from the agreement form model. The dialogs are dismissed and the error code is kept
     * in draftId; a redirect target, when given, becomes the retry action.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?, tag: AgreementFormDataModel.TAG?) {
        if (!isAdded) return

        dismissDialogs(requireContext())
        this.errorMessage = errorMsg
        this.draftId = errorCode
        redirectTo?.let {
            retryAction = createRedirectAction(it)
        }

        showError(errorMsg, errorCode)
    }



    // Builders named by the lazy lists and models above.
    private fun buildLeaseTypeOptions(): List<CategoryItem> {
        // Lease type options with ids "1" to "3".
        return listOf(CategoryItem("1", getString(hk.com.squarefoot.app.R.string.agreement_leasing_flat)),
            CategoryItem("2", getString(hk.com.squarefoot.app.R.string.agreement_leasing_subdivided_window)),
            CategoryItem("3", getString(hk.com.squarefoot.app.R.string.agreement_leasing_subdivided_windowless)))
    }

    /**
     * Four deposit strings, from no deposit to three months; depositLazy holds them.
     */
    private fun createEstateModeOptions() = listOf(
            getString(hk.com.squarefoot.app.R.string.agreement_leasing_no_deposit),
            getString(hk.com.squarefoot.app.R.string.agreement_leasing_one_month_deposit),
            getString(hk.com.squarefoot.app.R.string.agreement_leasing_two_month_deposit),
            getString(hk.com.squarefoot.app.R.string.agreement_leasing_three_month_deposit)
        )

    private fun buildTermOptions() = leaseTermItems
    private fun buildPeriodicTermOptions() = periodicLeaseTermItems
    /**
     * Each call builds a new AgreementFormInfoDataModel, so every lazy model is a separate
     * instance with its own delegate.
     */
    private fun createFormInfoModel() = AgreementFormInfoDataModel(requireContext())
    private fun createAgreementModel() = AgreementFormInfoDataModel(requireContext())
    private fun createSecondaryFormInfoModel() = AgreementFormInfoDataModel(requireContext())
    private fun createAgreementFormModel() = AgreementFormDataModel(requireContext())
    private fun createStoreData() = AgreementFormStoreData()
    private fun createPrettyGson() = GsonBuilder().setPrettyPrinting().create()
    // No estate is chosen yet: the list marks none (its adapter needs a key to compare with).
    private fun createAutoTextPopup() = AutoTextPopupController(this).apply { selectedTitle = "" }
    private fun buildForm(controller: AgreementInfoViewController, form: FormBuilder) = buildAgreementForm(controller, form)

    // Accessors the form code calls.
    @JvmName("gsonFn")
    private fun getGson() = gson
    @JvmName("leaseRoomItemsOf")
    fun getLeaseRoomItems() = leaseRoomItems
    @JvmName("logTagOf")
    fun getLogTag() = logTag
    @JvmName("photoItemsOf")
    fun getPhotoItems() = photoItems


    // ---- what the form's handlers call ----

    /** The address's input choices (estate found by search, or typed in), none picked. */
    fun getAddressInputTypeOptions(): List<SelectableItem> = listOf(
        SelectableItem("auto", getString(R.string.property_list_use_auto)),
        SelectableItem("manual", getString(R.string.property_form_estate_mode_manual))
    )

    /** A whole flat's lease terms (periodic or fixed), none picked. */
    fun getWholeFlatLeaseTermOptions(): List<SelectableItem> = leaseTermItems.map { SelectableItem(it.id, it.name) }

    /** The other lease types have only the periodic term. */
    fun getLeaseTermOptions(): List<SelectableItem> = periodicLeaseTermItems

    /**
     * Returns bankOptions, the periodic-only term list used for lease types other than WHOLE_FLAT.
     */
    fun getSeparatedUtilityItems(): List<SelectableItem> = bankOptions

    private fun onHintLabelChanged(value: String?, element: BaseFormElement<String>) {
        Log.i(logTag, "is_second_term_tenancy_rent_change_reminder: $value")
    }

    /** Redraws the rows, so the values and visibility that handlers changed show. */
    fun refreshFormState() {
        // Does nothing before the form exists. post queues notifyDataSetChanged on the
        // RecyclerView's message queue, so it runs after the current change handling and layout
        // instead of during it.
        if (isFormBuilderInitialized()) rv_property_agreement_info.post { formBuilder.formAdapter.notifyDataSetChanged() }
    }

    fun updateFormState() = refreshFormState()

    fun isFormCreated(): Boolean = isFormBuilderInitialized()

    /** The rent as a whole number, 0 when it is empty. */
    private fun getIntValue(element: BaseFormElement<*>): Int = AppUtils.stringToIntOrNull(element.S()) ?: 0

    /** A changed rent offers the 50/50 commission split again. */
    private fun updateCommissionFee() {
        (formBuilder.getFormElement(FormTag.commissionFee5050.ordinal) as FormButtonElement).G0(editable)
    }

    /** The payments due at the start (rent, deposit, ...) are worked out again from the form. */
    private fun updateRentSummary() {
        // Sends the buildFormPairs subset to the model; the result comes back in
        // didRefreshInitPayment.
        primaryFormInfoModel.refreshInitPayment(buildFormPairs().toMutableList())
    }

    private fun getAgreementTitle(): String = getAgreementBuyRentsName()

    private fun getAgreementSubtitle(): String = getLeaseTypeName()

    /** The form is built, so its values can be read and saved. */
    fun isAgreementValid(): Boolean = isFormBuilderInitialized()

    /**
     * Also false while onSecondTermRentChanged has isSubmitting set.
     */
    private fun canSubmit(): Boolean = isFormBuilderInitialized() && !isSubmitting

    /** The back button: the values are kept and the screen closes. */
    private suspend fun saveDraftAndClose() {
        // Collects the values and hands them over, just as submit does; the two paths differ only
        // in the checks made before them.
        val firstFormElementError = collectFormData()
        notifyDelegateAndSaveCoroutine(formData, this, firstFormElementError)
    }

    private suspend fun submitForm() {
        val firstFormElementError = collectFormData()
        notifyDelegateAndSaveCoroutine(formData, this, firstFormElementError)
    }

    /**
     * Hands the collected values to the agreement's form (a new agreement's are kept in the
     * preferences by collectFormData), tells it whether they are complete and closes this screen.
     */
    private suspend fun notifyDelegateAndSaveCoroutine(formData: List<Pair<String, String>>, controller: AgreementInfoViewController, firstFormElementError: Boolean) {
        Log.i(logTag, "formData ${formData.size}, no error before the first: $firstFormElementError")
        // completionCallback is set before NotifyDelegateAndSaveCoroutine runs, so that whatever
        // calls it closes this screen.
        completionCallback = { controller.closeAndPopBackStack() }
        NotifyDelegateAndSaveCoroutine(controller).execute()
    }

    /** Run once the values have been handed over. */
    var completionCallback: (() -> Unit)? = null

    /** The collected values go back to the agreement's form. */
    fun prepareAgreement() = passAgreementInfoResult()

    /** Whether every field passes its check (no alert is shown). */
    fun buildAgreementInfo(shouldUpload: Boolean): Boolean = validateForm(shouldUpload)

    /** The values have been handed over, so nothing is left unsaved. */
    fun clearDraft() {
        // Clears the unsaved flag and marks the values as saved.
        hasUnsavedChanges = false
        isSaved = true
    }

    /** The address reset button: the address is typed in or searched again from empty. */
    private fun resetForm() {
        // Clears the estate and street fields and the chosen estate, restores the auto/manual
        // options with auto preselected, and hides the manual address rows.
        clearAddressFields()
        selectedEstate = null
        (formBuilder.getFormElement(FormTag.AdEstateInputType.ordinal) as RadioButtonField).options = createEstateModeItems(this)
        setAddressFieldsHidden(true)
    }

    /** Tells the form's value listener of every element, once the loaded values are in. */
    private fun callFormFunction(name: String, notify: Boolean) {
        // Only the "getValue" name with notify set does anything. toList copies the elements, so
        // listeners that change the builder's list during the loop do not disturb it.
        if (name == "getValue" && notify) formBuilder.elements.toList().forEach { formBuilder.onValueChanged(it) }
    }

    private fun onRentCollectBankNameChanged(element: FormCustomEditTextElement, value: String?, formElement: BaseFormElement<*>) {
        // The bank name is in the required list, so outside loading each edit is validated.
        element.setContainerVisible((value?.length ?: 0) > 0)
        if (!suppressValidation) validateElement(formElement)
    }

    fun setupViews() = initRecyclerView()

    fun setupForm() = setupForms()

    fun validateAgreementInfo(isFullViaditage: Boolean): Boolean = validateForm(isFullViaditage)

    private fun createReloadCallback(): () -> Unit = { saveFormData(this) }

    /** Builds the form and asks for the form of this kind of agreement (choices, limits, notes). */
    private fun applyFormDefaults(controller: AgreementInfoViewController) {
        // The form must exist before the request goes out, because didLoadForm writes its options
        // into the built elements.
        controller.setupForms()
        controller.saveFormData(controller)
    }

    /** Back: the values are kept and handed over when the form is built. */
    private suspend fun saveNotification(formBuilder: FormBuilder, controller: AgreementInfoViewController) {
        // canSubmit false (form not built, or a percentage write in progress) closes without
        // saving.
        if (controller.canSubmit()) controller.saveDraftAndClose() else controller.closeAndPopBackStack()
    }

    companion object {
        @JvmStatic
        fun isAgreementValid(controller: AgreementInfoViewController): Boolean = controller.isAgreementValid()

        @JvmStatic
        fun buildAgreementForm(controller: AgreementInfoViewController, form: FormBuilder): Unit {
            // The second-term block comes first; each of its elements starts with false passed to
            // G0 until applyAgreementFormInfo or didLoadForm applies the term flags.
            form.requiredHeader(FormTag.is_second_term_tenancy_agreement.ordinal) { configureSecondTermTenancyHeader(controller, this) }
            form.customEditText(FormTag.previous_ar2_form_number.ordinal) { configurePreviousAr2FormNumber(controller, this) }
            form.customLabel(FormTag.is_second_term_tenancy_rent_change.ordinal) { controller.setupSecondRentalPricePercentageAdjustLabel(this) }
            form.customLabel(FormTag.is_second_term_tenancy_rent_change_reminder.ordinal) { controller.setupHintLabel(this) }
            form.customEditText(FormTag.second_term_add_sub_percentage.ordinal) { configureSecondTermPercentage(controller, this) }
            form.customEditText(FormTag.second_term_rent_price.ordinal) { configureSecondTermRent(controller, form, this) }
            form.button(FormTag.reset_second_term_rent_price.ordinal) { controller.configureSecondTermButton(controller, form, this) }
            // The address group: estate search, state, block, floor, unit, Chinese and English
            // streets, then the reset button.
            form.requiredHeader { with(controller) { setupEstateNameHeader() } }
            form.cusSegmented(FormTag.AdEstateInputType.ordinal) { controller.setupAddressInputTypeSegmented(form, this) }
            form.customEditText(FormTag.addressCatId.ordinal) { configureEstateInput(controller, form, this) }
            form.dropDown<CategoryItem2>(FormTag.addressStateId.ordinal) { setupAddressStateField(controller, this) }
            form.customEditText(FormTag.addressBlockName.ordinal) { setupBlockField(controller, this) }
            form.customEditText(FormTag.addressFloor.ordinal) { configureFloorInput(controller, this) }
            form.customEditText(FormTag.addressUnit.ordinal) { configureUnitInput(controller, this) }
            form.customEditText(FormTag.addressChi.ordinal) { controller.setupAddressChiElement(this) }
            form.customEditText(FormTag.addressEng.ordinal) { controller.setupAddressEngElement(this) }
            form.button(FormTag.AddressReset.ordinal) { controller.setupResetButton(this) }
            form.requiredHeader(FormTag.lease_assessment_no_title.ordinal) { with(controller) { setupSecondAssessmentNoHeader() } }
            form.customLabel(FormTag.lease_assessment_no_reminder.ordinal) { with(controller) { setupSecondAssessmentReminder() } }
            form.customEditText(FormTag.lease_assessment_no.ordinal) { controller.setupSecondAssessmentNo(this) }
            // The lease term group: term choice, start date, duration, free days, the read-only
            // end date and its reminder.
            form.requiredHeader { controller.setupLeaseTermHeader(this) }
            form.cusSegmented(FormTag.leaseAgreementTerm.ordinal) { controller.setupLeaseAgreementTermSegmented(form, this) }
            form.customLabel(FormTag.rentIncreaseCasePeriodicLease_reminder2.ordinal) { with(controller) { setupRentIncreaseLabel() } }
            form.date(FormTag.leaseStartDate.ordinal) { configureEntryDate(controller, this) }
            form.cusPickerDropDown(FormTag.leaseDurationMonths.ordinal) { configureTermPeriod(controller, this) }
            form.customEditText(FormTag.rentAmountFreePeriods.ordinal) { configureLeaseTermFreePeriod(controller, this) }
            form.customEditText(FormTag.leaseEndDate.ordinal) { configureLeaseEndDate(controller, this) }
            form.customLabel(FormTag.leaseDurationReminder.ordinal) { configureLeaseDurationLabel(controller, this) }
            form.requiredHeader(FormTag.leaseRoomTypeTitle.ordinal) { controller.setupRoomTypeHeader(this) }
            form.cusPickerDropDown(FormTag.leaseRoomTypeType.ordinal) { controller.setupRoomTypePicker(this) }
            form.customEditText(FormTag.leaseRoomTypeNo.ordinal) { controller.configureLeaseRoomType(controller, this) }
            form.customEditText(FormTag.leaseRoomTypeSaleable.ordinal) { controller.configureRoomTypeSaleable(controller, this) }
            form.requiredHeader(FormTag.leaseRoomInfoTitle.ordinal) { controller.configureRoomInfoHeader(controller, this) }
            form.cusPickerDropDown(FormTag.leaseSubdividedRoomHasToilet.ordinal) { controller.configureRoomToiletPicker(controller, this) }
            form.cusPickerDropDown(FormTag.leaseSubdividedRoomHaskitchen.ordinal) { controller.configureSubdividedPicker(controller, this) }
            form.cusPickerDropDown(FormTag.leaseSubdividedRoomHaswindow.ordinal) { configureRoomHasWindow(controller, this) }
            form.requiredHeader { setupAdditionalItemsHeader(controller, this) }
            form.cusMultiPickerDropDown(FormTag.leaseAdditionalLeasedItems.ordinal) { setupAdditionalItemsField(controller, this) }
            form.customEditText(FormTag.leaseAdditionalLeasedItemsDesc.ordinal) { setupAdditionalItemsOthersField(controller, this) }
            // The rent group, followed by the fee switches, the rent collection method with its
            // bank fields, the security bond, and the utility meters.
            form.requiredHeader { configureRentHeader(controller, this) }
            form.customEditText(FormTag.rentAmountPerMonth.ordinal) { configureRentMonth(controller, form, this) }
            form.customSwitch(FormTag.fee_landlord_responsible_management_fee.ordinal) { controller.setupManagementFeeSwitch(this) }
            form.customLabel(FormTag.fee_landlord_responsible_management_fee_reminder.ordinal) { controller.setupManagementFeeLabel(this) }
            form.customSwitch(FormTag.fee_landlord_responsible_gov_rate.ordinal) { with(controller) { setupGovRateSwitch() } }
            form.customLabel(FormTag.fee_landlord_responsible_gov_rate_reminder.ordinal) { with(controller) { setupGovRateLabel() } }
            form.customLabel(FormTag.fee_include_water_etc_unity_reminder.ordinal) { controller.setupUtilityFeeLabel(this) }
            form.cusPickerDropDown(FormTag.rentCollect_Method.ordinal) { controller.setupRentCollectMethodDropDown(this) }
            form.newPhotoPicker(FormTag.rentCollect_BankCardPicForm.ordinal) { controller.setupRentCollectBankCardPhotoPicker(this) }
            form.customEditText(FormTag.rentCollect_BankName.ordinal) { controller.setupRentCollectBankName(this) }
            form.customEditText(FormTag.rentCollect_BankAccountName.ordinal) { configureRentAccountName(controller, this) }
            form.customEditText(FormTag.rentCollect_BankAccountNo.ordinal) { configureRentAccountNo(controller, this) }
            form.customLabel(FormTag.rentCollect_Method_reminder.ordinal) { configureRentCollectLabel(controller, this) }
            form.customEditText(FormTag.rentCollect_MethodOther.ordinal) { configureRentCollectOther(controller, this) }
            form.requiredHeader { controller.setupSecurityBondHeader(this) }
            form.customLabel(FormTag.securityMaxBondNotes.ordinal) { controller.setupSecurityBondNotesLabel(this) }
            form.cusPickerDropDown(FormTag.securityBondAmountMonth.ordinal) { controller.setupSecurityBondPicker(form, this) }
            form.customEditText(FormTag.securityBondAmount.ordinal) { controller.configureRentPriceField(controller, this) }
            form.customEditText(FormTag.separatedMetered_unity_deposit.ordinal) { controller.configureSeparatedMeteredDeposit(controller, this) }
            form.requiredHeader { controller.configureUtilitiesHeader(controller, this) }
            form.customSwitch(FormTag.isIndependentElecGasWater.ordinal) { controller.configureUtilitiesSwitch(controller, form, this) }
            form.customLabel(FormTag.isIndependentElecGasWaterReminder.ordinal) { configureIndependentMetersReminder(controller, this) }
            form.customEditText(FormTag.separatedMetered_service_charge_percent.ordinal) { setupServiceChargeField(controller, this) }
            form.customSwitch(FormTag.separatedMetered_elec.ordinal) { setupElectricitySwitch(controller, form, this) }
            form.customEditText(FormTag.separatedMetered_elec_current_reading.ordinal) { configureCurrentReading(controller, this) }
            form.customSwitch(FormTag.separatedMetered_water.ordinal) { configureWaterSwitch(controller, form, this) }
            form.customEditText(FormTag.separatedMetered_water_current_reading.ordinal) { configureMeterReading(controller, this) }
            form.customSwitch(FormTag.separatedMetered_gas.ordinal) { controller.setupGasSwitch(form, this) }
            form.customEditText(FormTag.separatedMetered_gas_current_reading.ordinal) { controller.setupCurrentReadingElement(this) }
            // The rent increase group, then the key pictures, the other descriptions (pets,
            // sublet, wifi), the commission, the specific terms and the initial payment.
            form.requiredHeader { with(controller) { setupRentIncreaseHeader() } }
            form.customLabel(FormTag.rentIncreaseCasePeriodicLease_reminder.ordinal) { with(controller) { setupRentIncreaseLabel() } }
            form.cusPickerDropDown(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountMethod.ordinal) { controller.setupRentIncreaseLimitDropDown(this) }
            form.customEditText(FormTag.rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercent.ordinal) { controller.setupRentIncreaseLimitPercentage(this) }
            form.button(FormTag.rentIncreasseMaxPerCPI.ordinal) { controller.setupCpiReferenceButton(this) }
            form.requiredHeader { configureLeaseHeader(controller, this) }
            form.newPhotoPicker(FormTag.keyPicForm.ordinal) { configurePhotoPicker(controller, this) }
            form.requiredHeader { configureOtherDescHeader(controller, this) }
            form.customSwitch(FormTag.petsAllowed.ordinal) { configurePetsSwitch(controller, form, this) }
            form.customEditText(FormTag.petsAllowedDesc.ordinal) { configureNotesField(controller, this) }
            form.customSwitch(FormTag.subletRight.ordinal) { configureSubletRightSwitch(controller, form, this) }
            form.customEditText(FormTag.subletRightDesc.ordinal) { configureOtherNotesField(controller, this) }
            form.customSwitch(FormTag.isWifiProvided.ordinal) { controller.setupWifiSwitch(form, this) }
            form.customEditText(FormTag.wifiProvidedName.ordinal) { controller.configureWifiNameField(controller, this) }
            form.customEditText(FormTag.wifiProvidedPW.ordinal) { controller.configureWifiPasswordField(controller, this) }
            form.requiredHeader { controller.configureCommissionHeader(controller, this) }
            form.customEditText(FormTag.commissionFeeForLandlordAmount.ordinal) { controller.configureLandlordField(controller, form, this) }
            form.customEditText(FormTag.commissionFeeForTenantBuyerAmount.ordinal) { controller.configureTenantEditText(controller, form, this) }
            form.button(FormTag.commissionFee5050.ordinal) { configureCommissionSplitButton(controller, form, this) }
            form.requiredHeader { configureOtherTermsHeader(controller, this) }
            form.buildMultiChoiceElement(FormTag.specificTerms.ordinal) { setupSpecificTermsField(controller, this) }
            form.requiredHeader { setupInitialPaymentHeader(controller, this) }
            form.customLabel(FormTag.includeInitialReceiptsReminder.ordinal) { configureRentCollectReminderLabel(controller, this) }
            form.customSwitch(FormTag.includeInitialReceipts.ordinal) { configureInitialPaymentPaid(controller, this) }
            form.requiredHeader { controller.setupRequiredHeader(this) }
            form.button { controller.setupConfirmButton(this) }
            form.requiredHeader { controller.setupOtherRequiredHeader(this) }
            return Unit
        }

        @JvmStatic
        fun onRoomHasKitchenChanged(controller: AgreementInfoViewController, value: String?,
                element: BaseFormElement<*>): Unit {
            Log.i(controller.logTag, "leaseSubdividedRoomHaskitchen: " + value)
            if (!controller.suppressValidation) {
                controller.validateElement(element)
            }
            return Unit
        }

        @JvmStatic
        fun onResetSecondTermRentPrice(form: FormBuilder, controller: AgreementInfoViewController, value: String?,
                element: BaseFormElement<*>): Unit {
            (form.getFormElement(FormTag.second_term_rent_price.ordinal) as FormCustomEditTextElement).E0(controller.firstRentalPrice.toString())
            return Unit
        }

        /**
         * G0 gets editable, so the 50/50 split button is offered only when isWithAgency was true.
         */
        @JvmStatic
        fun configureCommissionSplitButton(controller: AgreementInfoViewController, form: FormBuilder,
                button: FormButtonElement): Unit {
            button.E0(controller.getString(hk.com.squarefoot.app.R.string.agreement_commission_default_rent))
            button.F0(ContextCompat.getColor(controller.requireContext(),
                hk.com.squarefoot.app.R.color.color_hse28green))
            button.Y(ContextCompat.getColor(controller.requireContext(), hk.com.squarefoot.app.R.color.color_white))
            button.e0(true)
            button.G0(controller.editable)
            button.T().add { value, element -> onCommissionSplit(form, value, element) }
            return Unit
        }

        @JvmStatic
        fun checkFormComplete(controller: AgreementInfoViewController): Boolean {
            // Validates without the alert or the scroll.
            return controller.validateForm(false)
        }

        @JvmStatic
        fun configureSecondTermTenancyHeader(controller: AgreementInfoViewController, header: FormHeaderElement): Unit {
            header.z0(controller.getString(hk.com.squarefoot.app.R.string.agreement_lease_second_term_tenancy_additional_info))
            header.e0(false)
            header.G0(false)
            return Unit
        }

        @JvmStatic
        fun configureRoomHasWindow(controller: AgreementInfoViewController, dropDown: DropDownFormElement): Unit {
            // The window yes/no drop-down ("0"/"1") is shown only for SUB_DIVIDED leases.
            dropDown.z0(controller.getString(hk.com.squarefoot.app.R.string.agreement_lease_room_info_window))
            dropDown.G0(controller.isSectionApplicable("SUB_DIVIDED"))
            dropDown.visible = true
            dropDown.y0(true)
            dropDown.options = mutableListOf(
                CategoryItem("0", controller.getString(hk.com.squarefoot.app.R.string.agreement_lease_no)),
                CategoryItem("1", controller.getString(hk.com.squarefoot.app.R.string.agreement_lease_yes)))
            dropDown.e0(true)
            dropDown.T().add { value, element -> onRoomHasWindowChanged(controller, value, element) }
            return Unit
        }

        @JvmStatic
        fun configureIndependentMetersReminder(controller: AgreementInfoViewController, label: SpannableFormElement): Unit {
            label.B0(ContextCompat.getColor(controller.requireContext(),
                hk.com.squarefoot.app.R.color.color_golden))
            label.e0(true)
            label.visible = false
            label.G0(controller.isSectionApplicable("SUB_DIVIDED"))
            label.T().add { value, element -> onIndependentMetersReminderChanged(controller, value, element) }
            return Unit
        }

        /**
         * Splits the monthly rent evenly into the landlord and tenant commission fields.
         */
        @JvmStatic
        fun onCommissionSplit(form: FormBuilder, value: String?, element: BaseFormElement<*>): Unit {
            // Integer halves of the rent go to both commission fields. Example: 15001 gives 7500
            // each, since integer division drops the remainder. Non-numeric rent writes null to
            // both. After a split the button gets false passed to its G0, and empty rent does
            // nothing.
            val rent = (form.getFormElement(FormTag.rentAmountPerMonth.ordinal) as FormCustomEditTextElement).S()
            if (rent.length > 0) {
                val landlordCommission = form.getFormElement(FormTag.commissionFeeForLandlordAmount.ordinal) as FormCustomEditTextElement
                val landlordRent = rent.parseIntOrNull()
                landlordCommission.E0(if (landlordRent != null) (landlordRent / 2).toString() else null)
                val tenantCommission = form.getFormElement(FormTag.commissionFeeForTenantBuyerAmount.ordinal) as FormCustomEditTextElement
                val tenantRent = rent.parseIntOrNull()
                tenantCommission.E0(if (tenantRent != null) (tenantRent / 2).toString() else null)
                element.G0(false)
            }
            return Unit
        }

        @JvmStatic
        fun checkEditable(controller: AgreementInfoViewController): Boolean {
            return controller.editable
        }

        @JvmStatic
        fun configurePreviousAr2FormNumber(controller: AgreementInfoViewController, editText: FormCustomEditTextElement): Unit {
            // The previous AR2 number. Its "XXXX-XXXX" hint matches the shape that validateElement
            // checks.
            editText.z0(controller.getString(hk.com.squarefoot.app.R.string.agreement_lease_second_term_ar2_id))
            editText.i0(8388613)
            editText.f0(true)
            editText.e0(false)
            editText.Z(false)
            editText.G0(false)
            editText.n0("XXXX-XXXX")
            editText.w0(50)
            editText.x0(1)
            editText.type = FormCustomEditTextElement.TYPE.STRING
            editText.q0(6)
            editText.T().add { value, element -> onPreviousAr2FormNumberChanged(editText, controller, value, element) }
            return Unit
        }

        @JvmStatic
        fun onRoomHasWindowChanged(controller: AgreementInfoViewController, value: String?,
                element: BaseFormElement<*>): Unit {
            Log.i(controller.logTag, "leaseSubdividedRoomHaswindow: " + value)
            if (!controller.suppressValidation) {
                controller.validateElement(element)
            }
            return Unit
        }

        @JvmStatic
        fun onIndependentMetersReminderChanged(controller: AgreementInfoViewController, value: String?,
                element: BaseFormElement<*>): Unit {
            Log.i(controller.logTag, "rentIncreaseCasePeriodicLease_reminder: " + value)
            return Unit
        }

        @JvmStatic
        fun configureOtherTermsHeader(controller: AgreementInfoViewController, header: FormHeaderElement): Unit {
            header.z0(controller.getString(hk.com.squarefoot.app.R.string.agreement_other_terms))
            header.e0(false)
            return Unit
        }

        @JvmStatic
        fun onAgreementFormInfoChanged(controller: AgreementInfoViewController, list: List<*>) {
            // Keeps only the elements that are Pair<String, String> at runtime before applying
            // them.
            controller.applyAgreementFormInfo(list.filterIsInstance<Pair<String, String>>())
        }

        @JvmStatic
        fun onPreviousAr2FormNumberChanged(editText: FormCustomEditTextElement, controller: AgreementInfoViewController,
                value: String?, element: BaseFormElement<*>): Unit {
            // This observer validates even while suppressValidation is set.
            editText.containerVisible = (value?.length ?: 0) > 0
            controller.validateElement(element)
            return Unit
        }

        @JvmStatic
        fun setupAdditionalItemsHeader(controller: AgreementInfoViewController, header: FormHeaderElement) {
            header.z0(controller.getString(R.string.agreement_lease_additional_items_title))
            header.e0(false)
        }

        @JvmStatic
        fun setupServiceChargeField(controller: AgreementInfoViewController, element: FormCustomEditTextElement) {
            element.z0(controller.getString(R.string.agreement_lease_utilities_service_charge))
            element.i0(Gravity.END)
            element.f0(true)
            element.e0(true)
            element.Z(false)
            element.type = FormCustomEditTextElement.TYPE.Percentage
            element.label = "%"
            element.G0(false)
            element.w0(3)
            element.x0(1)
            element.q0(6)
            element.T().add { value, formElement -> onServiceChargeChanged(controller, element, value, formElement) }
        }

        @JvmStatic
        fun setupSpecificTermsField(controller: AgreementInfoViewController, element: FormMultiEditTextElement) {
            element.z0(controller.getString(R.string.agreement_term_new))
            element.B0(ContextCompat.getColor(controller.requireContext(), R.color.color_hse28green))
            element.e0(false)
            element.T().add { value, formElement -> onSpecificTermsChanged(controller, value, formElement) }
        }

        @JvmStatic
        fun updateKeyPicIds(controller: AgreementInfoViewController, keyPicIds: Map<Uri, Int>?) {
            // Only stores the map; applyAgreementFormInfo reads it when the saved pairs are
            // applied.
            controller.keyPicIds = keyPicIds
        }

        @JvmStatic
        fun setupAddressStateField(controller: AgreementInfoViewController, dropDown: FormPickerDropDownElement<CategoryItem2>) {
            // Starts with false passed to G0 and set to "N/A"; populateStateOptions fills it and
            // passes true to G0 once an estate with states is known.
            dropDown.z0(controller.getString(R.string.property_estate_state))
            dropDown.dialogTitle = controller.getString(R.string.property_estate_state)
            dropDown.y0(true)
            dropDown.G0(false)
            dropDown.E0(CategoryItem2("", "N/A"))
            dropDown.e0(false)
            dropDown.T().add { item, formElement -> onAddressStateChanged(controller, item, formElement) }
        }

        @JvmStatic
        fun setupAdditionalItemsField(controller: AgreementInfoViewController, element: FormMultiPickerDropDownElement) {
            element.z0(controller.getString(R.string.agreement_lease_additional_items))
            element.e0(false)
            element.T().add { value, formElement -> onAdditionalItemsChanged(controller, value, formElement) }
        }

        @JvmStatic
        fun onServiceChargeChanged(
            controller: AgreementInfoViewController,
            serviceChargeElement: FormCustomEditTextElement,
            value: String?,
            element: BaseFormElement<*>
        ) {
            Log.i(controller.logTag, "separatedMetered_unity_deposit: $value")
            // The container shows when there is text and p() holds.
            serviceChargeElement.setContainerVisible((value?.length ?: 0) > 0 && serviceChargeElement.p())
        }

        @JvmStatic
        fun onSpecificTermsChanged(controller: AgreementInfoViewController, value: String?, element: BaseFormElement<*>) {
            Log.i(controller.logTag, "specificTerms: $value")
        }

        @JvmStatic
        fun updateKeyPicNames(controller: AgreementInfoViewController, keyPicNames: Map<Uri, String>?) {
            controller.keyPicNames = keyPicNames
        }

        @JvmStatic
        fun onAddressStateChanged(controller: AgreementInfoViewController, item: CategoryItem2?, element: BaseFormElement<*>) {
            Log.i(controller.logTag, "addressStateId:" + item?.id)
        }

        @JvmStatic
        fun onAdditionalItemsChanged(controller: AgreementInfoViewController, value: String?, element: BaseFormElement<*>) {
            Log.i(controller.logTag, "leaseAdditionalLeasedItems: $value")
        }

        @JvmStatic
        fun setupElectricitySwitch(
            controller: AgreementInfoViewController,
            formBuilder: FormBuilder,
            element: FormCustomSwitchElement
        ) {
            element.z0(controller.getString(R.string.agreement_lease_utilities_elec))
            element.onValue = "1"
            element.offValue = "0"
            element.E0("0")
            element.e0(true)
            element.G0(false)
            element.x0(1)
            // The observer sets the electricity reading field's G0 to true only for "1" on a
            // SUB_DIVIDED lease, outside loading.
            element.T().add { value, formElement -> onElectricitySwitchChanged(controller, formBuilder, value, formElement) }
        }

        @JvmStatic
        fun setupInitialPaymentHeader(controller: AgreementInfoViewController, header: FormHeaderElement) {
            header.z0(controller.getString(R.string.agreement_initial_payment))
            header.e0(false)
        }

        @JvmStatic
        fun updateSuppressValidation(controller: AgreementInfoViewController, value: Boolean) {
            // onViewCreated uses this to suppress validation before the form is built.
            controller.suppressValidation = value
        }

        @JvmStatic
        fun setupBlockField(controller: AgreementInfoViewController, element: FormCustomEditTextElement) {
            element.z0(controller.getString(R.string.property_estate_block))
            element.n0("(" + controller.getString(R.string.form_please_enter) + ")")
            element.i0(Gravity.END)
            element.e0(false)
            element.x0(1)
            element.s0(1)
            element.q0(6)
            element.T().add { value, formElement -> onAddressFieldChanged(element, controller, value, formElement) }
        }

        @JvmStatic
        fun setupAdditionalItemsOthersField(controller: AgreementInfoViewController, element: FormCustomEditTextElement) {
            element.z0(controller.getString(R.string.agreement_lease_additional_items_others))
            element.n0(controller.getString(R.string.form_please_enter))
            element.i0(Gravity.END)
            element.f0(true)
            element.e0(true)
            element.Z(false)
            element.w0(20)
            element.x0(1)
            element.T().add { value, formElement ->
                onAdditionalLeasedItemsChanged(controller, element, value, formElement)
            }
        }

        @JvmStatic
        fun onElectricitySwitchChanged(
            controller: AgreementInfoViewController,
            formBuilder: FormBuilder,
            value: String?,
            element: BaseFormElement<*>
        ) {
            Log.i(controller.logTag, "petsAllowed: $value")
            if (!controller.suppressValidation) {
                // The current reading only shows for subdivided units with separate electricity
                val readingElement: BaseFormElement<*> =
                    formBuilder.getFormElement(FormTag.separatedMetered_elec_current_reading.ordinal) as FormCustomEditTextElement
                readingElement.G0(value.equals("1") && controller.isSectionApplicable("SUB_DIVIDED"))
                readingElement.b()
            }
        }

        /**
         * The estate search field. Each keystroke goes to onEstateInputChanged, which searches and
         * manages the result popup.
         */
        fun configureEstateInput(
            controller: AgreementInfoViewController,
            builder: FormBuilder,
            element: FormCustomEditTextElement
        ) {
            element.apply {
                i0(8388613)
                z0(controller.getString(R.string.property_list_estate))
                setFocusable(true)
                e0(false)
                x0(1)
                n0("(" + controller.getString(R.string.form_please_enter) + ")")
                s0(1)
                y0(true)
                q0(6)
                T().add { newValue, itemElement ->
                    onEstateInputChanged(element, controller, builder, newValue, itemElement)
                }
            }
        }

        fun onEstateInputChanged(
            element: FormCustomEditTextElement,
            controller: AgreementInfoViewController,
            builder: FormBuilder,
            newValue: String?,
            itemElement: BaseFormElement<*>
        ) {
            element.setContainerVisible((newValue?.length ?: 0) > 0)
            Log.i(controller.logTag72, "customEditText: " + newValue)
            // The input view becomes the popup anchor for this and later popups.
            controller.rootView = element.m()

            if ((newValue?.trim()?.length ?: 0) > 0) {
                if (newValue != null) {
                    val id = newValue.trim()

                    // Request the estate list again only when the category id changed and the typed text differs from the selected estate
                    if (!(builder.getElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).R()
                            .equals(controller.agreementId2)
                        && (builder.getElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).R()?.length != 0
                    ) {
                        val estateName = controller.selectedEstate?.name
                        if (!estateName.equals(id)) {
                            controller.agreementId2 = (builder.getElement(FormTag.addressCatId.ordinal) as FormCustomEditTextElement).R()
                            controller.primaryFormInfoModel.searchCatname3(controller.agreementId2!!)
                        }
                    }
                    // A touch shows the last results again through onEstateInputTouched.
                    controller.rootView?.setOnTouchListener { view, motionEvent ->
                        onEstateInputTouched(controller, view, motionEvent)
                    }
                }
            } else {
                Log.i(controller.logTag72, "customEditText: empty")
                // An empty field clears the last search, the chosen estate and the popup list, and
                // closes the popup. In auto mode the manual address rows are hidden too.
                controller.agreementId2 = ""
                controller.selectedEstate = null
                controller.filterItems = null
                controller.rootView?.setOnClickListener(null)
                controller.getFilterDelegate().dismissPopup()

                if ((builder.getElement(FormTag.AdEstateInputType.ordinal) as RadioButtonField).S() == "auto") {
                    controller.setAddressFieldsHidden(true)
                }
            }
        }

        fun onEstateInputTouched(
            controller: AgreementInfoViewController,
            view: View,
            motionEvent: MotionEvent
        ): Boolean {
            val popupIsShowing = controller.getFilterDelegate().isShowing()
            Log.i(controller.logTag72, "popupIsShowing: " + popupIsShowing)
            if ((controller.filterItems?.size ?: 0) > 0) {
                controller.getFilterDelegate().showPopup(controller.rootView, controller.filterItems)
            }
            // Returning false lets the view still handle the touch, so the caret and keyboard
            // behave as usual.
            return false
        }

        fun postRefreshFormState(controller: AgreementInfoViewController) {
            controller.refreshFormState()
        }

        fun postRefreshFormLayout(controller: AgreementInfoViewController) {
            controller.refreshFormState()
        }

        fun runValidateForm(
            controller: AgreementInfoViewController
        ): Boolean {
            return controller.validateForm(false)
        }

        fun runValidateFormWithReminder(
            controller: AgreementInfoViewController,
            value: Boolean
        ) = controller.validateForm(value)

        fun runPhotoUploadCheck(controller: AgreementInfoViewController) {
            controller.checkPhotoUploads()
        }

        fun onAddressFieldChanged(
            element: FormCustomEditTextElement,
            controller: AgreementInfoViewController,
            newValue: String?,
            itemElement: BaseFormElement<*>
        ) {
            element.setContainerVisible((newValue?.length ?: 0) > 0)
            Log.i(controller.logTag72, "addressBlockNameFlatDesc: $newValue")
        }

        fun configureFloorInput(
            controller: AgreementInfoViewController,
            element: FormCustomEditTextElement
        ) {
            element.z0(controller.getString(R.string.property_estate_floor))
            element.n0("(" + controller.getString(R.string.form_please_enter) + ")")
            element.i0(8388613)
            element.e0(false)
            element.setFocusable(true)
            element.x0(1)
            element.s0(1)
            element.q0(6)
            element.T().add { newValue, itemElement ->
                onFloorChanged(element, controller, newValue, itemElement)
            }
        }

        /**
         * The floor is required, so every edit outside loading is validated.
         */
        fun onFloorChanged(
            element: FormCustomEditTextElement,
            controller: AgreementInfoViewController,
            newValue: String?,
            itemElement: BaseFormElement<*>
        ) {
            element.setContainerVisible((newValue?.length ?: 0) > 0)
            Log.i(controller.logTag72, "addressBlockNameFlatDesc: $newValue")
            if (!controller.suppressValidation){
                controller.validateElement(itemElement)
            }
        }

        fun configureUnitInput(
            controller: AgreementInfoViewController,
            element: FormCustomEditTextElement
        ) {

            element.z0(controller.getString(R.string.property_estate_unit))
            element.n0("(" + controller.getString(R.string.form_please_enter) + ")")
            element.i0(8388613)
            element.e0(false)
            element.setFocusable(true)
            element.x0(1)
            element.s0(1)
            element.q0(6)
            element.T().add { newValue, itemElement ->
                onUnitChanged(element, controller, newValue, itemElement)
            }

        }

        fun onUnitChanged(
            element: FormCustomEditTextElement,
            controller: AgreementInfoViewController,
            newValue: String?,
            itemElement: BaseFormElement<*>
        ) {
            element.setContainerVisible((newValue?.length ?: 0) > 0)
            Log.i(controller.logTag72, "addressBlockNameFlatDesc: $newValue")

            if (!controller.suppressValidation){

                controller.validateElement(itemElement)
            }
        }

        /**
         * This Gson writes null fields instead of skipping them; it backs gsonLazy.
         */
        private fun createCustomGson(): Gson = GsonBuilder()
            .serializeNulls()
            .create()

        private fun createGson(): Gson = Gson()

        fun onAdditionalLeasedItemsChanged(
            controller: AgreementInfoViewController,
            element: FormCustomEditTextElement,
            newValue: String?,
            itemElement: BaseFormElement<*>
        ) {
            Log.i(controller.logTag72, "leaseAdditionalLeasedItemsDesc: $newValue")
            element.setContainerVisible((newValue?.length ?: 0) > 0)
        }

        fun configureRentHeader(controller: AgreementInfoViewController, element: FormRequiredHeaderElement) {
            element.apply {
                z0(controller.getString(R.string.agreement_lease_rent))
                e0(false)
            }
        }

        fun onSecondTermPercentageChanged(
            controller: AgreementInfoViewController,
            newValue: String?,
            itemElement: BaseFormElement<*>
        ) {
            Log.i(controller.logTag72, "second_term_add_sub_percentage: $newValue")
            if (!controller.suppressValidation){
                controller.validateElement(itemElement)
            }

        }

        /**
         * The monthly rent field. Its observer is onRentAmountPerMonthChanged, which drives the
         * 50/50 button and the payment summary.
         */
        fun configureRentMonth(
            controller: AgreementInfoViewController,
            builder: FormBuilder,
            element: FormCustomEditTextElement
        ) {

            element.apply {
                z0(controller.getString(R.string.agreement_lease_rent_month))
                i0(8388613)
                f0(true)
                e0(false)
                Z(false)
                w0(20)
                x0(1)
                y0(true)
                setFocusable(true)
                setEditable(true)
                setValueType(FormCustomEditTextElement.TYPE.Int)
                setLabel(controller.getString(R.string.property_list_rentprice_unit))
                q0(6)
                s0(2)
                T().add { newValue, itemElement ->
                    controller.onRentAmountPerMonthChanged(element, builder, newValue, itemElement)
                }
            }

        }

        /**
         * The second-term percentage starts with false passed to G0 and j0(false). Changes are
         * validated against the cap outside loading.
         */
        fun configureSecondTermPercentage(
            controller: AgreementInfoViewController,
            element: FormCustomEditTextElement
        ) {
            element.apply {
                z0(controller.getString(R.string.agreement_lease_second_term_sub_percentage))
                i0(8388613)
                f0(true)
                e0(true)
                Z(false)
                w0(20)
                x0(1)
                n0(controller.getString(R.string.form_please_enter))
                setEditable(true)
                G0(false)
                j0(false)
                setValueType(FormCustomEditTextElement.TYPE.Int)
                setLabel("%")
                q0(6)
                s0(2)
                T().add { newValue, itemElement ->
                    onSecondTermPercentageChanged(controller, newValue, itemElement)
                }
            }
        }

        /**
         * The electricity current-reading field starts with false passed to G0 and is switched by
         * onElectricitySwitchChanged.
         */
        fun configureCurrentReading(
            controller: AgreementInfoViewController,
            element: FormCustomEditTextElement
        ) {
            element.z0("   " + controller.getString(R.string.agreement_lease_utilities_current_reading))
            element.n0(controller.getString(R.string.form_please_enter))
            element.i0(8388613)
            element.f0(true)
            element.e0(false)
            element.Z(false)
            element.G0(false)
            element.w0(20)
            element.x0(1)
            element.setFocusable(true)
            element.s0(2)
            element.q0(6)
            element.T().add { newValue, itemElement ->
                onCurrentReadingChanged(controller, element, newValue, itemElement)
            }
        }

        fun onCurrentReadingChanged(
            controller: AgreementInfoViewController,
            element: FormCustomEditTextElement,
            newValue: String?,
            itemElement: BaseFormElement<*>
        ) {
            Log.i(controller.logTag72, "petsAllowedDesc: $newValue")
            element.setContainerVisible((newValue?.length ?: 0) > 0)
        }

        fun configureWaterSwitch(
            controller: AgreementInfoViewController,
            builder: FormBuilder,
            element: FormCustomSwitchElement
        ) {
            element.apply {
                z0(controller.getString(R.string.agreement_lease_utilities_water))
                onValue = "1"
                offValue = "0"
                E0("0")
                e0(true)
                G0(false)
                x0(1)
                T().add { newValue, itemElement ->
                    onWaterSwitchChanged(controller, builder, newValue, itemElement)
                }
            }
        }

        fun onWaterSwitchChanged(
            controller: AgreementInfoViewController,
            builder: FormBuilder,
            newValue: String?,
            itemElement: BaseFormElement<*>
        ) {
            Log.i(controller.logTag72, "subletRight: $newValue")
            // The water reading field's G0 gets true only for "1" on a SUB_DIVIDED lease, outside
            // loading.
            if (!controller.suppressValidation){
                val readingElement: BaseFormElement<*> =
                    builder.getElement(FormTag.separatedMetered_water_current_reading.ordinal) as FormCustomEditTextElement
                readingElement.G0(newValue.equals("1") && controller.isSectionApplicable("SUB_DIVIDED"))
                readingElement.b()
            }
        }

        fun configureRentCollectReminderLabel(
            controller: AgreementInfoViewController,
            element: FormCustomLabelElement
        ) {
            element.B0(ContextCompat.getColor(controller.requireContext(), R.color.color_golden))
            element.e0(false)
            element.visible = false
            element.G0(false)
            element.T().add { newValue, itemElement ->
                onRentCollectReminderChanged(controller, newValue, itemElement)
            }
        }

        fun onRentCollectReminderChanged(controller: AgreementInfoViewController, s: String?, element: BaseFormElement<*>) {
            Log.i(controller.logTag, "rentCollect_Method_reminder: $s")
        }

        /**
         * The water current-reading field; it is set up the same way as the electricity one.
         */
        fun configureMeterReading(
            controller: AgreementInfoViewController,
            element: FormCustomEditTextElement
        ) {
            element.z0("   " + controller.getString(R.string.agreement_lease_utilities_current_reading))
            element.n0(controller.getString(R.string.form_please_enter))
            element.i0(8388613)
            element.f0(true)
            element.e0(false)
            element.Z(false)
            element.G0(false)
            element.w0(20)
            element.x0(1)
            element.setFocusable(true)
            element.s0(2)
            element.q0(6)
            element.T().add { newValue, itemElement ->
                onCurrentReadingChanged(controller, element, newValue, itemElement)
            }
        }

        /**
         * The initial-receipts switch uses "1"/"0" with "0" as the default.
         */
        fun configureInitialPaymentPaid(
            controller: AgreementInfoViewController,
            element: FormCustomSwitchElement
        ) {
            element.z0(controller.getString(R.string.agreement_initial_payment_paid))
            element.onValue = "1"
            element.offValue = "0"
            element.E0("0")
            element.e0(false)
            element.x0(1)
            element.T().add { newValue, itemElement ->
                controller.onIncludeInitialReceiptsChanged(newValue, itemElement)
            }
        }

        private fun onNotReadyConfirm(di: DialogInterface, i: Int) {

        }

        @JvmStatic
        fun configureLeaseHeader(fragment: AgreementInfoViewController, i: FormHeaderElement) {
            i.z0(fragment.getString(R.string.agreement_lease_key))
            i.e0(false)
        }

        @JvmStatic
        private fun isShowAssessmentSection(pair: Pair<*, *>): Boolean {
            return pair.first == "show_assessment_section"
        }

        /**
         * The rent collection reminder; updateRentCollectMethod shows it only for the
         * collect-rent-service method.
         */
        fun configureRentCollectLabel(controller: AgreementInfoViewController, label: SpannableFormElement) {
            label.setTextColor(ContextCompat.getColor(controller.requireContext(), R.color.color_golden))
            label.setBold(true)
            label.setVisible(false)
            label.G0(false)
            label.T()
                .add { s, element -> onRentCollectReminderChanged(controller, s, element) }
        }

        @JvmStatic
        fun onFieldValidityChanged(
            element: FormCustomEditTextElement,
            fragment: AgreementInfoViewController,
            value: String?,
            element1: BaseFormElement<*>
        ) {
            element.containerVisible = (value?.length ?: 0) > 0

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
            // columnCount is taken from keyPicForm.maxPic, or 10, and openPhotoPicker2 uses it as
            // the picker's selection limit.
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
            element: BaseFormElement<*>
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
            element: BaseFormElement<*>
        ) {
            val picker = PickerFragment()
            picker.delegate = fragment
            picker.multiSelect = false
            picker.maxSelection = i.columnCount
            // The !! throws NullPointerException when no count provider is set. The map is copied
            // so the picker does not edit the element's own map.
            picker.selectedItems = i.imageCountProvider?.invoke()!!.toMutableMap()
            i.onAddImage?.invoke()
            fragment.activeFormItemId = element.H()
            // The key picture picker replaces the container's content, whereas the bank card
            // picker is added on top of it.
            replaceFragment(
                R.id.agreement_info_fragment_container,
                picker,
                fragment.parentFragmentManager
            )
        }

        @JvmStatic
        fun configureEntryDate(
            fragment: AgreementInfoViewController,
            i: FormPickerDateElement
        ) {
            // The same "yyyy-MM-dd" pattern is used when saved dates are parsed.
            i.dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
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
            element1: BaseFormElement<*>
        ) {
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
            return listOf(
                SelectableItem("auto", fragment.getString(R.string.property_list_use_auto), true),
                SelectableItem("manual", fragment.getString(R.string.property_form_estate_mode_manual))
            )
        }

        @JvmStatic
        fun navigateToRedirect(fragment: AgreementInfoViewController, redirectTo: AppNavigation) {
            if (fragment.isAdded) {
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
            i: FormPickerDateElement,
            fragment: AgreementInfoViewController,
            value: FormPickerDateElement.DateHolder?,
            element: BaseFormElement<*>
        ) {
            // A null holder's toString() is "null", so the length test is always true and
            // updateLeaseEndDate always gets a non-empty trigger.
            element.a0(value.toString().length > 0)
            i.O()?.text = fragment.requiredTitle(fragment.getString(R.string.agreement_lease_term_entry_date))
            if (!fragment.suppressValidation) {
                fragment.validateElement(element)
                fragment.updateLeaseEndDate(value.toString())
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
            i.onValue = "on"
            i.offValue = "off"
            i.E0("off")
            i.e0(false)
            i.x0(1)
            i.T().add { value, element ->
                onPetsAllowedChanged2(fragment, builder, value ?: "", element)
            }
        }

        @JvmStatic
        fun configureTermPeriod(
            fragment: AgreementInfoViewController,
            i: SingleSelectFormItem
        ) {
            i.z0(fragment.getString(R.string.agreement_lease_term_period))
            i.e0(true)
            i.setVisible(true)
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
            element: BaseFormElement<*>
        ) {
            Log.i(fragment.logTag72, "second_term_rent_price: $value")
            i.containerVisible = (value?.length ?: 0) > 0
            // Runs only when i.visible is false. An empty rent writes "0" as the percentage.
            // Otherwise the percentage is (new - first) / first × 100, truncated to one decimal.
            // Example: first 10000 and new 10333 give "3.3". A first rent of 0 gives a non-finite
            // ratio, and nothing is written.
            if (!i.visible) {
                // Recompute the percentage change against the first-term rent
                if (!fragment.hasPendingSave && !fragment.suppressValidation) {
                    // isSubmitting is true while the percentage is written, so canSubmit refuses a
                    // save in the middle of this update.
                    fragment.isSubmitting = true
                    if ((value?.length ?: 0) == 0) {
                        builder.getElement<FormCustomEditTextElement>(FormTag.second_term_add_sub_percentage.ordinal).E0("0")
                    } else {
                        val baseRent = fragment.firstRentalPrice.intToDoubleOrNull() ?: 0.0
                        val newRent = value?.parseDoubleOrNull() ?: 0.0
                        val ratio = (newRent - baseRent) / baseRent * 100
                        if (ratio.isFinite()) {
                            val percent =
                                BigDecimal(ratio).setScale(1, RoundingMode.DOWN)
                                    .stripTrailingZeros()
                            builder.getElement<FormCustomEditTextElement>(FormTag.second_term_add_sub_percentage.ordinal)
                                .E0(percent.toPlainString())
                        }
                    }
                    fragment.isSubmitting = false
                } else {
                    fragment.hasPendingSave = false
                }
                fragment.refreshFormState()
            }
        }

        @JvmStatic
        fun onPetsAllowedChanged2(
            fragment: AgreementInfoViewController,
            builder: FormBuilder,
            value: String,
            element: BaseFormElement<*>
        ) {
            Log.i(fragment.logTag72, "petsAllowed: $value")

            val i: BaseFormElement<*> = builder.getElement<FormCustomEditTextElement>(FormTag.petsAllowedDesc.ordinal)
            // startsWith("on") treats "on" as allowing pets; "off" and "" show no description.
            i.G0(value.startsWith("on"))
            i.b()
        }

        @JvmStatic
        fun applyPhotoUris(fragment: AgreementInfoViewController) {
            // Keeps only the selected pictures that already have an uploaded file name in the
            // active element, then calls onAddImage and replaces the counts. activeFormItemId must
            // be set.
            val map = mutableMapOf<Uri, Int>()
            val imageCounts = fragment.formBuilder.getElement<ImagePickerFormElement>(fragment.activeFormItemId!!).imageCounts
            val imageUrls = fragment.formBuilder.getElement<ImagePickerFormElement>(fragment.activeFormItemId!!).imageUrls
            // Rebuild the photo counts of the active picker element
            val function: (Uri, Int) -> Unit = { selectedUri, integer ->
                if (imageUrls.containsKey(selectedUri)) map[selectedUri] = integer
            }
            imageCounts.forEach(function)
            fragment.formBuilder.getElement<ImagePickerFormElement>(fragment.activeFormItemId!!).onAddImage?.invoke()
            fragment.formBuilder.getElement<ImagePickerFormElement>(fragment.activeFormItemId!!).imageCounts = map
        }

        @JvmStatic
        fun onLeaseDurationChanged(
            fragment: AgreementInfoViewController,
            value: String?,
            element: BaseFormElement<*>
        ) {
            Log.i(fragment.logTag72, "leaseDurationMonths: $value")

            // Outside loading, a new duration recalculates the end date and refreshes the rows.
            if (!fragment.suppressValidation) {
                fragment.updateLeaseEndDate(value.toString())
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
            // The account number field reuses onAccountNameChanged, since both simply validate on
            // change.
            i.T().add { value, element ->
                onAccountNameChanged(i, fragment, value, element)
            }
        }

        fun configureNotesField(controller: AgreementInfoViewController, notesField: FormCustomEditTextElement) {
            notesField.setHint("   " + controller.getString(R.string.agreement_lease_other_desc_notes))
            notesField.setErrorMessage(controller.getString(R.string.form_please_enter))
            notesField.setGravity(Gravity.END)
            notesField.setFocusable(true)
            notesField.setCollapsible(false)
            notesField.setClickable(false)
            notesField.G0(false)
            notesField.setMaxLength(20)
            notesField.setMaxLines(1)
            notesField.setMinLines(6)
            notesField.T().add { s, element -> onPetsAllowedDescChanged(controller, notesField, s, element) }
        }

        // Stores the index for the selected URI once it is found among the uploaded ones.
        private fun forEachUploadedUri(
            uploadedUris: Map<Uri, String>,
            uriToIndex: MutableMap<Uri, Int>,
            selecteduri: Uri,
            index: Int,
        ) {
            uploadedUris.forEach { uri, s -> updateUploadedUriIndex(selecteduri, uriToIndex, index, uri, s) }
        }

        fun configureLeaseTermFreePeriod(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {
            field.setHint(controller.getString(R.string.agreement_lease_term_free_period))
            field.setGravity(Gravity.END)
            field.setFocusable(true)
            field.setCollapsible(true)
            field.setClickable(false)
            field.setMaxLength(20)
            field.setMaxLines(1)
            field.setClearable(true)
            field.setType(FormCustomEditTextElement.TYPE.Int)
            field.setLabel(controller.getString(R.string.agreement_lease_term_free_period_day))
            field.setMinLines(6)
            field.T().add { s, element -> onLeaseTermChanged(field, controller, s, element) }
        }

        fun onFieldValueChanged(
            field: FormCustomEditTextElement,
            controller: AgreementInfoViewController,
            s: String?,
            element: BaseFormElement<*>
        ) {
            // This parses as (s?.length ?: 0) > 0, because the elvis operator binds tighter than
            // the comparison.
            field.setContainerVisible(s?.length ?: 0 > 0)
            if (!controller.suppressValidation) controller.validateElement(element)
        }

        fun onPetsAllowedDescChanged(
            controller: AgreementInfoViewController,
            field: FormCustomEditTextElement,
            s: String?,
            element: BaseFormElement<*>
        ) {
            Log.i(controller.logTag, "petsAllowedDesc: $s")
            field.setContainerVisible(s?.length ?: 0 > 0)
        }

        private fun updateUploadedUriIndex(
            selecteduri: Uri,
            uriToIndex: MutableMap<Uri, Int>,
            index: Int,
            uri: Uri,
            s: String,
        ) {
            // Only the URI equal to the selected one gets the index; the other entries are left
            // alone.
            if (uri == selecteduri) {
                uriToIndex[uri] = index
            }
        }

        fun onLeaseTermChanged(
            field: FormCustomEditTextElement,
            controller: AgreementInfoViewController,
            s: String?,
            element: BaseFormElement<*>
        ) {
            field.setContainerVisible(s?.length ?: 0 > 0)
            if (!controller.suppressValidation) {
                // Empty free days pass "0", so the end date is still recalculated instead of being
                // reset to "--".
                if (s.toString().length > 0) controller.updateLeaseEndDate(s.toString())
                else controller.updateLeaseEndDate("0")
            }
        }

        fun configureSubletRightSwitch(
            controller: AgreementInfoViewController,
            formBuilder: FormBuilder,
            field: TextFormElement2
        ) {
            field.z0(controller.getString(R.string.agreement_lease_other_desc_sublet))
            field.onValue = "on"
            field.offValue = "off"
            field.setDefaultValue("off")
            field.e0(true)
            field.setMaxLines(1)
            // The observer turns the sublet description on when the value contains "on".
            field.T().add { s, element -> onSubletRightChanged(controller, formBuilder, s ?: "", element) }
        }

        fun configureLeaseEndDate(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {
            field.setHint(controller.getString(R.string.agreement_lease_term_end_date))
            field.setGravity(Gravity.END)
            field.setFocusable(true)
            field.setCollapsible(true)
            field.setClickable(false)
            field.setMaxLength(20)
            field.setMaxLines(1)
            field.setEditable(false)
            // Read-only; it shows "--" until didCalculateEndDate writes the calculated date.
            field.setDisplayText("--")
            field.setHintColor(ContextCompat.getColor(controller.requireContext(), R.color.color_LightGray))
        }

        fun onSubletRightChanged(
            controller: AgreementInfoViewController,
            formBuilder: FormBuilder,
            s: String,
            element: BaseFormElement<*>
        ) {
            Log.i(controller.logTag, "subletRight: $s")
            val field = formBuilder.getElement(FormTag.subletRightDesc.ordinal) as FormCustomEditTextElement
            // contains("on") matches "on" and does not match "off".
            field.G0(s.contains("on"))
            field.b()
        }

        fun configureOtherNotesField(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {
            field.setHint("   " + controller.getString(R.string.agreement_lease_other_desc_notes))
            field.setErrorMessage(controller.getString(R.string.form_please_enter))
            field.setGravity(Gravity.END)
            field.setFocusable(true)
            field.setCollapsible(false)
            field.setClickable(false)
            field.G0(false)
            field.setMaxLength(20)
            field.setMaxLines(1)
            field.setMinLines(6)
            field.T().add { s, element -> onSubletRightDescChanged(controller, field, s, element) }
        }

        fun configureLeaseDurationLabel(controller: AgreementInfoViewController, label: SpannableFormElement) {
            label.setTextColor(ContextCompat.getColor(controller.requireContext(), R.color.color_golden))
            label.setBold(true)
            label.setVisible(false)
            label.T().add { s, element -> onLeaseDurationReminderChanged(controller, label, s, element) }
        }

        fun configureRentCollectOther(controller: AgreementInfoViewController, field: FormCustomEditTextElement) {
            field.setHint(controller.getString(R.string.agreement_lease_rent_collect_other))
            field.setErrorMessage(controller.getString(R.string.form_please_enter))
            field.setGravity(Gravity.END)
            field.setFocusable(true)
            field.setCollapsible(true)
            field.setClickable(false)
            field.G0(false)
            field.setLabelVisible(true)
            // The same limit of 100 as the length check in validateElement.
            field.setMaxLength(controller.otherMethodMaxLength)
            field.setMaxLines(3)
            field.setMinLines(6)
            field.T().add { s, element -> onRentCollectOtherChanged(controller, field, s, element) }
        }

        fun onLeaseDurationReminderChanged(
            controller: AgreementInfoViewController,
            label: SpannableFormElement,
            s: String?,
            element: BaseFormElement<*>
        ) {
            Log.i(controller.logTag, "leaseDurationReminder: $s")
            // The reminder shows itself only when it has text.
            label.G0(s?.length ?: 0 > 0)
        }

        fun onRentCollectOtherChanged(
            controller: AgreementInfoViewController,
            field: FormCustomEditTextElement,
            s: String?,
            element: BaseFormElement<*>
        ) {
            Log.i(controller.logTag, "rentCollect_MethodOther: $s")
            field.setContainerVisible(s?.length ?: 0 > 0)
            if (!controller.suppressValidation) controller.validateElement(element)
        }

        fun onSubletRightDescChanged(
            controller: AgreementInfoViewController,
            field: FormCustomEditTextElement,
            s: String?,
            element: BaseFormElement<*>
        ) {
            Log.i(controller.logTag, "subletRightDesc: $s")
            field.setContainerVisible(s?.length ?: 0 > 0)
        }

        fun createCpiReminderOptions(controller: AgreementInfoViewController): List<CategoryItem> {
            // A single "CPI" option whose label carries the current cpiPercent.
            return mutableListOf(
                CategoryItem(
                    "CPI",
                    controller.getString(R.string.agreement_lease_lease_second_CPI_reminder, controller.cpiPercent + "%")
                )
            )
        }

        @JvmStatic
        fun newInstance(
            agreementBuyRents: String,
            agreementLeaseType: String,
            isWithAgency: Boolean,
            action: String,
            detailUrl: String
        ): AgreementInfoViewController {
            // The argument keys are the ones onCreate reads. action must be the name of an ACTION
            // constant, or parseAction throws.
            return AgreementInfoViewController().apply {
                arguments = Bundle().apply {
                    putString("agreementBuyRents", agreementBuyRents)
                    putString("agreementLeaseType", agreementLeaseType)
                    putBoolean("isWithAgency", isWithAgency)

                    putString("action", action)
                    putString("detailUrl", detailUrl)
                }
            }
        }
    }
}
