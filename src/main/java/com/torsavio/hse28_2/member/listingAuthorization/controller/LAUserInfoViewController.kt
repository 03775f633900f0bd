/*
 * Runs the contact-details step of a listing authorization form as a fragment: landlords fill up
 * to four party blocks, and agencies pick a company and a contact from lists supplied by the
 * caller. onCreate parses the type and action arguments and onViewCreated wires the toolbar and
 * RecyclerView. A main-thread coroutine then builds the form through setupForm and the companion's
 * buildForm, and refreshItems binds any saved contacts into it. Every element is found by the
 * ordinal of a FormTag constant, and primarySections and formSections map each party's row names
 * to those tags, so helpers walk these lists instead of naming elements. Submitting validates the
 * form, packs the rows into Contact2 entries in formItems, passes them to the delegate and pops
 * the fragment, while photo, OCR and signature results come back through the delegate methods and
 * act on the picker recorded in currentElementId.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.member.listingAuthorization.model.LAFormStoreData
import com.torsavio.hse28_2.member.listingAuthorization.model.LAFormDataModel
import formbuilder.FormBuilder
import app.form3.Contact2
import app.form3.PlanAgentNamePhone
import app.form3.PlanCompanyInfo
import android.view.Gravity
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.RadioButtonField
import hk.com.squarefoot.app.R
import androidx.core.content.ContextCompat
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormMultiLineEditTextElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.annotation.SuppressLint
import formbuilder.FormBuilderFactory
import app.form2.AreaFormSection
import app.form2.AutoCompleteFormElement
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.CheckBoxFormElement
import app.form2.CustomEditTextRenderer
import app.form2.DialogPickerElement
import app.form2.FormActiveLabelBinder
import app.form2.FormCustomSegmentBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import formbinder.FormCusMultiCheckBoxViewBinder
import app.form2.PhoneFormElement
import app.form2.PhotoPickerFormBuilder
import app.form2.SpinnerFormElement
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.buildButtonElement
import com.torsavio.hse28_2.basic.model.cusSegmented
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.customSwitch
import com.torsavio.hse28_2.basic.model.getLocalizedString
import com.torsavio.hse28_2.basic.model.newPhotoPicker
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.thejuki.kformmaster.helper.FormBuildHelper
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.textArea
import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import reporting.ErrorReporter
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.utils.MediaType
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic
import com.google.gson.GsonBuilder
import com.torsavio.hse28_2.basic.model.FormPickUpPhotoElement
import com.torsavio.hse28_2.basic.model.localizedString
import com.torsavio.hse28_2.basic.model.validateHkid
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.Phonenumber
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.model.ModeItem
import com.torsavio.hse28_2.basic.model.buildFieldLabel
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import app.swipe.ActionRunner
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import com.torsavio.hse28_2.basic.model.CategoryItem
import ocr.CardResult
import com.torsavio.hse28_2.basic.model.SwitchFormElement
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import app.form3.Contact
import com.torsavio.hse28_2.propertyagreement.controller.*

class LAUserInfoViewController : ErrorHandlingFragment(), Picker_ViewControllerDelegate, SignatureViewControllerDelegate, PhotoPicker_DataModelDelegate, OCRDataModelDelegate {
    // Rebuilds formItems from the form, reports them to the delegate together with the result of a
    // silent validation, and then pops this fragment through onDismissCallBack. submitUserInfo and
    // the lambda from buildSaveAction both end here; notifyDispatch and resetNotify run the same
    // three steps.
    suspend fun agreementNotify(){
        reloadSections()
        // checkReminder(false) runs validateForm without the alert dialog. The delegate therefore
        // receives false for an invalid form, but the entries are still built and the pop still
        // goes ahead; stopping an invalid submit is left to the checkReminder(true) calls on the
        // submit and confirm buttons.
        delegate?.didAgreementPersonalInfo(userId,type, checkReminder(false))
        // The pop touches the FragmentManager, so it is switched onto the main dispatcher; the
        // callers launch on Dispatchers.Main already, in which case withContext runs the block
        // without a thread hop.
        withContext(Dispatchers.Main) {
            agreementCallback()
        }
    }

    // onDismissCallBack is a getter that builds a fresh non-null lambda on every read, so the safe
    // call always runs popBackIfAdded, which does nothing once the fragment is detached.
    suspend fun agreementCallback(){
        onDismissCallBack?.invoke()
    }

    // Only pops the fragment on the main dispatcher; unlike agreementNotify it neither rebuilds
    // formItems nor calls the delegate.
    suspend fun callbackDispatch(){
        withContext(Dispatchers.Main) {
            callbackInvoke()
        }
    }

    // Same pop as agreementCallback, reached through callbackDispatch.
    suspend fun callbackInvoke(){
        onDismissCallBack?.invoke()
    }

    // Same sequence as agreementNotify: rebuild the entries, notify the delegate with a silent
    // validation result, then pop on the main dispatcher.
    suspend fun notifyDispatch(){
        reloadSections()
        delegate?.didAgreementPersonalInfo(userId,type, checkReminder(false))
        withContext(Dispatchers.Main) {
            notifyCallback()
        }
    }

    // Pop step of notifyDispatch.
    suspend fun notifyCallback(){
        onDismissCallBack?.invoke()
    }

    // Same as callbackDispatch: pops on the main dispatcher without building entries or notifying
    // anyone.
    suspend fun dispatchOnly(){
        withContext(Dispatchers.Main) {
            dispatchOnlyCallback()
        }
    }

    // Pop step of dispatchOnly.
    suspend fun dispatchOnlyCallback(){
        onDismissCallBack?.invoke()
    }

    // Fills the freshly built form from saved contacts. It hides the loading container and sets
    // isPopulating while binding, then binds every contact whose usage is "1" and refreshes the
    // form only when it is invalid. One second later it clears isPopulating and, if allowed,
    // reports the entries to the delegate. It must run after setupForm, since bindContact and
    // validation read formBuilder.
    suspend fun refreshItems(){
        // loadContentView is containerLayout, the rl_loading view found in setupViews; it stays
        // null if setupViews has not run, and the safe call then skips the step.
        loadContentView?.visibility = View.GONE
        // setReadOnly only sets isPopulating, and only onNonHkIdToggled reads it; switches and
        // segments of the other parties check hkidPromptShown or isUpdatingSegment instead.
        setReadOnly(true)
        // cardList is attachments when set, otherwise contacts. Entries whose usage is not "1" are
        // skipped, which matches buildSubmissionEntries marking every entry it keeps with usage
        // "1".
        cardList?.forEachIndexed { index, contact ->
            if(contact.usage.takeIf { it=="1" }!=null){
                // A contact without a position goes to the block numbered by its list index plus
                // one, so the second entry binds into section "2". Passing readOnly as true is
                // required, because the landlord branch of bindContact writes no rows at all when
                // its isHide argument is false.
                applyContactUpdate(position = contact.position ?: index.plus(1).toString() ,contact = contact,readOnly = true)
            }
        }
        // isAllValid runs validateForm(false) with no dialog; a valid form keeps its bound rows as
        // they are, and only an invalid one triggers formBuilder.refresh().
        if(isAllValid()){
        }else{
            reloadForm()
        }
        // Leave read-only mode after a short delay
        Handler(Looper.getMainLooper()).postDelayed({
            setReadOnly(false)
            // Notify delegate
            if(isAdded() && formReady) {
                // The delayed block can run after the fragment is detached, hence the isAdded
                // check. formReady reads isAutoCheck, so the automatic delegate report happens
                // only when the caller set isAutoCheck before the screen was shown.
                reloadSections()
                delegate?.didAgreementPersonalInfo(userId,type, checkReminder(false))
            }
        }, 1000)
        // Logged as soon as the delayed task is posted, before that task has run.
        Log.i(logTag, "withContext done")
    }

    // Same three steps as agreementNotify, ending in resetCallback.
    suspend fun resetNotify(){
        reloadSections()
        delegate?.didAgreementPersonalInfo(userId,type, checkReminder(false))
        withContext(Dispatchers.Main) {
            resetCallback()
        }
    }

    // Pop step of resetNotify.
    suspend fun resetCallback(){
        onDismissCallBack?.invoke()
    }

    // Handed to FormBuilderFactory.form in setupForm as the form-wide listener; it ignores every
    // change because each element registers its own value observer when it is built.
    class ValueChangedNoOpListener : OnFormElementValueChangedListener {
        override fun onValueChanged(formElement: BaseFormElement<*>) { /* no-op */ }
    }

    /**
     * LANDLORD binds contacts field by field; AGENCY only selects the company and contact options.
     *
     * Whether the person filling in the form is a landlord or an agency.
     */
    enum class TYPE {LANDLORD, AGENCY}

    // Delegate
    var delegate: LAUserInfoViewControllerDelegate? = null

    // Parsed from the "action" argument in onCreate. When it is new_enquiry_sign, onViewCreated
    // preloads saved contacts from listingFormModel and buildSubmissionEntries also stores the
    // entries as JSON in preferences.
    var action: LAFormDataModel.ACTION? = null
    private var detailUrl: String? = null

    // Written by setEditable and read by closeIfNotSubmitted, which pops only while it is false,
    // and by getFormReady, which returns it.
    var isSubmitted: Boolean = false

    // Passed in
    var userType: TYPE? = null

    // Assigned only in setupForm. Every method that looks up an element by FormTag ordinal must
    // run after that, since reading an uninitialised lateinit property throws.
    lateinit var formBuilder: FormBuilder
    private lateinit var recyclerView: RecyclerView
    private var titleView: TextView? = null
    private var backButtonLayout: RelativeLayout? = null
    private var submitView: TextView? = null
    private var containerLayout: RelativeLayout? = null
    // Registered in onViewCreated and removed again in onDestroyView, so a recreated view never
    // leaves a listener from its previous view on the parent FragmentManager.
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    // didSignature decodes the received bytes into this view when it is set; with no view
    // assigned, the image is still saved by saveSignatureImage.
    var signatureView: ImageView? = null

    // Define class properties
    var signatureBytes: ByteArray? = null

    // Tag of the image picker element that last opened the photo picker. didSelectCaneclPic,
    // didSubmitPhotos, didFailSubmitWithError and applyImageCounts dereference it with !!, so a
    // picker must have been opened before those run. checkPhotosUploaded treats null as nothing to
    // check.
    var currentElementId: Int? = null
    // Set together with currentElementId by openPhotoPicker, openPhotoPicker2 and the first
    // party's picker observer, to the IsHK and InfoType tags of the party whose picker opened. The
    // second party's picker writes currentIsHKTag and currentInfoTypeTag instead.
    var hkTagIndex: Int? = null
    var infoTypeIndex: Int? = null
    // While true, the observers of the non-HKID switches of parties 1, 2 and 4 skip their updates,
    // as do the info-type segments of parties 1 and 3.
    var hkidPromptShown: Boolean = false
    // Comes from the "privacyProtection" argument. configureInfoLabel shows it as the form's first
    // label and keeps that label invisible when it is null or empty.
    var selectedValue: String? = null
    // Agent and company lists supplied through agentDetails and agencyDetails. They feed
    // buildAgencyOptions, buildCompanyOptions, fillAgency and fillCompany, and all four treat null
    // as an empty list.
    var agencies: List<PlanAgentNamePhone>? = null
    var companies: List<PlanCompanyInfo>? = null

    // Data Model
    var attachments: List<Contact2>? = null

    // Set by saveSignatureImage: below API 29 it is the FileProvider uri of the temp file, and
    // from API 29 it is the inserted MediaStore entry.
    var photoUri: Uri? = null
    private var photoFileName: String? = null
    val logTag = "LAUserInfoVC"
    private val language = "chi_tra"
    // Cleared and refilled on every buildSubmissionEntries call. getFormItems and userId hand out
    // this same list, so a reference held by a caller sees later rebuilds.
    private var formItems: MutableList<Contact2> = mutableListOf()

    // Serializes nulls, so empty contact fields are written as explicit null keys instead of being
    // dropped.
    private val plainGson: Gson by lazy { createConfiguredGson() }

    // Default Gson, which leaves null fields out of its output.
    val gson: Gson by lazy { createGson() }

    private var photoCounts: MutableMap<Uri, Int> = linkedMapOf()

    private val MAX_IMAGES = 3

    var pendingIndex: Int = 0

    // Resolved on first read through getAuthorizationModel, which returns the value of
    // LAFormStoreData.getInstance().
    private val authModel: LAFormStoreData by lazy {
        getAuthorizationModel()
    }

    // All form rows of each user block ("1" to "4"), keyed by field name
    /**
     * Both section lists start empty. Until they are filled, the visibility and type-update
     * methods do nothing except refresh the add button.
     * Each section pairs a title with a list of (title, FormTag) entries; updateAddButtonState
     * reads the entries titled "Header".
     * Each pair is a section index string with its list of field-kind names and the FormTag that
     * locates the form element.
     */
    private var primarySections: List<Pair<String, List<Pair<String, FormTag>>>> = listOf(
        "1" to listOf(
            "Header" to FormTag.Header_1,
            "InfoType" to FormTag.InfoType_1,
            "NameChi" to FormTag.NameChi_1,
            "NameEng" to FormTag.NameEng_1,
            "companyID" to FormTag.companyID,
            "contactID" to FormTag.contactID,
            "IsHK" to FormTag.IsHK_1,
            "HKID" to FormTag.HKID_1,
            "passportno" to FormTag.PASSPORTNO_1,
            "HKIDPic" to FormTag.HKIDPic_1,
            "CompNumber" to FormTag.CompNumber_1,
            "Contact" to FormTag.Contact_1,
            "Phone" to FormTag.Phone_1,
            "Email" to FormTag.Email_1,
            "Address" to FormTag.Address_1,
            "contactID_C" to FormTag.ContactID_1
        ),
        "2" to listOf(
            "Header" to FormTag.Header_2,
            "InfoType" to FormTag.InfoType_2,
            "NameChi" to FormTag.NameChi_2,
            "NameEng" to FormTag.NameEng_2,
            "IsHK" to FormTag.IsHK_2,
            "HKID" to FormTag.HKID_2,
            "passportno" to FormTag.PASSPORTNO_2,
            "HKIDPic" to FormTag.HKIDPic_2,
            "CompNumber" to FormTag.CompNumber_2,
            "Contact" to FormTag.Contact_2,
            "Phone" to FormTag.Phone_2,
            "Email" to FormTag.Email_2,
            "Address" to FormTag.Address_2,
            "contactID_C" to FormTag.ContactID_2,
            "Delete" to FormTag.Delete_2
        ),
        "3" to listOf(
            "Header" to FormTag.Header_3,
            "InfoType" to FormTag.InfoType_3,
            "NameChi" to FormTag.NameChi_3,
            "NameEng" to FormTag.NameEng_3,
            "IsHK" to FormTag.IsHK_3,
            "HKID" to FormTag.HKID_3,
            "passportno" to FormTag.PASSPORTNO_3,
            "HKIDPic" to FormTag.HKIDPic_3,
            "CompNumber" to FormTag.CompNumber_3,
            "Contact" to FormTag.Contact_3,
            "Phone" to FormTag.Phone_3,
            "Email" to FormTag.Email_3,
            "Address" to FormTag.Address_3,
            "contactID_C" to FormTag.ContactID_3,
            "Delete" to FormTag.Delete_3
        ),
        "4" to listOf(
            "Header" to FormTag.Header_4,
            "InfoType" to FormTag.InfoType_4,
            "NameChi" to FormTag.NameChi_4,
            "NameEng" to FormTag.NameEng_4,
            "IsHK" to FormTag.IsHK_4,
            "HKID" to FormTag.HKID_4,
            "passportno" to FormTag.PASSPORTNO_4,
            "HKIDPic" to FormTag.HKIDPic_4,
            "CompNumber" to FormTag.CompNumber_4,
            "Contact" to FormTag.Contact_4,
            "Phone" to FormTag.Phone_4,
            "Email" to FormTag.Email_4,
            "Address" to FormTag.Address_4,
            "contactID_C" to FormTag.ContactID_4,
            "Delete" to FormTag.Delete_4
        )
    )

    // Identity rows of each user block
    /**
     * Ordered form sections (each entry holds section key + field list).
     */
    private var formSections: List<Pair<String, List<Pair<String, FormTag>>>> = listOf(
        "1" to listOf(
            "HKIDPic" to FormTag.HKIDPic_1,
            "NameChi" to FormTag.NameChi_1,
            "NameEng" to FormTag.NameEng_1,
            "HKID" to FormTag.HKID_1,
            "IsHK" to FormTag.IsHK_1,
            "CompNumber" to FormTag.CompNumber_1,
            "Contact" to FormTag.Contact_1
        ),
        "2" to listOf(
            "HKIDPic" to FormTag.HKIDPic_2,
            "NameChi" to FormTag.NameChi_2,
            "NameEng" to FormTag.NameEng_2,
            "HKID" to FormTag.HKID_2,
            "IsHK" to FormTag.IsHK_2,
            "CompNumber" to FormTag.CompNumber_2,
            "Contact" to FormTag.Contact_2
        ),
        "3" to listOf(
            "HKIDPic" to FormTag.HKIDPic_3,
            "NameChi" to FormTag.NameChi_3,
            "NameEng" to FormTag.NameEng_3,
            "HKID" to FormTag.HKID_3,
            "IsHK" to FormTag.IsHK_3,
            "CompNumber" to FormTag.CompNumber_3,
            "Contact" to FormTag.Contact_3
        ),
        "4" to listOf(
            "HKIDPic" to FormTag.HKIDPic_4,
            "NameChi" to FormTag.NameChi_4,
            "NameEng" to FormTag.NameEng_4,
            "HKID" to FormTag.HKID_4,
            "IsHK" to FormTag.IsHK_4,
            "CompNumber" to FormTag.CompNumber_4,
            "Contact" to FormTag.Contact_4
        )
    )

    // Resolves to phoneNumberUtil through getPhoneNumberUtil, so both properties share one
    // PhoneNumberUtil. It is built from the fragment's context on first use, and reading either
    // property before the fragment is attached throws from requireContext.
    private val phoneUtil: PhoneNumberUtil by lazy {
        getPhoneNumberUtil()
    }

    // Built once from the fragment's context: "personal" is flagged true, and "company" takes
    // ModeItem's default for the third argument.
    private val contactTypeOptions by lazy {
        createContactTypeOptions(this)
    }

    private var categoryItems: MutableList<CategoryItem2> = mutableListOf()

    // Used by getDismissCallback for the toolbar back button and for runIfTopFragment; it pops
    // only while the fragment is added.
    private fun backAction(): () -> Unit = { popBackIfAdded() }

    // Returns the live formItems list, so its contents change on the next buildSubmissionEntries
    // call.
    fun getFormItems(): List<Contact2> = formItems

    // Rebuilds the image type counts of the current image picker element
    private fun applyImageCounts() {
        // Rebuilds the counts map so that it keeps only uris that still have an uploaded url. For
        // imageCounts {a:0, b:1} and imageUrls {b: url}, the result is {b:1}; a uri in imageUrls
        // with no old count is left out.
        val counts = LinkedHashMap<Uri, Int>()
        // currentElementId must be set and must tag an ImagePickerFormElement, or the !! or the
        // cast throws.
        val imageUrls = (formBuilder.getElement(currentElementId!!) as ImagePickerFormElement).imageUrls
        val imageCounts = (formBuilder.getElement(currentElementId!!) as ImagePickerFormElement).imageCounts
        // bindUploadedImages copies the old count for each uri and ignores the url string. counts
        // is a LinkedHashMap, so the new map follows imageUrls' iteration order. onAddImage is
        // invoked while imageCounts still holds the old map, and the new map is assigned last.
        imageUrls.forEach { uri, count -> bindUploadedImages(imageCounts, counts, uri, count) }
        (formBuilder.getElement(currentElementId!!) as ImagePickerFormElement).onAddImage?.invoke()
        (formBuilder.getElement(currentElementId!!) as ImagePickerFormElement).imageCounts = counts
    }

    // Makes element1 required whenever s has at least one character, and optional when s is null
    // or empty; the third parameter is not read.
    private fun onDependentTextChanged(element1: FormCustomEditTextElement, s: String?, element: BaseFormElement<String>) {
        element1.required = (s?.length ?: 0) > 0
    }

    // Builds the third party's non-HKID switch. "on" and "off" are its two values and it starts at
    // "off"; its observer hands changes to onNonHkIdToggled, which switches between the HKID and
    // passport fields of section 3.
    private fun TextFormElement2.setUpNonHkidSwitch() {
        title = getString(hk.com.squarefoot.app.R.string.agreement_contact_non_hkid)
        // buildSubmissionEntries turns the value "on" into hkidPassportno "passport" and anything
        // else into "hkid", so these literals must match it.
        onValue = "on"
        offValue = "off"
        value = "off"
        required = false
        rightToLeft = false
        maxLines = 1
        displayDivider = true
        // Hidden at build time, like the rest of the third party, until that party is shown.
        visible = false
        valueObservers.add { s: String?, element: BaseFormElement<String> ->
            onNonHkIdToggled(this@setUpNonHkidSwitch, s)
        }
    }

    private var photoBytes: ByteArray? = null
    var photoItems: List<CategoryItem2> = emptyList()

    /**
     * The request code is fixed at 0 and never reassigned.
     *
     * requestCode is a fixed 0.
     */
    val requestCode: Int = 0

    // While set, the identity switch observer does not toggle the HKID / passport fields
    private var isPopulating: Boolean = false

    // Turns the current form into Contact2 entries in formItems. Agencies always yield one entry
    // built from the company and contact dropdowns. Landlords yield one entry per section that has
    // a phone plus either other content or the passport choice, numbered in order. A null userType
    // leaves the list empty, and for new_enquiry_sign the result is also saved as JSON in
    // preferences.
    private fun buildSubmissionEntries() {
        formItems.clear()
        when (userType) {
            TYPE.AGENCY -> {
                var tmp_contact = Contact2()
                // Agency company and contact ids are read only from the first primary section,
                // always form a single contact, and that contact is added even when both dropdowns
                // are empty.
                primarySections.firstOrNull()?.let { section ->
                    section.second.forEach { pair ->
                        when (pair.first) {
                            "companyID" -> tmp_contact.propertyCompanyId =
                                (formBuilder.getElement(FormTag.companyID.ordinal) as DropDownFormElement).value
                            "contactID" -> tmp_contact.propertyContactId =
                                (formBuilder.getElement(FormTag.contactID.ordinal) as DropDownFormElement).value
                        }
                    }
                }
                // Agency entries always get position "1" and usage "1"; role is the enum name,
                // "AGENCY".
                tmp_contact.position = 1.toString()
                tmp_contact.usage = "1"
                tmp_contact.role = userType?.name
                formItems += tmp_contact
            }

            TYPE.LANDLORD -> {
                // Written only by the "Phone" row. Every landlord section lists "Phone", so by the
                // time a section's check runs this holds that section's own value: 1 when phone1
                // is non-empty, else 0.
                var hasphone = 0     //is has phone,add new part
                // Next position to hand out. It grows only when a section is kept, so positions
                // stay dense: with sections 1 and 3 filled and section 2 empty, the entries get
                // positions "1" and "2".
                var n = 1
                primarySections.forEachIndexed { index, it ->

                    var tmp_contact: Contact2 = Contact2()
                    // The position is assigned before the section is checked; a dropped section's
                    // contact is discarded, and n is not advanced for it.
                    tmp_contact.position = n.toString()

                    // The row name selects which field of the contact each element fills. The cast
                    // in each branch must match the element type buildForm created for that tag,
                    // or it throws.
                    it.second.forEachIndexed { index, pair ->
                        when (pair.first) {
                            "passportno" -> tmp_contact.passportno =
                                (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).value
                            "HKID" -> tmp_contact.hkid = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).value
                            "IsHK" -> tmp_contact.hkidPassportno =
                                if ((formBuilder.getElement(pair.second.ordinal) as TextFormElement2).value == "on") "passport" else "hkid"
                            "contactID_C" -> tmp_contact.contactId = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).value
                            "Email" -> tmp_contact.email = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).value
                            "Phone" -> {
                                // phone1 is the raw field text; the phone check in
                                // resolveFieldIndex is not re-run here.
                                tmp_contact.phone1 = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).value
                                hasphone = (if (tmp_contact.phone1.isNullOrEmpty()) 0 else 1)
                            }

                            "Contact" -> tmp_contact.nameContact = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).value
                            "NameChi" -> tmp_contact.name = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).value
                            "NameEng" -> tmp_contact.nameEng = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).value
                            "InfoType" -> {
                                // The segment value "company" maps to iscompany "1"; any other
                                // value, including "personal" or null, maps to "0".
                                tmp_contact.iscompany =
                                    if ((formBuilder.getElement(pair.second.ordinal) as RadioButtonField).value == "company") "1" else "0"
                            }

                            "Address" -> tmp_contact.address = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).value
                            "CompNumber" -> tmp_contact.companyno = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).value
                            "agencyLicensePersonal" -> tmp_contact.agencyLicensePersonal = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).value
                            "agencyCompanyName" -> tmp_contact.agencyCompanyName = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).value
                            "agencyLicenseCompany" -> tmp_contact.agencyLicenseCompany = (formBuilder.getElement(pair.second.ordinal) as FormCustomEditTextElement).value
                            "HKIDPic" -> {
                            }
                        }
                    }
                    // Text fields that count as content. passportno is not among them, so a
                    // passport holder with no other text passes only through the hkidPassportno
                    // test below.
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
                        // Usage "1" is the marker refreshItems looks for when it binds saved
                        // entries back into the form.
                        tmp_contact.usage = "1"
                        tmp_contact.role = userType?.name
                        formItems += tmp_contact
                        n++
                    }

                }
            }
            else ->{}
        }
        // Logs how many entries were kept.
        Log.i(logTag29, formItems.size.toString())
        if ( action == LAFormDataModel.ACTION.new_enquiry_sign) {
            // Serialized with nulls kept, so every Contact2 field appears in the saved JSON, even
            // when empty.
            val gson = com.google.gson.GsonBuilder().serializeNulls().create().toJson(formItems)
            saveContactJson(gson)
        }
    }

    private val logTag29: String = "LAUserInfoViewController"

    // Checks every element for which H() > -1, U() and p() all hold. Each is re-run through
    // resolveFieldIndex, and any such element whose q() is non-null makes the result false. With
    // reminder set and a failure found, the list scrolls to the first failing position and an
    // alert is shown.
    private fun validateForm(reminder: Boolean): Boolean {
        var flag = true
        val ss = arrayListOf<Int>()
        // Clears focus from the fragment's view before the elements are read.
        view?.clearFocus()
        formBuilder.getElements().forEach { it ->
            if (it.H() > -1 && it.U() && it.p()) {
                    Log.i(logTag29, "tag:${it.H()} form_key:${getTagValue(it.H())}")
                    // resolveFieldIndex re-runs the tag's check and returns a pair only when q()
                    // is non-null afterwards. Its first value, u() minus one, is collected as a
                    // list position to scroll to.
                    resolveFieldIndex(it)?.let {
                        ss += it.first
                    }
                    // q() is read after resolveFieldIndex has run for the same element.
                    if (it.q() != null) flag = false
            }
        }
        return flag.also {
            if (!it && reminder) {
                // Scrolls to the first failing element in form order; if none produced a position,
                // position 0 is used.
                rv_property_agreement.scrollToPosition(ss.firstOrNull()?:0)
                // Only the message and the confirm label are passed; every other argument is null
                // or false.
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
        // Each uploaded uri is compared with selecteduri. On a match, the index i is stored under
        // selecteduri; with no match, matched is left unchanged. For uploaded keys {a, b},
        // selecteduri b and i 2, matched gains b→2.
        uploaded.forEach { uploadeduri, _ ->
            if (uploadeduri == selecteduri) {
                matched[selecteduri] = i
            }
        }
    }

    // The explicit JVM name keeps this extension from clashing with the member
    // setupCompanyAddressField(field). The two compile to the same signature, because an extension
    // receiver becomes the first parameter.
    @JvmName("setupCompanyAddressFieldOf")
    private fun FormCustomEditTextElement.setupCompanyAddressField() {
        z0(requireContext().getString(R.string.member_property_company_address))
        n0(getString(R.string.form_please_enter))
        i0(Gravity.END)
        e0(false)
        x0(1)
        G0(false)
        s0(1)
        q0(6)
        // The observer passes true to setContainerVisible when the text is non-empty, and false
        // when it is null or empty.
        T().add { s, _ ->
            setContainerVisible((s?.length ?: 0) > 0)
        }
    }

    // Renamed on the JVM for the same reason: the member setupPlainTextField(field) has the same
    // compiled signature.
    @JvmName("setupPlainTextFieldOf")
    private fun FormCustomEditTextElement.setupPlainTextField() {
        e0(false)
        x0(1)
        G0(false)
    }

    // Header of the second block: buildAgreementLabel("2") appends "2" to the type's label, and
    // showAsterisk is set on it.
    private fun FormHeaderElement.setupSecondSectionHeader() {
        z0(buildAgreementLabel("2"))
        e0(false)
        G0(false)
        showAsterisk = true
    }

    // Value observer of the non-HKID-holder switch
    private fun onNonHkIdToggled(switchElement: TextFormElement2, s: String?) {
        // Logs the new switch value with a fixed prefix.
        Log.i(logTag29, "\u975e\u9999\u6e2f\u8eab\u4efd\u8b49\u6301\u6709\u4eba: " + s)
        // Skips while refreshItems is binding (isPopulating) and when the value is null. HKID_3
        // and PASSPORTNO_3 are the third party's identity fields.
        if (switchElement.U() && !isPopulating && s != null) {
            toggleIdentityFields(s, FormTag.HKID_3, FormTag.PASSPORTNO_3)
        }
    }

    // Phone field builder. The observer updates the container state from the text length and
    // re-runs the phone check through resolveFieldIndex, discarding the returned pair.
    private fun FormCustomEditTextElement.setupPhoneField() {
        z0(requireContext().getString(R.string.contactInfo_phone))
        n0("(" + getString(R.string.form_please_enter) + ")")
        i0(Gravity.END)
        e0(false)
        G0(false)
        setFocusable(true)
        y0(true)
        x0(1)
        s0(1)
        q0(5)
        T().add { s, element ->
            setContainerVisible((s?.length ?: 0) > 0)
            resolveFieldIndex(element)
        }
    }

    // Email field builder whose observer goes through onContactFieldChanged. Email tags fall to
    // resolveFieldIndex's else branch, so no format check is applied.
    private fun FormCustomEditTextElement.setupEmailField() {
        z0(requireContext().getString(R.string.member_form_email))
        n0("(" + getString(R.string.form_please_enter) + ")")
        i0(Gravity.END)
        e0(false)
        G0(false)
        setFocusable(false)
        x0(1)
        s0(1)
        q0(6)
        T().add { s, element ->
            onContactFieldChanged(this, s, element)
        }
    }

    var contactType: TYPE? = null
    // Written only by the second party's picker observer in setupHKIDPicker2, together with
    // currentInfoTypeTag.
    var currentIsHKTag: Int? = null
    var currentInfoTypeTag: Int? = null

    // Set while segment values are changed by code, so the change observers skip their updates
    var isUpdatingSegment = false

    var savedContacts: List<Contact2>? = null
    // Value of LAFormStoreData.getInstance(); listingFormModel below is instead a new
    // LAFormStoreData created by this fragment.
    val authorizationModel by lazy { LAFormStoreData.getInstance() }

    // Info-type segment of the second party, whose options start with "personal" selected. On a
    // change, the observer relabels and re-toggles section "2" through updateContactFieldsByType,
    // unless U() is false, isUpdatingSegment is set or the value is null.
    fun setupInfoTypeSegment2(segment: RadioButtonField) {
        segment.i0(Gravity.END)
        segment.f0(false)
        segment.e0(true)
        segment.G0(false)
        segment.setOptions(buildSegmentOptions())
        segment.T().add { value, _ ->
            Log.i(logTag29, "InfoType_2: $value")
            if (segment.U() && !isUpdatingSegment && value != null) {
                updateContactFieldsByType(value, "2")
            }
        }
    }

    // setHasText gets true for one or more characters, and false for null or empty.
    fun updateTextState(field: FormCustomEditTextElement, value: String?) {
        field.setHasText((value?.length ?: 0) > 0)
    }

    // Address field builder used for Address_1 and Address_3; its observer only updates setHasText
    // and does not validate.
    fun setupCompanyAddressField(field: FormCustomEditTextElement) {
        field.z0(requireContext().getString(R.string.member_property_company_address))
        field.n0("(" + getString(R.string.form_please_enter) + ")")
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

    // Company name text area of the agency block, filled later by fillCompany with the name and
    // the English name on two lines.
    fun setupCompanyNameTextArea(textArea: FormMultiLineEditTextElement) {
        textArea.z0(getString(R.string.agreement_contact_company_name))
        textArea.i0(Gravity.END)
        textArea.e0(true)
        textArea.E0("")
        textArea.G0(true)
        textArea.j0(false)
        textArea.x0(3)
    }

    // Second party's ID picture picker. Its observer opens a single-select PickerFragment seeded
    // with the picker's current selection, records this element and the party's IsHK and InfoType
    // tags, and passes the picker to AppUtils.addFragment.
    fun setupHKIDPicker2(picker: ImagePickerFormElement) {
        picker.e0(false)
        picker.Z(false)
        picker.setShowAddButton(true)
        picker.setAllowVideo(false)
        picker.setAllowReorder(false)
        picker.G0(false)
        picker.setRequestCode(requestCode)
        picker.setMaxCount(4)
        picker.T().add { _, element ->
            val pickerFragment = PickerFragment()
            pickerFragment.setDelegate(this)
            pickerFragment.setAllowMultiple(false)
            pickerFragment.setPhotoItems(picker.getPhotoItems())
            val map = picker.imageCountProvider?.invoke()
            // imageCountProvider must be set on the element by the time the observer fires, or the
            // !! throws.
            pickerFragment.setSelectedImages(map!!)
            picker.onAddImage?.invoke()
            // Later delegate callbacks find this element through currentElementId, so it is
            // recorded before the picker fragment is shown.
            currentElementId = element.H()
            currentIsHKTag = FormTag.IsHK_2.ordinal
            currentInfoTypeTag = FormTag.InfoType_2.ordinal
            // The second party's picker goes through AppUtils.addFragment, while the other
            // parties' pickers go through replaceFragment.
            AppUtils.addFragment(R.id.la_info_fragment_container, pickerFragment, parentFragmentManager)
        }
    }

    // Member form of the plain field setup, used where the form code passes the element as an
    // argument.
    fun setupPlainTextField(field: FormCustomEditTextElement) {
        field.e0(false)
        field.x0(1)
        field.G0(false)
    }

    // Delete button of the third block. Its text is the delete template formatted with the
    // landlord label, and a click clears section "3" through applyFieldVisibility.
    fun setupDeleteButton3(button: FormButtonElement) {
        val string = getString(R.string.agreement_contact_delete)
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
        // An empty value returns early and keeps the current selection; only a non-empty value
        // reaches the lookup below.
        if (value.isEmpty()) return
        val field = formBuilder.getElement(index) as SingleSelectFormItem
        // Picks the option whose id equals the value. If none match, null is passed, which can
        // clear the active option.
        val selected = field.options.firstOrNull { it.id == value }
        field.setActiveOption(selected)
    }

    // Chinese name field of the second party; its observer only updates setHasText, because
    // resolveFieldIndex checks NameChi_1 alone.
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
        // Becomes true once the first section whose header U() is false has been switched back.
        // That section's remaining rows are still processed, and the outer loop stops at the start
        // of the next section. With headers 1 and 2 true and header 3 false, sections 1 and 2 are
        // skipped, section 3's rows are handled, and section 4 is never reached.
        var didAutofill = false
        sections@ for (section in primarySections) {
            if (didAutofill) break
            for (x in section.second) {
                when (x.first) {
                    "Header" -> {
                        val header = formBuilder.getElement(x.second.ordinal) as TextViewFormField
                        // A section whose header U() is true is skipped as a whole. This relies on
                        // "Header" being the first row of every primarySections list; a row placed
                        // before it would be handled even for skipped sections.
                        if (header.U()) continue@sections
                        header.G0(true)
                        didAutofill = true
                    }
                    "IsHK" -> {
                        val isHK = formBuilder.getElement(x.second.ordinal) as TextFormElement2
                        isHK.G0(true)
                        // b() runs only when S() is non-empty, so an empty switch or field is left
                        // untouched.
                        if (isHK.S().isNotEmpty()) {
                            isHK.b()
                        }
                    }
                    "InfoType" -> {
                        val status = formBuilder.getElement(x.second.ordinal) as RadioButtonField
                        // The segment gets fresh options with "personal" selected.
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
                        // The picker's image counts are replaced by a new empty map, and
                        // onAddImage is called so the element can react to it.
                        val picker = formBuilder.getElement(x.second.ordinal) as ImagePickerFormElement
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
        // Runs after the loop so the add button reflects whichever header was just changed.
        updateAddButtonState()
    }

    // Header of the fourth block, labelled with the suffix "4" and marked required.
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
        // setAllCaps(true) is applied to the English name field.
        field.setAllCaps(true)
        field.x0(1)
        field.s0(1)
        field.q0(6)
        field.T().add { value, element ->
            field.setHasText((value?.length ?: 0) > 0)
            resolveFieldIndex(element)
        }
    }

    // Info-type segment of the fourth party, with the same guards as setupInfoTypeSegment2 but
    // driving section "4".
    fun setupInfoTypeSegment4(segment: RadioButtonField) {
        segment.i0(Gravity.END)
        segment.f0(false)
        segment.e0(true)
        segment.G0(false)
        segment.setOptions(buildSegmentOptions())
        segment.T().add { value, _ ->
            Log.i(logTag29, "InfoType_4: $value")
            if (segment.U() && !isUpdatingSegment && value != null) {
                updateContactFieldsByType(value, "4")
            }
        }
    }

    // Pops the fragment only while it is added and isSubmitted is false; reached through
    // buildResultAction and handleResultAction.
    fun closeIfNotSubmitted() {
        if (isAdded && !isSubmitted) {
            AppUtils.hideKeyboard(this)
            parentFragmentManager.popBackStack()
        }
    }

    // Submits only when checkPhotosUploaded finds no upload in progress or failed on the last
    // opened picker; the submit then runs in a new main-thread coroutine.
    private fun submitClickHandler(): () -> Unit = {
        if (checkPhotosUploaded()) {
            CoroutineScope(Dispatchers.Main).launch {
                submitUserInfo()
            }
        }
    }

    // Company number field of the second party. setAllCaps(false) keeps its text as typed, and the
    // observer re-runs resolveFieldIndex, which has no CompNumber branch.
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

    // Title of the agency contact block, taken from AppUtils.localizedString for this fragment.
    fun setupContactInfoHeader(header: TextViewFormField) {
        header.z0(AppUtils.localizedString(this, R.string.listing_authorization_contact_info))
        header.e0(false)
    }

    // Fourth party's ID picker; its observer hands everything to openPhotoPicker in the companion.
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
            openPhotoPicker(this, picker, value, element)
        }
    }

    // Views
    lateinit var rv_property_agreement: RecyclerView

    val lazyDelegate: kotlin.Lazy<*> = lazy {
        null
    }

    // Updates labels and visibility of the contact fields in one section for the given user type.
    private fun updateContactFieldsByType(type: String, index: String) {

        // Looks up the identity rows of block index, "1" to "4"; any other index finds no section
        // and nothing changes. With "company", Contact and CompNumber get G0(true), HKID and IsHK
        // get G0(false), the names take company labels and the scan label names a company
        // certificate; "personal" does the opposite. Any other value is treated as company for
        // labels but passes false to every G0 call.
        val section = formSections.firstOrNull { it.first == index }

        section?.second?.forEach { tag ->
            when (tag.first) {
                "Contact", "CompNumber" -> {
                    (formBuilder.getElement(tag.second.ordinal) as FormCustomEditTextElement)
                        .G0(type == "company")
                }

                "NameChi" -> {
                    val element = formBuilder.getElement(tag.second.ordinal) as FormCustomEditTextElement
                    if (type == "personal") {
                        element.z0(
                            getString(R.string.agreement_contact_name) + "(" +
                                    getString(R.string.form_translate_chi) + ")"
                        )
                    } else {
                        element.z0(
                            getString(R.string.agreement_contact_company_name) + "(" +
                                    getString(R.string.form_translate_chi) + ")"
                        )
                    }
                }

                "NameEng" -> {
                    val element = formBuilder.getElement(tag.second.ordinal) as FormCustomEditTextElement
                    if (type == "personal") {
                        element.z0(
                            getString(R.string.agreement_contact_name) + "(" +
                                    getString(R.string.form_translate_eng) + ")"
                        )
                    } else {
                        element.z0(
                            getString(R.string.agreement_contact_company_name) + "(" +
                                    getString(R.string.form_translate_eng) + ")"
                        )
                    }
                }

                "HKID" -> {
                    (formBuilder.getElement(tag.second.ordinal) as FormCustomEditTextElement)
                        .G0(type == "personal")
                }

                "IsHK" -> {
                    // The non-HKID switch follows the personal case and gets E0("off") on every
                    // type change, whatever it held before.
                    val element = formBuilder.getElement(tag.second.ordinal) as TextFormElement2
                    element.G0(type == "personal")
                    element.E0("off")
                }

                "HKIDPic" -> {
                    (formBuilder.getElement(tag.second.ordinal) as ImagePickerFormElement)
                        .setScanLabel(
                            if (type == "personal")
                                requireContext().resources.getString(
                                    R.string.agreement_contact_scan,
                                    requireContext().resources.getString(R.string.agreement_contact_id_doc)
                                )
                            else
                                requireContext().resources.getString(
                                    R.string.agreement_contact_scan,
                                    requireContext().resources.getString(R.string.agreement_contact_company_cert)
                                )
                        )
                }
            }
        }
    }

    // Builds the form into rv_property_agreement, which setupViews must have assigned first, then
    // registers one renderer per custom element kind.
    @SuppressLint("ClickableViewAccessibility")
    private fun setupForm() {
        val listener = ValueChangedNoOpListener()
        // buildForm in the companion adds the elements in display order. Their tags are FormTag
        // ordinals, which every lookup in this class relies on.
        formBuilder = FormBuilderFactory.form(rv_property_agreement, listener, true) {
            buildForm(this@LAUserInfoViewController, this)
        }
        formBuilder.addRenderer(BasicFormSection(formBuilder, null).binder)
        formBuilder.addRenderer(
            FormCustomSegmentBinder(
                requireContext(),
                formBuilder,
                null
            ).renderer
        )
        formBuilder.addRenderer(
            FormActiveLabelBinder(
                requireContext(), formBuilder, parentFragmentManager, null
            ).rendererAdapter
        )
        formBuilder.addRenderer(CategoryFormElements(requireContext(), formBuilder, null).renderer)
        formBuilder.addRenderer(
            FormNumberedHeaderBinder(
                requireContext(),
                formBuilder,
                null
            ).renderer
        )
        formBuilder.addRenderer(BrandFormElements(requireContext(), formBuilder, null).renderer)
        formBuilder.addRenderer(
            AutoCompleteFormElement(
                requireContext(),
                formBuilder,
                null
            ).adapter
        )
        formBuilder.addRenderer(
            CustomEditTextRenderer(
                requireContext(), formBuilder,
                null
            ).viewBinder
        )
        formBuilder.addRenderer(FormCusMultiCheckBoxViewBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.addRenderer(FormLabelBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.addRenderer(AreaFormSection(requireContext(), formBuilder, null).binder)
        formBuilder.addRenderer(
            PhoneFormElement(
                requireContext(),
                formBuilder,
                null
            ).rendererAdapter
        )
        formBuilder.addRenderer(SpinnerFormElement(requireContext(), formBuilder, null).renderer)
        // The photo picker renderer is the only one given a layout resource,
        // form_element_photo_picker_two; the others get null.
        formBuilder.addRenderer(
            PhotoPickerFormBuilder(
                requireContext(),
                formBuilder,
                R.layout.form_element_photo_picker_two
            ).renderer
        )
        formBuilder.addRenderer(
            CheckBoxFormElement(
                requireContext(),
                formBuilder,
                null
            ).adapter
        )
        formBuilder.addRenderer(DialogPickerElement(requireContext(), formBuilder, null).renderer)
    }

    // 清除全部欄位
    private fun applyFieldVisibility(index: String) {

        // Clears block index. Every handled row gets G0(false); text, switch and button rows also
        // get b(), the segment gets fresh default options and the picker loses its image counts.
        // Rows named companyID, contactID, Contact, passportno and contactID_C have no branch and
        // are left as they are. An unknown index finds no section.
        val section2 = primarySections.firstOrNull { it.first == index }

        section2?.second?.apply {
            this.forEach { tag ->
                when (tag.first) {
                    "Header" -> {
                        (formBuilder.getElement(tag.second.ordinal) as TextViewFormField)
                            .G0(false)
                    }

                    "InfoType" -> (formBuilder.getElement(tag.second.ordinal)
                            as RadioButtonField)
                        .run {
                            setOptions(this@LAUserInfoViewController.buildSegmentOptions())
                            G0(false)
                        }

                    "CompNumber", "NameChi", "NameEng", "HKID", "Address" -> {
                        (formBuilder.getElement(tag.second.ordinal)
                                as FormCustomEditTextElement)
                            .run {
                                G0(false)
                                b()
                            }
                    }

                    "IsHK" -> {
                        (formBuilder.getElement(tag.second.ordinal) as TextFormElement2).run {
                            G0(false)
                            b()
                        }
                    }

                    "Email", "Phone" -> {
                        (formBuilder.getElement(tag.second.ordinal)
                                as FormCustomEditTextElement)
                            .run {
                                G0(false)
                                b()
                            }
                    }

                    "HKIDPic" -> {
                        (formBuilder.getElement(tag.second.ordinal) as ImagePickerFormElement)
                            .run {
                                G0(false)
                                setImageCounts(LinkedHashMap())
                                // onAddImage is invoked after the counts are emptied, so the
                                // element sees the empty map.
                                getOnAddImage()?.invoke()
                            }
                    }

                    "Delete" -> {
                        ((formBuilder.getElement(tag.second.ordinal)) as FormButtonElement).run {
                            G0(false)
                            b()
                        }
                    }
                }
            }
        }

        // Rechecked after clearing, since the cleared block's header now qualifies for the add
        // button.
        updateAddButtonState()
    }

    // Read from the "detailUrl" argument in onCreate.
    var detailUrl2: String? = null
    // A new LAFormStoreData made by this fragment on first use; getTypeFormItems reads saved
    // contacts from it.
    private val listingFormModel: LAFormStoreData by lazy { LAFormStoreData() }

    // Enum valueOf throws IllegalArgumentException for a name that is not an ACTION constant,
    // including the empty string onCreate substitutes when "action" is missing.
    private fun parseActionType(tag: String): LAFormDataModel.ACTION {
        return LAFormDataModel.ACTION.valueOf(tag)
    }

    private val className: String = "LAUserInfoViewController"

        // Decodes the whole byte array with BitmapFactory.
        private fun decodePhotoBitmap(bytes: ByteArray): Bitmap {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }

    // Column count of the first and third party pickers; openPhotoPicker2 reads the third party's
    // columnCount back as its maximum selection.
    private val photoColumnCount: Int = 4
    private var segmentOptions: List<SelectableItem> = listOf()

    // Needs requireContext, so it is created on first access and only while the fragment is
    // attached.
    private val phoneNumberUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.createInstance(requireContext()) }

    // Finds the FormTag with the given ordinal and returns its value, or "" when none matches.
    // Many constants carry "", and IsHK_1, CompNameChi_1 and CompNameEng_1 all carry "NameEng_1",
    // so the key logged for a tag does not identify it uniquely.
    private fun getTagValue(tag: Int): String {
        val typeItem = FormTag.values().find { it.ordinal == tag }

        return typeItem?.value ?: ""
    }

    // Create a file to save the media
    private fun createMediaFile(fileType: MediaType): File {
        // Create a timestamped file name
        val sFileName =
                SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
        // The prefix is the media type name, an underscore and a yyyyMMddHHmmss timestamp;
        // createTempFile then adds its own unique part and the ".jpg" or ".mp4" suffix.
        val sFullFileName = "${fileType}_${sFileName}"
        val storageDir = "28Hse"
        // A named folder at the top of the shared external storage, created with mkdir when it is
        // missing.
        val albumF = Environment.getExternalStoragePublicDirectory(storageDir)
        if (!albumF.exists()) {
            albumF.mkdir()
        }
        return File.createTempFile(
                sFullFileName,  /* prefix */
                when(fileType){
                    MediaType.IMAGE -> ".jpg"
                    MediaType.VIDEO -> ".mp4"
                },         /* suffix */
                albumF /* directory */
        )
    }

    // Saves the signature bytes as a JPEG image and records its uri. Below API 29 the bytes go to
    // a temp file exposed through FileProvider; from API 29 a MediaStore entry is inserted under
    // DCIM and written through a file descriptor.
    private fun saveSignatureImage(imageBytes: ByteArray) {
        var photoFile: File? = null
        if (Build.VERSION.SDK_INT < 29) {
            photoFile = createMediaFile(MediaType.IMAGE)
            FileOutputStream(photoFile).use { it.write(imageBytes) }
            photoFileName = photoFile.name
            // The FileProvider authority is the app's package name plus ".provider"; it has to
            // match a provider the app declares for the uri to resolve.
            photoUri = FileProvider.getUriForFile(
                    requireContext(),
                    requireContext().applicationContext.packageName + ".provider", photoFile
            )
        } else if (Build.VERSION.SDK_INT >= 29) {
            val sFileName =
                    SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
            // The MediaStore display name is "INK_" followed by the timestamp.
            val baseFileName = "INK_$sFileName"
            val resolver = requireContext().contentResolver
            val newMediaDetail = ContentValues()
            newMediaDetail.put(MediaStore.Images.Media.DISPLAY_NAME, baseFileName)
            newMediaDetail.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            newMediaDetail.put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    "DCIM/" + "28Hse"
            )
            photoUri =
                    resolver?.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            newMediaDetail
                    )

            try {

                // Opened in "w" mode; use closes the descriptor even when the write fails.
                resolver.openFileDescriptor(photoUri!!, "w", null).use { pfd ->
                    val fos = FileOutputStream(pfd?.fileDescriptor)
                    fos.write(imageBytes)
                    fos.close()
                }
            } catch (e: Exception) {
                // A failed write is only recorded with ErrorReporter; the pending flag below is
                // still cleared.
                ErrorReporter.getInstance().recordException(e)
            }
            // Mark the entry as no longer pending so it becomes visible
            newMediaDetail.clear()
            newMediaDetail.put(MediaStore.Images.Media.IS_PENDING, 0)
            // Applies IS_PENDING 0 to the inserted entry.
            resolver.update(photoUri!!, newMediaDetail, null, null)


        } else {

            photoFile = createMediaFile(MediaType.IMAGE)
            photoFileName = photoFile.name
            photoUri = Uri.fromFile(photoFile)
        }
    }

    // Saved contacts for the current user type, read from listingFormModel; a null userType gives
    // null.
    private fun getTypeFormItems(): List<Contact2>? {
        return when(userType){
            TYPE.LANDLORD -> getListingFormModel().agreementLandordContact
            TYPE.AGENCY -> getListingFormModel().agreementAgencyContact
            else -> null
        }
    }

    // Toolbar title chosen by user type, empty when userType is null.
    private fun buildAgreementTitle(): String {
        return when (userType) {
            TYPE.LANDLORD -> requireContext().getString(hk.com.squarefoot.app.R.string.member_agreement_landord_info)
            TYPE.AGENCY -> requireContext().getString(hk.com.squarefoot.app.R.string.member_agreement_agent_info)
            null -> ""
        }
    }

    // The type's label followed by pos: "2" yields the landlord or agent label with "2" appended,
    // and "" yields the bare label. A null userType gives "".
    private fun buildAgreementLabel(pos: String): String {
        return when (userType) {
            TYPE.LANDLORD -> requireContext().getString(hk.com.squarefoot.app.R.string.agreement_landlord) + pos
            TYPE.AGENCY -> requireContext().getString(hk.com.squarefoot.app.R.string.agreement_agent) + pos
            null -> ""
        }
    }

    // Each read builds a new lambda that runs the companion's checkPhotosReadyAction on this
    // controller; its result is discarded.
    private val checkPhotosReadyAction: () -> Unit
        get() {
            val controller = this
            return { Companion.checkPhotosReadyAction(controller) }
        }

    // Re-runs the check for one element by its tag, and returns its list position and key when q()
    // is non-null afterwards. Names, contacts and agency fields must not be blank, with the first
    // Chinese name checked only for agencies. HKIDs must pass validateHkid, phones must parse as
    // valid numbers and ID pictures need at least one image; tags with no branch are only read,
    // not checked.
    private fun resolveFieldIndex(element: BaseFormElement<*>): Pair<Int, String>? {
        when (element.H()) {
            Tags.NameEng_1.ordinal, Tags.NameEng_2.ordinal, Tags.NameEng_3.ordinal, Tags.NameEng_4.ordinal,
            Tags.Contact_1.ordinal, Tags.Contact_2.ordinal, Tags.Contact_3.ordinal, Tags.Contact_4.ordinal,
            Tags.agencyCompanyName_1.ordinal, Tags.agencyLicenseCompany_1.ordinal, Tags.agencyLicensePersonal_1.ordinal -> {
                // Blank means empty after trim, so a value of only spaces fails; a filled value
                // passes null to k0.
                if (element.S().trim().length == 0) {
                    element.k0(getString(hk.com.squarefoot.app.R.string.form_required))
                } else {
                    element.k0(null)
                }
            }
            // NameChi_1 is checked only in the agency form; for landlords its k0 is not called
            // here.
            Tags.NameChi_1.ordinal -> {
                if (isAgency()) {
                    if (element.S().trim().length == 0) {
                        element.k0(getString(hk.com.squarefoot.app.R.string.form_required))
                    } else {
                        element.k0(null)
                    }
                }
            }
            Tags.HKID_1.ordinal, Tags.HKID_2.ordinal, Tags.HKID_3.ordinal, Tags.HKID_4.ordinal -> {
                val hkidField = element as FormCustomEditTextElement
                // A blank HKID is skipped without calling k0, so it neither fails nor clears an
                // earlier result here.
                if (hkidField.formattedValue.trim().length > 0) {
                    // validateHkid gets the uppercased text, so "a123456(7)" is checked as
                    // "A123456(7)".
                    val formatted = hkidField.formattedValue.uppercase(Locale.ROOT)
                    // Only fields whose type is HKID are flagged; the message is the invalid
                    // template filled with I().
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
            Tags.Phone_1.ordinal, Tags.Phone_2.ordinal, Tags.Phone_3.ordinal, Tags.Phone_4.ordinal -> {
                // Numbers without a leading "+" are treated as Hong Kong numbers
                val ccValue = if (element.S().startsWith("+")) element.S() else "+852" + element.S()
                // Stays null when parsing throws.
                var phoneNumber: Phonenumber.PhoneNumber? = null
                try {
                    // The region is "HK", and the "+852" prefix was added just above.
                    phoneNumber = phoneNumberUtil.parse(ccValue, "HK")
                } catch (e: NumberParseException) {
                    Log.e(logTag29, "error during parsing a number")
                    element.k0(getString(hk.com.squarefoot.app.R.string.form_invalid_phone))
                }
                // The blank branches below always call k0, so for blank input any parse error is
                // replaced by the required message or by null, depending on formRequired. For
                // non-blank text that failed to parse, the invalid message set in the catch stays,
                // since nothing after it overwrites it.
                if (element.S().trim().length > 0) {
                    if (phoneNumber != null) {
                        if (phoneNumberUtil.isValidNumber(phoneNumber)) {
                            Log.i(
                                logTag29,
                                "NumberType:" + phoneNumberUtil.getNumberType(phoneNumber)
                            )
                            element.k0(null)
                        } else {
                            element.k0(getString(hk.com.squarefoot.app.R.string.form_invalid_phone))
                        }
                    }
                } else if (element.S().trim().length == 0 && element.formRequired) {
                    element.k0(getString(hk.com.squarefoot.app.R.string.form_required))
                } else if (element.S().trim().length == 0 && !element.formRequired) {
                    element.k0(null)
                } else {
                    element.k0(null)
                }
            }
            // The cast here is FormPickUpPhotoElement; an element whose imageCounts map is empty
            // gets the upload-required message.
            Tags.HKIDPic_1.ordinal, Tags.HKIDPic_2.ordinal, Tags.HKIDPic_3.ordinal, Tags.HKIDPic_4.ordinal -> {
                val imagePicker = element as FormPickUpPhotoElement
                if (imagePicker.imageCounts.size == 0) {
                    imagePicker.k0(getString(hk.com.squarefoot.app.R.string.form_required_upload))
                } else {
                    imagePicker.k0(null)
                }
            }
            else -> {}
        }
        // q() is read after the branch above has run. The first value is u() minus one, which
        // validateForm uses as the position to scroll to.
        return if (element.q() != null) Pair(element.u() - 1, getTagValue(element.H())) else null
    }

    // Returns false and shows a dialog when a photo is still uploading or failed to upload
    private fun checkPhotosUploaded(): Boolean {
        // With no picker opened yet there is nothing to check, and submitting may proceed.
        if (currentElementId != null) {
            val imagePicker = this.formBuilder.getElement(currentElementId!!) as ImagePickerFormElement
            var canSubmit = true
            // Walks the keys of imagePositions and looks each one up in imageNames. The first
            // "PROGRESS" or "FAIL" status shows its dialog and ends the loop; any other status, or
            // a key missing from imageNames, is passed over.
            for (entry in imagePicker.imagePositions.entries) {
                val status = imagePicker.imageNames[entry.key]
                if (status == "PROGRESS") {
                    canSubmit = false
                    val title = requireContext().getString(R.string.furniture_form_picture_not_ready)
                    val dialog = AlertDialog.Builder(requireContext()).create()
                    dialog.setTitle(title)
                    dialog.setIcon(R.drawable.upload_to_cloud)
                    // onDialogConfirm has an empty body, so confirming just closes the dialog.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getText(R.string.common_confirm)) { dialogInterface, id ->
                        onDialogConfirm(dialogInterface, id)
                    }
                    dialog.show()
                    break
                }
                if (status != "FAIL") {
                    continue
                }
                canSubmit = false
                val title = requireContext().getString(R.string.photoPicker_upload_error)
                val dialog = AlertDialog.Builder(requireContext()).create()
                dialog.setTitle(title)
                dialog.setIcon(R.drawable.cloud_cross)
                dialog.setMessage(resources.getString(R.string.furniture_form_picture_upload_again) + " ?")
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getText(R.string.common_cancel)) { dialogInterface, id ->
                    onDialogCancel(dialogInterface, id)
                }
                // Confirming the failure dialog marks every failed image as "PROGRESS" again
                // through retryFailedUploads.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getText(R.string.common_confirm)) { dialogInterface, id ->
                    retryFailedUploads(imagePicker, dialogInterface, id)
                }
                dialog.show()
                break
            }
            // Scrolls to the picker element, using its position minus one as the list index.
            if (!canSubmit) {
                this.rv_property_agreement.scrollToPosition((this.formBuilder.getElement(currentElementId!!) as ImagePickerFormElement).position - 1)
            }
            // Only the picker opened last is inspected; uploads on other pickers are not looked
            // at.
            return canSubmit
        }
        return true
    }

    // Must run after onCreateView, since every lookup uses requireView. It wires the toolbar and
    // assigns rv_property_agreement, which setupForm needs.
    private fun setupViews() {
        titleView = requireView().findViewById(R.id.tv_tool_bar_title)
        backButtonLayout = requireView().findViewById(R.id.rl_tool_bar_back)
        submitView = requireView().findViewById(R.id.tv_tool_bar_submit)
        containerLayout = requireView().findViewById(R.id.rl_loading)
        submitView?.visibility = View.VISIBLE
        submitView?.text = requireContext().getString(R.string.common_confirm)
        titleView?.text = buildAgreementTitle()

        // Toolbar back pops the fragment through getDismissCallback, from a main-thread coroutine.
        backButtonLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                CoroutineScope(Dispatchers.Main).launch { getDismissCallback().invoke() }
            }
        })
        // Toolbar submit runs the full validation with its dialog, and saves only when it passes.
        submitView?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (checkReminder(true)) {
                    CoroutineScope(Dispatchers.Main).launch { buildSaveAction().invoke() }
                }
            }
        })

        // The layout must contain rv_la_info; otherwise findViewById returns null and the !!
        // throws.
        rv_property_agreement = requireView().findViewById<RecyclerView>(R.id.rv_la_info)!!

        // 1. Setup LayoutManager
        rv_property_agreement.layoutManager = LinearLayoutManager(requireContext())

        // Hide keyboard on scroll
        rv_property_agreement.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0) { // 當滾動發生時
                    requireView().clearFocus()
                    AppUtils.hideKeyboardForFragment(this@LAUserInfoViewController)
                }
            }
        })
    }

    // Updates the container state from the text length and re-runs the element's check; the pair
    // returned by resolveFieldIndex is discarded.
    private fun onContactFieldChanged(field: FormCustomEditTextElement, value: String?, element: BaseFormElement<*>) {
        field.setContainerVisible((value?.length ?: 0) > 0)
        resolveFieldIndex(element)
    }

    // Same steps as onContactFieldChanged.
    private fun onCompanyFieldChanged(field: FormCustomEditTextElement, value: String?, element: BaseFormElement<*>) {
        field.setContainerVisible((value?.length ?: 0) > 0)
        resolveFieldIndex(element)
    }

    // Both parameters are ignored; every click runs applySectionRules.
    private fun onAddButtonClicked(value: String?, element: BaseFormElement<*>) {
        applySectionRules()
    }

    // True only for TYPE.AGENCY; a null userType counts as non-agency here.
    private fun isAgency(): Boolean = userType == TYPE.AGENCY

    /** 建立公司聯絡人欄位 */
    private fun createCompanyContactField(field: FormCustomEditTextElement) {
        // Company contact field of the third party. Contact tags are checked as required in
        // resolveFieldIndex, so a blank value is flagged on every change.
        field.z0(getString(R.string.agreement_contact_company_contact))
        field.n0(getString(R.string.form_please_enter))
        field.i0(Gravity.END)
        field.e0(false)
        field.G0(false)
        field.setLabelVisible(true)
        field.x0(1)
        field.s0(1)
        field.q0(5)
        field.T().add { two, element ->
            field.setContainerVisible((two?.length ?: 0) > 0)
            resolveFieldIndex(element)
        }
    }

    /** 配置 Header：title 為空 */
    private fun requiredHeader(headerElement: FormHeaderElement) {
        headerElement.z0("")
        headerElement.e0(false)
    }

    /** 配置 Header：title 為空 */
    private fun requiredSectionHeader(headerElement: FormHeaderElement) {
        headerElement.z0("")
        headerElement.e0(false)
    }

    /** 建立確認按鈕，點擊後檢查提示再提交 */
    private fun createConfirmButton(button: FormButtonElement) {
        // Same path as the toolbar submit: checkReminder(true) must pass before the lambda from
        // buildSaveAction runs.
        button.E0(getString(R.string.common_confirm))
        button.F0(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        button.Y(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
        button.e0(false)
        button.T().add { _, _ ->
            if (checkReminder(true)) {
                CoroutineScope(Dispatchers.Main).launch { buildSaveAction().invoke() }
            }
        }
    }

    /** 建立「非香港身份證持有人」開關，根據使用者類型初始可見性 */
    private fun setSwitchWithKey(switch: TextFormElement2) {
        switch.z0(getString(R.string.agreement_contact_non_hkid))
        switch.onValue = "on"
        switch.offValue = "off"
        switch.E0("off")
        switch.e0(false)
        // G0 is passed false for agencies and true for landlords.
        switch.G0(!isAgency())
        switch.x0(1)
        switch.j0(true)
        switch.T().add { two, _ ->
            Log.i(logTag, "非香港身份證持有人: $two")
            // Unlike the third party's switch, this one checks hkidPromptShown rather than
            // isPopulating, so setting isPopulating in refreshItems does not stop it.
            if (switch.U() && !hkidPromptShown && two != null) {
                toggleIdentityFields(two, FormTag.HKID_1, FormTag.PASSPORTNO_1)
            }
        }
    }

    /** 建立地址欄位 */
    private fun createAddressField(textArea: FormMultiLineEditTextElement) {
        textArea.z0(getString(R.string.agreement_contact_address))
        textArea.i0(Gravity.END or Gravity.CENTER_VERTICAL)
        textArea.e0(true)
        textArea.G0(true)
        textArea.x0(5)
        textArea.j0(false)
    }

    /** 建立身份證號碼(HKID)欄位，設置輸入驗證 */
    private fun createIdentificationField(field: FormCustomEditTextElement) {
        field.z0(getString(R.string.agreement_contact_hkid))
        // Sample format shown as the hint; validation happens in resolveFieldIndex's HKID branch.
        field.n0("A123456(7)")
        field.i0(Gravity.END)
        field.e0(false)
        field.G0(false)
        field.y0(false)
        field.setLabelVisible(false)
        field.x0(1)
        // The HKID type makes resolveFieldIndex apply validateHkid to this field.
        field.setType(FormCustomEditTextElement.TYPE.HKID)
        field.s0(1)
        field.q0(6)
        field.T().add { two, element ->
            field.setContainerVisible((two?.length ?: 0) > 0)
            resolveFieldIndex(element)
        }
    }

    /** 建立護照號碼(PASSPORTNO)欄位，預設隱藏 */
    private fun createPassportField(field: FormCustomEditTextElement) {
        // PASSPORTNO tags have no branch in resolveFieldIndex, so the observer's call checks
        // nothing and only reads q().
        field.z0(getString(R.string.agreement_contact_doc_no, getString(R.string.agreement_contact_passport)))
        field.n0(getString(R.string.form_please_enter))
        field.i0(Gravity.END)
        field.e0(false)
        field.y0(false)
        field.setLabelVisible(false)
        field.x0(1)
        field.G0(false)
        field.setType(FormCustomEditTextElement.TYPE.HKID)
        field.s0(1)
        field.q0(5)
        field.T().add { two, element ->
            field.setContainerVisible((two?.length ?: 0) > 0)
            resolveFieldIndex(element)
        }
    }

    /** 建立公司表單的護照號碼(PASSPORTNO)欄位，預設隱藏 */
    private fun createCompanyPassportField(field: FormCustomEditTextElement) {
        // Same setup as createPassportField, used for PASSPORTNO_3.
        field.z0(getString(R.string.agreement_contact_doc_no, getString(R.string.agreement_contact_passport)))
        field.n0(getString(R.string.form_please_enter))
        field.i0(Gravity.END)
        field.e0(false)
        field.y0(false)
        field.setLabelVisible(false)
        field.x0(1)
        field.G0(false)
        field.setType(FormCustomEditTextElement.TYPE.HKID)
        field.s0(1)
        field.q0(5)
        field.T().add { two, element ->
            field.setContainerVisible((two?.length ?: 0) > 0)
            resolveFieldIndex(element)
        }
    }

    /** 只在此頁仍位於返回堆疊頂端時執行 */
    private fun runIfTopFragment() {
        // stateCode is the back-stack count recorded in onViewCreated. Whenever the count equals
        // it again, the dismiss callback is handed to ActionRunner.
        if (isAdded && parentFragmentManager.backStackEntryCount == stateCode) {
            ActionRunner().run(getDismissCallback())
        }
    }

    /** 建立電話欄位，代理類型時隱藏 */
    private fun createPhoneField(field: FormCustomEditTextElement) {
        field.z0(requireContext().getString(R.string.contactInfo_phone))
        field.n0(getString(R.string.form_please_enter))
        field.i0(Gravity.END)
        field.e0(false)
        field.y0(true)
        field.setLabelVisible(true)
        // Agencies get false, landlords true.
        field.G0(!isAgency())
        field.x0(1)
        field.s0(1)
        field.q0(5)
        field.T().add { two, element ->
            field.setContainerVisible((two?.length ?: 0) > 0)
            resolveFieldIndex(element)
        }
    }

    /** 建立姓名欄位 */
    private fun createNameField(field: FormCustomEditTextElement) {
        // Name field of the agency contact, filled by fillAgency with the contact name and English
        // name joined by a space.
        field.z0(getString(R.string.contactInfo_name))
        field.i0(Gravity.END)
        field.e0(true)
        field.G0(true)
        field.x0(1)
        field.j0(false)
    }

    private fun createPhoneNumberUtil(): PhoneNumberUtil = PhoneNumberUtil.createInstance(requireContext())

    /** 建立牌照號碼欄位 */
    private fun createLicenseField(field: FormCustomEditTextElement) {
        // Personal licence field of the agency contact, filled by fillAgency.
        field.z0(getString(R.string.agreement_contact_contact_license))
        field.i0(Gravity.END)
        field.e0(true)
        field.G0(true)
        field.x0(1)
        field.j0(false)
    }

    // Lambda that runs closeIfNotSubmitted.
    private fun buildResultAction(): () -> Unit = { handleResultAction() }

    /** 建立電郵欄位，代理類型時隱藏 */
    private fun createEmailField(field: FormCustomEditTextElement) {
        field.z0(requireContext().getString(R.string.member_form_email))
        field.n0(getString(R.string.form_please_enter))
        field.i0(Gravity.END)
        field.e0(false)
        field.setLabelVisible(false)
        field.x0(1)
        field.G0(!isAgency())
        field.s0(1)
        field.q0(6)
        // onEmailChanged2 only updates containerVisible; the email text is not validated.
        field.T().add { two, element -> onEmailChanged2(field, two, element) }
    }

    // Landlord and agency entries go under separate preference keys, so saving one type does not
    // overwrite the other; a null userType saves nothing.
    private fun saveContactJson(json_str: String) {
        when(userType) {
            TYPE.LANDLORD -> AppUtils.putPreference(json_str, "landordContact_la")
            TYPE.AGENCY -> AppUtils.putPreference(json_str, "agencyContact_la")
            null -> {}
        }


    }

    private fun updateAddButtonState() {
        // The Add element is looked up by its tag, so updateAddButtonState needs the form to be
        // built.
        val addButton = formBuilder.getElement(FormTag.Add.ordinal) as FormButtonElement
        // Starts from G0(false) and switches to G0(true) at the first section that has a "Header"
        // row whose U() is false; when none is found it stays at false.
        addButton.G0(false)
        // 只要任一 Header 元素的 U() 為 false，就允許 Add
        for ((_, content) in primarySections) {
            val configured = content.any { (title, tag) ->
                title == "Header" && !(formBuilder.getElement(tag.ordinal) as FormHeaderElement).U()
            }
            if (configured) {
                addButton.G0(true)
                return
            }
        }
    }

    // Replaces the contacts refreshItems binds, so it must be called before refreshItems runs to
    // affect this build.
    fun setCardList(cards:List<Contact2>?)
    {
        attachments = cards;
    }

    // Stores the flag into isSubmitted.
    fun setEditable(editable:Boolean)
    {
        isSubmitted = editable;
    }

    fun fillAgency(id: String) {
        // No agent with that contactId, or a null agencies list, returns without touching the
        // form.
        val ag = agencies?.firstOrNull { it.contactId == id } ?: return

        (formBuilder.getFormElement(FormTag.agencyName.ordinal) as FormCustomEditTextElement).value = "${ag.contactName} ${ag.contactNameEng}"
        (formBuilder.getFormElement(FormTag.agencyLicensePersonal.ordinal) as FormCustomEditTextElement).value = ag.contactAgencyPersonalNumber
        (formBuilder.getFormElement(FormTag.companyPhone.ordinal) as FormCustomEditTextElement).value = ag.contactPhone1
    }

    // The public property delegate already compiles to setDelegate and getDelegate, so these
    // explicit functions take other JVM names to avoid clashing signatures.
    @JvmName("assignDelegate")
    fun setDelegate(d: LAUserInfoViewControllerDelegate?) {
        delegate = d
    }

    @JvmName("delegateOf")
    fun getDelegate(): LAUserInfoViewControllerDelegate? {
        return delegate
    }

    // Builds one option per agent. With a non-empty agencyId, the agent whose contactId equals it
    // is flagged selected; otherwise the first agent is. For ids [a, b], "b" selects b, null
    // selects a, and an id matching neither selects none.
    fun buildAgencyOptions(agencyId:String?): List<CategoryItem> {
        val options = mutableListOf<CategoryItem>()
        agencies?.forEachIndexed { i, item ->
            if (!agencyId.isNullOrEmpty()) {
                options.add(CategoryItem(item.contactId, "${item.contactName} ${item.contactNameEng} [${item.contactAgencyPersonalNumber}]", item.contactId == agencyId))
            }else{
                options.add(CategoryItem(item.contactId, "${item.contactName} ${item.contactNameEng} [${item.contactAgencyPersonalNumber}]", i == 0))
            }
        }
        return options
    }

    // No company with that id, or a null list, returns without changes. The name field gets
    // companyName and companyNameEng on two lines.
    fun fillCompany(id: String) {
        val ag = companies?.firstOrNull { it.companyId == id } ?: return

        (formBuilder.getFormElement(FormTag.companyName.ordinal) as FormMultiLineEditTextElement).value = "${ag.companyName}\n${ag.companyNameEng}"
        (formBuilder.getFormElement(FormTag.companyLicense.ordinal) as FormCustomEditTextElement).value = ag.companyAgencyLicense
        (formBuilder.getFormElement(FormTag.companyAddress.ordinal) as FormMultiLineEditTextElement).value = ag.companyAddress
    }

    // Same selection rule as buildAgencyOptions, keyed on companyId.
    fun buildCompanyOptions(companyId:String?): List<CategoryItem> {
        val options = mutableListOf<CategoryItem>()
        companies?.forEachIndexed { i, item ->
            if (!companyId.isNullOrEmpty()) {
                options.add(CategoryItem(item.companyId, "${item.companyName} ${item.companyNameEng}", item.companyId == companyId))
            }else{
                options.add(CategoryItem(item.companyId, "${item.companyName} ${item.companyNameEng}", i == 0))
            }
        }
        return options
    }

    // Only closes the fragment's dialogs; form fields are left as they were.
    override fun didFailOCRWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
    ) {
        AppUtils.dismissFragmentDialogs(this)
    }

    // Marks every image still in "PROGRESS" on the current picker as "FAIL", so
    // checkPhotosUploaded will offer a retry. It then notifies the element and shows the error
    // dialog if the fragment is still added.
    override fun didFailSubmitWithError(
            errorCode: String?,
            errorMsg: String,
            fatal: Boolean,
            redirectTo: String?,
            dismissVCOnCancel: Boolean?
    ) {
        Log.e(logTag, "New1 didFailSubmitWithError - $errorMsg")
        // A new map is built and set, so the element receives a whole replacement rather than an
        // edit in place.
        val fileInfo = mutableMapOf<Uri, String>()
        val element = formBuilder.getFormElement(currentElementId!!) as ImagePickerFormElement
        element.getImageNames().forEach {
            if (it.value == "PROGRESS") {
                fileInfo[it.key] = "FAIL"
            } else {
                fileInfo[it.key] = it.value
            }
        }
        element.setImageNames(fileInfo)
        element.getOnImageNamesChanged()?.invoke()

        if (isAdded) {
            AppUtils.dismissFragmentDialogs(this)
            // createCloseCallback and getDismissAction are passed as the final two callbacks;
            // getDismissAction re-runs checkPhotosUploaded.
            AppUtils.showAlertDialog(this, requireContext(),
                    getString(R.string.photoPicker_upload_error),
                    errorMsg, R.drawable.cloud_cross,
                    resources.getString(R.string.common_confirm),
                    resources.getString(R.string.common_delete),
                    resources.getString(R.string.furniture_form_picture_upload_again), null, null, null, null,
                    createCloseCallback(),
                    getDismissAction())
        }
    }

    // Fills the name and ID fields of the party whose picker was opened. Party 1 takes the parsed
    // fields of cardResult directly, while parties 2 to 4 use the first matches of three patterns
    // over the recognised text lines. Any other currentElementId changes nothing, and the
    // fragment's dialogs are dismissed in every case.
    override fun didOCRScan(cardResult: CardResult?) {
        // One or two capital letters, six digits and a check character from the class [0-9|A] in
        // parentheses. Spaces are removed before matching, so "A 123456 (7)" is found as
        // "A123456(7)".
        val hkidFormat = Regex("[A-Z]{1,2}[0-9]{6}\\([0-9|A]\\)")
        // One or more capitals or spaces, followed by at least one space and capitalised word, so
        // a line "ABC Def Ghi" matches whole.
        val engNameFormat = Regex("[A-Z ]+( [A-Z][a-z.]+)+")
        // A run of CJK ideographs. Runs longer than six characters are ignored below, and later
        // lines can still supply the name.
        val chiNameFormat = Regex("[\\u4e00-\\u9FFF]+")

        var hkid: String? = null
        var engName: String? = null
        var chiName: String? = null
        // Commas are removed and the text is split into lines; a null cardResult or text gives
        // null, and nothing is matched.
        val words = cardResult?.text?.replace(",", "")?.lines()
        if (!words.isNullOrEmpty()) {
            for (word in words) {
                if (hkid == null) {
                    // Only the first match of each kind is kept: once hkid, engName or chiName is
                    // set, later lines are not searched for it.
                    hkidFormat.find(word.replace(" ", ""), 0)?.let {
                        hkid = it.value
                    }
                }
                if (engName == null) {
                    engNameFormat.find(word, 0)?.let {
                        engName = it.value
                    }
                }
                if (chiName == null) {
                    chiNameFormat.find(word, 0)?.let {
                        if (it.value.length <= 6)
                            chiName = it.value
                    }
                }
            }
        }
        Log.i("didOCRScan", "HKID: $hkid engName: $engName chiName: $chiName")
        when (currentElementId) {
            FormTag.HKIDPic_1.ordinal -> {
                (formBuilder.getFormElement(FormTag.NameChi_1.ordinal) as FormCustomEditTextElement).value = cardResult?.name
                (formBuilder.getFormElement(FormTag.NameEng_1.ordinal) as FormCustomEditTextElement).value = cardResult?.nameEng
                (formBuilder.getFormElement(FormTag.HKID_1.ordinal) as FormCustomEditTextElement).value = cardResult?.idcardNumber
            }
            FormTag.HKIDPic_2.ordinal -> {
                (formBuilder.getFormElement(FormTag.NameChi_2.ordinal) as FormCustomEditTextElement).value = chiName
                (formBuilder.getFormElement(FormTag.NameEng_2.ordinal) as FormCustomEditTextElement).value = engName
                (formBuilder.getFormElement(FormTag.HKID_2.ordinal) as FormCustomEditTextElement).value = hkid
            }

            FormTag.HKIDPic_3.ordinal -> {
                (formBuilder.getFormElement(FormTag.NameChi_3.ordinal) as FormCustomEditTextElement).value = chiName
                (formBuilder.getFormElement(FormTag.NameEng_3.ordinal) as FormCustomEditTextElement).value = engName
                (formBuilder.getFormElement(FormTag.HKID_3.ordinal) as FormCustomEditTextElement).value = hkid
            }
            FormTag.HKIDPic_4.ordinal -> {
                (formBuilder.getFormElement(FormTag.NameChi_4.ordinal) as FormCustomEditTextElement).value = chiName
                (formBuilder.getFormElement(FormTag.NameEng_4.ordinal) as FormCustomEditTextElement).value = engName
                (formBuilder.getFormElement(FormTag.HKID_4.ordinal) as FormCustomEditTextElement).value = hkid
            }
            else -> {}
        }
        AppUtils.dismissFragmentDialogs(this)
    }

    // Replaces the current picker's image counts with the map the picker returned, after logging
    // each entry.
    override fun didSelectCaneclPic(selectedItems: MutableMap<Uri, Int>) {
        selectedItems.forEach {
            Log.i(logTag, "didSelectCaneclPic key:${it.key} value:${it.value}")
        }
        val element = formBuilder.getFormElement(currentElementId!!) as ImagePickerFormElement

        element.setImageCounts(selectedItems)
    }

    override fun didSelectPic(selectedItems: MutableMap<Uri, Int>) {

    }

    // region "SignatureViewControllerDelegate"
    override fun didSignature(bitmap: ByteArray?) {
        Log.i(logTag, "bitmap:$bitmap")
        // The bytes are stored even when null, which clears the earlier signature.
        signatureBytes = bitmap
        bitmap?.let {
            signatureView?.setImageBitmap(decodePhotoBitmap(it))
        }


        // Saving happens after the preview is set; a null signature is neither shown nor saved.
        bitmap?.let { saveSignatureImage(it) }

    }

    // endregion

    override fun didSubmitPhotos(filenames: MutableMap<Uri, String>) {
        // Adds each newly uploaded uri and its name to the element's urls; a uri already present
        // keeps its earlier value.
        val element = formBuilder.getFormElement(currentElementId!!) as ImagePickerFormElement
        val uris = element.getImageUrls()
        filenames.forEach {
            if (!uris.containsKey(it.key)) {
                uris[it.key] = it.value
            }
        }

        element.setImageUrls(uris)

        Log.i(logTag, "didSubmitPhotos done")

        // Every image still marked "PROGRESS" then becomes "DONE", including entries not named in
        // this callback.
        val newFileInfo = mutableMapOf<Uri, String>()
        (formBuilder.getFormElement(currentElementId!!) as ImagePickerFormElement).getImageNames().forEach {
            if (it.value == "PROGRESS") {
                newFileInfo[it.key] = "DONE"
            } else {
                newFileInfo[it.key] = it.value
            }
        }
        (formBuilder.getFormElement(currentElementId!!) as ImagePickerFormElement).setImageNames(newFileInfo)
    }

    // Returns the contacts last passed to setCardList.
    fun getCardList(): List<Contact2>? {
        return attachments;
    }

    // Throws IllegalArgumentException for any name other than LANDLORD or AGENCY, including the ""
    // that onCreate uses when "type" is missing.
    private fun parseUserType(typeString: String): TYPE {
        return TYPE.valueOf(typeString)
    }

    // Shows the passport field when the switch is "on", otherwise the HKID field
    fun toggleIdentityFields(isCheck: String, hkidID: FormTag, passportId: FormTag) {
        (formBuilder.getFormElement(passportId.ordinal) as FormCustomEditTextElement).apply {
            // "on" passes true for the passport field and false for the HKID field, and anything
            // else the reverse; both fields then run reValidate.
            G0(isCheck == "on")
            reValidate()
        }
        (formBuilder.getFormElement(hkidID.ordinal) as FormCustomEditTextElement).apply {
            G0(isCheck != "on")
            reValidate()
        }
    }

    // region "Life Cycle"
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_l_a_user_info_view_controller, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, userType and action stay null; with a Bundle lacking "type" or
        // "action", the empty string reaches valueOf and throws.
        arguments?.let {
            userType = parseUserType(it.getString("type") ?: "")
            action = parseActionType(it.getString("action") ?: "")
            detailUrl2 = it.getString("detailUrl")
            selectedValue = it.getString("privacyProtection")
        }
        // Registered with this fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                CoroutineScope(Dispatchers.Main).launch {
                    // An open photo picker or web view is closed first by popping the back stack;
                    // only when neither is present is this section closed, popped as its toolbar's back does.
                    if (AppUtils.findFragmentById(this@LAUserInfoViewController, R.id.photoPickerViewControllerLayout) != null) {
                        parentFragmentManager.popBackStack()
                    } else if (AppUtils.findFragmentById(this@LAUserInfoViewController, R.id.webView) != null) {
                        parentFragmentManager.popBackStack()
                    } else {
                        this@LAUserInfoViewController.parentFragmentManager.popBackStack()
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener from the parent FragmentManager, so runIfTopFragment is not called
        // after the view is gone.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        // Detaches the adapter from the RecyclerView.
        rv_property_agreement.adapter = null
    }

    override fun onDestroy() {
        // The fragment's own id is passed to AppUtils.removeFragmentById before the superclass
        // teardown.
        AppUtils.removeFragmentById(this, this.id)
        super.onDestroy()
    }

    // Every form element is tagged with a constant's ordinal, so the position of each constant is
    // its element id. Inserting, removing or reordering constants changes the tags used by
    // buildForm, the section lists, resolveFieldIndex and every lookup at once. The string values
    // serve only as keys for logging through getTagValue.
    enum class FormTag(val value:String) {
        Header_1(""),
        InfoType_1("InfoType_1"),
        NameChi_1("NameChi_1"),
        NameEng_1("NameEng_1"),
        agencyCompanyName_1("agencyCompanyName_1"),
        agencyLicenseCompany_1("agencyLicenseCompany_1"),
        agencyLicensePersonal_1("agencyLicensePersonal_1"),
        HKID_1("HKID_1"),
        PASSPORTNO_1("PASSPORTNO_1"),
        HKIDPic_1("HKIDPic_1"),
        /**
         * This and the next two constants carry the value "NameEng_1", so getTagValue reports that
         * key for all three.
         */
        IsHK_1("NameEng_1"),
        CompNameChi_1("NameEng_1"),
        CompNameEng_1("NameEng_1"),
        CompNumber_1(""),
        Contact_1(""),
        Phone_1(""),
        Email_1(""),
        Address_1(""),
        ContactID_1(""),

        Header_2(""),
        InfoType_2(""),
        NameChi_2(""),
        NameEng_2(""),
        agencyCompanyName_2("agencyCompanyName_2"),
        agencyLicenseCompany_2("agencyLicenseCompany_2"),
        agencyLicensePersonal_2("agencyLicensePersonal_2"),
        HKID_2(""),
        PASSPORTNO_2("PASSPORTNO_2"),
        HKIDPic_2(""),
        IsHK_2(""),
        CompNameChi_2(""),
        CompNameEng_2(""),
        CompNumber_2(""),
        Contact_2(""),
        Phone_2(""),
        Email_2(""),
        Address_2(""),
        ContactID_2(""),
        Delete_2(""),

        Header_3(""),
        InfoType_3(""),
        NameChi_3(""),
        NameEng_3(""),
        agencyCompanyName_3("agencyCompanyName_3"),
        agencyLicenseCompany_3("agencyLicenseCompany_3"),
        agencyLicensePersonal_3("agencyLicensePersonal_3"),
        HKID_3(""),
        PASSPORTNO_3("PASSPORTNO_3"),
        HKIDPic_3(""),
        IsHK_3(""),
        CompNameChi_3(""),
        CompNameEng_3(""),
        CompNumber_3(""),
        Contact_3(""),
        Phone_3(""),
        Email_3(""),
        Address_3(""),
        ContactID_3(""),
        Delete_3(""),

        Header_4(""),
        InfoType_4(""),
        NameChi_4(""),
        NameEng_4(""),
        agencyCompanyName_4("agencyCompanyName_4"),
        agencyLicenseCompany_4("agencyLicenseCompany_4"),
        agencyLicensePersonal_4("agencyLicensePersonal_4"),
        HKID_4(""),
        PASSPORTNO_4("PASSPORTNO_4"),
        HKIDPic_4(""),
        IsHK_4(""),
        CompNameChi_4(""),
        CompNameEng_4(""),
        CompNumber_4(""),
        Contact_4(""),
        Phone_4(""),
        Email_4(""),
        Address_4(""),
        ContactID_4(""),
        Delete_4(""),

        /**
         * Tag of the add button toggled by updateAddButtonState.
         */
        Add(""),

        /**
         * Tags of the agency company block; buildForm creates these elements only when isAgency is
         * true.
         */
        companyID(""),
        companyName(""),
        companyLicense(""),
        companyPhone(""),
        companyAddress(""),
        contactID(""),

        /**
         * Agency contact rows, also created only for agencies and filled by fillAgency.
         */
        agencyName(""),
        agencyLicensePersonal("")
    }

    // setupViews runs first because it assigns rv_property_agreement, which the coroutine's
    // setupForm needs.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logFragmentScreenView(logTag29)

        setupViews()
        Log.i(logTag29,"isAgency ${isAgency()}")

        ActionRunner().run(buildSaveAction())

        // Local reference to this controller for the listener and coroutine below.
        var ad = this
        backStackListener = parentFragmentManager.addBackStackChangedListener {
            ad.runIfTopFragment()
        }

        // The count at this moment is what runIfTopFragment compares against on every later
        // back-stack change.
        stateCode = parentFragmentManager.backStackEntryCount

        // Dispatched to the main thread after onViewCreated returns. Saved contacts are loaded
        // only for new_enquiry_sign, then the form is built and filled.
        CoroutineScope(Dispatchers.Main).launch {
            if(ad.action == LAFormDataModel.ACTION.new_enquiry_sign) {
                // Replaces attachments, so contacts supplied through setCardList are overridden in
                // this mode.
                ad.setCardList(ad.getTypeFormItems())
            }
            ad.setupForm()
            withContext(Dispatchers.Main) {
                ad.refreshItems()
            }
        }
    }

    // Returns isSubmitted; the private formReady property used in refreshItems reads isAutoCheck
    // instead.
    fun getFormReady(): Boolean {
        return (this.isSubmitted)
    }

    // Writes one saved contact into the form. For landlords nothing happens unless isHide is true;
    // then each row of block index gets its value through E0 and a G0 flag worked out from
    // iscompany, hkidPassportno and the user type. For agencies, the company and contact dropdowns
    // are selected by id, and a null userType does nothing.
    fun bindContact(index:String, contact: Contact2, isHide:Boolean){
        when(userType){
            TYPE.LANDLORD ->{
                // An index with no section finds null, and the loop is skipped.
                this.primarySections.find{it.first == index}.let{
                    it?.second?.forEach {
                        if(isHide){
                            when(it.first){
                                "InfoType" ->{
                                    // iscompany "1" means company; anything else, including null,
                                    // means personal.
                                    val text = if(contact.iscompany == "1") "company" else "personal"
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as RadioButtonField
                                    // A null or empty iscompany keeps the default options with
                                    // "personal" selected; otherwise the option matching text is
                                    // flagged.
                                    if((contact.iscompany?.length ?: 0)==0){
                                        sub.setOptions(buildSegmentOptions())
                                    }else{
                                        sub.setOptions(listOf(SelectableItem("personal",getString(
                                            R.string.agreement_contact_personal),text=="personal"),
                                            SelectableItem("company",getString(
                                                R.string.agreement_contact_company),text=="company")))
                                    }
                                    sub.E0(text)
                                    sub.G0(isHide && !isAgency())
                                    // The InfoType row must stay ahead of IsHK, HKID, CompNumber
                                    // and Contact in the section list. updateContactFieldsByType
                                    // sets those rows' G0 and resets IsHK to "off", and the later
                                    // rows then overwrite that with the saved values.
                                    updateContactFieldsByType(text,index)
                                }
                                "IsHK" ->{
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as SwitchFormElement
                                    // "on" when hkidPassportno contains "passport", otherwise
                                    // "off".
                                    sub.E0(if(contact.hkidPassportnoOrEmpty().contains("passport")) "on" else "off")
                                    sub.G0(contact.iscompany?.equals("0")==true && isHide && !isAgency())
                                }
                                "passportno" ->{
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as FormCustomEditTextElement
                                    sub.E0(contact.passportno)
                                    // For iscompany "0" with "passport", G0 gets true here while
                                    // the HKID row gets false; iscompany "1" gives false for both.
                                    sub.G0(contact.iscompany?.equals("0")==true && isHide && !isAgency() && contact.hkidPassportnoOrEmpty().contains("passport"))
                                }
                                "Header" ->{
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as TextViewFormField
                                    sub.G0(isHide)
                                }
                                "Delete" ->{
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as FormButtonElement
                                    sub.G0(isHide)
                                }
                                "agencyCompanyName" ->{
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as FormCustomEditTextElement
                                    sub.G0(isHide && isAgency())
                                    sub.E0(contact.agencyCompanyName)
                                }
                                "agencyLicenseCompany" -> {
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as FormCustomEditTextElement
                                    sub.G0(isHide && isAgency())
                                    sub.E0(contact.agencyLicenseCompany)
                                }
                                "agencyLicensePersonal" -> {
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as FormCustomEditTextElement
                                    sub.G0(isHide && isAgency())
                                    sub.E0(contact.agencyLicensePersonal)
                                }
                                "contactID_C","Email","Contact","Phone","CompNumber","NameChi","NameEng","HKID" ->{
                                    // contactID_C only gets its value; its G0 is not changed here.
                                    val sub = formBuilder.getFormElement(it.second.ordinal)  as FormCustomEditTextElement
                                    when(it.first){
                                        "contactID_C" ->  {
                                            sub.E0(contact.contactId)
                                        }
                                        "Email" ->  {
                                            sub.G0(isHide)
                                            sub.E0(contact.email)
                                        }
                                        "Contact" ->  {
                                            sub.E0(contact.nameContact)
                                            sub.G0(contact.iscompany?.equals("1")==true && isHide && !isAgency())
                                        }
                                        "Phone" ->  {
                                            sub.G0(isHide)
                                            sub.E0(contact.phone1)
                                        }
                                        "CompNumber" ->  {
                                            sub.E0(contact.companyno)
                                            sub.G0(contact.iscompany?.equals("1")==true && isHide && !isAgency())
                                        }
                                        "NameChi" -> {
                                            sub.G0(isHide)
                                            sub.E0(contact.name)
                                        }
                                        "NameEng"-> {
                                            sub.G0(isHide && !isAgency())
                                            sub.E0(contact.nameEng)
                                        }
                                        "HKID"->{
                                            sub.E0(contact.hkid)
                                            // HKID passes true only for a landlord contact with
                                            // iscompany "0" whose hkidPassportno contains "hkid".
                                            sub.G0(contact.iscompany?.equals("0")==true && isHide && !isAgency() &&
                                                    contact.hkidPassportnoOrEmpty().contains("hkid"))
                                        }
                                    }
                                }
                                "HKIDPic" ->{}
                            }

                        }
                    }
                }
            }
            TYPE.AGENCY ->{
                contact.companyID?.let{
                    // Blank ids are ignored by selectOptionByValue, and an unmatched id passes
                    // null to setActiveOption.
                    selectOptionByValue(FormTag.companyID.ordinal, it)
                }
                contact.contactID?.let{
                    selectOptionByValue(FormTag.contactID.ordinal, it)
                }
            }
            else ->{}
        }

    }


    // The members the form's steps call under these names.
    private fun reloadSections() = buildSubmissionEntries()
    // Returns formItems.
    private val userId: List<Contact2> get() = formItems
    private val type: TYPE? get() = userType
    private fun checkReminder(reminder: Boolean): Boolean = validateForm(reminder)
    // A new lambda is built on every read; it is never null.
    private val onDismissCallBack: (() -> Unit)? get() = { popBackIfAdded() }
    private val loadContentView: View? get() = containerLayout
    // Only toggles isPopulating.
    private fun setReadOnly(readOnly: Boolean) { isPopulating = readOnly }
    // The property's getter would compile to getCardList, clashing with the public getCardList
    // function, so the getter gets another JVM name.
    private val cardList: List<Contact2>? @JvmName("cardItems") get() = attachments ?: contacts
    private fun applyContactUpdate(position: String, contact: Contact2, readOnly: Boolean) = bindContact(position, contact, readOnly)
    private fun isAllValid(): Boolean = validateForm(false)
    private fun reloadForm() = formBuilder.refresh()
    // Same clash avoidance with getFormReady; this property reads isAutoCheck, while getFormReady
    // returns isSubmitted.
    private val formReady: Boolean @JvmName("formReadyOf") get() = isAutoCheck
    // Does nothing once the fragment is detached; otherwise it hides the keyboard before popping.
    private fun popBackIfAdded() {
        if (isAdded) {
            AppUtils.hideKeyboard(this)
            parentFragmentManager.popBackStack()
        }
    }
    // Keeps the old count only for uris that had one; name is not read.
    private fun bindUploadedImages(imageCounts: Map<Uri, Int>, counts: MutableMap<Uri, Int>, uri: Uri, name: String) {
        imageCounts[uri]?.let { counts[uri] = it }
    }
    // A new list on each call, with "personal" selected and "company" not.
    fun buildSegmentOptions(): List<SelectableItem> = listOf(
        SelectableItem("personal", getString(R.string.agreement_contact_personal), true),
        SelectableItem("company", getString(R.string.agreement_contact_company), false))
    private suspend fun submitUserInfo() = agreementNotify()
    private fun getDismissCallback(): () -> Unit = backAction()
    // Every invocation launches a new main-thread coroutine running agreementNotify, so invoking
    // it twice submits twice.
    private fun buildSaveAction(): () -> Unit = { CoroutineScope(Dispatchers.Main).launch { agreementNotify() } }
    private fun handleResultAction() = closeIfNotSubmitted()
    // Closes the fragment's dialogs.
    private fun createCloseCallback(): () -> Unit = { AppUtils.dismissFragmentDialogs(this) }
    @JvmName("dismissActionOf")
    private fun getDismissAction(): () -> Unit = { Companion.checkPhotosReadyAction(this) }

    // Set by LAFormViewController before this screen is shown.
    var contacts: List<Contact>? = null
    // Reads and writes companies.
    var agencyDetails: List<PlanCompanyInfo>? get() = companies; set(value) { companies = value }
    // Reads and writes agencies.
    var agentDetails: List<PlanAgentNamePhone>? get() = agencies; set(value) { agencies = value }
    // Gates the delegate report that refreshItems schedules one second after binding.
    var isAutoCheck = false
    val screenTag: String get() = logTag


    // Accessors the form code calls.
    @JvmName("authorizationModelOf")
    fun getAuthorizationModel() = authorizationModel
    @JvmName("listingFormModelOf")
    private fun getListingFormModel() = listingFormModel
    @JvmName("phoneNumberUtilOf")
    private fun getPhoneNumberUtil() = phoneNumberUtil

    // Holds the factory, the element builders that buildForm calls and their value observers; each
    // takes the controller as a parameter instead of reaching it as this.
    companion object {
        /**
         * Creates the fragment with the given type, action, detail URL and privacy protection text.
         *
         * The desc argument is stored under the "privacyProtection" key, not "desc".
         */
        @JvmStatic
        fun newInstance(type: String, action: String, detailUrl: String, desc: String) =
                LAUserInfoViewController().apply {
                    arguments = Bundle().apply {
                        putString("type", type)
                        putString("action", action)
                        putString("detailUrl", detailUrl)
                        putString("privacyProtection", desc)
                    }
                }

        /** Configures the company contact text field. */
        @JvmStatic
        fun setupCompanyContactField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            // Company contact field of the second party; its observer toggles the clear button
            // with the text length and re-runs the Contact required check.
            field.z0(controller.getString(R.string.agreement_contact_company_contact))
            field.n0(controller.getString(R.string.form_please_enter))
            field.i0(8388613)
            field.e0(false)
            field.G0(false)
            field.setClearable(true)
            field.x0(1)
            field.s0(1)
            field.q0(5)
            field.valueObservers.add { value, element ->
                onCompanyContactChanged(field, controller, value, element)
            }
        }

        /** Opens the photo picker for an ID picture element. */
        @JvmStatic
        fun openPhotoPicker(
            controller: LAUserInfoViewController,
            imagePicker: ImagePickerFormElement,
            value: String?,
            element: BaseFormElement<*>
        ) {
            // Opens a single-select picker for the fourth party, seeded with the element's current
            // selection and limited to its max count. It records the element and the party's IsHK
            // and InfoType tags, then passes the picker to replaceFragment.
            val pickerFragment = PickerFragment()
            pickerFragment.setDelegate(controller)
            pickerFragment.setMultiSelect(false)
            pickerFragment.setMaxCount(imagePicker.getMaxCount())
            val images = imagePicker.getSelectedImagesProvider()?.invoke()
            // getSelectedImagesProvider must be set by the time the observer fires, or the !!
            // throws.
            pickerFragment.setSelectedImages(images!!)
            imagePicker.getOnAddImage()?.invoke()
            controller.currentElementId = element.H()
            controller.hkTagIndex = FormTag.IsHK_4.ordinal
            controller.infoTypeIndex = FormTag.InfoType_4.ordinal
            AppUtils.replaceFragment(
                R.id.la_info_fragment_container,
                pickerFragment,
                controller.parentFragmentManager
            )
        }

        /**
         * The clear button is shown for non-empty text, then the element's check re-runs.
         */
        @JvmStatic
        fun onCompanyContactChanged(
            field: FormCustomEditTextElement,
            controller: LAUserInfoViewController,
            value: String?,
            element: BaseFormElement<*>
        ) {
            field.setClearButtonVisible((value?.length ?: 0) > 0)
            controller.resolveFieldIndex(element)
        }

        /** Configures the Chinese contact name text field. */
        @JvmStatic
        fun setupContactNameChiField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            // Chinese name field of the fourth party; its observer only updates hasValue through
            // updateFilledState.
            field.z0(
                controller.getString(R.string.agreement_contact_name) + "(" +
                        controller.getString(R.string.form_translate_chi) + ")"
            )
            field.n0(controller.getString(R.string.form_please_enter))
            field.i0(8388613)
            field.e0(false)
            field.G0(false)
            field.x0(1)
            field.s0(1)
            field.q0(6)
            field.valueObservers.add { value, element ->
                updateFilledState(field, value, element)
            }
        }

        /**
         * Adds every element in display order: an info label, the agency company and contact
         * blocks when isAgency, four party blocks, an add button, the confirm button and spacer
         * headers. Each block's tags must match the rows listed in primarySections and
         * formSections, since those lists are how the rest of the class finds these elements.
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
                // The company and contact dropdowns are created under the companyID and contactID
                // tags, which buildSubmissionEntries and bindContact read.
                forms.buildButtonElement(FormTag.companyID.ordinal) {

                    createCompanyPicker(controller, this)
                }
                forms.textArea(FormTag.companyName.ordinal) {
                    controller.setupCompanyNameTextArea(this)
                }
                forms.customEditText(FormTag.companyLicense.ordinal) {
                    configureLicenseField(controller, this)
                }
                forms.textArea(FormTag.companyAddress.ordinal) {
                    controller.createAddressField(this)
                }

                // ------------------------------------------------------------------
                // SECTION — AGENCY: Contact Info
                // ------------------------------------------------------------------
                forms.requiredHeader {
                    controller.setupContactInfoHeader(this)
                }
                forms.buildButtonElement(FormTag.contactID.ordinal) {
                    configureContactPicker(controller, this)
                }
                forms.customEditText(FormTag.agencyName.ordinal) {
                    controller.createNameField(this)
                }
                forms.customEditText(FormTag.agencyLicensePersonal.ordinal) {
                    controller.createLicenseField(this)
                }
                forms.customEditText(FormTag.companyPhone.ordinal) {
                    configureCompanyPhoneField(controller, this)
                }
            }

            // ------------------------------------------------------------------
            // SECTION — First party
            // ------------------------------------------------------------------
            forms.requiredHeader(FormTag.Header_1.ordinal) {
                // The first block is built in both modes; its header, segment, HKID, switch, phone
                // and email rows take visibility or G0 from isAgency.
                configureUserHeader(controller, this)
            }
            forms.cusSegmented(FormTag.InfoType_1.ordinal) {
                configureInfoTypeSegment(controller, this)
            }
            forms.newPhotoPicker(FormTag.HKIDPic_1.ordinal) {
                configurePhotoPicker(controller, this)
            }
            forms.customEditText(FormTag.NameChi_1.ordinal) {
                configureNameField(controller, this)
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
                controller.createPassportField(this)
            }

            forms.customSwitch(FormTag.IsHK_1.ordinal) {
                controller.setSwitchWithKey(this)
            }
            forms.customEditText(FormTag.Phone_1.ordinal) {
                controller.createPhoneField(this)
            }
            forms.customEditText(FormTag.Email_1.ordinal) {
                controller.createEmailField(this)
            }
            forms.customEditText(FormTag.Address_1.ordinal) {
                controller.setupCompanyAddressField(this)
            }
            forms.customEditText(FormTag.ContactID_1.ordinal) {
                configureDisabledField(this)
            }

            // ------------------------------------------------------------------
            // SECTION — Second party
            // ------------------------------------------------------------------
            forms.requiredHeader(FormTag.Header_2.ordinal) {
                // setupSecondSectionHeader is an extension declared inside the controller, so the
                // controller must be in scope as dispatch receiver for the call to compile.
                with(controller) { this@requiredHeader.setupSecondSectionHeader() }
            }
            forms.cusSegmented(FormTag.InfoType_2.ordinal) {
                controller.setupInfoTypeSegment2(this)
            }
            forms.newPhotoPicker(FormTag.HKIDPic_2.ordinal) {
                controller.setupHKIDPicker2(this)
            }
            forms.customEditText(FormTag.NameChi_2.ordinal) {
                controller.setupNameChiField(this)
            }
            forms.customEditText(FormTag.NameEng_2.ordinal) {
                controller.setupNameEngField(this)
            }
            forms.customEditText(FormTag.CompNumber_2.ordinal) {
                controller.setupCompanyNoField(this)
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
                controller.createCompanyContactField(this)
            }
            forms.customEditText(FormTag.HKID_3.ordinal) {
                controller.createIdentificationField(this)
            }
            forms.customEditText(FormTag.PASSPORTNO_3.ordinal) {
                controller.createCompanyPassportField(this)
            }
            forms.customSwitch(FormTag.IsHK_3.ordinal) {
                // Same dispatch-receiver need for the member extension setUpNonHkidSwitch.
                with(controller) { this@customSwitch.setUpNonHkidSwitch() }
            }

            forms.customEditText(FormTag.Phone_3.ordinal) {
                // Same for setupPhoneField, and on the next element for setupEmailField.
                with(controller) { this@customEditText.setupPhoneField() }
            }
            forms.customEditText(FormTag.Email_3.ordinal) {
                with(controller) { this@customEditText.setupEmailField() }
            }
            forms.customEditText(FormTag.Address_3.ordinal) {
                controller.setupCompanyAddressField(this)
            }
            forms.customEditText(FormTag.ContactID_3.ordinal) {
                configureDisabledField(this)
            }
            forms.button(FormTag.Delete_3.ordinal) {
                controller.setupDeleteButton3(this)
            }

            // ------------------------------------------------------------------
            // SECTION — Fourth party
            // ------------------------------------------------------------------
            forms.requiredHeader(FormTag.Header_4.ordinal) {
                controller.setupHeader4(this)
            }
            forms.cusSegmented(FormTag.InfoType_4.ordinal) {
                controller.setupInfoTypeSegment4(this)
            }
            forms.newPhotoPicker(FormTag.HKIDPic_4.ordinal) {
                controller.setupHKIDPicker4(this)
            }
            forms.customEditText(FormTag.NameChi_4.ordinal) {
                setupContactNameChiField(controller, this)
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
            // A click runs applySectionRules through onAddButtonClicked; for agencies the button
            // starts invisible.
            forms.button(FormTag.Add.ordinal) {
                createAddContactButton(controller, this)

            }
            forms.requiredHeader {
                controller.requiredHeader(this)
            }
            // The confirm button has no tag, so section lookups never reach it.
            forms.button {
                controller.createConfirmButton(this)
            }
            forms.requiredHeader {
                controller.requiredSectionHeader(this)
            }
            //endregion
        }

        /**
         * HKID field of the second party; its observer updates hasValue and re-runs the HKID
         * check.
         */
        private fun configureHkidField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.title = controller.getString(R.string.agreement_contact_hkid)
            field.hint = "A123456(7)"
            field.editViewGravity = Gravity.END
            field.displayDivider = false
            field.G0(false)
            field.required = false
            field.allowSpace = false
            field.maxLines = 1
            field.type = FormCustomEditTextElement.TYPE.HKID
            field.inputType = 1
            field.imeOptions = 6
            field.valueObservers.add { value, element -> onHkidFieldChanged(field, controller, value, element) }
        }

        /**
         * hasValue is true for one or more characters; the element argument is not read.
         */
        private fun updateFilledState(field: FormCustomEditTextElement, value: String?, element: BaseFormElement<*>) {
            field.hasValue = (value?.length ?: 0) > 0
        }

        /**
         * Green, non-clickable label showing selectedValue; it is made invisible when there is
         * nothing to show.
         */
        private fun configureInfoLabel(controller: LAUserInfoViewController, label: SpannableFormElement) {
            label.textColor = ContextCompat.getColor(controller.requireContext(), R.color.color_hse28green)
            label.displayDivider = false
            label.clickable = false
            label.visible = !controller.selectedValue.isNullOrEmpty()
            label.title = controller.selectedValue
        }

        /**
         * Observer body used by configureHkidField.
         */
        private fun onHkidFieldChanged(
            field: FormCustomEditTextElement,
            controller: LAUserInfoViewController,
            value: String?,
            element: BaseFormElement<*>
        ) {
            field.hasValue = (value?.length ?: 0) > 0
            controller.resolveFieldIndex(element)
        }

        /**
         * English name field of the fourth party; its observer re-runs the required check for
         * NameEng tags.
         */
        private fun configureNameEngField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.title = controller.getString(R.string.agreement_contact_name) + "(" +
                controller.getString(R.string.form_translate_eng) + ")"
            field.hint = controller.getString(R.string.form_please_enter)
            field.editViewGravity = Gravity.END
            field.displayDivider = false
            field.G0(false)
            field.allowSpace = true
            field.maxLines = 1
            field.inputType = 1
            field.imeOptions = 6
            field.valueObservers.add { value, element -> onNameEngFieldChanged(field, controller, value, element) }
        }

        /**
         * Title of the agency company block.
         */
        private fun configureCompanyHeader(controller: LAUserInfoViewController, header: TextViewFormField) {
            header.title = controller.getLocalizedString(R.string.listing_authorization_company_info)
            header.displayDivider = false
        }

        /**
         * Passport field of the second party; PASSPORTNO tags have no check in resolveFieldIndex.
         */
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
            field.G0(false)
            field.type = FormCustomEditTextElement.TYPE.HKID
            field.inputType = 1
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

        /**
         * Disabled phone field of the agency contact, filled by fillAgency from the agent's first
         * phone.
         */
        private fun configureCompanyPhoneField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.title = controller.getString(R.string.contactInfo_phone)
            field.editViewGravity = Gravity.END
            field.displayDivider = true
            field.G0(true)
            field.maxLines = 1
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

        /**
         * Company number of the fourth party; its observer only updates hasValue.
         */
        private fun configureCompanyNumberField(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.title = controller.getString(R.string.agreement_contact_company_no)
            field.hint = controller.getString(R.string.form_please_enter)
            field.editViewGravity = Gravity.END
            field.displayDivider = false
            field.G0(false)
            field.allowSpace = false
            field.maxLines = 1
            field.inputType = 1
            field.imeOptions = 5
            field.valueObservers.add { value, element -> onCompanyNumberFieldChanged(field, value, element) }
        }

        /**
         * Header of the first block with the bare type label; for agencies it is made invisible.
         */
        private fun configureUserHeader(controller: LAUserInfoViewController, header: TextViewFormField) {
            header.title = controller.buildAgreementLabel("")
            header.displayDivider = false
            header.visible = !controller.isAgency()
            header.showRequired = true
        }

        /**
         * Non-HKID switch of the second party, starting at "off" and invisible; changes go to
         * onNonHkIdChanged.
         */
        private fun configureNonHkidSwitch(controller: LAUserInfoViewController, switch: TextFormElement2) {
            switch.title = controller.getString(R.string.agreement_contact_non_hkid)
            switch.onValue = "on"
            switch.offValue = "off"
            switch.value = "off"
            switch.displayDivider = false
            switch.visible = false
            switch.maxLines = 1
            switch.enabled = true
            switch.valueObservers.add { value, element -> onNonHkIdChanged(controller, switch, value, element) }
        }

        private fun onCompanyNumberFieldChanged(field: FormCustomEditTextElement, value: String?, element: BaseFormElement<*>) {
            field.hasValue = (value?.length ?: 0) > 0
        }

        /**
         * Info-type segment of the first party, invisible for agencies; changes go to
         * onInfoTypeChanged.
         */
        private fun configureInfoTypeSegment(controller: LAUserInfoViewController, segment: RadioButtonField) {
            segment.editViewGravity = Gravity.END
            segment.displayTitle = false
            segment.displayDivider = true
            segment.visible = !controller.isAgency()
            segment.options = controller.buildSegmentOptions()
            segment.valueObservers.add { value, element -> onInfoTypeChanged(controller, segment, value, element) }
        }

        /**
         * Chinese name field of the first party. Agencies get the plain name label with the label
         * shown, while landlords get the label with the Chinese suffix and input enabled. Its
         * observer re-runs resolveFieldIndex, which requires this field only for agencies.
         */
        @JvmStatic
        fun configureNameField(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {


            elem.setLabelText(if(controller.isAgency()){
                controller.getString(R.string.agreement_contact_name)
            } else {
                controller.getString(R.string.agreement_contact_name)+"("+controller.getString(R.string.form_translate_chi)+")"
            })

            elem.setHint(controller.getString(R.string.form_please_enter))

            elem.setGravity(Gravity.END)
            elem.setEditable(false)
            elem.setLabelVisible(controller.isAgency())
            elem.setInputEnabled((controller.isAgency()) == false)
            elem.setMaxLines(1)
            elem.setMinLines(1)
            elem.setMaxLength(5)
            elem.valueObservers.add(valueChangedListener@ { mValue: String?, element ->
                elem.setHasValue((mValue?.length ?: 0) > 0)
                controller.resolveFieldIndex(element)
            })
        }

        /**
         * Phone field of the second party; each change re-runs the phone check.
         */
        @JvmStatic
        fun configurePhoneField2(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {


            elem.setLabelText(controller.requireContext().getString(R.string.contactInfo_phone))

            elem.setHint(controller.getString(R.string.form_please_enter))


            elem.setGravity(Gravity.END)
            elem.setEditable(false)

            elem.setInputEnabled(false)
            elem.setLabelVisible(true)
            elem.setAllowEmpty(true)
            elem.setMaxLines(1)
            elem.setMinLines(1)
            elem.setMaxLength(5)
            elem.valueObservers.add(valueChangedListener@ { mValue: String?, element ->
                elem.setHasValue((mValue?.length ?: 0) > 0)
                controller.resolveFieldIndex(element)
            })
        }

        /**
         * Company licence field of the agency block, filled by fillCompany; it has no observer.
         */
        @JvmStatic
        fun configureLicenseField(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {



            elem.setLabelText(controller.getString(R.string.agreement_contact_company_license))
            elem.setGravity(Gravity.END)
            elem.setEditable(true)
            elem.setInputEnabled(true)
            elem.setMaxLines(1)
            elem.setShowLabel(false)
        }

        /**
         * Company contact field of the fourth party; changes re-run the required check.
         */
        @JvmStatic
        fun configureCompanyContactField(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {

            elem.setLabelText(controller.getString(R.string.agreement_contact_company_contact))
            elem.setHint(controller.getString(R.string.form_please_enter))
            elem.setGravity(Gravity.END)
            elem.setEditable(false)
            elem.setInputEnabled(false)
            elem.setLabelVisible(true)
            elem.setMaxLines(1)
            elem.setMinLines(1)
            elem.setMaxLength(5)
            elem.valueObservers.add(valueChangedListener@ { mValue: String?, element ->
                elem.setHasValue((mValue?.length ?: 0) > 0)
                controller.resolveFieldIndex(element)
            })
        }

        /**
         * Non-HKID switch of the fourth party; changes go to onNonHkidHolderChanged.
         */
        @JvmStatic
        fun configureNonHkidSwitch2(controller: LAUserInfoViewController, elem: TextFormElement2) {


            elem.setLabelText(controller.getString(R.string.agreement_contact_non_hkid))
            elem.setOnText("on")
            elem.setOffText("off")
            elem.setDefaultValue("off")
            elem.setEditable(false)
            elem.setInputEnabled(false)
            elem.setMaxLines(1)
            elem.setShowLabel(true)
            elem.valueObservers.add(valueChangedListener@ { nhValue1: String?, elem1 ->
                onNonHkidHolderChanged(controller, elem, nhValue1, elem1)
            })
        }

        /**
         * Toggles HKID_2 and PASSPORTNO_2 only when the switch is editable, hkidPromptShown is
         * false and the value is non-null.
         */
        @JvmStatic
        fun onNonHkIdChanged(controller: LAUserInfoViewController, elem: TextFormElement2, nhValue: String?, elem1: BaseFormElement<*>) {
            Log.i(controller.logTag,"非香港身份證持有人: $nhValue")

            if (elem.isEditable() && !controller.hkidPromptShown ) {

                if (nhValue != null) {
                    controller.toggleIdentityFields(nhValue, FormTag.HKID_2, FormTag.PASSPORTNO_2)
                }
            }
        }

        /**
         * Relabels block "1" under the same three conditions.
         */
        @JvmStatic
        fun onInfoTypeChanged(controller: LAUserInfoViewController, rb: RadioButtonField, itValue: String?, elem: BaseFormElement<*>) {
            Log.i(controller.logTag, "InfoType_1: $itValue")
            if (rb.isEditable() && !controller.hkidPromptShown) {
                if (itValue != null) {
                    controller.updateContactFieldsByType(itValue, "1")
                }
            }
        }

        /**
         * English name field of the first party; input is enabled only for landlords, and changes
         * re-run the required check.
         */
        @JvmStatic
        fun configureEnglishNameField(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {


            elem.setLabelText(controller.getString(R.string.agreement_contact_name)+"("+controller.getString(R.string.form_translate_eng)+")")
            elem.setHint(controller.getString(R.string.form_please_enter))
            elem.setGravity(Gravity.END)
            elem.setEditable(false)
            elem.setLabelVisible(true)
            elem.setMaxLines(1)
            elem.setInputEnabled( (controller.isAgency()) == false)
            elem.setMinLines(1)
            elem.setMaxLength(5)
            elem.valueObservers.add(valueChangedListener@ { mValue: String?, element ->
                onContactNameChanged(elem, controller, mValue, element)
            })
        }

        /**
         * HKID field of the fourth party, validated through resolveFieldIndex on each change.
         */
        @JvmStatic
        fun configureHkidField2(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {


            elem.setLabelText(controller.getString(R.string.agreement_contact_hkid))
            elem.setHint("A123456(7)")
            elem.setGravity(Gravity.END)
            elem.setEditable(false)
            elem.setInputEnabled( false)
            elem.setAllowEmpty(false)
            elem.setLabelVisible(false)
            elem.setMaxLines(1)
            elem.setType(FormCustomEditTextElement.TYPE.HKID)
            elem.setMinLines(1)
            elem.setMaxLength(6)
            elem.valueObservers.add { s, e ->
                elem.setHasValue((s?.length ?: 0) > 0)
                controller.resolveFieldIndex(e)
            }
        }

        /**
         * Passport field of the fourth party; it is typed HKID but has no check of its own in
         * resolveFieldIndex.
         */
        @JvmStatic
        fun configurePassportField2(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {


            elem.setLabelText(controller.getString(R.string.agreement_contact_doc_no,controller.getString(R.string.agreement_contact_passport)))
            elem.setHint(controller.getString(R.string.form_please_enter))
            elem.setGravity(Gravity.END)
            elem.setEditable(false)
            elem.setAllowEmpty(false)
            elem.setLabelVisible(false)
            elem.setMaxLines(1)
            elem.setInputEnabled( false)
            elem.setType(FormCustomEditTextElement.TYPE.HKID)
            elem.setMinLines(1)
            elem.setMaxLength(5)
            elem.valueObservers.add { s, e ->
                elem.setHasValue((s?.length ?: 0) > 0)
                controller.resolveFieldIndex(e)
            }
        }

        /**
         * Email field of the second party; its observer only updates hasValue.
         */
        @JvmStatic
        fun configureEmailField2(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {


            elem.setLabelText(controller.requireContext().getString(R.string.member_form_email))
            elem.setHint(controller.getString(R.string.form_please_enter))
            elem.setGravity(Gravity.END)
            elem.setEditable(false)
            elem.setInputEnabled(false)
            elem.setLabelVisible(false)
            elem.setMaxLines(1)
            elem.setMinLines(1)
            elem.setMaxLength(6)
            elem.valueObservers.add { s, _ ->
                elem.setHasValue((s?.length ?: 0) > 0)
            }
        }

        /**
         * Address field of the second party; its observer only updates containerVisible.
         */
        @JvmStatic
        fun configureAddressField(controller: LAUserInfoViewController, elem: FormCustomEditTextElement) {


            elem.setLabelText(controller.requireContext().getString(R.string.member_property_company_address))
            elem.setHint(controller.getString(R.string.form_please_enter))

            elem.setGravity(Gravity.END)
            elem.setEditable(false)
            elem.setInputEnabled(false)
            elem.setMaxLines(1)
            elem.setMinLines(1)
            elem.setMaxLength(6)
            elem.valueObservers.add(valueChangedListener@ { mValue: String?, element ->
                onRequiredFieldChanged(elem, mValue, element)
            })
        }

        /**
         * ID picture picker of the first party; a value change opens the photo picker with the
         * selection already made.
         */
        @JvmStatic
        fun configurePhotoPicker(controller: LAUserInfoViewController, elem: ImagePickerFormElement) {


            elem.setEditable(false)
            elem.setShowTitles(false)
            elem.setEnabled(true)
            elem.setAllowAdd(false)
            elem.setAllowDelete(false)
            elem.setColumnCount(controller.photoColumnCount)
            elem.setMaxImages(4)
            elem.setInputEnabled(false)
            // Open the photo picker with the photos already chosen for this element
            elem.valueObservers.add { _, element ->
                val picker = PickerFragment()
                picker.setDelegate(controller)
                picker.setShowCamera(false)
                picker.setMaxCount(elem.getMaxCount())
                val selectedPhotos: Map<Uri, Int>? = elem.getSelectedPhotosProvider()?.invoke()
                // The selected-photos provider must be set, or the !! throws.
                picker.setSelectedPhotos(selectedPhotos!!)
                elem.getOnPickerOpened()?.invoke()
                // Recording the element's tag lets didOCRScan take the first party's branch and
                // lets the photo callbacks find this picker.
                controller.currentElementId = element.tag
                controller.hkTagIndex = FormTag.IsHK_1.ordinal
                controller.infoTypeIndex = FormTag.InfoType_1.ordinal
                replaceFragment(R.id.la_info_fragment_container, picker, controller.parentFragmentManager)
            }
        }

        /**
         * Header of the third block: buildAgreementLabel("3") appends "3" to the type label.
         */
        fun configureAgentHeader(controller: LAUserInfoViewController, header: TextViewFormField) {
            header.z0(controller.buildAgreementLabel("3"))
            header.e0(false)
            header.G0(false)
            header.setRequired(true)
        }

        /**
         * Only sets containerVisible from the text length; the element is not re-checked.
         */
        fun onEmailChanged2(field: FormCustomEditTextElement, value: String?, element: BaseFormElement<*>) {
            field.containerVisible = (value?.length ?: 0) > 0
        }

        /**
         * Shared by the agency company name field and the third party's company number field.
         */
        fun onCompanyNameChanged(editText: FormCustomEditTextElement, controller: LAUserInfoViewController, s: String?, element: BaseFormElement<*>) {
            editText.containerVisible = (s?.length ?: 0) > 0
            controller.resolveFieldIndex(element)
        }

        /**
         * Used by the fourth party's phone field, whose phone check re-runs here.
         */
        fun onPhoneChanged2(editText: FormCustomEditTextElement, owner: LAUserInfoViewController, s: String?, element: BaseFormElement<*>) {
            editText.containerVisible = (s?.length ?: 0) > 0
            owner.resolveFieldIndex(element)
        }

        /**
         * Delete button of the second block; a click clears section "2".
         */
        fun configureDeleteButton(controller: LAUserInfoViewController, button: FormButtonElement) {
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

        /**
         * Both the value and the element are ignored.
         */
        fun onContactDeleteClicked(controller: LAUserInfoViewController, value: Any?, element: BaseFormElement<*>) {
            controller.applyFieldVisibility("2")
        }

        /**
         * A null selection is ignored; otherwise the agent's details are copied into the form.
         */
        fun onContactSelected(controller: LAUserInfoViewController, value: String?, element: BaseFormElement<*>) {
            Log.i(controller.logTag29, "contactList: $value")
            if (value != null) {
                controller.fillAgency(value)
            }
        }

        /**
         * Options come from buildAgencyOptions(null), which preselects the first agent.
         */
        fun configureContactPicker(controller: LAUserInfoViewController, picker: SingleSelectFormItem) {
            picker.z0(controller.localizedString(hk.com.squarefoot.app.R.string.form_contact))
            picker.options = controller.buildAgencyOptions(null).toMutableList()
            picker.e0(false)
            picker.T().add { value, formElement -> onContactSelected(controller, value, formElement) }
        }

        /**
         * Used by plainGson.
         */
        private fun createConfiguredGson(): Gson {
            return GsonBuilder().serializeNulls().create()
        }

        /**
         * Company licence field of the first agency row; changes re-run its required check.
         */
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

        /**
         * Used by gson.
         */
        private fun createGson(): Gson {
            return Gson()
        }

        /**
         * containerVisible follows the text length, and then the element is re-checked.
         */
        fun onCompanyLicenseChanged(editText: FormCustomEditTextElement, controller: LAUserInfoViewController, s: String?, element: BaseFormElement<*>) {
            editText.containerVisible = (s?.length ?: 0) > 0
            controller.resolveFieldIndex(element)
        }

        /**
         * Same steps as onCompanyLicenseChanged.
         */
        fun onContactCompanyChanged(editText: FormCustomEditTextElement, controller: LAUserInfoViewController, s: String?, element: BaseFormElement<*>) {
            editText.containerVisible = (s?.length ?: 0) > 0
            controller.resolveFieldIndex(element)
        }

        /**
         * Same steps, used by the first party's English name field.
         */
        fun onContactNameChanged(editText: FormCustomEditTextElement, controller: LAUserInfoViewController, s: String?, element: BaseFormElement<*>) {
            editText.containerVisible = (s?.length ?: 0) > 0
            controller.resolveFieldIndex(element)
        }

        /**
         * No re-check, only containerVisible.
         */
        fun onRequiredFieldChanged(editText: FormCustomEditTextElement, s: String?, element: BaseFormElement<*>) {
            editText.containerVisible = (s?.length ?: 0) > 0
        }

        /**
         * Personal licence field of the first agency row; changes re-run its required check.
         */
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

        /**
         * Setup for the contact id fields of blocks 1 to 3, which hold the ids written by
         * bindContact.
         */
        fun configureDisabledField(field: FormCustomEditTextElement) {
            field.e0(false)
            field.x0(1)
            field.G0(false)
        }

        /**
         * Phone field of the fourth party.
         */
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

        /**
         * Email field of the fourth party; changes only update containerVisible.
         */
        fun configureEmailField3(controller: LAUserInfoViewController, field: FormCustomEditTextElement) {
            field.z0(controller.requireContext().getString(hk.com.squarefoot.app.R.string.member_form_email))
            field.n0("(${controller.getString(hk.com.squarefoot.app.R.string.form_please_enter)})")
            field.i0(8388613)
            field.e0(false)
            field.G0(false)
            field.labelVisible = false
            field.x0(1)
            field.s0(1)
            field.q0(6)
            field.T().add { any, formElement -> onEmailChanged2(field, any, formElement) }
        }

        /**
         * Toggles HKID_4 and PASSPORTNO_4 when U() holds, hkidPromptShown is false and the value
         * is non-null.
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

        /**
         * Info-type segment of the third party.
         */
        fun configureInfoTypeSegment2(controller: LAUserInfoViewController, segmented: RadioButtonField) {
            segmented.i0(8388613)
            segmented.f0(false)
            segmented.e0(true)
            segmented.G0(false)
            segmented.options = controller.buildSegmentOptions()
            segmented.T().add { any, formElement -> onInfoTypeChanged2(controller, segmented, any, formElement) }
        }

        /**
         * Relabels block "3" under the same guards as onNonHkidHolderChanged.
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

        /**
         * Company name field of the first agency row.
         */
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

        /**
         * Company number field of the first party; changes toggle the clear button and re-run
         * resolveFieldIndex.
         */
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
            field.T().add { any, formElement -> onContactValueChanged(field, controller, any, formElement) }
        }

        /**
         * Runs checkPhotosUploaded and ignores its result; any dialog it needs is still shown.
         */
        private fun checkPhotosReadyAction(it: LAUserInfoViewController) {
            it.checkPhotosUploaded()
        }

        /**
         * Spacer header before the add button, invisible for agencies.
         */
        private fun configureRequiredHeader2(controller: LAUserInfoViewController, header: FormHeaderElement) {
            header.setTitle("")
            header.setEditable(false)
            header.setVisible(!controller.isAgency())
        }

        /**
         * ID picker of the third party, created invisible.
         */
        private fun configurePhotoPicker2(element: LAUserInfoViewController, element1: ImagePickerFormElement) {
            element1.apply {
                setEditable(false)
                setCaptionEnabled(false)
                setEnabled(true)
                setAllowAdd(false)
                setAllowDelete(false)
                setVisible(false)
                // The column count is the form's photo column count, as for the first party, and
                // openPhotoPicker2 later reads columnCount back as the picker's maximum selection,
                // so the two values move together.
                setColumnCount(element.photoColumnCount)
                setMaxImages(4)
            }
            element1.valueChangedListeners.add { text, element2 ->
                openPhotoPicker2(element, element1, text, element2)
            }
        }

        /**
         * Opens a single-select picker for the third party, limited to the element's columnCount
         * and seeded with its current counts. It then records the element and the party's IsHK and
         * InfoType tags before passing the picker to replaceFragment.
         */
        private fun openPhotoPicker2(element: LAUserInfoViewController, imagePicker: ImagePickerFormElement, text: String?, element2: BaseFormElement<*>) {
            val picker = PickerFragment().apply {
                delegate = element
                setMultiSelect(false)
                setMaxSelection(imagePicker.columnCount)
                // imageCountProvider must be set, or the !! throws.
                setSelectedItems(imagePicker.imageCountProvider?.invoke()!!)
                imagePicker.onAddImage?.invoke()
            }
            element.currentElementId = element2.elementId
            element.hkTagIndex = FormTag.IsHK_3.ordinal
            element.infoTypeIndex = FormTag.InfoType_3.ordinal
            replaceFragment(R.id.la_info_fragment_container, picker, element.parentFragmentManager)
        }

        /**
         * Built once through the lazy contactTypeOptions.
         */
        private fun createContactTypeOptions(controller: LAUserInfoViewController) = listOf(
                ModeItem("personal",
                        controller.requireContext().getString(R.string.agreement_contact_personal),
                        true),
                ModeItem("company", controller.requireContext().getString(R.string.agreement_contact_company))
        )

        /**
         * Contact id field of the fourth block.
         */
        private fun configureDisabledField2(selectedContact: FormCustomEditTextElement) {
            selectedContact.apply {
                setEditable(false)
                setMinLines(1)
                G0(false)
            }
        }

        /**
         * isClearable follows the text length, and the element is then re-checked.
         */
        private fun onContactValueChanged(field: FormCustomEditTextElement, controller: LAUserInfoViewController, text: String?, element: BaseFormElement<*>) {
            field.apply {
                isClearable = (text?.length ?: 0) > 0
            }
            controller.resolveFieldIndex(element)
        }

        /**
         * HKID field of the first party; G0 gets false for agencies, and each change re-runs the
         * HKID check.
         */
        private fun createHkidElement(controller: LAUserInfoViewController, hkid: FormCustomEditTextElement) {
            hkid.apply {
                title = controller.getString(R.string.agreement_contact_doc_no, controller
                        .getString(R.string.agreement_contact_hkid))
                hint = "A123456(7)"
                gravity = Gravity.END
                setEditable(false)
                setAutoCorrect(false)
                setLabelVisible(false)
                setMinLines(1)
                G0(!controller.isAgency())
                setType(FormCustomEditTextElement.TYPE.HKID)
                setMaxLines(1)
                setMaxLength(5)
            }
            hkid.valueChangedListeners.add { text, element ->
                onContactValueChanged(hkid, controller, text, element)
            }
        }

        /**
         * Chinese name field of the third party; its observer only updates isClearable.
         */
        private fun createContactNameChineseElement(controller: LAUserInfoViewController, contactNameChi: FormCustomEditTextElement) {
            contactNameChi.apply {
                title = controller.getString(R.string.agreement_contact_name) + "(" +
                        controller.getString(R.string.form_translate_chi) + ")"
                hint = controller.getString(R.string.form_please_enter)
                gravity = Gravity.END
                setEditable(false)
                G0(false)
                setMinLines(1)
                setMaxLines(1)
                setMaxLength(6)
            }
            contactNameChi.valueChangedListeners.add { text, element ->
                onContactNameChineseChanged(contactNameChi, text, element)
            }
        }

        /**
         * No re-check here, since resolveFieldIndex checks only NameChi_1 among the Chinese names.
         */
        private fun onContactNameChineseChanged(contactNameChi: FormCustomEditTextElement, text: String?, element: BaseFormElement<*>) {
            contactNameChi.isClearable = (text?.length ?: 0) > 0
        }

        /**
         * English name field of the third party; changes re-run the required check.
         */
        private fun createContactNameEnglishElement(controller: LAUserInfoViewController, contactNameEng: FormCustomEditTextElement) {
            contactNameEng.apply {
                title = controller.getString(R.string.agreement_contact_name) + "(" +
                        controller.getString(R.string.form_translate_eng) + ")"
                hint = controller.getString(R.string.form_please_enter)
                gravity = Gravity.END
                setEditable(false)
                G0(false)
                setLabelVisible(true)
                setMinLines(1)
                setMaxLines(1)
                setMaxLength(6)
            }
            contactNameEng.valueChangedListeners.add { text, element ->
                onContactNameEnglishChanged(contactNameEng, controller, text, element)
            }
        }

        /**
         * isClearable follows the text length before the check runs.
         */
        private fun onContactNameEnglishChanged(contactNameEng: FormCustomEditTextElement, controller: LAUserInfoViewController, text: String?, element: BaseFormElement<*>) {
            contactNameEng.apply {
                isClearable = (text?.length ?: 0) > 0
            }
            controller.resolveFieldIndex(element)
        }

        /**
         * Company number field of the third party; it shares onCompanyNameChanged as its observer
         * body.
         */
        private fun createCompanyNoElement(controller: LAUserInfoViewController, companyNo: FormCustomEditTextElement) {
            companyNo.apply {
                title = controller.getString(R.string.agreement_contact_company_no)
                hint = controller.getString(R.string.form_please_enter)
                gravity = Gravity.END
                setEditable(false)
                G0(false)
                setLabelVisible(false)
                setMinLines(1)
                setMaxLines(1)
                setMaxLength(5)
            }
            companyNo.valueChangedListeners.add { text, element ->
                onCompanyNameChanged(companyNo, controller, text, element)
            }
        }

        /**
         * Company contact field of the first party; changes re-run the Contact required check.
         */
        private fun createCompanyContactElement(controller: LAUserInfoViewController, companyContact: FormCustomEditTextElement) {
            companyContact.apply {
                title = controller.getString(R.string.agreement_contact_company_contact)
                hint = controller.getString(R.string.form_please_enter)
                gravity = Gravity.END
                setEditable(false)
                G0(false)
                setLabelVisible(true)
                setMinLines(1)
                setMaxLines(1)
                setMaxLength(5)
            }
            companyContact.valueChangedListeners.add { text, element ->
                onCompanyContactChanged(companyContact, controller, text, element)
            }
        }

        /**
         * Address field of the fourth party.
         */
        private fun createCompanyAddressElement(controller: LAUserInfoViewController, address: FormCustomEditTextElement) {
            address.apply {
                title = controller.requireContext().getString(R.string.member_property_company_address)
                hint = "(${controller.getString(R.string.form_please_enter)})"
                gravity = Gravity.END
                setEditable(false)
                G0(false)
                setMinLines(1)
                setMaxLines(1)
                setMaxLength(6)
            }
            address.valueChangedListeners.add { text, element ->
                onAddressChanged(address, text, element)
            }
        }

        /**
         * Only isClearable is updated.
         */
        private fun onAddressChanged(address: FormCustomEditTextElement, text: String?, element: BaseFormElement<*>) {
            address.apply {
                isClearable = (text?.length ?: 0) > 0
            }
        }

        /**
         * Company dropdown of the agency block; its options come from buildCompanyOptions(null),
         * which preselects the first company.
         */
        private fun createCompanyPicker(controller: LAUserInfoViewController, companyList: DropDownFormElement) {
            companyList.apply {
                title = buildFieldLabel(controller, R.string.listing_authorization_company)
                options = controller.buildCompanyOptions(null).toMutableList()
                setEditable(false)
            }
            companyList.valueChangedListeners.add { text, element -> onCompanySelected(controller, text, element) }
        }

        /**
         * A non-null selection copies the company's name, licence and address into the form.
         */
        private fun onCompanySelected(controller: LAUserInfoViewController, text: String?, element: BaseFormElement<*>) {
            Log.i(controller.logTag29, "companyList: $text")
            text?.let {
                controller.fillCompany(it)
            }
        }

        /**
         * Clears block "4".
         */
        private fun onDeleteClicked2(element: LAUserInfoViewController, text: String?, element1: BaseFormElement<*>) {
            element.applyFieldVisibility("4")
        }

        /**
         * Delete button of the fourth block, labelled with the landlord label.
         */
        private fun createDeleteButton(controller: LAUserInfoViewController, removeBtn: FormButtonElement) {
            removeBtn.apply {
                buttonText = String.format(controller.getString(R.string.agreement_contact_delete),
                        controller.getString(R.string.agreement_landlord))
                setVisible(false)
                setBackgroundColor(
                        ContextCompat.getColor(controller.requireContext(),
                                R.color.color_red))
                setTextColor(
                        ContextCompat.getColor(controller.requireContext(),
                                R.color.color_white))
                setEditable(true)
            }
            removeBtn.valueChangedListeners.add { text, element ->
                onDeleteClicked2(controller, text, element)
            }
        }

        /**
         * Add button whose text is the add template formatted with the bare type label; it is
         * invisible for agencies.
         */
        private fun createAddContactButton(controller: LAUserInfoViewController, addContact: FormButtonElement) {
            addContact.apply {
                buttonText = String.format(controller.getString(R.string.agreement_contact_add),
                        controller.buildAgreementLabel(""))
                setBackgroundColor(
                        ContextCompat.getColor(controller.requireContext(),
                                R.color.color_hse28green))
                setTextColor(
                        ContextCompat.getColor(controller.requireContext(),
                                R.color.color_white))
                setEditable(true)
                setVisible(!controller.isAgency())
            }
            addContact.valueChangedListeners.add { text, element ->
                controller.onAddButtonClicked(text, element)
            }
        }

        private fun onDialogConfirm(dialog: DialogInterface, id: Int) {

        }

        private fun onDialogCancel(dialog: DialogInterface, id: Int) {

        }

        fun retryFailedUploads(
            imagePicker: ImagePickerFormElement,
            dialog: DialogInterface,
            id: Int
        ) {
            // Failed uploads are marked as in progress again so they get retried
            val names = LinkedHashMap(imagePicker.imageNames.mapValues {
                // {a: FAIL, b: DONE} becomes {a: PROGRESS, b: DONE}, and the LinkedHashMap keeps
                // the original order.
                if (it.value == "FAIL") {
                    "PROGRESS"
                } else {
                    it.value
                }
            })
            // The whole map is replaced, so the element sees the new statuses.
            imagePicker.imageNames = names
        }
    }
}

/**
 * Short name used by resolveFieldIndex's tag branches.
 */
private typealias Tags = LAUserInfoViewController.FormTag
