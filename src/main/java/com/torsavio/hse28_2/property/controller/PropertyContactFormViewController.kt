/*
 * Fragment that lets a member pick one of their saved contacts from a spinner, edit it or start a
 * new one in a FormBuilder form, upload pictures and PDFs for it, and submit it through
 * PropertyContactFormDataModel. onViewCreated wires the views and model delegates and calls
 * dataModel.load. The data model's replies fill the spinner, and a chosen entry is rebuilt into
 * the form by buildForm, bindContact and populateContactForm. Picker and upload callbacks share
 * formIndex and editingId, which name the picture and PDF elements being changed. validateForm
 * fills formData right before buildSubmitAction sends it, and formBuilder must be built before any
 * element is read.
 */
package com.torsavio.hse28_2.property.controller

import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModel
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.basic.model.getLocalizedString
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModel
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormSegmentedElement
import app.contact.ContactInfo
import app.contact.Item
import app.contact.ValidateItems
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import android.text.SpannableString
import com.google.gson.Gson
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import insets.EdgeInsets
import pdf.PdfViewFragment
import com.torsavio.hse28_2.basic.model.FormPhoneElement
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.thejuki.kformmaster.model.FormHeader
import com.thejuki.kformmaster.model.FormTextViewElement
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.Phonenumber
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.torsavio.hse28_2.basic.controller.Picture.ImageSliderFragment
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.member.Model.Member_DataModel
import java.io.FileInputStream
import com.torsavio.hse28_2.basic.model.ListItem
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.showAlertDialog
import app.swipe.ActionRunner
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.ChoiceFormElement
import com.torsavio.hse28_2.basic.model.CustomLabelFormElement
import com.torsavio.hse28_2.basic.model.FormOption
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.property.controller.PropertyContactFormViewController.FormTag
import app.form2.UploadPdfFormElement
import android.app.Activity
import android.provider.OpenableColumns
import com.torsavio.hse28_2.basic.controller.Html.UrlPicViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import app.form2.PdfFile
import android.provider.Settings
import android.text.InputType
import com.torsavio.hse28_2.basic.model.ListFormElement
import com.torsavio.hse28_2.basic.model.buildGenericElement
import com.torsavio.hse28_2.basic.model.buildPickerLabelElement
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.customPhone
import com.torsavio.hse28_2.basic.model.customSwitch
import com.torsavio.hse28_2.basic.model.newPhotoPicker
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.torsavio.hse28_2.basic.model.uploadPDF
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CustomEditTextRenderer
import app.form2.FormActiveLabelBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import app.form2.PhoneFormElement
import app.form2.PhotoPickerFormBuilder
import app.form2.SpinnerFormElement
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.form
import com.thejuki.kformmaster.helper.header
import com.thejuki.kformmaster.helper.segmented
import com.thejuki.kformmaster.helper.textView
import com.torsavio.hse28_2.basic.model.cusDropDown
import app.contact.PicForm
import android.widget.AdapterView
import app.login.LoginStatus
import app.member.MemberInfo
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.torsavio.hse28_2.basic.model.getStringWithFallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import prefs.AppPreferences
import android.content.Context
import android.content.pm.PackageManager
import android.widget.ArrayAdapter
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.createRoundedButtonDrawable
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.property.model.PropertyContactFormDataModel.ACTION

/**
 * Property contact form controller: validates the contact form fields and configures
 * the name, language and header elements.
 *
 * Contact form controller: binds a contact into the form fields, creates the picture-picker
 * actions, and handles the contact-added and PDF-submit-failed callbacks. It uses these
 * members declared in its other parts:
 * fun showPictureAction(picUrl: String, controller: PropertyContactFormViewController, desc: String): Unit
 * fun onDialogDismiss(di: DialogInterface, i1: Int)
 * private fun buildForm()
 * val isEditMode: Boolean
 * fun populateContactForm(contact: Item)
 * val contactOptions: List<CategoryItem2>
 * enum class FormTag
 */
class PropertyContactFormViewController :
    ErrorHandlingFragment(),
    PropertyContactFormDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    PDFUploadDataModelDelegate,
    Member_DataModelDelegate {
    /**
     * Form-wide listener handed to form() in buildForm; it does nothing, and each element's own
     * observers, added through T() or valueObservers in the configure functions, handle its
     * changes.
     */
    internal class FormValueListener : OnFormElementValueChangedListener{
        override fun onValueChanged(formElement: BaseFormElement<*>) {

        }
    }

    /**
     * Told didAddContact when the screen is left through finishAfterAdd or the back-press callback
     * registered in onCreate.
     */
    var delegate: PropertyContactFormViewControllerDelegte? = null
    /**
     * Assigned only by buildForm, which runs from didAddContact and handleContact; any read before
     * that, such as validateForm or a picker callback, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var formBuilder: FormBuilder
    /**
     * Found in onViewCreated and given a LinearLayoutManager there; buildForm renders the form
     * into it.
     */
    lateinit var recyclerView: RecyclerView
    var formContainer: LinearLayout? = null
    var spinner: Spinner? = null
    var headerLayout: RelativeLayout? = null
    var headerTitle: TextView? = null
    var headerSubtitle: TextView? = null
    var footerLayout: RelativeLayout? = null
    var footerTitle: TextView? = null
    var footerSubtitle: TextView? = null
    /**
     * Label for the form's submit button, read by configureButton with common_submit as the
     * fallback; didAddContact and didLoadContact set it before they build the form.
     */
    var editListType2: String? = null
    var hintView: TextView? = null
    var selectedPosition: Int? = null
    var editPosition: Int? = null
    /**
     * The last contact list from didRecieveDataUpdate or didSubmitContact; phone validation finds
     * country codes in it, and the WeChat reminder label takes its picture URL from it.
     */
    var contactInfo: ContactInfo? = null
    var editId: String? = null
    var editName: String? = null
    var contactItem: Item? = null
    var validateItems: ValidateItems? = null
    /**
     * Set true by didAddContact and onNewContactClicked and false when didSubmitContact's spinner
     * listener loads an entry; the edit-agree header and switch pass its negation to G0 when the
     * form is built.
     */
    var avatarSelected: Boolean = false
    /**
     * new_ for a fresh contact, edit for a loaded one, null before either; it picks the discard
     * dialog text and decides which contact_id and mode pairs validateForm appends.
     */
    var action: PropertyContactFormDataModel.ACTION? = null
    var uploadingPosition: Int? = null
    var editingPosition: Int? = null
    /**
     * Fraud reminder dialog that only didAddContact assigns, so both WhatsApp observers can show
     * it only after that call.
     */
    var alertDialog3: AlertDialog? = null
    val logTag: String = "PropertyContactFormVC"
    /**
     * Set from the arguments in onCreate; createDataModel copies its name into the data model on
     * first access, so onCreate must run before dataModel is first read.
     */
    var editListType: Property_Key.EDITLISTTYPE = Property_Key.EDITLISTTYPE.contacts_list
    var categoryItems: List<CategoryItem2> = ArrayList()
    // country code entries
    val selectedItems: MutableList<CategoryItem2> = ArrayList()

    var pendingOptions: List<CategoryItem2> = ArrayList()

    /**
     * Like the other limits below, it is computed once on first read, so a later change of
     * contactInfo2 (didSubmitContact sets it again) does not change a value already read.
     */
    private val pdfMinLength: Int by lazy { getPdfMinLength() }

    private val photoMaxLength: Int by lazy { getPhotoMaxLength() }
    private val photoMinLength: Int by lazy { getPhotoMinLength() }
    private val pdfMaxLength: Int by lazy { getPdfMaxLength() }
    private val minLength: Int by lazy { getMinLength() }
    private val maxLength: Int by lazy { getMaxLength() }
    /**
     * Two options with ids "0" and "1"; bindContact and configureHiddenSegment pick them by index,
     * and validateForm submits the chosen id.
     */
    private val hiddenOptions by lazy { buildHiddenOptions() }
    /**
     * CUSTOM, MAN and WOMAN in that order; onAvatarSelected compares against index 0 and
     * configureAvatarDropDown uses index 1 as the default hint.
     */
    internal val avatarOptions by lazy { buildAvatarOptions(this) }
    /**
     * Character limits for the Chinese (300) and English (1000) profile fields; getElementValue,
     * the counters and the translate request all use them.
     */
    val chiMaxCount2 = 300
    val engMaxCount = 1000
    val minRemarkLength = 20

    /**
     * The data models are built lazily from the controller. Their first access creates them, so it
     * must happen while a context is available.
     *
     * requireContext throws IllegalStateException if the fragment is not attached, so the first
     * use of these models must come while the fragment is attached.
     */
    private val dataModel by lazy { createDataModel(this) }

    /**
     * Photo upload model; onViewCreated makes this fragment its delegate, so results come back
     * through didSubmitPhotos and didFailSubmitWithError.
     */
    private val photoPickerDataModel: PhotoPicker_DataModel by lazy { createPhotoPickerModel(this) }
    /**
     * Receives the PDF bytes from documentLauncher; its results come back through didSubmitPDF and
     * didFailSubmitPDFWithError.
     */
    private val pdfUploadModel: PDFUploadDataModel by lazy { createPdfUploadModel() }
    /**
     * Runs the profile translation started by translateLicense; the translated text comes back
     * through didSubmitMember.
     */
    private val memberDataModel by lazy { createMemberDataModel(this) }
    /**
     * Created on the first phone validation; the Android port of libphonenumber needs a Context to
     * load its metadata.
     */
    private val phoneNumberUtil: PhoneNumberUtil by lazy { createPhoneNumberUtil(this) }
    /**
     * The four picture elements that checkPicturesReady scans for uploads still marked PROGRESS.
     */
    private val pictureFieldTags: List<Int> by lazy { getPictureFieldTags() }
    /**
     * Pairs each phone field tag with the tag of its WhatsApp switch.
     */
    private val phoneWhatsappMap by lazy { buildPhoneWhatsappMap() }
    /**
     * Text size for the add-contact title; onViewCreated lowers it to 12 when the app language is
     * English.
     */
    var labelTextSize = 14

    // When set, the next switch-on of WhatsApp does not show the dialog
    var hasContact: Boolean = false

    /**
     * Set true by didLoadContact; onWhatsappValueChanged clears it on the next "1" from the second
     * WhatsApp switch instead of showing the dialog.
     */
    var dialogSuppressed = false
    /**
     * Key/value pairs that validateForm rebuilds on every call and that buildSubmitAction passes
     * to dataModel.submit.
     */
    val formData: MutableList<Pair<String, String>> = ArrayList()

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the fragment is created. The Range suppression covers getColumnIndex below, whose result
     * lint wants checked for -1.
     */
    @SuppressLint("Range")
    private val documentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult: ActivityResult ->
            if (activityResult.resultCode == -1) {
                Log.i(logTag, "myActivityLauncher")
                // The loading layout is hidden again by didSubmitPDF or didFailSubmitPDFWithError.
                loadingLayout?.setVisibleOrGone(true)
                val uri = activityResult.data?.data
                if (uri != null) {
                    Uri.parse("$uri.pdf")
                    // Queries the picked document's metadata; the first row supplies the display
                    // name.
                    val cursor = requireContext().contentResolver.query(uri, null, null, null, null)
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                val displayName: String = cursor.getString(cursor.getColumnIndex("_display_name"))
                                // Opens the document read-only ("r") to stream its bytes.
                                val descriptor = requireContext().contentResolver?.openFileDescriptor(uri, "r", null)
                                if (descriptor != null) {
                                    val stream = FileInputStream(descriptor.fileDescriptor)
                                    try {
                                        // The whole PDF is read into memory and sent as a create
                                        // request for the Property application; the finally block
                                        // closes the stream and descriptor even if submitPhotos
                                        // throws.
                                        pdfUploadModel.submitPhotos(
                                            PDFUploadDataModel.ACTION.create,
                                            PDFUploadDataModel.APPLICATION.Property,
                                            stream.readBytes()
                                        )
                                    } finally {
                                        stream.close()
                                        descriptor.close()
                                    }
                                }
                            }
                        } finally {
                            // Closed in finally so the cursor is released on every path, including
                            // a failed upload call.
                            cursor.close()
                        }
                    }
                }
                // Leaves the callback here so a handled result never reaches the "fail" log below.
                return@registerForActivityResult
            }
            Log.i(logTag, "myActivityLauncher fail")
        }

    /**
     * Request codes that onRequestPermissionsResult matches; inputMaxLength also copies maxCount.
     */
    val maxCount = 28
    val maxPhotoCount = 29

    /**
     * Builds the action run by the discard dialogs and the close button; finishAfterAdd tells the
     * delegate and pops the back stack, and does nothing once the fragment is detached.
     */
    private fun createPopAction(): () -> Unit {
        val controller = this
        val action: () -> Unit = {
            controller.finishAfterAdd()
        }
        return action
    }

    /**
     * Same tag as logTag, used by the validation and language logging.
     */
    private val logTag45 : String = logTag
    /**
     * Both lazies resolve to the same photoPickerDataModel instance.
     */
    private val avatarPickerDataModel: Lazy<*> = lazy { photoPickerDataModel }
    private val pickerDataModel: Lazy<*> = lazy { photoPickerDataModel }

    /**
     * Written to the saved state under "selectedItem" in onSaveInstanceState and read back in
     * onViewCreated.
     */
    var selectedIndex: Int? = null
    /**
     * Tag of the PDF element that the current upload belongs to; onPhotoAction and
     * onPdfUploadChanged set it, and didSubmitPDF merges the returned files into that element.
     */
    var editingId: Int? = null
    var contact: Item? = null
    /**
     * Tag of the picture element being changed. It is set before a picker opens, and every photo
     * callback reads it with !!, so a callback without a prior picker click throws
     * NullPointerException.
     */
    var formIndex: Int? = null
    private val keyValuePairs: List<Pair<String, String>> = listOf()
    /**
     * Validation rules taken from the first contact in the list; the name, license and length
     * getters below read their limits from it.
     */
    var contactInfo2: ValidateItems? = null

    // 限制項目
    private val inputMaxLength: Int = maxCount

    private var formLoaded: Boolean = false

    /**
     * Shows the contact's big4Agency text; G0 gets true only when that text is non-empty, and
     * false when there is no contact.
     */
    private fun configureLangSectionHeader(header: TextViewFormField){
        header.z0(contact?.big4Agency)
        header.e0(false)
        header.Z(false)
        header.G0(contact?.big4Agency?.isNotEmpty() ?: false)
    }

    /**
     * Uses the theme colors while a context exists and fixed color ints otherwise, so building the
     * header never calls requireContext while detached.
     */
    private fun configureHeader(header: FormHeader) {
        val headerContext = context
        header.B0(if (headerContext != null) ContextCompat.getColor(headerContext, R.color.color_HeaderGary) else -3355444)
        header.Y(if (context != null) ContextCompat.getColor(requireContext(), R.color.color_HeaderBg) else -7829368)
    }

    /**
     * Returned as the negativeAction of the upload-failure dialog in didFailSubmitWithError.
     */
    private fun createPendingFormAction(): (() -> Unit) {

        return this::retryPendingForm

    }

    /**
     * Retries the picker named by formIndex (which must be set) for the property application with
     * an empty file name; retryFailedUploads passes the file name only for the avatar picker.
     */
    private fun retryPendingForm() {
        retryFailedUploads(formBuilder.getFormElement(formIndex!!), PhotoPicker_DataModel.APPLICATION.property, "")
    }

    /**
     * Chinese name field; its observer keeps the clear control, the validation result and the
     * "n/max" counter up to date on every change.
     */
    private fun configureNameChiField(builder: FormBuilder, field: FormCustomEditTextElement) {
        field.i0(8388611)
        field.f0(false)
        field.e0(false)
        field.Z(false)
        field.w0(1000)
        field.x0(40)
        field.s0(1)
        // The title joins the name label with the Chinese marker in brackets, such as
        // "Name(Chinese)" shown in the app's own strings.
        field.n0(getString(R.string.contactInfo_name) + "(" + getString(R.string.form_translate_chi) + ")")
        field.q0(6)
        field.T().add { s, formElement -> onNameChiChanged(field, builder, s, formElement) }
    }

    /**
     * English language switch with "1" for on and "0" for off, starting at "0"; every change runs
     * the language-group check in getElementValue.
     */
    private fun configureLangEngSwitch(langSwitch: TextFormElement2) {
        langSwitch.z0("    " + getString(R.string.common_eng))
        langSwitch.onValue = "1"
        langSwitch.offValue = "0"
        langSwitch.E0("0")
        langSwitch.e0(true)
        langSwitch.x0(1)
        langSwitch.T().add { s, formElement -> onLangEngChanged(s, formElement) }
    }

    /**
     * Counter under the Chinese name; it starts at "0/" plus the current upper name limit, and
     * onNameChiChanged rewrites it.
     */
    private fun configureNameChiCounter(counter: FormTextViewElement) {
        counter.i0(8388613)
        counter.e0(true)
        counter.z0(getString(R.string.form_translate_chi))
        val grayColor = -7829368
        counter.B0(grayColor)
        counter.A0(grayColor)
        counter.E0("0/" + getSecondIntValue())
        counter.j0(false)
        counter.y0(false)
        counter.v0(EdgeInsets(16, 3, 16, 0))
        counter.T().add { s, formElement -> onValueChangedNoOp(s, formElement) }
    }

    /**
     * The clear control is shown only while the text is non-empty and the field is required. The
     * counter is then rewritten; for 12 characters with an upper limit of 50 it reads "12/50".
     */
    private fun onNameChiChanged(element: FormCustomEditTextElement, builder: FormBuilder, s:String?,
                                 element2: BaseFormElement<*>
    ){
        element.containerVisible = (s?.length ?: 0) > 0  && element.isRequired
        getElementValue(element2)

        (builder.getFormElement(FormTag.ContactNameChiCounter.ordinal) as FormTextViewElement).E0(
            (s?.length ?: 0).toString() + "/" + getSecondIntValue())
    }

    /**
     * Logs the Cantonese switch and runs the language-group check, which puts any message on the
     * show-language switch.
     */
    private fun onLangTradChiChanged(s: String?, element: BaseFormElement<*>){
        Log.i(logTag45, "ContactLangTradChi: $s")

        getElementValue(element)
    }

    /**
     * Same as the Cantonese handler, for the English switch.
     */
    private fun onLangEngChanged(s: String?, element: BaseFormElement<*>){
        Log.i(logTag45, "ContactLangEng: $s")

        getElementValue(element)
    }

    // Validates the element, sets its error text and returns its row and tag name when invalid.
    private fun getElementValue(element: BaseFormElement<*>): Pair<Int, String>? {

        // H() is matched against FormTag ordinals, so the enum order must stay in step with the
        // tags passed to the builder in configureForm; reordering FormTag changes every tag.
        when(element.H()){
            FormTag.ContactNameChi.ordinal ->{
                // Checks run in order: blank after trimming, shorter than getFirstIntValue, longer
                // than getSecondIntValue, otherwise null to k0. With the defaults 2 and 50, "A"
                // gets the least-length message. The length checks use the untrimmed text.
                if(element.S().trim().length == 0){
                    element.k0(getString(R.string.form_required))
                }
                else if(element.S().length < getFirstIntValue()){
                    element.k0(String.format(getString(R.string.form_invalid_least ), getFirstIntValue() ))

                }
                else if(element.S().length > getSecondIntValue()){
                    element.k0(String.format(getString(R.string.form_invalid_lenght), getSecondIntValue()))
                }
                else{
                    element.k0(null)

                }

            }

            // The English name uses the same bounds as the Chinese name: the minimum comes from
            // the Chinese name rules and the maximum from the English name rules.
            FormTag.ContactNameEng.ordinal ->{
                if(element.S().trim().length == 0){
                    element.k0(getString(R.string.form_required))
                }
                else if(element.S().length < getFirstIntValue()){
                    element.k0(String.format(getString(R.string.form_invalid_least ), getFirstIntValue() ))

                }
                else if(element.S().length > getSecondIntValue()){
                    element.k0(String.format(getString(R.string.form_invalid_lenght), getSecondIntValue()))
                }
                else{
                    element.k0(null)

                }

            }

            // Only an upper limit of 300 applies; an empty profile passes.
            FormTag.ContactProfileChi.ordinal ->{
                if(element.S().length > chiMaxCount2){
                    element.k0(String.format(getString(R.string.form_invalid_lenght), chiMaxCount2))
                }
                else{
                    element.k0(null)

                }


            }
            // Only an upper limit of 1000 applies; an empty profile passes.
            FormTag.ContactProfileEng.ordinal ->{
                if(element.S().length > engMaxCount){
                    element.k0(String.format(getString(R.string.form_invalid_lenght), engMaxCount))
                }
                else{
                    element.k0(null)

                }


            }

            // At most 20 characters; an empty WeChat id passes.
            FormTag.ContactWeChat.ordinal ->{
                if(element.S().length > 20){
                    element.k0(String.format(getString(R.string.form_invalid_lenght), 20))
                }
                else{
                    element.k0(null)

                }



            }
            // The license number is bounded by minLength and maxLength, which come from the
            // contactAgencyPersonalNumber rules (defaults 3 and 50).
            FormTag.ContactAgencyPersonalNumber.ordinal ->{
                if(element.S().trim().length == 0){
                    element.k0(getString(R.string.form_required))
                }
                else if(element.S().length < minLength){
                    element.k0(String.format(getString(R.string.form_invalid_least ), minLength ))

                }
                else if(element.S().length > maxLength){
                    element.k0(String.format(getString(R.string.form_invalid_lenght), maxLength))
                }
                else{
                    element.k0(null)

                }

            }
            // A switch value of "0" gets the required message, so submitting needs the switch at
            // "1".
            FormTag.ContactEditAgree.ordinal -> {
                if (element.S() == "0") {
                    element.k0(getString(R.string.form_required))
                } else {
                    element.k0(null)
                }
            }

            // A change to any language switch re-checks the group, and the result goes to the
            // show-language switch rather than to the switch that changed. Example: show "1" with
            // all three at "0" gives the at-least-one message; turning any one to "1" clears it.
            FormTag.ContactLangSimpChi.ordinal, FormTag.ContactLangTradChi.ordinal, FormTag.ContactLangEng.ordinal -> {

                val engSwitch = (formBuilder.getFormElement(FormTag.ContactLangEng.ordinal) as TextFormElement2)
                val simpChaSwitch = (formBuilder.getFormElement(FormTag.ContactLangSimpChi.ordinal) as TextFormElement2)
                val tradChaSwitch = (formBuilder.getFormElement(FormTag.ContactLangTradChi.ordinal) as TextFormElement2)
                val customSwitch = (formBuilder.getFormElement(FormTag.ContactShowLangField.ordinal) as TextFormElement2)

                if (customSwitch.S() == "1") {
                    if (engSwitch.S() == "0" && simpChaSwitch.S() == "0" && tradChaSwitch.S() == "0") {
                        customSwitch.k0(resources.getString(R.string.form_invalid_least_one, resources.getString(R.string.common_lang)))
                    }
                    else {
                        customSwitch.k0(null)
                    }
                }
                else {
                    customSwitch.k0(null)

                }

            }
            // The same group rule, run when the show-language switch itself changes; with show at
            // "0" nothing is required.
            FormTag.ContactShowLangField.ordinal -> {

                val engSwitch = (formBuilder.getFormElement(FormTag.ContactLangEng.ordinal) as TextFormElement2)
                val simpChaSwitch = (formBuilder.getFormElement(FormTag.ContactLangSimpChi.ordinal) as TextFormElement2)
                val tradChaSwitch = (formBuilder.getFormElement(FormTag.ContactLangTradChi.ordinal) as TextFormElement2)



                if (element.S() == "1") {
                    if (engSwitch.S() == "0" && simpChaSwitch.S() == "0" && tradChaSwitch.S() == "0") {
                        element.k0(resources.getString(R.string.form_invalid_least_one, resources.getString(R.string.common_lang)))
                    }
                    else {
                        element.k0(null)
                    }
                }
                else {
                    element.k0(null)

                }

            }

            // The country code is found by matching the element's placeholder against the phoneId
            // of each country code (bindContact stores the saved code id there). Text that starts
            // with "+" is used as typed; otherwise code 852 with "91234567" becomes
            // "+85291234567".
            FormTag.ContactPhone_1.ordinal, FormTag.ContactPhone_2.ordinal ->{
                var cc =  contactInfo?.countryCodes?.filter {
                    (it.phoneId == (element as FormPhoneElement).placeholder)
                }?.firstOrNull()?.phoneCode

                var phoneNumber : Phonenumber.PhoneNumber? = null
                val fullPhoneStr = if(element.S().startsWith("+")){
                    element.S()
                }
                else{
                    "+"+cc+element.S()
                }

                try {
                    // Parses with "HK" as the default region; a parse exception passes the
                    // invalid-phone message to k0 and leaves phoneNumber null.
                    phoneNumber = phoneNumberUtil.parse(fullPhoneStr, "HK")

                } catch (e: NumberParseException) {

                    Log.e(logTag45, "error during parsing a number")
                    element.k0(getString(R.string.form_invalid_phone))

                }


                // Non-empty text is checked with isValidNumber; when parsing failed, the message
                // set above stays. Empty text gets the required message only when formRequired is
                // true, and otherwise null, which also replaces a message from a failed parse.
                if(element.S().trim().length > 0){

                    if (phoneNumber != null) {
                        if (phoneNumberUtil.isValidNumber(phoneNumber)) {
                            val numberType = phoneNumberUtil.getNumberType(phoneNumber)
                            Log.i(logTag45, "NumberType:$numberType")
                            element.k0(null)
                        }
                        else {
                            element.k0(getString(R.string.form_invalid_phone))
                        }

                    }

                }
                else if(element.S().trim().length == 0 && element.formRequired){
                    element.k0(getString(R.string.form_required))

                }
                else if(element.S().trim().length == 0 && !element.formRequired){
                    element.k0(null)

                }
                else{
                    element.k0(null)

                }
            }

            // G0 of the license field gets true only while this switch is "0", and its k0 is reset
            // to null on every change.
            FormTag.ContactNotHkAgency.ordinal ->{


                val customField = (formBuilder.getFormElement(FormTag.ContactAgencyPersonalNumber.ordinal) as FormCustomEditTextElement)


                customField.G0(element.S() == "0")

                customField.k0(null)


            }

        }

        // Returns null when q() is null, otherwise u() minus one with the form key; for u() 7 and
        // ContactWeChat the result is (6, "contact_wechatid"). validateForm collects the first
        // values to scroll to.
        return if(element.q() == null) {
            null
        }
        else{

            Pair(element.u() -1, getFormTagValue(element.H()))
        }

    }

    /**
     * Form container; its visibility decides whether leaving asks to discard, and the spinner and
     * callbacks show or hide it.
     */
    var containerLayout: LinearLayout? = null
    /**
     * Toolbar submit label; its text switches between submit and edit with the loaded contact.
     */
    var editButtonView: TextView? = null
    private var selectedContactIndex: Int? = null
    private var selectedValue: String? = null
    private var itemId: Int? = null
    private val nameMaxCount = 80
    private var spanCount: Int = 0

    // Returns false and shows a dialog while any photo of the picker is still uploading or has failed.
    private fun isPhotoUploadComplete(formTag: Int): Boolean {
        // Records the tag so retryFailedUploads can tell whether it is working on the avatar
        // picker.
        formIndex = formTag
        val imagePicker = formBuilder.getFormElement(formTag) as ImagePickerFormElement
        // hintText carries the application name that bindContact copies from picApplication; a
        // null falls back to "property", and a name not in the enum makes valueOf throw
        // IllegalArgumentException.
        val application = PhotoPicker_DataModel.APPLICATION.valueOf(imagePicker.hintText ?: "property")
        // errorText carries the picSubApplication value from bindContact; the retry passes it on
        // only for the avatar picker.
        val fileName = imagePicker.errorText ?: ""
        var isComplete = true
        // Walks the chosen images and looks up each one's status; the first PROGRESS or FAIL shows
        // one dialog and ends the loop, so one call never stacks several dialogs.
        for (entry in imagePicker.imageCounts.entries) {
            val status = imagePicker.imageNames[entry.key]
            if (status == "PROGRESS") {
                isComplete = false
                val alert = AlertDialog.Builder(requireContext()).create()
                alert.setTitle(requireContext().getString(R.string.furniture_form_picture_not_ready))
                alert.setIcon(R.drawable.upload_to_cloud)
                alert.setButton(AlertDialog.BUTTON_POSITIVE, resources.getText(R.string.common_confirm)) { _, _ -> }
                alert.show()
                break
            }
            if (status == "FAIL") {
                isComplete = false
                val alert = AlertDialog.Builder(requireContext()).create()
                alert.setTitle(requireContext().getString(R.string.photoPicker_upload_error))
                alert.setIcon(R.drawable.cloud_cross)
                alert.setMessage("${resources.getText(R.string.furniture_form_picture_upload_again)} ?")
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getText(R.string.common_cancel)) { _, _ -> }
                alert.setButton(AlertDialog.BUTTON_POSITIVE, resources.getText(R.string.common_confirm)) { _, _ ->
                    retryFailedUploads(imagePicker, application, fileName)
                }
                alert.show()
                break
            }
        }
        // Scrolls to the picker, using u() minus one as the row, so the user sees which picker is
        // blocking.
        if (!isComplete) {
            recyclerView.scrollToPosition((formBuilder.getFormElement(formTag) as ImagePickerFormElement).u() - 1)
        }
        return isComplete
    }

    // Marks failed uploads as in progress again and restarts the upload.
    private fun retryFailedUploads(
        imagePicker: ImagePickerFormElement,
        application: PhotoPicker_DataModel.APPLICATION,
        fileName: String
    ) {
        // LinkedHashMap keeps the images in their existing order. Example: {a: DONE, b: FAIL}
        // becomes {a: DONE, b: PROGRESS}.
        val statuses = LinkedHashMap<Uri, String>()
        for ((uri, status) in imagePicker.imageNames) {
            if (status == "FAIL") {
                statuses[uri] = "PROGRESS"
                continue
            }
            statuses[uri] = status
        }
        imagePicker.imageNames = statuses
        // Resubmits every chosen image with the updated statuses; the file name is sent only when
        // formIndex is the avatar picker, and null otherwise.
        photoPickerDataModel?.submitPhotosWithCoroutine(
            PhotoPicker_DataModel.ACTION.create,
            application,
            imagePicker.imageCounts,
            imagePicker.imageNames,
            if (formIndex == FormTag.ContactAvatarPic.ordinal) fileName else null
        )
    }

    /**
     * Mandarin switch for the ContactLangSimpChi tag; "1" is on and "0" is off, it starts at "0",
     * and each change runs the language-group check.
     */
    private fun setupMandarinSwitch(switch: TextFormElement2) {
        switch.z0("    " + getString(R.string.common_mandarin))
        switch.onValue = "1"
        switch.offValue = "0"
        switch.E0("0")
        switch.e0(true)
        switch.x0(1)
        switch.T().add { value, element ->
            Log.i(logTag, "ContactLangSimpChi: $value")
            getElementValue(element)
        }
    }

    // Value observer that takes no action.
    private fun onValueChangedNoOp(value: String?, element: BaseFormElement<*>) {
    }

    /**
     * English name field; each change updates the clear control, validates, and rewrites the
     * English counter as length over the upper name limit, for example "7/50".
     */
    private fun setupContactNameEng(builder: FormBuilder, editText: FormCustomEditTextElement) {
        editText.i0(Gravity.START)
        editText.f0(false)
        editText.e0(false)
        editText.Z(false)
        editText.w0(1500)
        editText.x0(80)
        editText.n0(getString(R.string.contactInfo_name) + "(" + getString(R.string.form_translate_eng) + ")")
        editText.q0(6)
        editText.T().add { value, element ->
            editText.clearable = (value?.length ?: 0) > 0 && editText.p()
            getElementValue(element)
            (builder.getFormElement(FormTag.ContactNameEngCounter.ordinal) as FormTextViewElement)
                .E0("${value?.length ?: 0}/${getSecondIntValue()}")
        }
    }

    /**
     * Section header for the profile; the element itself is turned off with isEnabled false.
     */
    private fun setupContactProfileHeader(header: FormHeaderElement) {
        header.z0(getString(R.string.member_property_contact_profile))
        header.e0(false)
        header.Z(false)
        header.isEnabled = false
    }

    /**
     * Chinese profile field. Besides the counter, for example "120/300", each change recolors the
     * translate button from the new Chinese text and the English field's current R() value.
     */
    private fun setupContactProfileChi(builder: FormBuilder, editText: FormCustomEditTextElement) {
        editText.i0(Gravity.START)
        editText.f0(false)
        editText.e0(false)
        editText.Z(false)
        editText.w0(1000)
        editText.s0(1)
        editText.x0(40)
        editText.n0(getString(R.string.member_property_contact_profile) + "(" + getString(R.string.form_translate_chi) + ")")
        editText.q0(6)
        editText.T().add { value, element ->
            editText.clearable = (value?.length ?: 0) > 0 && editText.p()
            getElementValue(element)
            (builder.getFormElement(FormTag.ContactProfileChiCounter.ordinal) as FormTextViewElement)
                .E0("${value?.length ?: 0}/$chiMaxCount2")
            updateTranslateButtonColor(
                value,
                (builder.getFormElement(FormTag.ContactProfileEng.ordinal) as FormCustomEditTextElement).R(),
                builder.getFormElement(FormTag.TranslateContactProfile.ordinal) as FormButtonElement
            )
        }
    }

    /**
     * Counter under the English name; it starts at "0/" plus the upper name limit and takes no
     * action on its own changes.
     */
    private fun setupContactNameEngCounter(text: FormTextViewElement) {
        text.i0(Gravity.END)
        text.e0(true)
        text.z0(getString(R.string.form_translate_eng))
        val gray: Int = Color.GRAY
        text.B0(gray)
        text.A0(gray)
        text.E0("0/" + getSecondIntValue())
        text.j0(false)
        text.y0(false)
        text.v0(EdgeInsets(16, 3, 16, 0))
        text.T().add { _, _ -> }
    }

    /**
     * Counter under the Chinese profile, starting at "0/300".
     */
    private fun setupContactProfileChiCounter(text: FormTextViewElement) {
        text.i0(Gravity.END)
        text.e0(true)
        text.z0(getString(R.string.form_translate_chi))
        val gray: Int = Color.GRAY
        text.B0(gray)
        text.A0(gray)
        text.E0("0/$chiMaxCount2")
        text.j0(false)
        text.y0(false)
        text.v0(EdgeInsets(16, 3, 16, 0))
        text.T().add { _, _ -> }
    }

    /**
     * Section header for the company phones.
     */
    private fun setupCompanyPhoneHeader(header: FormHeaderElement) {
        header.z0(getString(R.string.property_company_phone))
        header.e0(false)
        header.Z(false)
        header.isEnabled = true
    }

    /**
     * English profile field; it mirrors the Chinese one, with the counter against 1000 and the
     * translate button recolored from the Chinese R() value and the new English text.
     */
    private fun setupContactProfileEng(builder: FormBuilder, editText: FormCustomEditTextElement) {
        editText.i0(Gravity.START)
        editText.f0(false)
        editText.e0(false)
        editText.Z(false)
        editText.w0(1500)
        editText.x0(80)
        editText.n0(getString(R.string.member_property_contact_profile) + "(" + getString(R.string.form_translate_eng) + ")")
        editText.q0(6)
        editText.T().add { value, element ->
            editText.clearable = (value?.length ?: 0) > 0 && editText.p()
            getElementValue(element)
            (builder.getFormElement(FormTag.ContactProfileEngCounter.ordinal) as FormTextViewElement)
                .E0("${value?.length ?: 0}/$engMaxCount")
            getElementValue(element)
            updateTranslateButtonColor(
                (builder.getFormElement(FormTag.ContactProfileChi.ordinal) as FormCustomEditTextElement).R(),
                value,
                builder.getFormElement(FormTag.TranslateContactProfile.ordinal) as FormButtonElement
            )
        }
    }

    /**
     * A null URL does nothing. Otherwise a one-image slider, typed "PIC" with the title or an
     * empty string, opens over the form through parentFragmentManager.
     */
    private fun showPictureDetail(imageUrl: String?, imageTitle: String?) {
        if (imageUrl != null) {
            Log.i(logTag, "picDetail: PIC")
            val images = ArrayList<String>()
            val titles = ArrayList<String>()
            val types = ArrayList<String>()
            val extras = ArrayList<String>()
            images.add(imageUrl)
            titles.add(imageTitle ?: "")
            types.add("PIC")
            showFragment(
                R.id.property_contact_form_fragment_container,
                ImageSliderFragment.newInstance(
                    ArrayList(images), ArrayList(titles), 0, false, types, extras, "", true, this, null, null
                ),
                parentFragmentManager,
                "ImgeSliderVC"
            )
        }
    }

    /**
     * Runs the same validate-then-submit path as the form's submit button, passing the first form
     * element.
     */
    private fun onActionViewClick(view: View) {
        onSubmitButtonClicked(this, null, formBuilder.elements.first())
    }

    /**
     * Counter under the English profile, starting at "0/1000".
     */
    private fun setupContactProfileEngCounter(text: FormTextViewElement) {
        text.i0(Gravity.END)
        text.e0(true)
        text.z0(getString(R.string.form_translate_eng))
        val gray: Int = Color.GRAY
        text.B0(gray)
        text.A0(gray)
        text.E0("0/$engMaxCount")
        text.j0(false)
        text.y0(false)
        text.v0(EdgeInsets(16, 3, 16, 0))
        text.T().add { value, element -> onValueChangedNoOp(value, element) }
    }

    /**
     * Shows the loading layout and sends action and formData; formData must have been filled by
     * validateForm just before, as both submit listeners do.
     */
    private fun buildSubmitAction(): () -> Unit = {
        loadingLayout?.setVisibleOrGone(true)
        dataModel.submit(action, formData)
    }

    /**
     * Spinner position of the last entry chosen in didRecieveDataUpdate's listener; a later data
     * update reselects it.
     */
    var contactId: Int? = null
    private var contactItems: List<ListItem> = listOf()

    /** True when the form holds an element with [tag] (hidden or read-only pickers count: their upload checks still run). */
    private fun isFormTagEnabled(tag: Int) = formBuilder.elements.any { it.tag == tag }

    // <editor-fold defaultstate="collapsed" desc="Members">
    private fun validateForm(): Boolean {
        // Pass one validates every tagged element whose U() is true and collects the rows of
        // invalid ones. Any element with a non-null q() makes the result false and adds no pair.
        // The others with a non-empty form key add their values. The picture checks run only if
        // everything passed.
        val scrollToRequireElement = mutableListOf<Int>()
        var output = true
        // Cleared first so a second tap on submit does not send the pairs twice.
        formData.clear()
        for (element in formBuilder.elements) {
            if (element.H() > -1 && element.U()) {
                getElementValue(element)?.let { scrollToRequireElement.add(it.first) }
            }
            if (element.q() != null) {
                output = false
                continue
            }
            val formKey = getFormTagValue(element.H())
            // Headers, counters, PDF elements and other tags whose FormTag value is empty never
            // reach formData.
            if (formKey.isEmpty()) continue
            Log.i(logTag, "To formData -> form_key:$formKey  value:${element.R()}")
            when (element.H()) {
                FormTag.ContactNameChi.ordinal,
                FormTag.ContactNameEng.ordinal,
                FormTag.ContactProfileChi.ordinal,
                FormTag.ContactProfileEng.ordinal,
                FormTag.ContactAgencyPersonalNumber.ordinal,
                FormTag.ContactWeChat.ordinal,
                FormTag.ContactEditAgree.ordinal,
                FormTag.ContactWhatsapp_1.ordinal,
                FormTag.ContactWhatsapp_2.ordinal,
                FormTag.ContactAvatar.ordinal,
                FormTag.ContactShowLangField.ordinal,
                FormTag.ContactLangEng.ordinal,
                FormTag.ContactLangTradChi.ordinal,
                FormTag.ContactLangSimpChi.ordinal,
                FormTag.ContactNotHkAgency.ordinal -> formData.add(Pair(formKey, element.S()))
                // The segment's value is one of hiddenOptions, so its id "0" or "1" is what is
                // submitted.
                FormTag.ContactHidden.ordinal -> formData.add(Pair(formKey, (element.R() as CategoryItem2).id.toString()))
                // A phone is sent only when filled, together with its code id under the key plus
                // "_codeid", for example contact_phone_1 and contact_phone_1_codeid.
                FormTag.ContactPhone_1.ordinal,
                FormTag.ContactPhone_2.ordinal -> {
                    val obj = element as FormPhoneElement
                    if (obj.S() != "") {
                        formData.add(Pair(formKey, obj.S()))
                        formData.add(Pair("${formKey}_codeid", obj.selectedValue ?: ""))
                    }
                }
            }
        }
        // Each picture block below either adds a JSON list under its form key or, when the list is
        // empty but minPic is above 0, scrolls there, shows an alert and sets the result to false.
        // Any exception in the block is caught at the end and only logged, leaving output as it
        // was.
        if (output) {
            try {
                val namecardPicElement = formBuilder.getFormElement(FormTag.ContactNamecardPic.ordinal) as ImagePickerFormElement
                val eaaPicElement = formBuilder.getFormElement(FormTag.ContactEaaPic.ordinal) as ImagePickerFormElement
                val approvalLetterPicElement = formBuilder.getFormElement(FormTag.ContactApprovalLetterPic.ordinal) as ImagePickerFormElement

                // namecard
                if (isFormTagEnabled(FormTag.ContactNamecardPic.ordinal)) {
                    if (namecardPicElement.imageCounts.size != 0) {
                        buildUploadedImagesJson(FormTag.ContactNamecardPic, null)?.let { formData.add(Pair("namecardPicForm", it)) }
                    } else if((contact?.namecardPicForm?.minPic ?: 0) > 0){
                        recyclerView.scrollToPosition(namecardPicElement.u())
                        showAlertDialog(
                            context,
                            context?.getString(R.string.member_property_contact_namecard_empty),
                            null,
                            null,
                            context?.getString(R.string.common_confirm)
                            )
                        output = false
                    }
                }else{
                    // If the form holds no element with this tag, the method returns false at once
                    // and skips adding contact_id and mode at the end.
                    return false
                }

                // eaa
                if (isFormTagEnabled(FormTag.ContactEaaPic.ordinal)) {
                    // PDFs and images count together here, so a single PDF meets the EAA
                    // requirement.
                    if (countSelectedFiles(FormTag.ContactEaaPic.ordinal, FormTag.ContactEaaPDF.ordinal) != 0) {
                        buildUploadedImagesJson(FormTag.ContactEaaPic, FormTag.ContactEaaPDF)?.let { formData.add(Pair("eaaPicForm", it)) }
                    }else{
                        if((contact?.eaaPicForm?.minPic ?: 0) > 0){
                            recyclerView.scrollToPosition(eaaPicElement.u())
                            if (isAdded) {
                                val notHkAgency = (formBuilder.getFormElement(FormTag.ContactNotHkAgency.ordinal) as TextFormElement2).S()
                                // Non-Hong Kong agencies get the message without the "EAA" wording
                                val message = if (notHkAgency == "0") {
                                    context?.getString(R.string.member_property_contact_eaa_empty)
                                } else {
                                    // The non-Hong Kong text is the same string with " EAA"
                                    // removed.
                                    context?.getString(R.string.member_property_contact_eaa_empty)?.replace(" EAA", "")
                                }
                                showAlertDialog(
                                    context,
                                    message,
                                    null,
                                    null,
                                    context?.getString(R.string.common_confirm)
                                )
                            }
                            output = false
                        }
                    }
                }else{
                    return false
                }

                // avatar
                val avatarPair = formData.firstOrNull { it.first == FormTag.ContactAvatar.value }
                if (avatarPair?.second == "CUSTOM") {
                    val avatarPicElement = formBuilder.getFormElement(FormTag.ContactAvatarPic.ordinal) as ImagePickerFormElement
                    if (!isFormTagEnabled(FormTag.ContactAvatarPic.ordinal)) {
                        return false
                    }
                    if (avatarPicElement.imageCounts.size != 0) {
                        buildUploadedImagesJson(FormTag.ContactAvatarPic, null)?.let { formData.add(Pair("avatarPicForm", it)) }
                    } else if ((contact?.avatarPicForm?.minPic ?: 0) > 0) {
                        showAlertDialog(
                            context,
                            context?.getString(R.string.member_property_contact_avatar_empty),
                            null,
                            null,
                            context?.getString(R.string.common_confirm)
                        )
                        recyclerView.scrollToPosition(avatarPicElement.u() - 1)
                        output = false
                    }
                }

                // approval letter
                if (isFormTagEnabled(FormTag.ContactApprovalLetterPic.ordinal)) {
                    // The approval letter is checked only when the contact says it needs one;
                    // otherwise nothing is added for it.
                    if (contact?.isNeedApprovalLetter == true) {
                        if (countSelectedFiles(FormTag.ContactApprovalLetterPic.ordinal, FormTag.ContactApprovalLetterPDF.ordinal) != 0) {
                            buildUploadedImagesJson(FormTag.ContactApprovalLetterPic, FormTag.ContactApprovalLetterPDF)?.let { formData.add(Pair("approvalLetterPicForm", it)) }
                        }else{
                            if((contact?.approvalLetterPicForm?.minPic ?: 0) > 0){
                                recyclerView.scrollToPosition(approvalLetterPicElement.u())
                                showAlertDialog(
                                    context,
                                    context?.getString(R.string.member_property_contact_approval_letter_empty),
                                    null,
                                    null,
                                    context?.getString(R.string.common_confirm)
                                )
                                output = false
                            }
                        }
                    }
                }else{
                    return false
                }
            } catch (e: Exception) {
                Log.e(logTag, "Klaxon error - $e")
            }
            Log.i(logTag, "isValidForm - $output  formData:${buildQueryString(formData)}")
        } else {
            Log.i(logTag, "scrollToRequireElement - ${scrollToRequireElement.firstOrNull()}")
            // Scrolls to the first invalid row, or to row 0 when none was recorded, for example
            // when only a non-validated element had a q() value.
            recyclerView.scrollToPosition(scrollToRequireElement.firstOrNull() ?: 0)
            showAlertDialog(
                context,
                context?.getString(R.string.form_invalid_msg),
                null,
                null,
                context?.getString(R.string.common_confirm)
            )
        }
        // The id and mode pairs are added even when the result is false. new_ sends "0" and
        // "new_", edit sends contactId2 (empty if unset) and "edit", and a null action adds
        // nothing.
        when (action) {
            PropertyContactFormDataModel.ACTION.new_ -> {
                formData.add(Pair("contact_id", "0"))
                formData.add(Pair("mode", action?.name ?: ""))
            }
            null -> { }
            else -> {
                formData.add(Pair("contact_id", contactId2 ?: ""))
                formData.add(Pair("mode", action?.name ?: ""))
            }
        }

        return output
    }

    /**
     * stateCode holds the back stack count recorded in onViewCreated. When a fragment pushed on
     * the same manager is popped and the count drops back to that value, the close action is
     * passed to ActionRunner.
     */
    private fun dismissIfTop(f: PropertyContactFormViewController?) {
        if (f?.isAdded == true) {
            val len = f.parentFragmentManager.backStackEntryCount
            if (len == f.stateCode)
                ActionRunner().run(f.createCloseAction())
        }
    }

    // Switches the form to a new, empty contact
    private fun onNewContactClicked(view: View) {
        // Shows the form container so the new contact's form is visible once it is built.
        containerLayout?.visibility = View.VISIBLE
        // The cast needs the spinner to already hold a PhoneCodeAdapter, which the data updates
        // set.
        val adapter = spinner?.adapter as PhoneCodeAdapter
        // Finds the "please choose" entry (empty id) in contactOptions; when it is missing,
        // indexOfFirst gives -1 and coerceAtLeast turns it into 0. Before didSubmitContact fills
        // contactOptions the list is empty, so position 0 is used.
        val position = contactOptions.indexOfFirst { it.id == "" }.coerceAtLeast(0)
        spinner?.setSelection(position)
        action = PropertyContactFormDataModel.ACTION.new_
        avatarSelected = true
        // Asks for a blank contact with id "0" in new mode.
        dataModel.loadContact("0", PropertyContactFormDataModel.ACTION.new_)
    }

    // </editor-fold>

    private fun canAddMoreImages(imgTag: Int, pdfTag: Int): Boolean {
        // check number of PDFs
        val pdfElement = formBuilder.getFormElement(pdfTag) as FormUploadPDFElement
        // Counts the PDFs from the PDF element's list adapter; a missing adapter counts as 0.
        val recyclerView = pdfElement.recyclerView
        val pdfAdapter =
            recyclerView?.adapter as? UploadPdfFormElement.PdfItemAdapter
        val pdfFiles = pdfAdapter?.items
        val currentPdfCount = pdfFiles?.size ?: 0
        val imgElement = formBuilder.getFormElement(imgTag) as ImagePickerFormElement
        // Images come from imageCountProvider, and 0 is used when there is no provider.
        val newImageCount = imgElement.imageCountProvider?.invoke()?.size ?: 0

        // columnCount acts as the file limit, since bindContact sets it to maxPic. With a limit of
        // 3, one PDF and two images give 3 < 3, which is false, so nothing more can be added.
        return currentPdfCount + newImageCount < imgElement.columnCount
    }

    var addContactButton: RelativeLayout?= null
    var titleView: TextView? = null
    val fileChooserLazy = lazy { createPdfUploadModel() }

    /**
     * Index 0 (id "0") is the default shown option and index 1 (id "1") is used for a contact
     * whose contactHidePhone is "1".
     */
    fun buildHiddenOptions(): List<CategoryItem2> {
        return listOf(
            CategoryItem2(
                "0",
                resources.getString(R.string.furniture_form_contact_hidden_off)
            ),
            CategoryItem2(
                "1",
                resources.getString(R.string.furniture_form_contact_hidden_on)
            )
        )
    }

    /**
     * Close action used by onViewCreated and dismissIfTop; it asks before discarding or leaves at
     * once.
     */
    private fun createCloseAction(): () -> Unit {
        return {
            confirmDiscardOrClose()
        }
    }

    /**
     * Positive action of the upload-failure dialog: it invokes the current picker's
     * onImageNamesChanged, and does nothing when formIndex is null.
     */
    private fun createDismissAction(): () -> Unit {
        return {
            formIndex?.let { formBuilder.getFormElement<ImagePickerFormElement>(it).onImageNamesChanged?.invoke() }
        }
    }

    private fun confirmDiscardOrClose() {
        // Ask before leaving only while the form container is shown
        if (action != null && containerLayout?.visibility != View.GONE) {
            // new_ and edit show different discard texts; confirming runs the pop action, and
            // cancelling stays on the form.
            when (action) {
                PropertyContactFormDataModel.ACTION.new_ ->
                    showAlertDialog(
                        requireContext(),
                        title = getString(R.string.furniture_form_donate_reminder),
                        message = getString(R.string.form_confirm_discard_msg),
                        positiveButtonText = getString(R.string.common_confirm),
                        negativeButtonText = getString(R.string.common_cancel),
                        positiveAction = createPopAction()
                    )
                PropertyContactFormDataModel.ACTION.edit ->
                    showAlertDialog(
                        requireContext(),
                        title = getString(R.string.furniture_form_donate_reminder),
                        message = getString(R.string.form_confirm_discard_changes_msg),
                        positiveButtonText = getString(R.string.common_confirm),
                        negativeButtonText = getString(R.string.common_cancel),
                        positiveAction = createPopAction()
                    )
                null -> {}
            }
            return
        }

        // Leaves without asking when no action is set or the container is hidden.
        createPopAction()?.invoke()
    }

    private fun checkPicturesReady(): Boolean {

        // Each of the four picture tags must exist in the form, since every one is cast to
        // ImagePickerFormElement.
        val photoPickers =
            pictureFieldTags.map { (formBuilder.getFormElement(it) as ImagePickerFormElement) }

        // Only PROGRESS blocks here; FAIL does not, unlike isPhotoUploadComplete, which stops on
        // either.
        val hasPendingPhotos =photoPickers.any { element ->
            element.imageNames.any { (_, status) ->
                status == "PROGRESS"
            }
        }

        if (hasPendingPhotos){
            showAlertDialog(
                context,
                title = context?.getString(R.string.furniture_form_picture_not_ready),
                positiveButtonText = context?.getString(R.string.common_confirm)
            )
        }

        return !hasPendingPhotos
    }

    fun configureAvatarPhotoPicker(
        controller: PropertyContactFormViewController,
        photoPickerElement: ImagePickerFormElement
    ) {
        // Reads controller.contact while the form is built, so the contact must be assigned before
        // buildForm; didAddContact and didLoadContact both assign it first.
        photoPickerElement.e0(false)
        photoPickerElement.Z(false)
        photoPickerElement.allowAdd = true
        // Defaults to one image when the contact has no avatar picture settings.
        photoPickerElement.maxImages = controller.contact?.avatarPicForm?.maxPic ?: 1
        photoPickerElement.columnCount = 3
        // Required only when avatarPicForm.minPic is above 0; G0 gets mustUploadAvatarPic, or
        // false without a contact.
        photoPickerElement.isRequired = (controller.contact?.avatarPicForm?.minPic ?: 0) > 0
        photoPickerElement.G0(controller.contact?.mustUploadAvatarPic ?: false)
        photoPickerElement.T().add { s, element ->
            onPhotoPickerClick(controller, photoPickerElement, s, element)
        }
    }

    fun onPhotoPickerClick(
        controller: PropertyContactFormViewController,
        photoPickerElement: ImagePickerFormElement,
        s: String?,
        element: BaseFormElement<*>
    ) {
        val ctx = controller.requireActivity()
        // Stops silently when photo permission is missing or an upload is still in progress
        // (checkPicturesReady shows its own alert).
        if (!ensurePhotoPermission(ctx)) return

        if (!controller.checkPicturesReady()) return

        // The picker allows up to columnCount images and starts from the current selection;
        // imageCountProvider must be set, since it is unwrapped with !!.
        val photoPicker = PickerFragment().apply {
            delegate = controller
            maxSelection = photoPickerElement.columnCount
            multiSelect = photoPickerElement.singleChoice
            selectedItems = photoPickerElement.imageCountProvider?.invoke()!!.toMutableMap()
        }
        photoPickerElement.onAddImage?.invoke()

        // formIndex must name this element before the picker opens, because didSelectPic and
        // didSelectCaneclPic write into the element it names.
        controller.formIndex = element.H()
        replaceFragment(
            R.id.property_contact_form_fragment_container,
            photoPicker,
            controller.childFragmentManager
        )
    }

    var bottomLayout: RelativeLayout? = null
    val TAG: String = ""
    private var selectedCategories: List<CategoryItem2> = listOf()
    private val CHI_MAX_COUNT = 6
    private var pendingChoice: Boolean = false

    // PDFs already listed for pdfTag plus images already chosen for imgTag
    private fun countSelectedFiles(imgTag: Int, pdfTag: Int): Int {
        // Same count as canAddMoreImages, except that an image element without a provider falls
        // back to imageCounts instead of 0.
        val recycler = (formBuilder.getElement(pdfTag) as FormUploadPDFElement).recyclerView
        val adapter = recycler?.adapter as? UploadPdfFormElement.PdfItemAdapter
        val pdfCount = adapter?.items?.size ?: 0

        val ipe = (formBuilder.getElement(imgTag) as ImagePickerFormElement)
        val pickerCount = if (ipe.imageCountProvider == null) {
            ipe.imageCounts.size
        } else {
            ipe.imageCountProvider?.invoke()?.size ?: 0
        }

        return pdfCount + pickerCount
    }

    /**
     * Appends a PdfFile built from the name and the temporary upload URL.
     */
    private fun addPdfItem(list: MutableList<PdfFile>, name: String, uri: String) {
        list += PdfFile(name = name, uploadTempUrl = uri)
    }

    private fun configureApprovalLetterPicker(picker: ImagePickerFormElement) {
        // Approval letter picker: no deleting, and showPreview follows
        // approvalLetterPicForm.isEditEnable (false without settings).
        picker.allowDelete = false
        picker.displayDivider = false
        picker.singleChoice = false
        // Defaults to one image without approval letter settings; bindContact later sets
        // columnCount from maxPic.
        picker.maxImages = contact?.approvalLetterPicForm?.maxPic ?: 1
        picker.columnCount = 3
        picker.showModify = false
        picker.showPreview = contact?.approvalLetterPicForm?.isEditEnable ?: false
        picker.valueObservers.add { value, element -> onPhotoAction(picker, value, element) }
    }

    /**
     * Sets formIndex to this picker and editingId to the approval letter PDF element, so a PDF
     * picked from here is merged into that element by didSubmitPDF.
     */
    private fun onPhotoAction(ipe: ImagePickerFormElement, s: String?, fe: BaseFormElement<String>) {
        formIndex = fe.H()
        editingId = FormTag.ContactApprovalLetterPDF.ordinal

        // The add stops at the limit; the message shows columnCount, for example "3".
        if (!canAddMoreImages(fe.H(), FormTag.ContactApprovalLetterPDF.ordinal)) {

            AppUtils.showAlertDialog(
                this,
                requireContext(),
                message = resources.getString(R.string.common_upload_max, ipe.columnCount.toString()),
                positiveTitle = resources.getString(R.string.common_confirm)
            )
            return
        }

        // singleChoice is set from isAcceptPdf in bindContact, so contacts that accept PDFs are
        // asked whether to add a picture or a PDF.
        if (ipe.singleChoice) {
            // 1) ask user what they want to upload
            AlertDialog.Builder(requireContext())
                .setTitle(resources.getString(R.string.common_choose_file_type))
                .setPositiveButton(resources.getString(R.string.common_picture)) { dialog, which ->
                    openPhotoChooser(ipe, dialog, which)
                }
                .setNegativeButton(resources.getString(R.string.common_PDF)) { dialog, which ->
                    openPdfDocumentPicker(dialog, which)
                }
                .setCancelable(true)
                .create()
                .show()
            return
        } else {
            val activity = requireActivity()
            // Without PDF support, the photo picker opens directly, subject to permission and to
            // no upload still in progress.
            if (AppUtils.ensurePhotoPermission(activity) && checkPicturesReady()) {
                val pickerFragment = PickerFragment()
                pickerFragment.setDelegate(this)
                pickerFragment.setMaxSelection(ipe.columnCount)
                pickerFragment.setMultiSelect(false)
                pickerFragment.setSelectedItems(ipe.imageCountProvider?.invoke()!!)
                ipe.onAddImage?.invoke()
                AppUtils.replaceFragment(
                    R.id.property_contact_form_fragment_container,
                    pickerFragment,
                    this.childFragmentManager
                )
            }
        }
    }

    /**
     * PDF list under the approval letter picker; dragging is off and its observer handles view and
     * remove actions.
     */
    private fun configureApprovalLetterPdf(builder: FormBuilder, pdfElement: FormUploadPDFElement) {
        pdfElement.title = getString(R.string.common_upload_pdf)
        pdfElement.dragEnabled = false
        pdfElement.status = getString(R.string.property_list_agency_add)
        pdfElement.uploading = true
        pdfElement.valueObservers.add { value, element -> onPdfAction(builder, pdfElement, value, element) }
    }

    /**
     * VIEW opens the chosen PDF from its temporary URL; any other action (logged as a delete)
     * recomputes the picker's showPreview from whether another file still fits.
     */
    private fun onPdfAction(builder: FormBuilder, eUploadPDFElement: FormUploadPDFElement, s: String?, fe: BaseFormElement<String>) {

        when (eUploadPDFElement.action) {
            FormUploadPDFElement.ACTION.VIEW ->
            {
                var pdfViewFragment = eUploadPDFElement.pdf?.run {
                    val value = uploadTempUrl
                    PdfViewFragment.newInstance(value ?: "" , name ?: "" , name)
                }
                pdfViewFragment?.let {

                    AppUtils.showFragment(
                        R.id.property_contact_form_fragment_container,
                        it,
                        this.parentFragmentManager,
                        it.logTag
                    )
                }
            }
            else -> {
                Log.i ( this.TAG, "ContactApprovalLetterPDF Delete" )


                val ladi = (builder.getElement(FormTag.ContactApprovalLetterPic.ordinal) as ImagePickerFormElement)

                ladi.showPreview = canAddMoreImages(FormTag.ContactApprovalLetterPic.ordinal, FormTag.ContactApprovalLetterPDF.ordinal)

            }

        }



    }

    /**
     * Keeps in imageCounts only the chosen images that also appear in imageUrls. Example: counts
     * {a: 1, b: 2} with only a in imageUrls become {a: 1}; the remaining numbers are kept as they
     * were.
     */
    fun PropertyContactFormViewController.selectedPhoto(){
        val pairs = mutableMapOf<Uri, Int>()
        (formBuilder.getElement(formIndex!!) as ImagePickerFormElement).apply {
            // keep only the chosen images that were uploaded
            imageCounts.forEach { selectedUri, idx ->
                imageUrls.forEach { uploadedUri, url ->
                    if (uploadedUri == selectedUri) {
                        pairs[selectedUri] = idx
                    }
                }
            }
            // onAddImage runs before the filtered map replaces imageCounts.
            onAddImage?.invoke()
        }
        pairs.let {
            (formBuilder.getElement(formIndex!!) as ImagePickerFormElement).apply {
                imageCounts = it
            }

        }
    }

    /**
     * The label is required when minPic is above 0 and selectable when isEditEnable is true.
     */
    private fun configureApprovalLetterLabel(label: PickerFormElement) {
        label.title = getString(R.string.member_property_contact_approval_letter_pic)
        label.formGravity = Gravity.START
        label.isRequired = (contact?.approvalLetterPicForm?.minPic ?: 0) > 0
        label.selectable = contact?.approvalLetterPicForm?.isEditEnable ?: false
        val reminder = getString(R.string.furniture_form_donate_reminder)
        val reminderTitle = getString(R.string.member_property_contact_approval_letter_pic) +
            " " + getString(R.string.furniture_form_donate_reminder)
        // The primary choice pairs the reminder text with a title and the sample letter path; the
        // tertiary choice pairs the reference text with the same reference title and
        // big4AgencyRemark.
        label.primarySelection = Pair(reminder, Pair(reminderTitle, contact?.big4ApprovalLetterSamplePath ?: ""))
        val reference = getString(R.string.member_property_contact_approval_letter_pic_ref)
        val referenceTitle = getString(R.string.member_property_contact_approval_letter_pic_ref)
        label.tertiarySelection = Pair(reference, Pair(referenceTitle, contact?.big4AgencyRemark ?: ""))
        label.valueObservers.add { value, element -> openApprovalLetterHtml(label, value, element) }
    }

    /**
     * Opens the reference page only when the current defaultSelection is the tertiary choice and
     * that choice has non-empty content; UrlPicViewFragment gets the content first and the title
     * second.
     */
    fun PropertyContactFormViewController.openApprovalLetterHtml(object_label_1: PickerFormElement, position: String?, e: BaseFormElement<String>) {
        Log.i ( this.TAG, "property_list_islots label" )
        if (object_label_1.defaultSelection?.first == object_label_1.tertiarySelection?.first
            && object_label_1.tertiarySelection?.second?.second?.isNotEmpty() == true
        ) {
            object_label_1.defaultSelection?.run {
                val fragment = UrlPicViewFragment.newInstance(this.second.second, this.second.first)
                AppUtils.showFragment(R.id.property_contact_form_fragment_container, fragment, this@PropertyContactFormViewController.parentFragmentManager, "UrlPicViewFragment")
            }
        }
    }

    /**
     * Takes the first "maxLength" rule of contactName and parses its value with toInt, which
     * throws NumberFormatException on non-numeric text. Without contactInfo2, the field, the rule
     * or a value, the result is 6.
     */
    private fun PropertyContactFormViewController.getPhotoMaxLength(): Int =
        contactInfo2?.run {
            contactName
                ?.rules
                ?.firstOrNull { it.type == ("maxLength") }
                ?.value
                ?.toInt()
                ?: 6
        } ?: 6

    /**
     * First "minLength" rule of contactNameEng, or 3 when any link is missing.
     */
    private fun PropertyContactFormViewController.getPhotoMinLength(): Int =
        contactInfo2?.run {
            contactNameEng
                ?.rules
                ?.firstOrNull { it.type == ("minLength") }
                ?.value
                ?.toInt()
                ?: 3
        } ?: 3

    /**
     * First "maxLength" rule of contactNameEng, or 50; getSecondIntValue uses it as the upper
     * bound of both name fields.
     */
    private fun PropertyContactFormViewController.getPdfMaxLength(): Int =
        contactInfo2?.run {
            contactNameEng
                ?.rules
                ?.firstOrNull { it.type == ("maxLength")}
                ?.value
                ?.toInt()
                ?: 50
        } ?: 50

    /**
     * First "minLength" rule of contactName, or 2; getFirstIntValue uses it as the lower bound of
     * both name fields.
     */
    private fun PropertyContactFormViewController.getPdfMinLength(): Int =
        contactInfo2?.run {
            contactName
                ?.rules
                ?.firstOrNull { it.type == ("minLength") }
                ?.value
                ?.toInt()
                ?: 2
        } ?: 2

    /**
     * Picture button of the choose-file dialog; the dialog and button arguments are not used.
     */
    private fun openPhotoChooser(ipe: ImagePickerFormElement, dialog: DialogInterface, which: Int) {

        val activity = requireActivity()
        if (AppUtils.ensurePhotoPermission(activity) && checkPicturesReady()) {
            val pickerFragment = PickerFragment()
            pickerFragment.setDelegate(this)
            pickerFragment.setMaxSelection(ipe.columnCount)
            pickerFragment.setMultiSelect(false)
            pickerFragment.setSelectedItems(ipe.imageCountProvider?.invoke()!!)
            ipe.onAddImage?.invoke()
            AppUtils.replaceFragment(
                R.id.property_contact_form_fragment_container,
                pickerFragment,
                this.childFragmentManager
            )
        }

    }

    /**
     * Button handler for the fraud reminder built in didLoadContact; it takes no action, so the
     * button only closes the dialog.
     */
    private fun onDialogCancel(dialog: DialogInterface, which: Int) { }

    /**
     * Button handler for the fraud reminder built in didAddContact; it takes no action.
     */
    private fun onDialogDismiss(dialog: DialogInterface, which: Int) { }

    /**
     * Opens the system document picker limited to "application/pdf"; the chosen file comes back to
     * documentLauncher's callback.
     */
    private fun openPdfDocumentPicker(dialog: DialogInterface, which: Int) {
         val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = "application/pdf"
        }
        documentLauncher.launch(intent)
    }

    /**
     * Fraud reminder built in didLoadContact.
     */
    private var alertDialog: AlertDialog? = null

    private fun buildForm() {
        // Every call creates a new FormBuilder and replaces the old one, so all element values are
        // lost; handleContact therefore runs bindContact right after it.
        formBuilder = form(recyclerView, FormValueListener(), true) {
            configureForm(this@PropertyContactFormViewController, this)
        }

        val context = requireContext()
        val parentFm = parentFragmentManager
        // Registers the renderers for the app's custom element types; each binder gets this form's
        // builder.
        formBuilder.registerCustomViewBinder(FormActiveLabelBinder(context, formBuilder, parentFm, null).rendererAdapter)
        formBuilder.registerCustomViewBinder(BasicFormSection(formBuilder, null).viewRenderer())
        formBuilder.registerCustomViewBinder(CustomEditTextRenderer(context, formBuilder, null).viewBinder)
        formBuilder.registerCustomViewBinder(PhoneFormElement(context, formBuilder, null).rendererAdapter)
        formBuilder.registerCustomViewBinder(
            PhotoPickerFormBuilder(
                context, formBuilder, R.layout.form_element_photo_picker_two
            ).renderer
        )
        formBuilder.registerCustomViewBinder(FormNumberedHeaderBinder(context, formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(BrandFormElements(context, formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(FormLabelBinder(context, formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(SpinnerFormElement(context, formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(UploadPdfFormElement(requireContext(), formBuilder, null).renderer)
    }

    /**
     * Opens this app's system details screen so the user can grant a permission they denied
     * permanently; used by the permission snackbar.
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context?.packageName, null)
        }
        startActivity(intent)
    }

    // Tag of the license field that receives the translated text
    var translationTargetTag: Int? = null

    val firstIntValue by lazy { 5 * 5 + 100 }

    val secondIntValue by lazy { (1..5).shuffled().last() * 200 + firstIntValue }

    /**
     * True only for a contact that needs approval while editing; it decides whether the edit-agree
     * header and switch take part.
     */
    val isEditMode: Boolean
        get() = (contact?.isNeedApproval == true && action == PropertyContactFormDataModel.ACTION.edit)

    /**
     * Maps a tag back to its form key; an unknown tag or a key-less FormTag gives "", which
     * validateForm skips.
     */
    fun getFormTagValue(tag: Int): String {
        return FormTag.values().firstOrNull { it.ordinal == tag }?.value ?: ""
    }

    // Translates between the Chinese and English fields when exactly one of them is filled
    fun translateLicense(chiTag: Int, engTag: Int, chiMaxCount: Int, engMaxCount: Int) {
        // Both texts are read from the fields given, here the profile fields, through formValue.
        val chineseText = formBuilder.getFormElement<FormCustomEditTextElement>(chiTag).formValue
        val englishText = formBuilder.getFormElement<FormCustomEditTextElement>(engTag).formValue
        // Returns when both texts are filled or both are empty, so the request runs only when
        // exactly one side has text.
        if (!chineseText.isNullOrEmpty() || englishText.isNullOrEmpty()) {
            if (chineseText.isNullOrEmpty()) {
                return
            }
            if (!englishText.isNullOrEmpty()) {
                return
            }
        }
        var text: String? = chineseText
        var targetTag: Int? = null
        val fromChinese: Boolean
        // Chinese "你好" with empty English sets the target to the English tag and translates from
        // Chinese. Empty Chinese with English "Hi" takes the else branch, sets the target to the
        // Chinese tag and translates the English text.
        if (!chineseText.isNullOrEmpty() || englishText.isNullOrEmpty()) {
            fromChinese = true
            if (!chineseText.isNullOrEmpty() && englishText.isNullOrEmpty()) {
                targetTag = engTag
            } else {
                text = null
            }
        } else {
            targetTag = chiTag
            fromChinese = false
            text = englishText
        }
        translationTargetTag = targetTag
        // The limit sent is that of the target field, for example 1000 when translating into the
        // English profile; didSubmitMember writes the result into translationTargetTag.
        memberDataModel.googleTranslate(fromChinese, text ?: "", if (fromChinese) engMaxCount else chiMaxCount)
    }

    // Highlights the button only when exactly one of the two texts is filled
    fun updateTranslateButtonColor(chi: String?, eng: String?, buttonElement: FormButtonElement) {
        // The condition is true when both texts are filled or both are empty, giving light gray.
        // Chinese "abc" with empty English fails the second part, so the button turns green.
        buttonElement.backgroundColor = if ((!chi.isNullOrEmpty() || eng.isNullOrEmpty()) && (chi.isNullOrEmpty() || !eng.isNullOrEmpty()))
            ContextCompat.getColor(requireContext(), R.color.color_LightGray)
        else
            ContextCompat.getColor(requireContext(), R.color.color_green_2)
    }

    /**
     * Set from the saved contact's WhatsApp values, where "1" means true; didAddContact resets
     * both.
     */
    var isPhone1Whatsapp: Boolean = false
    var isPhone2Whatsapp: Boolean = false

    /**
     * Copies a saved contact into the elements that buildForm just created; handleContact calls it
     * right after buildForm.
     */
    fun bindContact(contact: Item) {
        //  status
        formBuilder.getFormElement<SpannableFormElement>(FormTag.ContactstatusDesc.ordinal).text = SpannableString(contact.statusDesc)

        // 基本資料
        formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.ContactNameChi.ordinal).formValue = contact.contactName
        formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.ContactNameEng.ordinal).formValue = contact.contactNameEng
        formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.ContactProfileChi.ordinal).formValue = contact.contactSignChi
        formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.ContactProfileEng.ordinal).formValue = contact.contactSignEng
        //電話
        val phone1 = formBuilder.getFormElement<ListFormElement>(FormTag.ContactPhone_1.ordinal)
        // The saved code id is stored as both selection and placeholder, and phone validation
        // finds the country code through the placeholder.
        phone1.selectedValue = contact.contactPhone1Codeid
        phone1.placeholder = contact.contactPhone1Codeid
        phone1.formValue = contact.contactPhone1
        val phone2 = formBuilder.getFormElement<ListFormElement>(FormTag.ContactPhone_2.ordinal)
        phone2.selectedValue = contact.contactPhone2Codeid
        phone2.placeholder = contact.contactPhone2Codeid
        phone2.formValue = contact.contactPhone2

        //WhatsApp
        isPhone1Whatsapp = contact.contactPhone1Whatsapp == "1"
        isPhone2Whatsapp = contact.contactPhone2Whatsapp == "1"
        //WhatsApp_text
        formBuilder.getFormElement<TextFormElement2>(FormTag.ContactWhatsapp_1.ordinal).formValue = contact.contactPhone1Whatsapp
        formBuilder.getFormElement<TextFormElement2>(FormTag.ContactWhatsapp_2.ordinal).formValue = contact.contactPhone2Whatsapp

        //溝通語言
        formBuilder.getFormElement<TextFormElement2>(FormTag.ContactLangEng.ordinal).formValue = contact.contactLangEng
        formBuilder.getFormElement<TextFormElement2>(FormTag.ContactLangSimpChi.ordinal).formValue = contact.contactLangSimpChi
        formBuilder.getFormElement<TextFormElement2>(FormTag.ContactLangTradChi.ordinal).formValue = contact.contactLangTradChi
        formBuilder.getFormElement<TextFormElement2>(FormTag.ContactShowLangField.ordinal).formValue = contact.contactShowLangField
        // WeChat
        formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.ContactWeChat.ordinal).formValue = contact.contactWechatid
        // 顾客可见模式
        val radio = formBuilder.getFormElement<FormSegmentedElement<CategoryItem2>>(FormTag.ContactHidden.ordinal)
        // contactHidePhone "1" selects hiddenOptions[1]; any other value selects hiddenOptions[0].
        radio.formValue = if (contact.contactHidePhone == "1") hiddenOptions[1] else hiddenOptions[0]
        // avatar
        val avatarFieldA = formBuilder.getFormElement<ChoiceFormElement<*>>(FormTag.ContactAvatar.ordinal)
        avatarFieldA.hint = contact.contactAvatar
        avatarFieldA.formValue = contact.contactAvatar
        // avatar pictures
        val avatarField = formBuilder.getFormElement<ImagePickerFormElement>(FormTag.ContactAvatarPic.ordinal)
        // maxPic becomes the picker's limit, which canAddMoreImages and the picker's maxSelection
        // use.
        avatarField.columnCount = contact.avatarPicForm.maxPic
        avatarField.singleChoice = false
        // hintText and errorText carry picApplication and picSubApplication, which didSelectPic
        // and isPhotoUploadComplete read back.
        avatarField.hintText = contact.avatarPicForm.picApplication
        avatarField.errorText = contact.avatarPicForm.picSubApplication
        avatarField.imageUrls = mutableMapOf()

        // rebind all avatar pic
        val initUrls = mutableMapOf<Uri, Int>()
        // Saved avatars are numbered 1, 2, … in list order and marked "EXIST". imageUrls gets the
        // file name and imageThumbnails the picture id, which buildUploadedImagesJson sends as
        // pic_file_name and pic_id.
        contact.avatarPicForm.picFormItems.forEachIndexed { index, item ->
            initUrls[Uri.parse(item.uploadTempUrl)] = index + 1
            avatarField.imageNames += Uri.parse(item.uploadTempUrl) to "EXIST"
            avatarField.imageUrls += Uri.parse(item.uploadTempUrl) to item.picFileName
            avatarField.imageThumbnails += Uri.parse(item.uploadTempUrl) to item.picId.toString()
        }
        avatarField.imageCounts = initUrls
        // approval letter
        val approvialPerson: PicForm? = contact.approvalLetterPicForm
        // The approval letter section is skipped when the contact has no approval letter settings.
        if (approvialPerson != null) {

            val pdfApprovialPerson = mutableListOf<PdfFile>()
            val initApprovialPersonUrls = mutableMapOf<Uri, Int>() // image
            val approvalLetterField = formBuilder.getFormElement<ImagePickerFormElement>(FormTag.ContactApprovalLetterPic.ordinal)
            approvalLetterField.columnCount = approvialPerson.maxPic
            // Accepting PDFs turns on the picture-or-PDF dialog in onPhotoAction.
            approvalLetterField.singleChoice = approvialPerson.isAcceptPdf
            approvalLetterField.G0(contact.isNeedApprovalLetter)
            approvalLetterField.imageUrls = mutableMapOf()
            approvalLetterField.labelText = if(approvialPerson.isAcceptPdf){ requireContext().resources.getString(R.string.photoPicker_add, requireContext().resources.getString(R.string.common_picture_or_PDF))} else {requireContext().resources.getString(R.string.photoPicker_add, requireContext().resources.getString(R.string.common_picture))}
            approvialPerson.picFormItems.forEachIndexed { index, item ->
                if (!item.picIsPdf) {
                    // The number is the position among the images only, PDFs left out. For
                    // items [pdf, image, image], the images get 1 and 2.
                    initApprovialPersonUrls[Uri.parse(item.uploadTempUrl)] = initApprovialPersonUrls.size + 1

                    approvalLetterField.imageNames += Uri.parse(item.uploadTempUrl) to "EXIST"
                    approvalLetterField.imageUrls += Uri.parse(item.uploadTempUrl) to item.picFileName
                    approvalLetterField.imageThumbnails += Uri.parse(item.uploadTempUrl) to item.picId.toString()

                } else {
                    // Saved PDFs become PdfFile entries marked uploaded, keeping their id, name
                    // and temporary URL.
                    pdfApprovialPerson.add(PdfFile(
                            id = item.picId.toString(),
                            name = item.picFileName,
                            uploadTempUrl = item.uploadTempUrl,
                            uploaded = true))
                }
            }
            approvalLetterField.imageCounts = initApprovialPersonUrls
            // The PDFs reach the PDF element only when the form accepts PDFs.
            if (approvialPerson.isAcceptPdf && pdfApprovialPerson.isNotEmpty() ) {
                formBuilder.getFormElement<FormUploadPDFElement>(FormTag.ContactApprovalLetterPDF.ordinal).pdfs = pdfApprovialPerson.toList()
            }
            if (pdfApprovialPerson.isNotEmpty()) {
                // With PDFs present, G0 gets whether images plus PDFs are below maxPic. With
                // maxPic 3, one image and one PDF give true, and two images and one PDF give
                // false.
                approvalLetterField.G0((initApprovialPersonUrls.size + pdfApprovialPerson.size) < approvialPerson.maxPic)
            }

        }
        // name card
        val personVerificationPicField = formBuilder.getFormElement<ImagePickerFormElement>(FormTag.ContactNamecardPic.ordinal)
        // Name cards take no PDFs, so every saved item becomes a numbered image.
        personVerificationPicField.columnCount = contact.namecardPicForm.maxPic
        personVerificationPicField.singleChoice = false
        personVerificationPicField.imageUrls = mutableMapOf()

        val initPersonVerificationUrls = mutableMapOf<Uri, Int>()
        contact.namecardPicForm.picFormItems.forEachIndexed { index, item ->
            initPersonVerificationUrls[Uri.parse(item.uploadTempUrl)] = index + 1
            personVerificationPicField.imageNames += Uri.parse(item.uploadTempUrl) to "EXIST"
            personVerificationPicField.imageUrls += Uri.parse(item.uploadTempUrl) to item.picFileName

            personVerificationPicField.imageThumbnails += Uri.parse(item.uploadTempUrl) to item.picId.toString()
        }
        personVerificationPicField.imageCounts = initPersonVerificationUrls
        // agency personal number
        if (contact.contactNotHkAgency == "1") {
            // A non-Hong Kong contact turns the switch on and gets G0(false) on the license field
            // without copying the number; any other contact gets its saved number.
            formBuilder.getFormElement<TextFormElement2>(FormTag.ContactNotHkAgency.ordinal).formValue = "1"
            val numberField = formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.ContactAgencyPersonalNumber.ordinal)
            numberField.G0(false)
        } else {
            formBuilder.getFormElement<FormCustomEditTextElement>(FormTag.ContactAgencyPersonalNumber.ordinal).formValue = contact.contactAgencyPersonalNumber
        }
        // EAA
        val eaaPerson = contact.eaaPicForm
        // EAA is handled like the approval letter, except that eaaPicForm is not null-checked and
        // the picker's G0 is not updated from the totals.
        val pdfEaaPerson = mutableListOf<PdfFile>()
        val initEaaPersonUrls = mutableMapOf<Uri, Int>() // image
        val eaaPersonField = formBuilder.getFormElement<ImagePickerFormElement>(FormTag.ContactEaaPic.ordinal)
        eaaPersonField.columnCount = eaaPerson.maxPic
        eaaPersonField.singleChoice = eaaPerson.isAcceptPdf
        eaaPersonField.labelText = if(eaaPerson.isAcceptPdf){ requireContext().resources.getString(R.string.photoPicker_add, requireContext().resources.getString(R.string.common_picture_or_PDF))} else {requireContext().resources.getString(R.string.photoPicker_add, requireContext().resources.getString(R.string.common_picture))}

        eaaPerson.picFormItems.forEachIndexed { index, item ->
            if (!item.picIsPdf) {
                initEaaPersonUrls[Uri.parse(item.uploadTempUrl)] = initEaaPersonUrls.size + 1

                eaaPersonField.imageNames += Uri.parse(item.uploadTempUrl) to "EXIST"
                eaaPersonField.imageUrls += Uri.parse(item.uploadTempUrl) to item.picFileName

                eaaPersonField.imageThumbnails += Uri.parse(item.uploadTempUrl) to item.picId.toString()
            } else {
                pdfEaaPerson.add(PdfFile(
                        id = item.picId.toString(),
                        name = item.picFileName,
                        uploadTempUrl = item.uploadTempUrl,
                        uploaded = true
                ))
            }
        }
        eaaPersonField.imageCounts = initEaaPersonUrls
        if (eaaPerson.isAcceptPdf && pdfEaaPerson.isNotEmpty()) {
            formBuilder.getFormElement<FormUploadPDFElement>(FormTag.ContactEaaPDF.ordinal).pdfs = pdfEaaPerson.toList()
        }
        // 注意列表
        formBuilder.getFormElement<TextViewFormField>(FormTag.ContactEditAgreeHeader.ordinal).G0(isEditMode)
        formBuilder.getFormElement<TextFormElement2>(FormTag.ContactEditAgree.ordinal).G0(isEditMode)
    }

    /**
     * Long-click action of the WeChat reminder label; the URL and title are captured when the
     * label is built.
     */
    fun createPictureAction(picUrl: String, desc: String): () -> Unit = { showPictureDetail(picUrl, desc) }

    /**
     * Prepares a blank contact: the submit label, the visible container, the stored contact and
     * cleared WhatsApp flags. It builds the fraud dialog and a new form; bindContact is not
     * called, so the elements keep their defaults.
     */
    override fun didAddContact(contact: Item?) {
        if (!isAdded) return
        avatarSelected = true
        editButtonView?.text = getString(R.string.common_submit)
        editButtonView?.visibility = View.VISIBLE
        containerLayout?.visibility = View.VISIBLE
        editListType2 = getString(R.string.common_submit)
        this.contact = contact
        isPhone1Whatsapp = false
        isPhone2Whatsapp = false
        // Not cancelable, so only its button closes it; the text falls back to common_scammed when
        // the contact has no reminder.
        alertDialog3 = AlertDialog.Builder(requireContext())
                .setMessage(contact?.landlordWhatsappFraudReminder ?: resources.getString(R.string.common_scammed))
                .setPositiveButton(resources.getString(R.string.common_read_understood)) { di, i -> onDialogDismiss(di, i) }
                .setCancelable(false)
                .create()
        buildForm()
        if (contact != null)
            populateContactForm(contact)
    }

    /**
     * Hides the loading layout that documentLauncher showed and reports the error; nothing happens
     * once detached.
     */
    override fun didFailSubmitPDFWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        if (!isAdded) return
        // 隱藏 Loading
        loadingLayout?.setVisibleOrGone(false)
        showError(errorMsg, errorCode)
    }

    var maxContactText: TextView? = null
    private var labelView: TextView? = null
    var contactFormNote: TextView? = null

    // entries shown in the contact spinner
    private var spinnerItems: MutableList<CategoryItem2> = mutableListOf()

    var contactId2: String? = null

    override fun didFailSubmitWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {


        // Failure of a photo upload; formIndex must still name the picker whose upload failed.
        Log.e(
            logTag,
            "didFailSubmitWithError - ${errorMsg}"
        )
        // uploads still in progress are marked as failed
        (formBuilder.getFormElement(
            formIndex!!
        ) as ImagePickerFormElement).apply {
            // Every PROGRESS becomes FAIL and other statuses are kept; {a: DONE, b: PROGRESS}
            // becomes {a: DONE, b: FAIL}.
            val newUploadedImageNames = mutableMapOf<Uri, String>()
            this.imageNames.forEach { (uri, url) ->
                if (url == "PROGRESS") {
                    newUploadedImageNames[uri] = "FAIL"
                } else {
                    newUploadedImageNames[uri] = (url)
                }
            }

            this.imageNames = newUploadedImageNames
            onImageNamesChanged?.invoke()
        }

        if (isAdded) {
            // The dialog's positiveAction refreshes the picker through createDismissAction, and
            // its negativeAction retries through createPendingFormAction.
            showAlertDialog(
                requireContext(),
                getStringWithFallback(R.string.photoPicker_upload_error),
                errorMsg,
                R.drawable.cloud_cross,
                getStringWithFallback(R.string.common_confirm),
                getStringWithFallback(R.string.common_delete),
                getStringWithFallback(
                    R.string.furniture_form_picture_upload_again
                ),
                positiveAction = createDismissAction(),
                negativeAction = createPendingFormAction()
            )

        }


    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
        tag: PropertyContactFormDataModel.TAG?
    ) {
        // Hides the loading layout and shows the error, only while attached.
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)
            showError(
                errorMsg,
                errorCode
            )
        }
    }

    override fun didLoadContact(contact: Item?) {
        if (isAdded) {
            // A null contact hides the edit button and the form container.
            contact?.let {
                this.contact = contact
                // Both flags make the first WhatsApp "1" from each switch clear its flag instead
                // of showing the dialog.
                hasContact = true
                dialogSuppressed = true
                alertDialog = AlertDialog.Builder(requireContext())
                    .setTitle(contact.landlordWhatsappFraudReminder ?: resources.getString(R.string.common_scammed))
                    .setPositiveButton(resources.getString(R.string.common_read_understood)) { dialog, which ->
                        onDialogCancel(dialog, which)
                    }
                    .setCancelable(false)
                    .create()

                // Marks the form as an edit and keeps the id that validateForm sends as
                // contact_id.
                action = PropertyContactFormDataModel.ACTION.edit

                this.contactId2 = contact.contactId
                editListType2 = getString(R.string.owner_edit)

                // Dispatchers.Main posts the block, so the visibility lines after it run first;
                // the loading layout then shows while handleContact rebuilds and fills the form,
                // and handleContact hides it again.
                CoroutineScope(Dispatchers.Main).launch {
                    loadingLayout?.setVisibleOrGone(true)
                    withContext(Dispatchers.Main) {
                        AddContactCoroutine(this@PropertyContactFormViewController, contact).invokeSuspend()
                    }
                }
                containerLayout?.visibility = View.VISIBLE
                editButtonView?.text = getString(R.string.owner_edit)
                editButtonView?.visibility = View.VISIBLE

            }?: kotlin.run {
                editButtonView?.visibility = View.GONE
                containerLayout?.visibility = View.GONE
            }
        }
    }

    override fun didRecieveDataUpdate(contactInfo: ContactInfo?) {

        Log.i(logTag, "didRecieveDataUpdate  done")
        if (isAdded) {

            // Validation rules come from the first item only when there is at least one; otherwise
            // contactInfo2 keeps its old value.
            var c = contactInfo?.items?.size ?: 0
            if (c > 0) {
                contactInfo2 = contactInfo?.items?.firstOrNull()?.validateItems
            }

            this.contactInfo = contactInfo

            // Cleared and refilled in place, because the phone elements hold this same list as
            // their items.
            selectedItems.clear()
            spinnerItems.clear()
            contactInfo?.let {
                // Each label reads country(+code), for example "Hong Kong(+852)".
                it.countryCodes.forEach { countryCode ->
                    selectedItems.add(
                        CategoryItem2(
                            countryCode.phoneId,
                            countryCode.phoneCountry +
                                "(+" + countryCode.phoneCode + ")"
                        )
                    )
                }

                // Index 0 is always the "please choose" entry with an empty id; the listener below
                // treats it as no contact.
                spinnerItems.add(
                    CategoryItem2(
                        "",
                        getString(R.string.form_please_choose)
                    )
                )

                it.items.forEach {
                    // Entries read "name nameEng(phone1)", and approvalWord becomes the second
                    // line in the drop-down.
                    spinnerItems.add(
                        CategoryItem2(
                            it.contactId,
                            it.contactName + " " + it.contactNameEng +
                                "(" + it.contactPhone1 + ")",
                      subName = it.approvalWord
                        )
                    )
                }
                // The content area is shown only when the contact limit is above 0; requireView
                // needs the view to exist.
                requireView().findViewById<LinearLayout>(R.id.ll_property_contact_content)
                    .setVisibility(
                        booleanToVisibleOrGone(it.userMaxCompanycontactLimit > 0))
            }
            contactFormNote?.text = contactInfo?.notes?.approvalRequiredNotes

            maxContactText?.text = getString(
                R.string.member_property_contact_max,
                contactInfo?.userMaxCompanycontactLimit.toString()
            )
            // With a limit of 3 and two contacts, the add button shows only if isAllowAddNew is
            // true; at three it hides.
            if ((this.contactInfo?.items?.size ?: 0) < (contactInfo?.userMaxCompanycontactLimit ?: 0) && this.contactInfo?.isAllowAddNew == true) {
                addContactButton?.visibility = View.VISIBLE
            } else {
                addContactButton?.visibility = View.GONE
            }
            // Overrides the text set above with the no-company note when the list is empty.
            if ((this.contactInfo?.items?.size ?: 0) > 0) {
                contactFormNote?.text = contactInfo?.notes?.approvalRequiredNotes
            } else {
                contactFormNote?.text = contactInfo?.notes?.noCompanyExistNotes
            }

            // The adapter is set only when entries exist, which needs a non-null contactInfo.
            if (spinnerItems.size > 0) {
                spinner?.adapter = PhoneCodeAdapter(
                    requireContext(),
                    spinnerItems
                )

                spinner?.onItemSelectedListener = object :
                    AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        Log.i(logTag, spinnerItems[position].id.toString())

                        // Keeps both the entry's id, sent as contact_id, and its position,
                        // reselected on the next update.
                        contactId2 = spinnerItems[position].id
                        contactId = position

                        // the first entry ("please choose") has an empty id
                        if (!spinnerItems[position].id.equals("")) {
                            // Loads the chosen contact for editing; the data model replies through
                            // didLoadContact.
                            dataModel.loadContact(
                                spinnerItems[position].id ?: "",
                                PropertyContactFormDataModel.ACTION.edit
                            )

                        } else {
                            editButtonView?.visibility = View.GONE
                            containerLayout?.visibility = View.GONE
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
                // Reselects the last chosen position after the list is rebuilt.
                contactId?.let { spinner?.setSelection(it) }
            }

            if (isAdded) {
                loadingLayout?.setVisibleOrGone(false)
            }
        }
    }

    /**
     * Member_DataModelDelegate callbacks that this screen does not act on; only didSubmitMember is
     * used, for translation.
     */
    override fun didLogin(
        msg: String?,
        result: String?
    ) {
    }

    override fun didLogout() {
    }

    override fun didGetLoginStatus(
        msg: String?,
        status: LoginStatus?
    ) {
    }

    override fun didGetMemberInfo(
        memberInfo: MemberInfo?
    ) {
    }

    override fun didSelectCaneclPic(
        selectedItems: MutableMap<Uri, Int>
    ) {

        // The picker was closed with this selection, which replaces imageCounts of the element
        // named by formIndex; statuses in imageNames are not touched.
        selectedItems.forEach {(key, value) ->
            Log.i(logTag, "didSelectCaneclPic key:${key} value:${value}")

        }

        (formBuilder.getFormElement(
            formIndex!!
        ) as ImagePickerFormElement).apply {
            this.imageCounts = selectedItems
        }
    }

    override fun didSelectPic(
        selectedItems: MutableMap<Uri, Int>
    ) {

        Log.i(logTag, "didSelectPic :${selectedItems.size}")

        selectedItems.forEach {(key, value) ->
            Log.i(logTag, "didSelectPic key:${key} value:${value}")

        }

        // A copy of the statuses is changed and written back below.
        val uploadedImageWithUri =
            ((formBuilder.getFormElement(
                formIndex!!
            ) as ImagePickerFormElement).imageNames).toMutableMap()

        // Not copied; the same map is assigned back below.
        val uploadedImageWithUri2 = ((formBuilder.getFormElement(
            formIndex!!
        ) as ImagePickerFormElement).imageUrls)
        uploadedImageWithUri2.forEach {(key, value) ->
            Log.i(logTag, "uploadedImageWithUri - key:${key}  value:${value}")
        }



        // newly selected images that are not uploaded yet are marked as in progress
        selectedItems.forEach {(key, value) ->
            if (!uploadedImageWithUri2.containsKey(key)) {
                // Only images without an uploaded file name are marked PROGRESS. With imageUrls
                // {a: "a.jpg"} and selection {a: 1, c: 2}, only c becomes PROGRESS and a keeps its
                // status.
                uploadedImageWithUri[key] = "PROGRESS"
            }
        }

        (formBuilder.getFormElement(
            formIndex!!
        ) as ImagePickerFormElement).apply {
            this.imageUrls = uploadedImageWithUri2
        }
        (formBuilder.getFormElement(
            formIndex!!
        ) as ImagePickerFormElement).apply {
            this.imageCounts = selectedItems
        }
        (formBuilder.getFormElement(
            formIndex!!
        ) as ImagePickerFormElement).apply {
            this.imageNames = uploadedImageWithUri
        }
        // The application name comes from hintText, set by bindContact, and valueOf throws for a
        // name the enum lacks.
        val application = PhotoPicker_DataModel.APPLICATION.valueOf((formBuilder.getFormElement(
            formIndex!!
        ) as ImagePickerFormElement).hintText ?: "property")
        val onlyErrorsForImages = (formBuilder.getFormElement(
            formIndex!!
        ) as ImagePickerFormElement).errorText ?: ""

        // The whole selection goes to the model, including images already uploaded; the
        // sub-application value is sent only for the avatar picker.
        photoPickerDataModel.submitPhotosWithCoroutine(
               PhotoPicker_DataModel.ACTION.create,
               application,
               selectedItems,
               (formBuilder.getFormElement(
                   formIndex!!
               ) as ImagePickerFormElement).imageNames,
               if (formIndex == FormTag.ContactAvatarPic.ordinal) {
                   onlyErrorsForImages
               } else null)

    }

    /**
     * Spinner entries built by didSubmitContact; onNewContactClicked looks for the "please choose"
     * entry here.
     */
    private var contactOptions: MutableList<CategoryItem2> = mutableListOf()
    private var titleTextView: TextView? = null
    private var descriptionTextView: TextView? = null
    /**
     * Kept so onDestroyView can remove the listener it registers.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the back-stack listener so dismissIfTop no longer runs for a destroyed view,
        // then detaches the form adapter from the list.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        recyclerView.adapter = null
    }

    override fun didSubmitContact(resultMsg: String?, contactInfo: ContactInfo?) {
        if (!isAdded) { return }

        // Reads the rules from the previous list before contactInfo is replaced below.
        val previousItems = this.contactInfo?.items
        if (previousItems != null && previousItems.size > 0) {
            contactInfo2 = previousItems.first().validateItems
        }

        AppUtils.showMessageDialog(
            target = this,
            activity = requireContext(),
            imageUrl = "",
            message = resultMsg,
            title = null,
            cancelText = getString(R.string.common_confirm)
        )
        // Hides the form after a successful submit until another entry is chosen.
        containerLayout?.visibility = View.GONE

        this.contactInfo = contactInfo

        this.selectedItems.clear()
        this.contactOptions.clear()

        contactInfo?.let { contactInfo ->
            contactInfo.countryCodes.forEach { countryCode ->
                this.selectedItems.add(CategoryItem2(countryCode.phoneId, "${countryCode.phoneCountry}(+${countryCode.phoneCode})"))
            }
            contactOptions.add(CategoryItem2("", getString(R.string.form_please_choose)))
            contactInfo.items.forEach { item ->
                contactOptions.add(CategoryItem2(item.contactId, "${item.contactName} ${item.contactNameEng}(${item.contactPhone1})", subName = item.approvalWord))
            }
        }
        contactFormNote?.let { it.text = contactInfo?.notes?.approvalRequiredNotes }

        maxContactText?.text = getString(R.string.member_property_contact_max, "${contactInfo?.userMaxCompanycontactLimit}")
        val contactSize = contactInfo?.items?.size ?: 0
        addContactButton?.let { addContactButton ->
            if (contactSize >= (contactInfo?.userMaxCompanycontactLimit ?: 0)) {
                addContactButton.visibility = View.GONE
            } else {
                addContactButton.visibility = View.VISIBLE
            }
        }

        if (contactOptions.size > 0) {
            spinner?.adapter = PhoneCodeAdapter(requireContext(), contactOptions)
            spinner?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    // Unlike didRecieveDataUpdate's listener, this one calls editContact and
                    // clears avatarSelected; the empty-id entry also hides the note.
                    Log.i(pageName, "${contactOptions[position].id}")
                    contactId2 = contactOptions[position].id

                    if (contactOptions[position].id.equals("")) {
                        // The "please choose" entry has no contact to show
                        contactFormNote?.visibility = View.GONE
                        containerLayout?.visibility = View.GONE
                    } else {
                        avatarSelected = false
                        dataModel.editContact(contactOptions[position].id ?: "", PropertyContactFormDataModel.ACTION.edit)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }

        if (isAdded) {
            loadingLayout?.let { AppUtils.setVisibleOrGone(it, false) }
        }
    }

    override fun didSubmitMember(tag: Member_DataModel.TAG, result: String?) {
        Log.i(logTag, "didSubmitMember " + result)
        // Hides the keyboard before the translated text arrives in the field.
        AppUtils.hideKeyboardForFragment(this)
        // Writes the translation into the field translateLicense chose, only when one was
        // recorded.
        if (this.translationTargetTag != null) {
            // The result is passed to E0 of the element chosen by translateLicense.
            val selectedIndex = this.translationTargetTag!!
            (formBuilder.getElement(selectedIndex) as FormCustomEditTextElement).E0(result)
        }
    }

    override fun didSubmitPDF(filenames: MutableMap<String, String>) {
        Log.i(logTag, "filenames :" + filenames.values)

        // With no editingId, only the loading layout is hidden.
        editingId?.let {
            val editingId = it
            val pdfRecyclerView = (formBuilder.getElement(editingId) as FormUploadPDFElement).recyclerView
            val draggableItemAdapter = pdfRecyclerView?.adapter
            val adapter = draggableItemAdapter as? UploadPdfFormElement.PdfItemAdapter
            // Work on a mutable copy of existing adapter items so we can edit in-place.
            val existingPdfs = adapter?.items?.toMutableList() ?: mutableListOf()

            filenames.forEach { newId, newName ->
                // find if there's already an item with the same id
                val index = existingPdfs.indexOfFirst { it.id == newId }
                // Example: existing [{7, "PROGRESS"}] with files {7: "a.pdf", 9: "b.pdf"} gives
                // [{7, "a.pdf"}, {9, "b.pdf"}].
                if (index != -1) {
                    // if existing name is different, update it; if same, do nothing
                    val existing = existingPdfs[index]
                    // Only an entry still named "PROGRESS" is renamed; an entry with any other
                    // name keeps it.
                    if (existing.name != newName && existing.name == "PROGRESS") {
                        existingPdfs[index] = existing.copy(name = newName)
                    }
                } else {
                    // no existing id -> add new PdfFile
                    existingPdfs.add(
                        PdfFile(
                            id = newId,
                            name = newName
                        )
                    )
                }
            }

            (formBuilder.getElement(editingId) as FormUploadPDFElement).pdfs = existingPdfs.toMutableList()

            formIndex?.let {
                // Once images plus PDFs reach the picker's limit, its showPreview is turned off.
                if (!canAddMoreImages(it, editingId)) {
                    (formBuilder.getElement(it) as ImagePickerFormElement).showPreview = false
                }
            }
        }

        loadingLayout?.let { AppUtils.setVisibleOrGone(it, false) }
    }

    override fun didSubmitPhotos(filenames: MutableMap<Uri, String>) {
        // File names are added only for images without one, so names already stored stay as they
        // are.
        val map = (formBuilder.getElement(formIndex!!) as ImagePickerFormElement).imageUrls.toMutableMap()
        filenames.entries.forEach {
            if (!map.containsKey(it.key))
                map[it.key] = it.value
        }
        (formBuilder.getElement(formIndex!!) as ImagePickerFormElement).imageUrls = map
        Log.i(logTag, "didSubmitPhotos done")

        // try to change PROGRESS to DONE
        val newMap: MutableMap<Uri, String> = mutableMapOf()
        (formBuilder.getElement(formIndex!!) as ImagePickerFormElement).imageNames.entries.forEach {
            // Every PROGRESS entry becomes DONE, not only those in filenames; {a: EXIST, b:
            // PROGRESS, c: PROGRESS} with only b returned ends as {a: EXIST, b: DONE, c: DONE}.
            if (it.value == "PROGRESS")
                newMap.put(it.key, "DONE")
            else
                newMap.put(it.key, it.value)
        }
        (formBuilder.getElement(formIndex!!) as ImagePickerFormElement).imageNames = newMap
    }

    fun buildUploadedImagesJson(tag: FormTag, pdfTag: FormTag?): String? {
        val reOrderUploadedImage: MutableList<Map<String, String>> = mutableListOf()

        val ordered: MutableMap<String, String> = LinkedHashMap()
        val photoPicker = formBuilder.getElement(tag.ordinal) as ImagePickerFormElement
        // Uses imageIndices when it has entries, otherwise imageCounts.
        val orderedImages = if (photoPicker.imageIndices.size == 0) photoPicker.imageCounts else photoPicker.imageIndices
        val imageWidths = photoPicker.imageWidths

        val imageUrls = photoPicker.imageUrls
        val imageThumbnails = photoPicker.imageThumbnails
        val imageTitles = photoPicker.imageTitles
        val isSingleChoice = photoPicker.singleChoice

        // Numbers must run from 1 to the map size. For each i, the images numbered i are emitted
        // in order, so {a: 1, b: 2} gives a then b, and an image numbered above the size is not
        // emitted.
        for (i in 1..(orderedImages?.size ?: 0)) {
            orderedImages?.forEach { (k, v) ->
                if (v == i) {
                    // Images with an imageWidths entry are left out.
                    if (imageWidths[k] == null) {
                        val imageData: MutableMap<String, String> = LinkedHashMap()
                        imageData["pic_id"] = imageThumbnails[k] ?: ""
                        imageData["pic_file_name"] = imageUrls[k] ?: ""
                        imageData["pic_loc_id"] = imageTitles[k]?.first ?: "" // first is loc id.
                        imageData["pic_desc"] = imageTitles[k]?.second ?: ""  // second is desc
                        imageData["pic_file_extension"] = "jpg"
                        // The PDF flag comes from whether the Uri text ends in ".pdf", ignoring
                        // case.
                        imageData["pic_is_pdf"] = if (k.toString().endsWith(".pdf", true)) "1" else "0" // PDF
                        reOrderUploadedImage.add(imageData)
                    }
                }
            }
        }

        // PDFs are appended after the images only for pickers that accept PDFs and when a PDF tag
        // is given; each entry has empty location and description fields.
        if (isSingleChoice) {
            pdfTag?.let {
                val pdfRecyclerView = (formBuilder.getElement(it.ordinal) as FormUploadPDFElement).recyclerView
                val draggableItemAdapter = pdfRecyclerView?.adapter
                val adapter = draggableItemAdapter as? UploadPdfFormElement.PdfItemAdapter
                val uploadedPdfs = adapter?.items ?: mutableListOf()

                uploadedPdfs.forEach {
                    val imageData: MutableMap<String, String> = LinkedHashMap()
                    imageData["pic_id"] = it.id ?: ""
                    imageData["pic_file_name"] = it.name ?: ""
                    imageData["pic_loc_id"] = ""
                    imageData["pic_desc"] = ""
                    imageData["pic_file_extension"] = "pdf"
                    imageData["pic_is_pdf"] = "1"
                    reOrderUploadedImage.add(imageData)
                }
            }
        }

        Log.i(logTag, "reOrderUploadedImage - $reOrderUploadedImage")

        return try {
            // Gson writes a JSON array of objects with the pic_* keys; on an exception the method
            // returns null, and the caller then adds no pair.
            Gson().toJson(reOrderUploadedImage)
        } catch (e: Exception) {
            Log.e(logTag, "Klaxon error - $e")
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only "companys_list" selects the company list; a missing or other value selects
        // contacts_list.
        editListType = if (arguments?.getString("editListType") == "companys_list") {
            Property_Key.EDITLISTTYPE.companys_list
        } else {
            Property_Key.EDITLISTTYPE.contacts_list
        }

        // Tied to this fragment's lifecycle, so the callback goes away with it. Back clears the
        // appEntry and appSubEntry preferences, pops the stack and tells the delegate.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                AppPreferences.setString("appEntry", "")
                AppPreferences.setString("appSubEntry", "")
                parentFragmentManager.popBackStack()
                delegate?.didAddContact()
            }
        })

        (requireActivity().findViewById(R.id.bottom_navigation) as BottomNavigationView?)?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_property_contact_form_view_controller, container, false)

        return view
    }

    override fun onDestroy() {
        AppUtils.removeFragmentById(this, id)

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Baidu page-end is reported only when the "baiduAnalytics" preference is on, paired with
        // the page-start in onResume under the same tag.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(logTag + "_" + "onResume")
        if (isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                StatService.onPageStart(requireContext(), logTag)
            }
        }
    }

    /**
     * Each ordinal is an element's tag and each value its form key; an empty value means the
     * element is never submitted. Moving an entry renumbers the later tags, and Contactlicense
     * shares its key with ContactAgencyPersonalNumber.
     */
    enum class FormTag(val value: String) {
        ContactstatusDescHeader(""),
        ContactstatusDesc(""),
        ContactNameChi("contact_name"),
        ContactNameEng("contact_name_eng"),
        ContactNameChiCounter(""),
        ContactNameEngCounter(""),
        TranslateContactName(""),
        ContactProfileChi("contact_sign_chi"),
        ContactProfileEng("contact_sign_eng"),
        ContactProfileChiCounter(""),
        ContactProfileEngCounter(""),
        TranslateContactProfile(""),

        Contactlicense("contact_agency_personal_number"),
        BigFour("Contact_big4_agency"),

        ContactPhone_1("contact_phone_1"),
        ContactPhone_2("contact_phone_2"),
        ContactWhatsapp_1("contact_phone_1_whatsapp"),
        ContactWhatsapp_2("contact_phone_2_whatsapp"),
        ContactWeChat("contact_wechatid"),
        ContactHidden("contact_hide_phone"),
        ContactAgencyPersonalNumber("contact_agency_personal_number"),
        ContactAvatarPicHeader(""),
        ContactAvatar("contact_avatar"),
        ContactAvatarPic("avatarPicForm"),
        ContactNamecardPic("namecardPicForm"),
        ContactApprovalLetterHeader(""),
        ContactApprovalLetterPic("ContactApprovalLetterPic"),
        ContactApprovalLetterPDF(""),
        ContactEaaPic("eaaPicForm"),
        ContactEaaPDF(""),
        ContactEditAgreeHeader(""),
        ContactEditAgree(""),
        ContactNotHkAgency("contact_not_hk_agency"),

        ContactShowLangField("contact_show_lang_field"),
        ContactLangTradChi("contact_lang_trad_chi"),
        ContactLangEng("contact_lang_eng"),
        ContactLangSimpChi("contact_lang_simp_chi")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logFragmentScreenView(logTag)

        if (savedInstanceState != null) {
            // getInt gives 0 if the key was never written, since onSaveInstanceState writes it
            // only when non-null.
            selectedIndex = savedInstanceState.getInt("selectedItem")
        }

        // Passes the close action to ActionRunner.run.
        ActionRunner().run(createCloseAction())

        // 监听返回堆栈变化
        val listener = FragmentManager.OnBackStackChangedListener {
            dismissIfTop(this@PropertyContactFormViewController)
        }

        backStackListener = listener
        parentFragmentManager.addOnBackStackChangedListener(listener)
        // Back stack count at view creation; dismissIfTop compares against it.
        stateCode = parentFragmentManager.getBackStackEntryCount()

        bottomLayout = view.findViewById(R.id.rl_tool_bar_back)
        hintView = view.findViewById(R.id.tv_tool_bar_title)
        editButtonView = view.findViewById(R.id.tv_tool_bar_submit)

        val closeListener = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // With an action set, a missing or visible container asks before discarding; a
                // hidden container or no action leaves at once.
                if (action != null) {
                    val formContainer = containerLayout
                    // 表单容器不存在或未隐藏（非GONE状态）时，先确认是否放弃
                    if (formContainer == null || formContainer.visibility != View.GONE) {
                        when (action!!) {
                            ACTION.new_ -> {
                                showAlertDialog(
                                    controller = this@PropertyContactFormViewController,
                                    context = requireContext(),
                                    title = getString(R.string.furniture_form_donate_reminder),
                                    message = getString(R.string.form_confirm_discard_msg),
                                    rightButtonTitle = getString(R.string.common_confirm),
                                    leftButtonTitle = getString(R.string.common_cancel),
                                    rightButtonHandler = createPopAction(),
                                )
                            }

                            ACTION.edit -> {
                                showAlertDialog(
                                    controller = this@PropertyContactFormViewController,
                                    context = requireContext(),
                                    title = getString(R.string.furniture_form_donate_reminder),
                                    message = getString(R.string.form_confirm_discard_changes_msg),
                                    rightButtonTitle = getString(R.string.common_confirm),
                                    leftButtonTitle = getString(R.string.common_cancel),
                                    rightButtonHandler = createPopAction(),
                                )
                            }
                        }

                    } else {
                        createPopAction()?.let { it1 ->
                            it1()
                        }
                    }
                } else {
                    createPopAction()?.let { it1 -> it1() }
                }
            }
        }

        val submitListener = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Sends the form only when validateForm returns true; it has already scrolled and
                // alerted otherwise.
                if (this@PropertyContactFormViewController.validateForm()) {

                    val submitAction =
                        buildSubmitAction()
                    if (submitAction != null) {
                        submitAction()
                    }
                }
            }
        }

        hintView?.text = getString(R.string.member_property_contact)
        bottomLayout?.setOnClickListener(closeListener)
        editButtonView?.setOnClickListener(submitListener)


        // The list, spinner, container and text views must be found before any data callback
        // arrives, since those callbacks write to them.
        recyclerView = view.findViewById(R.id.property_contact_form_recyclerView)
        recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
        spinner = view.findViewById(R.id.spinner_property_contact_list)
        containerLayout = view.findViewById(R.id.ll_property_contact_info)
        addContactButton = view.findViewById(R.id.rl_add_contact_btn)
        titleView = view.findViewById(R.id.tv_add_contact)
        contactFormNote = view.findViewById(R.id.property_contact_form_note)
        maxContactText = view.findViewById(R.id.tv_property_contact_max)

        addContactButton?.background = createRoundedButtonDrawable(
            requireContext(),
            R.color.color_LightTealBlue,
            R.color.color_tealBlue
        )

        if (DefaultsKeys().appLang == APP_LANG.English.app_lang) {
            labelTextSize = 12
        }

        titleView?.applyTextViewStyleDefaults(
            requireContext(),
            textColor = R.color.color_white,
            backgroundColor = R.color.color_white,
            drawableResId = R.drawable.add,
            fontSize = labelTextSize,
            drawablePosition = 1,

        )




        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Any vertical scroll clears focus and hides the keyboard; horizontal-only scrolls
                // do not.
                if (dy != 0) {
                    requireView().clearFocus()
                    this@PropertyContactFormViewController.hideKeyboardForFragment()
                }
            }
        })

        addContactButton?.setOnClickListener { view ->
            onNewContactClicked(view)
        }


        // The model delegates are set before load so replies reach this fragment; this is also the
        // first access of the lazies, which need the fragment attached.
        photoPickerDataModel.delegate = this
        pdfUploadModel.delegate = this
        dataModel.delegate = this
        memberDataModel.delegate = this
        // A login_status of "0" shows the login prompt, whose confirm leaves the screen; otherwise
        // the loading layout shows and the contact list is requested.
        if (AppConfig.config.optString("login_status") == "0") {
            if (isAdded) {
                showAlertDialog(
                    controller = this,
                    context = context,
                    message = resources.getString(R.string.member_please_login),
                    rightButtonTitle = resources.getString(R.string.common_confirm),
                    rightButtonHandler = createPopAction()
                )
            }
        } else {
            loadingLayout?.run {
                setVisibleOrGone(true)
            }
            dataModel.load()
        }
    }

    /** A profile loaded to edit: the form is built again and shows the profile's values. */
    fun handleContact(contact: Item) {
        // Order matters: a new form first, then the saved values, then the picker settings; the
        // loading layout is hidden last.
        buildForm()
        bindContact(contact)
        populateContactForm(contact)
        loadingLayout?.setVisibleOrGone(false)
    }

    fun populateContactForm(contact: Item) {
        // approval_letter
        contact.approvalLetterPicForm?.let { form ->

            (formBuilder.getFormElement(FormTag.ContactApprovalLetterPic.ordinal) as ImagePickerFormElement).apply {
                // Column count and PDF support are applied again; the approval picker's
                // showPreview follows isNeedApprovalLetter.
                columnCount = form.maxPic
                singleChoice = form.isAcceptPdf
                showPreview = contact.isNeedApprovalLetter
            }
        }

        // name_card

        (formBuilder.getFormElement(FormTag.ContactNamecardPic.ordinal) as ImagePickerFormElement).apply {
            columnCount = contact.namecardPicForm.maxPic
            singleChoice = false
        }
        // service_agreement
        (formBuilder.getFormElement(FormTag.ContactEaaPic.ordinal) as ImagePickerFormElement).apply {
            columnCount = contact.eaaPicForm.maxPic
            singleChoice = contact.eaaPicForm.isAcceptPdf
        }

        (formBuilder.getFormElement(FormTag.ContactEditAgreeHeader.ordinal) as TextViewFormField).apply {
            // The edit-agree header and switch are enabled only in edit mode for contacts needing
            // approval.
            isEnabled = isEditMode
        }
        (formBuilder.getFormElement(FormTag.ContactEditAgree.ordinal) as TextFormElement2).apply {
            isEnabled = isEditMode
        }
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
    ) {
        // Like the tagged version, but it also passes redirectTo to showError.
        if (isAdded) {
            loadingLayout?.run {
                setVisibleOrGone(false)
            }
            showError(errorMsg, errorCode, redirectTo)
        }
    }

    /**
     * ArrayAdapter gets resource 0 because both views below inflate their own layouts.
     */
    inner class PhoneCodeAdapter(ctx: Context, contactList: List<CategoryItem2>) :
        ArrayAdapter<CategoryItem2>(ctx, 0, contactList) {
        override fun getDropDownView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val item = getItem(position)
            val view = convertView ?: LayoutInflater.from(context)
                .inflate(R.layout.phone_spinner_dropdown, parent, false)

            // Recycled views can come from either branch, so each branch sets its own padding and
            // the sub line's visibility.
            if (item != null && item.subName?.isNotEmpty() == true) {
                view.findViewById<TextView>(R.id.tv_phone_code).apply {
                    text = item.name
                    setPadding(20, 20, 20, 0)
                }
                view.findViewById<TextView>(R.id.tv_sub).apply {
                    text = item.subName
                    visibility = View.VISIBLE
                    setPadding(20, 0, 20, 20)
                }
            } else {
                view.findViewById<TextView>(R.id.tv_phone_code).apply {
                    text = item?.name
                    setPadding(20, 20, 20, 20)
                }
                view.findViewById<TextView>(R.id.tv_sub).apply {
                    visibility = View.GONE
                }
            }

            return view
        }

        /**
         * The closed spinner shows only the entry's name.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)

            val view = convertView ?: LayoutInflater.from(context)
                .inflate(R.layout.simple_spinner_main, parent, false)

            // 设置文本
            val textView = view.findViewById<TextView>(R.id.tv_spinner_main)
            textView.text = item?.name

            return view
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        // Handles only the two request codes 28 and 29. A grant just prints; a denial that should
        // not show a rationale offers a 5000 ms snackbar leading to the app settings.
        if(requestCode == maxCount || requestCode == maxPhotoCount) {
            // An empty grantResults means the request was interrupted, so nothing is shown.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                println("permission was granted")
            }
            else if (permissions.isNotEmpty()) {
                if (shouldShowRequestPermissionRationale(permissions[0])) {
                }
                else {
                    // 用户已在设置中永久拒绝，引导手动开启
                    Snackbar.make(requireView(),
                        R.string.common_permission_guide,
                        5000
                    ).setAction(getString(R.string.common_confirm)) { v ->
                        openAppSettings()
                    }
                        .setActionTextColor(ContextCompat.getColor(requireContext(), R.color.color_green_2))
                        .show()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved only when set.
        selectedIndex?.let {
            outState.putInt("selectedItem", it)
        }
    }


    // Builders named by the lazy models above.
    private fun createPhotoPickerModel(controller: PropertyContactFormViewController) = PhotoPicker_DataModel(controller.requireContext())
    private fun createMemberDataModel(controller: PropertyContactFormViewController) = Member_DataModel(controller.requireContext())

    // Names under which the screens that open this form show it.
    val pageName: String get() = logTag
    fun getFragmentTag(): String = logTag

    @JvmName("assignDelegate")
    fun setDelegate(delegate: PropertyContactFormViewControllerDelegte?) { this.delegate = delegate }


    // The shortest and longest name the name fields accept: the profile's rules for the name (2 and 50 without them).
    @JvmName("firstIntValueOf")
    fun getFirstIntValue() = getPdfMinLength()
    /**
     * JvmName avoids a JVM signature clash with the getters that the firstIntValue and
     * secondIntValue properties generate. Both functions call the getters directly, so they follow
     * contactInfo2 as it changes.
     */
    @JvmName("secondIntValueOf")
    fun getSecondIntValue() = getPdfMaxLength()
    private fun getSpanCount() = spanCount

    companion object {
        /**
         * Only editListType is passed through arguments. It is a nullable string stored under the
         * "editListType" key, and a null value is stored as-is.
         *
         * The list type travels in the arguments bundle so it survives the fragment being
         * recreated; a null value is stored as well.
         * editListType may be null; it is stored in the arguments under the key "editListType".
         * The list type travels as a string argument under the key "editListType"; a null is
         * stored as-is.
         * The value is stored under "editListType" and read back in onCreate.
         * The edit list type travels in the arguments under "editListType", so it survives
         * recreation of the fragment.
         */
        fun newInstance(editListType: String?) =
            PropertyContactFormViewController().apply {
                arguments =
                    Bundle().apply {
                        putString("editListType", editListType)
                    }
            }

        @JvmStatic
        fun configureWhatsappSwitch(controller: PropertyContactFormViewController, switchElement: TextFormElement2) {
            switchElement.apply {
                title = String.format(controller.getString(R.string.contactInfo_action_whatsapp), "")
                onValue = "1"
                offValue = "0"
                formValue = "0"
                e0(false)
                x0(1)
                j0(true)
                valueObservers.add { newValue, element -> onWhatsappValueChanged(controller, newValue, element) }
            }
        }

        @JvmStatic
        fun showPhotoPicker(
            controller: PropertyContactFormViewController,
            element: ImagePickerFormElement,
            dialog: DialogInterface,
            which: Int,
        ) {
            // The picture path of the EAA file-type dialog; it does not set formIndex, which
            // onPdfUploadChanged sets before the dialog opens.
            val activity = controller.requireActivity()
            if (activity.ensurePhotoPermission() && controller.checkPicturesReady()) {
                val picker = PickerFragment()
                picker.delegate = controller
                picker.maxSelection = element.columnCount
                picker.multiSelect = false
                val selected = element.imageCountProvider?.invoke()
                picker.selectedItems = selected!!.toMutableMap()
                element.onAddImage?.invoke()
                replaceFragment(R.id.property_contact_form_fragment_container, picker, controller.childFragmentManager)
            }
        }

        @JvmStatic
        fun onWhatsappValueChanged(controller: PropertyContactFormViewController, value: String?, element: BaseFormElement<*>) {
            Log.i(controller.logTag, "ContactWhatsapp_2: $value")
            // Reacts only to "1" while attached and when the reminder exists and is not showing;
            // before didAddContact builds it, nothing happens.
            if (value == "1" && controller.isAdded) {
                val dialog = controller.alertDialog3
                if (dialog != null && !dialog.isShowing) {
                    // The first "1" only clears the flag; later ones open the dialog.
                    if (!controller.dialogSuppressed) {
                        controller.alertDialog3?.show()
                    } else {
                        controller.dialogSuppressed = false
                    }
                }
            }
        }

        @JvmStatic
        fun openPdfPicker(controller: PropertyContactFormViewController, dialog: DialogInterface, which: Int) {
            // Same PDF picker as openPdfDocumentPicker, used by the EAA file-type dialog.
            val pickerIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            pickerIntent.type = "application/pdf"
            controller.documentLauncher.launch(pickerIntent)
        }

        @JvmStatic
        fun configureWeChatField(controller: PropertyContactFormViewController, field: FormCustomEditTextElement) {
            // WeChat id field; its observer toggles the clear control and runs the 20-character
            // check.
            field.apply {
                title = String.format(controller.getLocalizedString(R.string.contactInfo_action_wechat_id), "")
                hint = controller.getString(R.string.form_please_enter)
                i0(Gravity.END)
                e0(true)
                x0(1)
                q0(6)
                valueObservers.add { newValue, element -> onWeChatValueChanged(field, controller, newValue, element) }
            }
        }

        @JvmStatic
        fun configureContactHeader(controller: PropertyContactFormViewController, header: FormHeaderElement) {
            // Header of the name section, marked with an asterisk.
            header.apply {
                title = controller.getString(R.string.contactInfo_name)
                e0(false)
                Z(false)
                showAsterisk = true
            }
        }

        @JvmStatic
        fun onWeChatValueChanged(
            field: FormCustomEditTextElement,
            controller: PropertyContactFormViewController,
            value: String?,
            element: BaseFormElement<*>,
        ) {
            // The clear control shows whenever the field has text.
            field.containerVisible = (value?.length ?: 0) > 0
            controller.getElementValue(element)
            Log.i(controller.logTag, "ContactWeChat: $value")
        }

        @JvmStatic
        fun configureEaaPdf(controller: PropertyContactFormViewController, pdfElement: FormUploadPDFElement) {
            // PDF list under the EAA picker; its observer handles the VIEW action.
            pdfElement.apply {
                title = controller.getString(R.string.common_upload_pdf)
                e0(false)
                status = controller.getString(R.string.property_list_agency_add)
                uploading = true
                valueObservers.add { newValue, element -> onPdfUploadValueChanged(pdfElement, controller, newValue, element) }
            }
        }

        @JvmStatic
        fun configureCustomLabel(controller: PropertyContactFormViewController, label: SpannableFormElement) {
            // Selectable golden reminder; a long click opens the WeChat help picture.
            label.apply {
                title = controller.getLocalizedString(R.string.contactInfo_weChat_reminder)
                e0(false)
                B0(controller.requireContext().getColor(R.color.color_golden))
                selectable = true
                onLongClick = controller.createPictureAction(controller.contactInfo?.wechatImageDescUrl.orEmpty(), controller.getLocalizedString(R.string.contactInfo_weChat_reminder))
            }
        }

        @JvmStatic
        fun onPdfUploadValueChanged(
            pdfElement: FormUploadPDFElement,
            controller: PropertyContactFormViewController,
            value: String?,
            element: BaseFormElement<*>,
        ) {
            // Only VIEW does anything here, opening the PDF from its temporary URL; unlike the
            // approval letter's handler, other actions do not recompute the picker.
            when (pdfElement.action) {
                FormUploadPDFElement.ACTION.VIEW -> {
                    pdfElement.pdf?.let { pdf ->
                        val fragment =
                            PdfViewFragment.newInstance(
                                pdf.uploadTempUrl ?: "",
                                pdf.name ?: "",
                                pdf.name,
                            )
                        showFragment(
                            R.id.property_contact_form_fragment_container,
                            fragment,
                            controller.parentFragmentManager,
                            fragment.logTag,
                        )
                    }
                }
                else -> {}
            }
        }

        @JvmStatic
        fun configureHiddenSegment(controller: PropertyContactFormViewController, segment: FormSegmentedElement<CategoryItem2>) {
            // The segment starts at hiddenOptions[0], and bindContact may change it.
            segment.apply {
                options = controller.hiddenOptions
                formValue = controller.hiddenOptions[0]
                F0(ContextCompat.getColor(controller.requireContext(), R.color.color_green_2))
                e0(true)
                v0(EdgeInsets(16, 0, 16, 0))
            }
        }

        @JvmStatic
        fun configureEditAgreeHeader(controller: PropertyContactFormViewController, header: FormHeaderElement) {
            // G0 gets the negation of avatarSelected at build time, so a blank contact from
            // didAddContact passes false.
            header.apply {
                title = controller.resources.getString(R.string.property_form_tNc)
                e0(false)
                Z(false)
                G0(!controller.avatarSelected)
                showAsterisk = true
            }
        }

        @JvmStatic
        fun configureLangHeader(controller: PropertyContactFormViewController, header: FormHeaderElement) {
            // Language section header without an asterisk.
            header.apply {
                title = controller.getString(R.string.common_lang_skills)
                e0(false)
                Z(false)
                showAsterisk = false
            }
        }

        @JvmStatic
        fun configureEditAgreeSwitch(controller: PropertyContactFormViewController, switchElement: TextFormElement2) {
            // Starts at "0", which getElementValue reports as required until the user turns it on.
            switchElement.apply {
                title = controller.getString(R.string.member_property_contact_tNc_agree)
                textSize = 14f
                formValue = "0"
                onValue = "1"
                offValue = "0"
                e0(false)
                x0(1)
                j0(true)
                G0(!controller.avatarSelected)
            }
        }

        @JvmStatic
        fun configureLangField(controller: PropertyContactFormViewController, formBuilder: FormBuilder, switchElement: TextFormElement2) {
            // Master language switch, starting at "0"; its observer turns the three language
            // switches on or off.
            switchElement.apply {
                title = controller.getString(R.string.common_show_inside_property)
                onValue = "1"
                offValue = "0"
                formValue = "0"
                e0(false)
                x0(1)
                valueObservers.add { newValue, element -> onLangFieldValueChanged(controller, formBuilder, newValue, element) }
            }
        }

        @JvmStatic
        fun configureDividerHeader(header: FormHeaderElement) {
            // A header with an empty title, used as a divider.
            header.apply {
                title = ""
            }
        }

        @JvmStatic
        fun onLangFieldValueChanged(
            controller: PropertyContactFormViewController,
            formBuilder: FormBuilder,
            value: String?,
            element: BaseFormElement<*>,
        ) {
            Log.i(controller.logTag, "ContactShowLangField: $value")
            // "1" passes true to G0 of the three language switches. Any other value sets each to
            // "0" before G0(false), so hidden languages are never submitted as "1".
            if (value == "1") {
                (formBuilder.getFormElement(FormTag.ContactLangEng.ordinal) as TextFormElement2).G0(true)
                (formBuilder.getFormElement(FormTag.ContactLangSimpChi.ordinal) as TextFormElement2).G0(true)
                (formBuilder.getFormElement(FormTag.ContactLangTradChi.ordinal) as TextFormElement2).G0(true)
            } else {
                (formBuilder.getFormElement(FormTag.ContactLangEng.ordinal) as TextFormElement2).apply {
                    this.formValue = "0"
                    G0(false)
                }
                (formBuilder.getFormElement(FormTag.ContactLangSimpChi.ordinal) as TextFormElement2).apply {
                    this.formValue = "0"
                    G0(false)
                }
                (formBuilder.getFormElement(FormTag.ContactLangTradChi.ordinal) as TextFormElement2).apply {
                    this.formValue = "0"
                    G0(false)
                }
            }
        }

        @JvmStatic
        fun configureButton(controller: PropertyContactFormViewController, button: FormButtonElement) {
            button.apply {
                // The label set by didAddContact or didLoadContact, or common_submit if none.
                formValue = controller.editListType2 ?: controller.getString(R.string.common_submit)
                F0(ContextCompat.getColor(controller.requireContext(), R.color.colorWhite))
                Y(ContextCompat.getColor(controller.requireContext(), R.color.color_hse28green))
                e0(false)
                valueObservers.add { newValue, element -> onSubmitButtonClicked(controller, newValue, element) }
            }
        }

        @JvmStatic
        fun configureCantoneseSwitch(controller: PropertyContactFormViewController, switchElement: TextFormElement2) {
            switchElement.apply {
                // Cantonese switch bound to the ContactLangTradChi tag.
                title = "    ${controller.getString(R.string.common_cantonese)}"
                onValue = "1"
                offValue = "0"
                formValue = "0"
                e0(true)
                x0(1)
                valueObservers.add { newValue, element -> controller.onLangTradChiChanged(newValue, element) }
            }
        }

        @JvmStatic
        fun onSubmitButtonClicked(controller: PropertyContactFormViewController, value: String?, e: BaseFormElement<*>) {
            // The in-form submit button; same validate-then-send path as the toolbar.
            if (controller.validateForm()) {
                controller.buildSubmitAction().invoke()
            }
        }

        // Adds every element of the contact form in display order.
        private fun configureForm(controller: PropertyContactFormViewController, form: FormBuilder) {
            // The tags given here are the ones every later getFormElement call relies on. Headers
            // and labels added without a tag cannot be looked up later.
            form.requiredHeader(FormTag.ContactstatusDescHeader.ordinal) { configureStatusHeader(controller, this) }
            form.customLabel(FormTag.ContactstatusDesc.ordinal) { configureStatusLabel(controller, this) }
            form.requiredHeader { controller.configureLangSectionHeader(this) }
            form.customLabel { configureAvatarRemarkLabel(controller, this) }
            form.requiredHeader { configureContactHeader(controller, this) }
            form.customEditText(FormTag.ContactNameChi.ordinal) { controller.configureNameChiField(form, this) }
            form.textView(FormTag.ContactNameChiCounter.ordinal) { controller.configureNameChiCounter(this) }
            form.customEditText(FormTag.ContactNameEng.ordinal) { controller.setupContactNameEng(form, this) }
            form.textView(FormTag.ContactNameEngCounter.ordinal) { controller.setupContactNameEngCounter(this) }
            form.requiredHeader { controller.setupCompanyPhoneHeader(this) }
            form.customPhone(FormTag.ContactPhone_1.ordinal) { configurePhoneField(controller, this) }
            form.customSwitch(FormTag.ContactWhatsapp_1.ordinal) { setupWhatsappSwitch(controller, this) }
            form.customPhone(FormTag.ContactPhone_2.ordinal) { setupSecondPhoneField(controller, this) }
            form.customSwitch(FormTag.ContactWhatsapp_2.ordinal) { configureWhatsappSwitch(controller, this) }
            form.customEditText(FormTag.ContactWeChat.ordinal) { configureWeChatField(controller, this) }
            form.customLabel { configureCustomLabel(controller, this) }
            form.segmented(FormTag.ContactHidden.ordinal) {
                configureHiddenSegment(controller, this)
            }
            form.requiredHeader { configureLangHeader(controller, this) }
            form.customSwitch(FormTag.ContactShowLangField.ordinal) { configureLangField(controller, form, this) }
            form.customSwitch(FormTag.ContactLangTradChi.ordinal) { configureCantoneseSwitch(controller, this) }
            form.customSwitch(FormTag.ContactLangEng.ordinal) { controller.configureLangEngSwitch(this) }
            form.customSwitch(FormTag.ContactLangSimpChi.ordinal) { controller.setupMandarinSwitch(this) }
            form.requiredHeader { controller.setupContactProfileHeader(this) }
            form.customEditText(FormTag.ContactProfileChi.ordinal) { controller.setupContactProfileChi(form, this) }
            form.textView(FormTag.ContactProfileChiCounter.ordinal) { controller.setupContactProfileChiCounter(this) }
            form.customEditText(FormTag.ContactProfileEng.ordinal) { controller.setupContactProfileEng(form, this) }
            form.textView(FormTag.ContactProfileEngCounter.ordinal) { controller.setupContactProfileEngCounter(this) }
            form.button(FormTag.TranslateContactProfile.ordinal) { configureTranslateButton(controller, this) }
            form.buildPickerLabelElement(FormTag.ContactAvatarPicHeader.ordinal) { configureAvatarLabel(controller, this) }
            form.cusDropDown(FormTag.ContactAvatar.ordinal) { configureAvatarDropDown(controller, form, this) }
            form.newPhotoPicker(FormTag.ContactAvatarPic.ordinal) { controller.configureAvatarPhotoPicker(controller, this) }
            form.buildPickerLabelElement { controller.configureApprovalLetterLabel(this) }
            form.newPhotoPicker(FormTag.ContactApprovalLetterPic.ordinal) { controller.configureApprovalLetterPicker(this) }
            form.uploadPDF(FormTag.ContactApprovalLetterPDF.ordinal) { controller.configureApprovalLetterPdf(form, this) }
            form.requiredHeader { configureNamecardHeader(controller, this) }
            form.newPhotoPicker(FormTag.ContactNamecardPic.ordinal) { configureNamecardPicker(controller, this) }
            form.requiredHeader { configureEaaHeader(controller, this) }
            form.customSwitch(FormTag.ContactNotHkAgency.ordinal) { configureNotHkAgencySwitch(controller, this) }
            form.customEditText(FormTag.ContactAgencyPersonalNumber.ordinal) { setupLicenseField(controller, this) }
            form.newPhotoPicker(FormTag.ContactEaaPic.ordinal) { setupPhotoPicker(controller, this) }
            form.uploadPDF(FormTag.ContactEaaPDF.ordinal) { configureEaaPdf(controller, this) }
            form.requiredHeader(FormTag.ContactEditAgreeHeader.ordinal) { configureEditAgreeHeader(controller, this) }
            form.customSwitch(FormTag.ContactEditAgree.ordinal) { configureEditAgreeSwitch(controller, this) }
            form.requiredHeader { configureDividerHeader(this) }
            form.button { configureButton(controller, this) }
            // The last element is a header styled by configureHeader.
            form.header { controller.configureHeader(this) }
        }

        private fun configurePhoneField(
            controller: PropertyContactFormViewController,
            it: ListFormElement
        ) {
            // First phone: required, with the same selectedItems list object as its code choices,
            // so a data update refills its codes in place.
            var phone = it
            phone.i0(Gravity.END)
            phone.isEnabled = true
            phone.isRequired = true
            phone.G0(true)
            phone.inputType = InputType.TYPE_CLASS_TEXT
            phone.x0(1)
            phone.title = controller.getString(R.string.contactInfo_phone) + "-1"
            phone.items = controller.selectedItems
            phone.w0(15)
            phone.valueObservers.add { valueHolder, element ->
                onPhoneChanged(phone, controller, valueHolder, element)
            }
        }

        private fun configureNotHkAgencySwitch(
            controller: PropertyContactFormViewController,
            x: TextFormElement2
        ) {
            // The title is the contact's selectNotHkAgencyDesc. The "0" written first is replaced
            // by "1" when canSelectNotHkAgency is true, and the switch stays disabled.
            x.z0(controller.contact?.selectNotHkAgencyDesc)
            x.onValue = "1"
            x.offValue = "0"
            x.E0("0")
            x.isEnabled = false
            x.E0(if (controller.contact?.canSelectNotHkAgency ?: false) "1" else "0")
            x.w0(5)
            x.valueObservers.add { value, element ->
                onSwitchChanged(controller, value, element)
            }
        }

        private fun onPhoneChanged(
            phone: ListFormElement,
            controller: PropertyContactFormViewController,
            valueHolder: String?,
            element: BaseFormElement<*>
        ) {
            // The frame shows only while the field has text and is required.
            phone.frameVisible = (valueHolder?.length ?: 0) > 0 && phone.isRequired
            controller.getElementValue(element)
        }

        private fun onSwitchChanged(
            controller: PropertyContactFormViewController,
            value: String?,
            element: BaseFormElement<*>
        ) {
            controller.getElementValue(element)
        }

        /**
         * Name card picker: the limit comes from maxPic (1 without settings), and PDF support
         * follows isAcceptPdf.
         */
        private fun configureNamecardPicker(
            controller: PropertyContactFormViewController,
            newPhotoPicker: ImagePickerFormElement
        ) {
            newPhotoPicker.f0(false)
            newPhotoPicker.e0(false)
            newPhotoPicker.isEnabled = true
            newPhotoPicker.columnCount = controller.contact?.namecardPicForm?.maxPic ?: 1
            newPhotoPicker.maxImages = 3
            newPhotoPicker.singleChoice = controller.contact?.namecardPicForm?.isAcceptPdf ?: false
            newPhotoPicker.valueObservers.add { valueHolder, element ->
                showPhotoPicker(controller, newPhotoPicker, valueHolder, element)
            }
        }

        /**
         * Observer path for the name card picker. It sets formIndex from the element's tag, unlike
         * the dialog overload above, and stops silently without permission or while an upload is
         * in progress.
         */
        fun showPhotoPicker(controller: PropertyContactFormViewController, photoPicker: ImagePickerFormElement, value: String?, element: BaseFormElement<*>) {
            val activity = controller.requireActivity()

            if (!activity.ensurePhotoPermission()) return
            if (!controller.checkPicturesReady()) return

            val picker = PickerFragment()
            picker.delegate = controller
            picker.maxSelection = photoPicker.columnCount
            picker.multiSelect = photoPicker.singleChoice
            picker.selectedItems = photoPicker.imageCountProvider?.invoke()!!.toMutableMap()
            photoPicker.onAddImage?.invoke()

            controller.formIndex = element.tag

            replaceFragment(
                R.id.property_contact_form_fragment_container,
                picker,
                controller.childFragmentManager
            )
        }

        private fun configureNamecardHeader(
            controller: PropertyContactFormViewController,
            requiredHeader: TextViewFormField
        ) {
            // G0 gets true only when name cards have a minPic above 0.
            requiredHeader.z0(controller.getString(R.string.member_property_contact_namecard))
            requiredHeader.showAsterisk = false
            requiredHeader.e0(false)
            requiredHeader.G0((controller.contact?.namecardPicForm?.minPic ?: 0) > 0)
        }

        fun configureEaaHeader(
            controller: PropertyContactFormViewController,
            requiredHeader: TextViewFormField

        ) {
            // EAA header; G0 always gets true.
            requiredHeader.z0(controller.getString(R.string.member_property_contact_eaa))
            requiredHeader.showAsterisk = false
            requiredHeader.e0(false)
            requiredHeader.G0(true)

        }

        private fun configureStatusHeader(controller: PropertyContactFormViewController, requiredHeader: TextViewFormField) {
            // The status header and label are enabled only while editing, matching
            // didLoadContact's status text.
            requiredHeader.z0(controller.getString(R.string.member_property_contact_status))
            requiredHeader.showAsterisk = false
            requiredHeader.e0(false)
            requiredHeader.isEnabled = controller.action == PropertyContactFormDataModel.ACTION.edit
        }

        private fun configureStatusLabel(controller: PropertyContactFormViewController, customLabel: SpannableFormElement) {

            customLabel.clickable = false

            if (controller.action == PropertyContactFormDataModel.ACTION.edit )
                customLabel.editable = true
            else
                customLabel.editable = false

        }

        private fun setupWhatsappSwitch(con2: PropertyContactFormViewController, customSwitch: TextFormElement2) {
            customSwitch.apply {
                // First phone's WhatsApp switch; isEnabled is set false then true, so it ends
                // enabled.
                title = String.format(con2.getString(R.string.contactInfo_action_whatsapp), "")
                onValue = "1"
                offValue = "0"
                formValue = "0"
                isEnabled = false
                lines = 1
                isEnabled = true
                valueObservers.add { selectedValueX, element ->
                    onWhatsappChanged(con2, selectedValueX, element)
                }
            }
        }

        private fun setupLicenseField(con2: PropertyContactFormViewController, customEditText: FormCustomEditTextElement) {
            customEditText.apply {
                // Editable only for contacts that can choose non-Hong Kong. w0 reads the lazy
                // maxLength here, which fixes its value at this first read.
                title = con2.getString(R.string.member_property_contact_license)
                formGravity = Gravity.END
                isEnabled = con2.contact?.canSelectNotHkAgency == true
                G0(false)
                w0(con2.maxLength)
                x0(1)
                hint = con2.getString(R.string.form_please_enter)
                inputType = 6
                valueObservers.add { value, element ->
                    onLicenseChanged(this, con2, value, element)
                }
            }
        }

        private fun setupSecondPhoneField(con2: PropertyContactFormViewController, customPhone: ListFormElement) {
            customPhone.apply {
                formGravity = Gravity.END
                a0(false)
                isEnabled = true
                G0(false)
                x0(1)
                // Second phone: optional, with the same country code list as the first.
                hint = con2.getString(R.string.contactInfo_phone) + "-2"
                items = con2.selectedItems
                inputType = 6
                // Same length limit as the first phone field.
                w0(15)
                valueObservers.add { value, element ->
                    onPhoneChanged2(this, con2, value, element)
                }
            }
        }

        private fun setupPhotoPicker(con2: PropertyContactFormViewController, newPhotoPicker: ImagePickerFormElement) {
            // EAA picker: columnCount 1 until bindContact sets maxPic; three images at most.
            newPhotoPicker.apply {
                isEnabled = false
                G0(false)
                allowDelete = true
                columnCount = 1
                maxImages = 3
                singleChoice = con2.contact?.eaaPicForm?.isAcceptPdf ?: false
                valueObservers.add { value, element ->
                    onPdfUploadChanged(con2, newPhotoPicker, value, element)
                }
            }
        }

        private fun onWhatsappChanged(container: PropertyContactFormViewController, value1: String?, element: BaseFormElement<*>) {
            Log.i(container.logTag, "ContactWhatsapp_1: $value1")
            // The first "1" after didLoadContact clears hasContact; later ones show the fraud
            // reminder.
            if (value1 == "1" && container.isAdded && container.alertDialog3?.isShowing == false) {
                if (!container.hasContact) {
                    container.alertDialog3?.show()
                } else {
                    container.hasContact = false
                }
            }
        }

        private fun onLicenseChanged(customEditText: FormCustomEditTextElement, container: PropertyContactFormViewController, value1: String?, element: BaseFormElement<*>) {
            customEditText.apply {
                // The clear control shows while the license has text and the field is required.
                containerVisible = value1?.isNotEmpty() == true && isRequired
            }.also {
                container.getElementValue(element)
            }
        }

        private fun onPhoneChanged2(customPhone: ListFormElement, container: PropertyContactFormViewController, value1: String?, element: BaseFormElement<*>) {
            customPhone.apply {
                // The frame shows while the second phone has text and is required.
                frameVisible = value1?.isNotEmpty() == true && isRequired
            }.also {
                container.getElementValue(element)
            }
        }

        private fun onPdfUploadChanged(container: PropertyContactFormViewController, pdfPicker: ImagePickerFormElement, value1: String?, element: BaseFormElement<*>) {
            // Sets formIndex and editingId before any dialog, so the photo and PDF callbacks merge
            // into the EAA elements.
            container.formIndex = element.tag
            val pdfTag = FormTag.ContactEaaPDF
            container.editingId = pdfTag.ordinal
            if (container.canAddMoreImages(element.tag, pdfTag.ordinal)) {
                if (pdfPicker.singleChoice) {
                    AlertDialog.Builder(container.requireContext())
                        .setTitle(container.resources.getString(R.string.common_choose_file_type))
                        .setPositiveButton(container.resources.getString(R.string.common_picture)) { dialog, which ->
                            showPhotoPicker(container, pdfPicker, dialog, which)
                        }
                        .setNegativeButton(container.resources.getString(R.string.common_PDF)) { dialog, which ->
                            openPdfPicker(container, dialog, which)
                        }
                        .setCancelable(true)
                        .create()
                        .show()
                } else {
                    if (container.requireActivity().ensurePhotoPermission() && container.checkPicturesReady()) {
                        val picker = PickerFragment()
                        picker.delegate = container
                        // This path limits the picker by maxImages (3) rather than columnCount,
                        // and the over-limit message also shows maxImages.
                        picker.maxSelection = pdfPicker.maxImages
                        picker.multiSelect = false
                        picker.selectedItems = pdfPicker.imageCountProvider?.invoke()!!.toMutableMap()
                        pdfPicker.onAddImage?.invoke()
                        replaceFragment(R.id.property_contact_form_fragment_container, picker, container.childFragmentManager)
                    }
                }
            } else {
                container.showAlertDialog(container.requireContext(), null, container.resources.getString(R.string.common_upload_max, pdfPicker.maxImages.toString()), null, container.resources.getString(R.string.common_confirm))
            }
        }
    }
}

/**
 * Translate button under the profile fields; it starts light gray, and the profile observers
 * recolor it.
 */
fun configureTranslateButton(
    controller: PropertyContactFormViewController,
    translateButton: FormButtonElement
) {

    translateButton.E0(
        controller.getString(R.string.form_translate)
    )

    // The button view itself is not clickable
    translateButton.m()?.isClickable = false
    translateButton.F0(
        controller.requireContext().getColor(R.color.color_LightGray)
    )

    translateButton.T().add { s, element ->
        onTranslateClicked(controller)
    }
}

/**
 * Translates between the profile fields with the 300 and 1000 limits; translateLicense does
 * nothing unless exactly one side has text.
 */
fun onTranslateClicked(controller: PropertyContactFormViewController) {
    println("TranslateTitle click")

    controller.translateLicense(
        FormTag.ContactProfileChi.ordinal,
        FormTag.ContactProfileEng.ordinal,
        controller.chiMaxCount2,
        controller.engMaxCount
    )

}

/**
 * PDF upload model built from the attached fragment's context.
 */
fun PropertyContactFormViewController.createPdfUploadModel(): PDFUploadDataModel {
    return PDFUploadDataModel(requireContext())
}

private fun buildAvatarOptions(controller: PropertyContactFormViewController): List<FormOption> {
    // Order matters: index 0 (CUSTOM) opens the avatar picture picker and index 1 (MAN) is the
    // default hint.
    return listOf(
        FormOption(
            "CUSTOM",
            controller.getString(R.string.form_contact_avatar_custom),
            drawableRes = null
        ),
        FormOption(
            id = "MAN",
            name = controller.getString(R.string.form_contact_avatar_male),
            drawableRes = R.drawable.agent_male
        ),
        FormOption(
            id = "WOMAN",
            name = controller.getString(R.string.form_contact_avatar_female),
            drawableRes = R.drawable.agent_female
        ),
    )
}

private fun onAvatarSelected(
    controller: PropertyContactFormViewController,
    formBuilder: FormBuilder,
    s: String?,
    element: BaseFormElement<*>
) {
    Log.i(controller.logTag, "ContactAvatar - $s")

    // When the contact must upload an avatar, the picture picker is left as it was.
    val isEdit = controller.contact?.mustUploadAvatarPic == true

    if (!isEdit) {
        val avatarUrl =
            (formBuilder.getFormElement(FormTag.ContactAvatarPic.ordinal) as ImagePickerFormElement)

        // Show the avatar picture picker only when CUSTOM is selected
        avatarUrl.G0(
            s.equals(controller.avatarOptions[0].id)
        )
    }
}

private fun createPhoneNumberUtil(controller: PropertyContactFormViewController): PhoneNumberUtil {
    // Builds the phone utility from the attached context for phone validation.
    return PhoneNumberUtil.createInstance(controller.requireContext())
}

private fun configureAvatarLabel(
    controller: PropertyContactFormViewController,
    label: PickerFormElement
) {
    label.z0(controller.getString(R.string.member_property_contact_avatar))
    val defaultLabel = controller.getString(R.string.furniture_form_donate_reminder)
    val defaultValue = controller.getString(R.string.furniture_form_donate_reminder)

    // The primary choice holds the reminder text, a title and the contact's AvatarRequirement,
    // which onAvatarLabelClick shows.
    label.primarySelection = Pair(
        defaultLabel,
        Pair(defaultValue, controller.contact?.AvatarRequirement ?: "")
    )
    label.selectable = true
    label.titleVisible = true
    label.T().add { s, element ->
        onAvatarLabelClick(label, controller)
    }
}

private fun createDataModel(
    controller: PropertyContactFormViewController
): PropertyContactFormDataModel {
    // Copies the list type name, such as "companys_list", into the model once, when it is created.
    return PropertyContactFormDataModel(controller.requireContext()).also { it.editListType = controller.editListType.name }
}

private fun onAvatarLabelClick(
    label: PickerFormElement,
    controller: PropertyContactFormViewController
) {
    // Does nothing while no selection is set; otherwise a WebViewFragment shows the chosen title
    // and content over the form.
    label.defaultSelection?.let {
        val fragment = WebViewFragment().apply {
            title = it.second.first
            content = it.second.second
        }
        replaceFragment(
            R.id.property_contact_form_fragment_container,
            fragment,
            controller.parentFragmentManager
        )
    }
}

fun PropertyContactFormViewController.finishAfterAdd() {
    // Tells the delegate before popping; once detached nothing happens.
    if (isAdded) {
        delegate?.didAddContact()
        parentFragmentManager.popBackStack()
    }
}

private fun buildPhoneWhatsappMap(): Map<Int, Int> {
    // Maps each phone tag to its WhatsApp switch tag.
    return mapOf(
        FormTag.ContactPhone_1.ordinal to FormTag.ContactWhatsapp_1.ordinal,
        FormTag.ContactPhone_2.ordinal to FormTag.ContactWhatsapp_2.ordinal
    )
}

/**
 * Photo picker model built from the attached context.
 */
fun PropertyContactFormViewController.createPhotoPickerModel(): PhotoPicker_DataModel {
    return PhotoPicker_DataModel(requireContext())
}

private fun configureAvatarDropDown(
    controller: PropertyContactFormViewController,
    formBuilder: FormBuilder,
    cusDropDown: ChoiceFormElement<String>
) {
    cusDropDown.z0(
        controller.getString(R.string.property_list_user_avatar)
    )
    cusDropDown.f0(true)
    cusDropDown.e0(false)
    // The drop-down is hidden from choice when the contact must upload an avatar; its hint is then
    // CUSTOM, and otherwise MAN.
    cusDropDown.G0(!(controller.contact?.mustUploadAvatarPic ?: false))
    cusDropDown.options = controller.avatarOptions.toMutableList()
    cusDropDown.hint = when (controller.contact?.mustUploadAvatarPic == true) {
        true -> controller.avatarOptions[0].id
        else -> controller.avatarOptions[1].id
    }

    cusDropDown.T().add { s, element ->
        onAvatarSelected(controller, formBuilder, s, element)
    }
}

private fun configureAvatarRemarkLabel(
    controller: PropertyContactFormViewController,
    customLabel: CustomLabelFormElement
) {
    customLabel.e0(false)
    customLabel.B0(controller.requireContext().getColor(R.color.color_golden))
    // The text is the contact's big4AgencyRemark, null without a contact.
    customLabel.z0(controller.contact?.big4AgencyRemark)
    // Only shown when the contact has a remark
    customLabel.G0(controller.contact?.big4AgencyRemark?.isNotEmpty() == true)
}

/**
 * First "minLength" rule of contactAgencyPersonalNumber parsed with toInt, or 3; rules
 * [{minLength, "5"}] give 5.
 */
private fun PropertyContactFormViewController.getMinLength(): Int {
    return contactInfo2?.contactAgencyPersonalNumber
        ?.rules
        ?.firstOrNull { it.type == "minLength" }
        ?.value
        ?.toInt()
        ?: 3
}

/**
 * First "maxLength" rule of the same field, or 50.
 */
private fun PropertyContactFormViewController.getMaxLength(): Int {
    return contactInfo2?.contactAgencyPersonalNumber
        ?.rules
        ?.firstOrNull { it.type == "maxLength" }
        ?.value
        ?.toInt()
        ?: 50
}

/**
 * The EAA, name card, approval letter and avatar pickers, all of which must be in the form for
 * checkPicturesReady.
 */
private fun getPictureFieldTags(): List<Int> = listOf(
    FormTag.ContactEaaPic.ordinal,
    FormTag.ContactNamecardPic.ordinal,
    FormTag.ContactApprovalLetterPic.ordinal,
    FormTag.ContactAvatarPic.ordinal
)
