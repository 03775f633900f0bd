package com.torsavio.hse28_2.propertyagreement.controller

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.forms.Contact2
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Paint.SignatureViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.OCRDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormData.AgreementFormStoreData
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementFormDataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import android.annotation.SuppressLint
import android.view.Gravity
import androidx.core.os.bundleOf
import app.form2.AreaFormSection
import app.form2.AutoCompleteFormElement
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.CheckBoxFormElement
import app.form2.CustomEditTextRenderer
import app.form2.FormActiveLabelBinder
import app.form2.FormCustomSegmentBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import formbinder.FormCusMultiCheckBoxViewBinder
import app.form2.PhoneFormElement
import app.form2.PhotoPickerFormBuilder
import app.form2.SpinnerFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.sendFragmentResult
import com.torsavio.hse28_2.propertyagreement.model.ContactsFormData
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import formbuilder.FormBuilderFactory
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.InputType
import android.view.inputmethod.EditorInfo
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.cusSegmented
import com.torsavio.hse28_2.basic.model.customEditText
import com.torsavio.hse28_2.basic.model.customLabel
import com.torsavio.hse28_2.basic.model.customSwitch
import com.torsavio.hse28_2.basic.model.newPhotoPicker
import com.torsavio.hse28_2.basic.model.requiredHeader
import com.thejuki.kformmaster.helper.button
import com.google.gson.GsonBuilder
import android.util.Patterns
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.basic.model.validateHkid
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.Phonenumber
import java.util.Locale
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.ModeItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.swipe.ActionRunner
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import kotlin.Pair
import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.forms.PicForm
import reporting.ErrorReporter
import com.torsavio.hse28_2.utils.MediaType
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.Lazy
import com.torsavio.hse28_2.basic.model.OCRDataModel
import com.torsavio.hse28_2.basic.model.dismissDialogs
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs
import com.torsavio.hse28_2.basic.model.showProgressDialog
import app.forms.LoadFormResult
import ocr.CardResult
import org.json.JSONArray
import org.json.JSONObject
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import com.baidu.mobstat.StatService
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.withContext
import app.forms.PicFormItem
import prefs.AppPreferences

/**
 * Form fragment that collects one party's personal details for an agreement. It builds the text
 * fields, the switch and the buttons, and routes each change back through this instance so that
 * visibility and validation stay in one place.
 *
 * FormTag maps each form field to its string value; TYPE lists the kinds of agreement party.
 */
class AgreementPersonalInfoViewController : ErrorHandlingFragment(),
    Picker_ViewControllerDelegate,
    SignatureViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    OCRDataModelDelegate,
    AgreementFormDataModelDelegate
{
    /**
     * The party kinds this form can be opened for. Several fields change their label or setup when
     * the form is opened for AGENCY.
     * These are the party kinds; declaration order also fixes their ordinals.
     */
    enum class TYPE {
        /**
         * getTypeLabel, getTypeInfoTitle, saveContactJson, getContactForType and didLoadForm all
         * switch on these constants; for BUYER, saveContactJson and getContactForType fall through
         * to their empty else branches, so a buyer form neither stores nor reloads contacts
         * through preferences.
         */
        LANDLORD,
        TENANT,
        BUYER,
        AGENCY
    }

    // 代理對象
    var delegate: AgreementPersonalInfoViewControllerDelegate? = null
    // Registered on the parent FragmentManager in onViewCreated and removed in onDestroyView. Each
    // back stack change calls refreshForm, which does nothing until formBuilder has been
    // initialised, so a change that arrives before setupForm is harmless.
    private val backStackListener = FragmentManager.OnBackStackChangedListener { refreshForm() }

    // Parsed in onCreate with ACTION.valueOf. Only new_ is compared anywhere in this class: it
    // decides whether buildAgreementEntries stores rows in preferences, whether onViewCreated
    // fills contacts from storage, and whether applyContactToSection reads pictures from JSON or
    // from idDocLoadPicForm.
    var action: AgreementFormDataModel.ACTION? = null
    var contactName: String? = null
    // Null until onCreate parses the type argument. getTypeLabel, getTypeInfoTitle, isAgencyType
    // and the result key all read it, so labels built before onCreate would come out empty.
    var agreementType: TYPE? = null

    // Form
    lateinit var formBuilder: FormBuilder

    private lateinit var recyclerView: RecyclerView
    // Toolbar views looked up in initViews. headerText shows the type's info title, headerLayout's
    // click saves without validating, footerText's click validates before confirming, and
    // footerLayout is only handed out through getLoadingLayout.
    var headerText: TextView? = null
    var headerLayout: RelativeLayout? = null
    var footerText: TextView? = null
    var footerLayout: RelativeLayout? = null
    // didSignature decodes the signature bytes into this view when it is set; nothing in this
    // class assigns it.
    var photoView: ImageView? = null
    // Last signature bytes from didSignature, which may be null when the signature screen passes
    // none.
    var photoBytes: ByteArray? = null
    // Tag of the ID picker that last opened the picture picker. checkPhotoUploads treats null as
    // nothing to check; the picker, upload and failure callbacks read it with !! and cast the
    // element to ImagePickerFormElement, so those callbacks expect a picker to have been opened
    // first.
    var selectedIndex: Int? = null
    // Tags of the switch and the segment belonging to the party whose picker opened. didSelectPic
    // falls back to 0 for null and starts OCR only when both are non-zero; tag 0 is Header_1,
    // which is never one of them.
    var focusIndex: Int? = null
    var infoTypeFormTag: Int? = null
    // Not changed within this class, so while it stays false the switch and segment observers act
    // on every change.
    var hkidConfirmed: Boolean = false
    // Set from the privacyProtection argument. setupLabel passes whether it is non-empty to G0 and
    // uses the text itself, so a null label gives false.
    var labelText: String? = null
    // didFailWithError stores the last error message here and the error code in documentId.
    private  var lastErrorMsg3: String?=null
    private var documentId: String? = null
    // Contacts the form opened with, set only through setPhotoItems. buildAgreementEntries reads
    // the contact at the same section index to reuse its existing picture records, and
    // hasValidContacts checks their usage.
    var contacts: List<Contact2>? = null
    // Where saveSignatureImage last wrote the signature. Before Android Q it is a FileProvider Uri
    // and imageFileName is also set; on Q and later only the MediaStore Uri is updated.
    var imageUri: Uri? = null
    var imageFileName: String? = null
    // Rows built by buildAgreementEntries. The list is cleared at the start of each build and then
    // sent as is by publishContactsResult, so publishing before building sends the previous or an
    // empty list.
    private var agreementItems: MutableList<Contact2> = ArrayList()

    private var uriIndexMap: MutableMap<Uri, Int> = LinkedHashMap()

    // Upper bound on images per ID picker, passed to each picker element as its maximum count.
    private val photoLimit = 3

    private var selectedIndex2 = 1

    // Log tag for field, upload and error events, also handed to helpers through getLogTag; logTag
    // further down names the page for screen logging and analytics.
    private val logTag54 = "AgreementPersonalInfoVC"
    private val agreementAction = "chi_tra"

    // A new lambda on every read that pops this fragment only while it is still added.
    // createPopAction and getFormCheckAction both return it.
    private val popAction1: () -> Unit
        get() = { dismissIfAdded(this) }

    private fun recordUploadedImage(
        uri: Uri?,
        uriIndexMap: MutableMap<Uri, Int>,
        selectedIndex2: Int?,
        uploadeduri: Uri,
        s: String
    ) {
        // 如果是我們想要處理的 Uri，就記錄它
        if (uploadeduri == uri) {
            uriIndexMap[uri!!] = selectedIndex2!!
        }
    }

    private var pendingItems: List<CategoryItem2> = ArrayList()

    // 先延迟聲明，僅作宣告並不立即初始化
    private val gsonLazy: Lazy<Gson> = lazy { createPlainGson() }

    // gsonLazy holds a lenient Gson used by reOrderUploadedImage for its JSON round trip; this
    // plain Gson, reached through getAltGson, turns the picture list into the uploadIdDocPicForm
    // text.
    private val altGsonLazy: Lazy<Gson> = lazy { createGson() }

    // Lazy so the store instance is only fetched when getContactForType first asks for a party's
    // saved contacts.
    private val formStore: Lazy<AgreementFormStoreData> = lazy { createFormStore() }
    // Built from requireContext, so the first read must happen while the fragment is attached;
    // initViews reads it to make this fragment the model's delegate.
    private val formDataModel: Lazy<AgreementFormDataModel> = lazy {createFormDataModel(this) }
    // PhoneNumberUtil is created once, on the first phone validation, and reused for every later
    // parse and validity check.
    private val phoneNumberUtil: Lazy<PhoneNumberUtil> = lazy { createPhoneNumberUtil(this) }

    // Title for the ID pickers, taken from the privacyProtection argument or empty when it is
    // absent; the value is fixed at its first read.
    private val headerTitle: String by lazy {
        arguments?.getString("privacyProtection") ?: ""
    }

    // Each section key maps field names to that section's tags. Section "1" alone carries the
    // agency fields and has no Delete entry, so the first party cannot be removed; sections "2" to
    // "4" each end with a Delete tag.
    // Each Pair maps a section header to the tags that belong to that section
    private var formSections = listOf(
        "1" to listOf(
            "Header" to FormTag.Header_1,
            "InfoType" to FormTag.InfoType_1,
            "NameChi" to FormTag.NameChi_1,
            "NameEng" to FormTag.NameEng_1,
            "agencyCompanyName" to FormTag.agencyCompanyName_1,
            "agencyLicenseCompany" to FormTag.agencyLicenseCompany_1,
            "agencyLicensePersonal" to FormTag.agencyLicensePersonal_1,
            "IsHK" to FormTag.IsHK_1,
            "HKID" to FormTag.HKID_1,
            "passportno" to FormTag.PASSPORTNO_1,
            "HKIDPic" to FormTag.HKIDPic_1,
            "CompNumber" to FormTag.CompNumber_1,
            "Contact" to FormTag.Contact_1,
            "Phone" to FormTag.Phone_1,
            "Email" to FormTag.Email_1,
            "Address" to FormTag.Address_1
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
            "Delete" to FormTag.Delete_4
        )
    )

    // Created on first use with requireContext. initViews sets this fragment as its delegate, so
    // every later submitPhotos reports to didSubmitPhotos or didFailSubmitWithError here.
    private val photoPickerModel: PhotoPicker_DataModel by lazy {
        PhotoPicker_DataModel(requireContext())
    }

    // Reads through to infoItemsLazy, so getInfoItems returns the same ModeItem list to every
    // segment that asks.
    private val fieldLazy: Lazy<List<ModeItem>> = lazy { infoItemsLazy.value }

    private var formSections2 = listOf(
        "1" to listOf(
            "HKIDPic" to FormTag.HKIDPic_1, // 照片
            "NameChi" to FormTag.NameChi_1, // 中文姓名
            "NameEng" to FormTag.NameEng_1, // 英文姓名
            "HKID" to FormTag.HKID_1, // 香港身份证
            "IsHK" to FormTag.IsHK_1, // 是否持有香港身份证
            "CompNumber" to FormTag.CompNumber_1, // 公司注册号码
            "Contact" to FormTag.Contact_1 // 联系人姓名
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

    private fun invokeBiConsumer(callback: (((String, BaseFormElement<*>) -> Unit)), value: String, element: BaseFormElement<*>) {
        callback(value, element)
    }

    // 配置刪除按鈕
    private fun configureDeleteButton(deleteButton: FormButtonElement) {
        // Party 2's delete button. Its label formats the delete string with the bare party word,
        // and its click goes through resetSecondSection, which empties section "2".
        deleteButton.apply {
            // The delete label is formatted with the party word of the agreement type.
            E0(getString(R.string.agreement_contact_delete).format(getTypeLabel("")))
            G0(false)
            F0(ContextCompat.getColor(requireContext(), R.color.color_red))
            Y(ContextCompat.getColor(requireContext(), R.color.color_white))
            e0(true)

            // 綁定按鈕回呼
            T().add {
                // The observer's text and element arguments are passed on, but resetSecondSection
                // does not use them.
                text, item ->  resetSecondSection(this@AgreementPersonalInfoViewController, text, item)  }
        }
    }

    // Uses the fragment's context, so the lazy formDataModel can only be read once the fragment is
    // attached.
    private fun createFormDataModel(controller: AgreementPersonalInfoViewController): AgreementFormDataModel {
        val context = controller.requireContext()
        return AgreementFormDataModel(context)
    }

    // 打開圖片選擇器
    fun showPickerFragment(controller: AgreementPersonalInfoViewController, item: ImagePickerFormElement, contactPhotoMenuKey: String, element: BaseFormElement<*>){
        // Reached for party 1 through openPickerFragment: builds a single-select picker whose
        // maximum is the element's column count and whose starting selection is the images the
        // element already holds, then records the party's tags before replacing the container with
        // it.
        val picker = PickerFragment().apply {
            this.delegate = controller  // 設定本控制器為 delegate
            this.isMultiSelect = false
            this.maxSelection = item.columnCount
            // The element must carry an imageCountProvider; with none, the !! throws before the
            // picker is shown.
            this.selectedItems = item.imageCountProvider?.invoke()!!.toMutableMap()
            // onAddImage runs here, while the picker is being configured and before the fragment
            // transaction.
            item.onAddImage?.invoke()


        }
        // These tags tell didSelectPic, didOCRScan and the upload callbacks which picker and which
        // party's switch and segment the picked images belong to, so they are set before the
        // picker can report back.
        controller.selectedIndex = element.H()
        controller.focusIndex = FormTag.IsHK_1.ordinal
        controller.infoTypeFormTag = FormTag.InfoType_1.ordinal
        replaceFragment(R.id.agreement_personal_info_fragment_container, picker, controller.parentFragmentManager)

    }

    fun onNonHkidSelected(
        controller: AgreementPersonalInfoViewController,
        textElement: TextFormElement2,
        value: String?,
        element: BaseFormElement<*>,
    ) {
        Log.i(controller.logTag54, "非香港身份證持有人: $value")
        if (textElement.U() && !controller.hkidConfirmed && value != null) {
            controller.toggleIdentityFields(value, FormTag.HKID_4, FormTag.PASSPORTNO_4)
        }
    }

    private fun createFormStore(): AgreementFormStoreData {
        return AgreementFormStoreData.newInstance()
    }

    // Assigned in initViews, which onViewCreated calls before setupForm. validateForm and
    // checkPhotoUploads scroll it, refreshForm posts to it and onDestroyView detaches its adapter.
    lateinit var rv_property_agreement: RecyclerView
    // Map用來記錄對應
    var photoIndexByUri: Map<Uri, Int> = emptyMap()

    // The returned action calls checkPhotoUploads, which shows a dialog and scrolls to the picker
    // when an upload is still running or has failed.
    private fun createCheckAction(): () -> Unit {
        return {
            if (checkPhotoUploads()) {
                CoroutineScope(Dispatchers.Main).launch {
                }
            }
        }
    }

    // Sends agreementItems wrapped in ContactsFormData under the fromContacts entry. The key is
    // the type name plus _requestKey, e.g. TENANT gives TENANT_requestKey; a null type gives
    // null_requestKey.
    private fun publishContactsResult() {
        val list = agreementItems ?: return
        val key = "" + agreementType?.name + "_requestKey"
        sendFragmentResult(
            this,
            key,
            bundleOf("fromContacts" to ContactsFormData(list))
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupForm() {
        // Creates the builder over rv_property_agreement with the value change listener and
        // buildForm as the lambda that fills it, so initViews must already have assigned the list.
        formBuilder = FormBuilderFactory.createFormBuilder(
            rv_property_agreement,
            FormValueChangeListener(), true
        ) {
            // The builder lambda passes the form builder on to buildForm.
            buildForm(it)
        }
        // One binder is registered per element kind the form uses; each is built from the same
        // builder so rendered rows stay tied to its elements.
        formBuilder.registerViewBinder(
            BasicFormSection(formBuilder, null)
                .binder
        )
        formBuilder.registerViewBinder(
            FormCustomSegmentBinder(requireContext(), formBuilder, null)
                .renderer
        )
        formBuilder.registerViewBinder(
            FormActiveLabelBinder(
                requireContext(),
                formBuilder,
                parentFragmentManager, null
            ).rendererAdapter
        )
        formBuilder.registerViewBinder(
            CategoryFormElements(requireContext(), formBuilder, null)
                .renderer
        )
        formBuilder.registerViewBinder(
            FormNumberedHeaderBinder(requireContext(), formBuilder, null)
                .renderer
        )
        formBuilder.registerViewBinder(
            BrandFormElements(requireContext(), formBuilder, null)
                .renderer
        )
        formBuilder.registerViewBinder(
            AutoCompleteFormElement(requireContext(), formBuilder, null)
                .adapter
        )
        formBuilder.registerViewBinder(
            CustomEditTextRenderer(requireContext(), formBuilder, null)
                .viewBinder
        )
        formBuilder.registerViewBinder(
            FormCusMultiCheckBoxViewBinder(requireContext(), formBuilder, null)
                .renderer
        )
        formBuilder.registerViewBinder(
            FormLabelBinder(requireContext(), formBuilder, null)
                .renderer
        )
        formBuilder.registerViewBinder(
            AreaFormSection(requireContext(), formBuilder, null)
                .binder
        )
        formBuilder.registerViewBinder(
            PhoneFormElement(requireContext(), formBuilder, null)
                .rendererAdapter
        )
        formBuilder.registerViewBinder(
            SpinnerFormElement(requireContext(), formBuilder, null)
                .renderer
        )
        // The ID pickers render with the form_element_photo_picker_two layout, the only binder
        // given an explicit layout.
        formBuilder.registerViewBinder(
            PhotoPickerFormBuilder(
                requireContext(),
                formBuilder,
                R.layout.form_element_photo_picker_two
            ).renderer
        )
        formBuilder.registerViewBinder(
            CheckBoxFormElement(requireContext(), formBuilder, null)
                .adapter
        )
    }

    private val formStoreLazy: Lazy<AgreementFormStoreData> = formStore
    private val formDataModelLazy: Lazy<AgreementFormDataModel> = formDataModel
    private val photoPickerModelLazy: Lazy<*> = lazy { photoPickerModel }

    /* ================================= Build Form ================================= */

    private fun buildForm(builder: FormBuilder) {
        // Inside each builder block this refers to the element, so the fragment is captured as
        // self for the helpers that take it as a parameter.
        val self = this
        // The call order fixes the row order: the label, party 1, parties 2 to 4 each ending with
        // a delete button, then a header, the add button, another header and the confirm button.
        builder.customLabel { setupLabel(this) }
        builder.requiredHeader(FormTag.Header_1.ordinal) { setupHeader1(this) }
        builder.cusSegmented(FormTag.InfoType_1.ordinal) { configureInfoType1Field(this) }
        // Parties 1 and 3 share configurePhotoPicker, whose observer routes through
        // openPickerFragment by tag; parties 2 and 4 each have their own picker setup with a
        // separate click handler.
        builder.newPhotoPicker(FormTag.HKIDPic_1.ordinal) { configurePhotoPicker(self, this) }
        builder.customEditText(FormTag.NameChi_1.ordinal) { buildNameField(self, this) }
        builder.customEditText(FormTag.NameEng_1.ordinal) { setupPersonalEnglishNameField(this) }
        builder.customEditText(FormTag.agencyLicensePersonal_1.ordinal) { setupAgencyLicensePersonal1(this) }
        builder.customEditText(FormTag.agencyCompanyName_1.ordinal) { buildCompanyNameField(self, this) }
        builder.customEditText(FormTag.agencyLicenseCompany_1.ordinal) { buildCompanyLicenseField(self, this) }
        builder.customEditText(FormTag.CompNumber_1.ordinal) { buildCompanyNoField(self, this) }
        builder.customEditText(FormTag.Contact_1.ordinal) { setupContact1(this) }
        builder.customEditText(FormTag.HKID_1.ordinal) { setupHkid1(this) }
        builder.customEditText(FormTag.PASSPORTNO_1.ordinal) { buildPassportDocField(self, this) }
        // Party 1's switch uses buildNonHkidSwitch, whose observer is onNonHkidChanged; parties 2
        // to 4 share setupNonHkidSwitch, which finds its party from the element's tag.
        builder.customSwitch(FormTag.IsHK_1.ordinal) { buildNonHkidSwitch(self, this) }
        builder.customEditText(FormTag.Phone_1.ordinal) { configurePhoneElement(self, this) }
        builder.customEditText(FormTag.Email_1.ordinal) { configureEmailElement(self, this) }
        builder.customEditText(FormTag.Address_1.ordinal) { configureCompanyAddressElement(self, this) }

        // Party 2's setups mostly take only the element and reach the fragment through this; the
        // few that take self are shared builders that also serve other parties.
        builder.requiredHeader(FormTag.Header_2.ordinal) { setupRequiredHeader(this) }
        builder.cusSegmented(FormTag.InfoType_2.ordinal) { setupInfoTypeSegmented(this) }
        builder.newPhotoPicker(FormTag.HKIDPic_2.ordinal) { setupPhotoPicker(this) }
        builder.customEditText(FormTag.NameChi_2.ordinal) { configureChineseNameField(this) }
        builder.customEditText(FormTag.NameEng_2.ordinal) { configureEnglishNameField(this) }
        builder.customEditText(FormTag.CompNumber_2.ordinal) { setupCompanyNoField(this) }
        builder.customEditText(FormTag.Contact_2.ordinal) { buildCompanyContactField(self, this) }
        builder.customEditText(FormTag.HKID_2.ordinal) { buildHkidField(self, this) }
        builder.customEditText(FormTag.PASSPORTNO_2.ordinal) { buildDocNoField(self, this) }
        builder.customSwitch(FormTag.IsHK_2.ordinal) { setupNonHkidSwitch(this) }
        builder.customEditText(FormTag.Phone_2.ordinal) { setupPhoneField(this) }
        builder.customEditText(FormTag.Email_2.ordinal) { setupEmailField(this) }
        builder.customEditText(FormTag.Address_2.ordinal) { setupCompanyAddressField(this) }
        // Each of parties 2 to 4 ends with its own delete button, wired to resetSecondSection,
        // resetSection("3") and resetSection("4").
        builder.button(FormTag.Delete_2.ordinal) { configureDeleteButton(this) }

        builder.requiredHeader(FormTag.Header_3.ordinal) { configureTypeHeader(self, this) }
        builder.cusSegmented(FormTag.InfoType_3.ordinal) { configureTypeSegment(self, this) }
        builder.newPhotoPicker(FormTag.HKIDPic_3.ordinal) { configurePhotoPicker(self, this) }
        builder.customEditText(FormTag.NameChi_3.ordinal) { setupNameChi3(this) }
        builder.customEditText(FormTag.NameEng_3.ordinal) { setupNameEng3(this) }
        builder.customEditText(FormTag.CompNumber_3.ordinal) { configureCompanyNoField(this) }
        builder.customEditText(FormTag.Contact_3.ordinal) { configureCompanyContactField(this) }
        builder.customEditText(FormTag.HKID_3.ordinal) { setupHkidField(this) }
        builder.customEditText(FormTag.PASSPORTNO_3.ordinal) { setupPassportField(this) }
        builder.customSwitch(FormTag.IsHK_3.ordinal) { setupNonHkidSwitch(this) }
        builder.customEditText(FormTag.Phone_3.ordinal) { buildPhoneField2(self, this) }
        builder.customEditText(FormTag.Email_3.ordinal) { buildEmailField2(self, this) }
        builder.customEditText(FormTag.Address_3.ordinal) { configureCompanyAddressField(this) }
        builder.button(FormTag.Delete_3.ordinal) { configureDeleteLandlordButton(this) }

        builder.requiredHeader(FormTag.Header_4.ordinal) { configureSection4Header(this) }
        builder.cusSegmented(FormTag.InfoType_4.ordinal) { configureInfoType4Field(this) }
        builder.newPhotoPicker(FormTag.HKIDPic_4.ordinal) { configurePhoto4Picker(this) }
        builder.customEditText(FormTag.NameChi_4.ordinal) { setupChineseNameField(this) }
        builder.customEditText(FormTag.NameEng_4.ordinal) { setupEnglishNameField(this) }
        builder.customEditText(FormTag.CompNumber_4.ordinal) { configureCompanyNoField(this) }
        builder.customEditText(FormTag.Contact_4.ordinal) { setupCompanyContactField(this) }
        builder.customEditText(FormTag.HKID_4.ordinal) { setupHkidField(this) }
        builder.customEditText(FormTag.PASSPORTNO_4.ordinal) { setupPassportField(this) }
        builder.customSwitch(FormTag.IsHK_4.ordinal) { setupNonHkidSwitch(this) }
        builder.customEditText(FormTag.Phone_4.ordinal) { setupPhoneField(this) }
        builder.customEditText(FormTag.Email_4.ordinal) { setupEmailField(this) }
        builder.customEditText(FormTag.Address_4.ordinal) { setupCompanyAddressField(this) }
        builder.button(FormTag.Delete_4.ordinal) { setupDelete4(this) }

        // The untagged header and the add button sit after party 4; the add button is the one
        // updateAddButton finds through FormTag.Add.
        builder.requiredHeader { setupRequiredHeader1(this) }
        builder.button(FormTag.Add.ordinal) { buildAddContactButton(self, this) }
        builder.requiredHeader { buildRequiredHeader(this) }
        // The confirm button and the two headers around it get no FormTag, so no FormTag lookup or
        // formSections entry reaches them.
        builder.button { buildConfirmButton(self, this) }
        // Parties 2 to 4 start hidden; a loaded contact or the add button shows them.
        formSections.drop(1).forEach { section ->
            section.second.forEach { builder.getFormElement<BaseFormElement<*>>(it.second.ordinal).G0(false) }
        }
    }

    // ACTION.valueOf throws IllegalArgumentException for any text that is not an ACTION constant's
    // name, which includes an action argument missing from the bundle.
    private fun actionOf(tag: String): AgreementFormDataModel.ACTION {
        return AgreementFormDataModel.ACTION.valueOf(tag)
    }

    /* ================== Privacy Label ================== */
    private fun setupLabel(spannableElement: SpannableFormElement) {
        spannableElement.B0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
        spannableElement.e0(false)
        spannableElement.setVisible(false)
        // G0 receives true only for a non-empty labelText; a null label gives false.
        spannableElement.G0(labelText?.isNotEmpty() ?: false)
        spannableElement.z0(labelText)
    }

    /* ============= REQUIRED HEADER (section 1) ============= */
    private fun setupHeader1(element: TextViewFormField) {
        // The bare party word with no suffix; the later headers pass "2", "3" and "4" to
        // getTypeLabel.
        element.z0(getTypeLabel(""))
        element.e0(false)
        element.showAsterisk = true
    }

    /* ============= REQUIRED HEADER (above Add button) ============= */
    private fun setupRequiredHeader1(element: TextViewFormField) {
        element.z0("")
        element.e0(false)
        // Gets the negation of isAgencyType, the same flag every element an agency form does not
        // use receives.
        element.G0(!isAgencyType())
    }

    /* ====================== Chi NAME (section 3) ====================== */
    private fun setupNameChi3(element: FormCustomEditTextElement) {
        // The label joins the name string with the Chinese marker in brackets; updateSectionLabels
        // later rebuilds the same text for a personal party.
        element.z0("${getString(R.string.agreement_contact_name)}(${getString(R.string.form_translate_chi)})")
        element.n0(getString(R.string.form_please_enter))
        element.i0(Gravity.END)
        element.e0(false)
        element.G0(false)
        element.x0(InputType.TYPE_CLASS_TEXT)
        element.s0(1)
        element.q0(EditorInfo.IME_ACTION_DONE)
        // Party 3's Chinese name observer only tracks whether text is present and does not call
        // validateElement, unlike party 3's English name.
        element.T().add { value, _ ->
            element.setContainerVisible((value?.length ?: 0) > 0)
        }
    }

    /* ===================== ENG NAME (section 3) ===================== */
    private fun setupNameEng3(element: FormCustomEditTextElement) {
        element.z0("${getString(R.string.agreement_contact_name)}(${getString(R.string.form_translate_eng)})")
        element.n0(getString(R.string.form_please_enter))
        element.i0(Gravity.END)
        element.e0(false)
        element.G0(false)
        element.setLabelVisible(true)
        element.x0(InputType.TYPE_CLASS_TEXT)
        element.s0(1)
        element.q0(EditorInfo.IME_ACTION_DONE)
        // NameEng tags fall in validateElement's plain required group, so a blank English name
        // gets form_required.
        element.T().add { value, formElement ->
            element.setContainerVisible((value?.length ?: 0) > 0)
            validateElement(formElement)
        }
    }

    /* ================ COMPANY CONTACT (section 1) ================ */
    private fun setupContact1(element: FormCustomEditTextElement) {
        element.z0(getString(R.string.agreement_contact_company_contact))
        element.n0(getString(R.string.form_please_enter))
        element.i0(Gravity.END)
        element.e0(false)
        // Receives isAgencyType, like the agency name and licence fields of party 1.
        element.G0(isAgencyType())
        element.setLabelVisible(true)
        element.x0(InputType.TYPE_CLASS_TEXT)
        element.s0(1)
        element.q0(EditorInfo.IME_ACTION_NEXT)
        element.T().add { value, formElement ->
            element.setContainerVisible((value?.length ?: 0) > 0)
            validateElement(formElement)
        }
    }

    /* ================ AGENCY PERSONAL LICENSE (section 1) ================ */
    private fun setupAgencyLicensePersonal1(element: FormCustomEditTextElement) {
        // Party 1's personal licence field; validateElement checks it in the plain required group
        // and buildAgreementEntries copies it to agencyLicensePersonal.
        element.z0(getString(R.string.agreement_contact_contact_license))
        element.n0(getString(R.string.form_please_enter))
        element.i0(Gravity.END)
        element.e0(false)
        element.setLabelVisible(true)
        element.G0(isAgencyType())
        element.x0(InputType.TYPE_CLASS_TEXT)
        element.s0(1)
        element.q0(EditorInfo.IME_ACTION_NEXT)
        element.T().add { value, formElement ->
            element.setContainerVisible((value?.length ?: 0) > 0)
            validateElement(formElement)
        }
    }

    /* ====================== HKID (section 1) ====================== */
    private fun setupHkid1(element: FormCustomEditTextElement) {
        // agreement_contact_doc_no is a format string that takes the document kind, here the HKID
        // word; the passport fields pass the passport word instead.
        element.z0(getString(R.string.agreement_contact_doc_no, getString(R.string.agreement_contact_hkid)))
        element.n0("A123456(7)")
        element.i0(Gravity.END)
        element.e0(false)
        element.y0(true)
        element.setLabelVisible(true)
        element.x0(InputType.TYPE_CLASS_TEXT)
        element.G0(!isAgencyType())
        // validateElement only applies validateHkid when the element's type is HKID, so this call
        // is what makes party 1's number be checked for form.
        element.setType(FormCustomEditTextElement.TYPE.HKID)
        element.s0(1)
        element.q0(EditorInfo.IME_ACTION_NEXT)
        // onContactFieldChanged sets the container from whether text is present and then validates
        // HKID_1.
        element.T().add { value, formElement ->
            onContactFieldChanged(element, this, value, formElement)
        }
    }

    /* ================= DELETE BUTTON (section 4) ================= */
    private fun setupDelete4(element: FormButtonElement) {
        var deleteTag = getString(R.string.agreement_contact_delete)
        // The delete label is a format string filled with the party name for section 4.
        val s = deleteTag.format(getTypeLabel(""))
        element.E0(s)
        element.G0(false)
        element.F0(ContextCompat.getColor(requireContext(), R.color.color_red))
        element.Y(ContextCompat.getColor(requireContext(), R.color.color_white))
        element.e0(true)
        // Clears party 4 through resetSection, which also refreshes the list.
        element.T().add { _, _ ->
            resetSection("4")
        }
    }

    /* ================= PHOTO PICKER (section 3) ================= */
    private fun onHkidPic3Clicked(photoPicker: ImagePickerFormElement, value: String?, element: BaseFormElement<*>) {
        // Same steps as showPickerFragment, written with setters, but it records party 3's switch
        // and segment tags.
        val fragment = PickerFragment()
        fragment.setDelegate(this)
        fragment.setMultiSelect(false)
        fragment.setMaxSelection(photoPicker.getColumnCount())
        // The element must supply its selected images; a null provider makes the !! throw before
        // the picker opens.
        fragment.setSelectedItems(photoPicker.getSelectedImages()?.invoke()!!)
        photoPicker.getOnAddImage()?.invoke()

        // Remember which section the picked image belongs to
        selectedIndex = element.H()
        focusIndex = FormTag.IsHK_3.ordinal
        infoTypeFormTag = FormTag.InfoType_3.ordinal

        replaceFragment(R.id.agreement_personal_info_fragment_container, fragment, parentFragmentManager)
    }

    private fun decodeBitmap(byteArray: ByteArray): Bitmap {
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
    }

    // Used for screen logging and analytics page names, kept apart from logTag54.
    val logTag: String = "AgreementPersonalInfoViewController"
    private val gson: Gson get() = gsonLazy.value
    private val altGson: Gson get() = altGsonLazy.value

    val pickerModel by lazy { getFormDataModel() }

    // Party 3's phone field. Its observer goes through onPhoneChanged2, so the number is checked
    // by the Phone case of validateElement after each edit.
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

    // Party 3's email field, checked by the Email case of validateElement through onEmailChanged2.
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
    private fun onContactFieldChanged(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: BaseFormElement<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    // This and the other on…Changed handlers below do the same two steps; each is wired by a
    // different builder, so changing one leaves the fields of the others as they are.
    private fun onPassportDocChanged(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: BaseFormElement<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onDocNoChanged(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: BaseFormElement<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onHkidChanged(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: BaseFormElement<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onPhoneChanged2(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: BaseFormElement<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onEmailChanged2(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: BaseFormElement<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onNameChanged(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: BaseFormElement<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onCompanyNameChanged(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: BaseFormElement<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onCompanyLicenseChanged(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: BaseFormElement<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onCompanyNoChanged(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: BaseFormElement<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    private fun onCompanyContactChanged2(formCustomEditTextElement: FormCustomEditTextElement, parent: AgreementPersonalInfoViewController, newValue: String?, element: BaseFormElement<*>) {
        // 控制容器顯示或隱藏
        formCustomEditTextElement.setContainerVisible(newValue?.isNotEmpty() == true)
        parent.validateElement(element)
    }

    // Party 1's switch observer. When isChecked holds and nothing is confirmed, the switch value,
    // on or off, decides between HKID_1 and PASSPORTNO_1 through toggleIdentityFields.
    private fun onNonHkidChanged(parent: AgreementPersonalInfoViewController, nonHkidField: TextFormElement2, newValue: String?, element: BaseFormElement<*>) {
        Log.i(parent.logTag, "非香港身份證持有人: $newValue")
        // 只有當switch開啟且HKID還沒有確認時才觸發
        if (nonHkidField.isChecked() && !parent.hkidConfirmed && newValue != null) {
            parent.toggleIdentityFields(newValue, FormTag.HKID_1, FormTag.PASSPORTNO_1)
        }
    }

    // Runs the full validation with its reminder dialog first; the submit coroutine starts only
    // when no checked field is left with an error.
    private fun onConfirmClicked(parent: AgreementPersonalInfoViewController, newValue: String?, element: BaseFormElement<*>) {
        if (parent.validateForm(true)) {
            CoroutineScope(Dispatchers.Main).launch {
                PersonalInfoSubmitCoroutine(parent)()
            }
        }
    }

    // The add button only calls showFormErrors, which works on the first party section whose
    // header does not make it skip.
    private fun onAddContactClicked(parent: AgreementPersonalInfoViewController, newValue: String?, element: BaseFormElement<*>) {
        parent.showFormErrors()
    }

    // Finds the FormTag with that ordinal and returns its value, or an empty text when none
    // matches. Example: tag 7 is HKID_1 and yields "HKID_1".
    private fun getTagValue(tag: Int): String {
        return FormTag.values().find { it.ordinal == tag }?.value ?: ""
    }

    // Party 2's HKID field; its HKID type makes validateElement apply validateHkid to it.
    private fun buildHkidField(parent: AgreementPersonalInfoViewController, hkidField: FormCustomEditTextElement) {
        with(hkidField) {
            z0(parent.getString(R.string.agreement_contact_hkid))
            setHint("A123456(7)")
            setGravity(Gravity.END)
            e0(false)
            G0(false)
            setRequiredIndicator(true)
            setLabelVisible(true)
            x0(1)
            setType(FormCustomEditTextElement.TYPE.HKID)
            setMinLines(1)
            setMaxLength(6)
            T().add { newValue, element ->
                onHkidChanged(hkidField, parent, newValue, element)
            }
        }
    }

    // For an agency the label is the plain name and the label flag follows isAgencyType; otherwise
    // the label carries the Chinese marker, which updateSectionLabels later swaps for the company
    // name when the party becomes a company.
    private fun buildNameField(parent: AgreementPersonalInfoViewController, nameField: FormCustomEditTextElement) {
        with(nameField) {
            z0(
                if (parent.isAgencyType())
                    parent.getString(R.string.agreement_contact_name)
                else
                    parent.getString(R.string.agreement_contact_name) + "(" + parent.getString(R.string.form_translate_chi) + ")"
            )
            setHint(parent.getString(R.string.form_please_enter))
            setGravity(Gravity.END)
            e0(false)
            setLabelVisible(parent.isAgencyType())
            x0(1)
            setMinLines(1)
            setMaxLength(5)
            T().add { newValue, element ->
                onNameChanged(nameField, parent, newValue, element)
            }
        }
    }

    // Party 1's passport number field, labelled with the passport word in the document number
    // format.
    private fun buildPassportDocField(parent: AgreementPersonalInfoViewController, docField: FormCustomEditTextElement) {
        with(docField) {
            z0(parent.getString(R.string.agreement_contact_doc_no, "" + parent.getString(R.string.agreement_contact_passport)))
            setHint(parent.getString(R.string.form_please_enter))
            setGravity(Gravity.END)
            e0(false)
            setRequiredIndicator(true)
            setLabelVisible(true)
            x0(1)
            G0(false)
            // Typed HKID like the HKID fields, but validateElement routes PASSPORTNO tags to a
            // plain required check, so the type does not add a format check here.
            setType(FormCustomEditTextElement.TYPE.HKID)
            setMinLines(1)
            setMaxLength(5)

            T().add { newValue, element ->
                onPassportDocChanged(docField, parent, newValue, element)
            }
        }
    }

    // Party 2's passport number field, built the same way as party 1's.
    private fun buildDocNoField(parent: AgreementPersonalInfoViewController, docNoField: FormCustomEditTextElement) {
        with(docNoField) {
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

    // Company name of an agency party 1; G0 receives isAgencyType and buildAgreementEntries copies
    // the value to agencyCompanyName.
    private fun buildCompanyNameField(parent: AgreementPersonalInfoViewController, companyNameField: FormCustomEditTextElement) {
        with(companyNameField) {
            z0(parent.getString(R.string.agreement_contact_company_name))
            setHint(parent.getString(R.string.form_please_enter))
            setGravity(Gravity.END)
            e0(false)
            setLabelVisible(true)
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

    // Party 1's company number, used when the party is a company; updateSectionLabels passes true
    // to its G0 for a company.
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

    // Party 2's company contact person, also driven by updateSectionLabels for section 2.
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

    // Starts at off, so a fresh party is treated as an HKID holder; on means no HKID and makes
    // buildAgreementEntries store passport.
    private fun buildNonHkidSwitch(parent: AgreementPersonalInfoViewController, nonHkidSwitch: TextFormElement2) {
        with(nonHkidSwitch) {
            z0(parent.getString(R.string.agreement_contact_non_hkid))
            setOnText("on")
            setOffText("off")
            E0("off")
            e0(false)
            G0(!parent.isAgencyType())
            x0(1)
            setSwitchVisible(true)

            T().add { newValue, element ->
                onNonHkidChanged(parent, nonHkidSwitch, newValue, element)
            }
        }
    }

    // Its observer goes to onConfirmClicked, so every tap validates the form with the reminder
    // dialog.
    private fun buildConfirmButton(parent: AgreementPersonalInfoViewController, confirmButton: FormButtonElement) {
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

    private fun buildAddContactButton(parent: AgreementPersonalInfoViewController, addContactButton: FormButtonElement) {
        with(addContactButton) {
            // The add label is a format string filled with the bare party word.
            E0(String.format(parent.getString(R.string.agreement_contact_add), parent.getTypeLabel("")))
            F0(ContextCompat.getColor(parent.requireContext(), R.color.color_hse28green))
            Y(ContextCompat.getColor(parent.requireContext(), R.color.color_white))
            e0(true)
            G0(!parent.isAgencyType())
            // 綁定監聽
            T().add { newValue, element ->
                onAddContactClicked(parent, newValue, element)
            }
        }
    }

    private fun buildRequiredHeader(headerField: TextViewFormField) {
        with(headerField) {
            z0("")
            e0(false)
        }
    }

    // Shared by parties 2 and 4. Its observer sets the required flag from whether text is present
    // and does not validate.
    private fun setupCompanyAddressField(field: FormCustomEditTextElement) {
        field.apply {
            z0(requireContext().getString(R.string.member_property_company_address))
            n0(getString(R.string.form_please_enter))
            i0(Gravity.END)
            e0(false)
            x0(1)
            s0(1)
            q0(6)
            T().add { s, _ ->
                setIsRequired((s?.length ?: 0) > 0)
            }
        }
    }

    // Party 2's company number; after each change the required flag follows the presence of text
    // and the field is validated.
    private fun setupCompanyNoField(field: FormCustomEditTextElement) {
        field.apply {
            z0(getString(R.string.agreement_contact_company_no))
            n0(getString(R.string.form_please_enter))
            i0(Gravity.END)
            e0(false)
            setFocusable(true)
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

    // Shared by parties 2, 3 and 4, so the party is worked out from the element's tag when the
    // value changes.
    private fun setupNonHkidSwitch(customSwitch: TextFormElement2) {
        customSwitch.z0(getString(R.string.agreement_contact_non_hkid))
        customSwitch.onValue = "on"
        customSwitch.offValue = "off"
        customSwitch.E0("off")
        customSwitch.e0(false)
        customSwitch.G0(false)
        customSwitch.x0(1)
        customSwitch.j0(true)
        customSwitch.T().add { s, element ->
            Log.i(logTag, "非香港身份證持有人: $s")

            if (customSwitch.U() && !hkidConfirmed && s != null) {
                // The switch of parties 2 to 4: its party's fields.
                val party = FormTag.values()[element.H()].name.substringAfter("_")
                // Example: for IsHK_3, substringAfter gives "3", so HKID_3 and PASSPORTNO_3 are
                // toggled. Every switch tag must keep the name_party form for valueOf to find the
                // matching tags.
                toggleIdentityFields(s, FormTag.valueOf("HKID_$party"), FormTag.valueOf("PASSPORTNO_$party"))
            }
        }
    }

    // Party 2's header shows the party word followed by 2.
    private fun setupRequiredHeader(field: TextViewFormField) {
        field.apply {
            z0(getTypeLabel("2"))
            e0(false)
            G0(false)
            setVisible(true)
        }
    }

    // Party 2's person or company choice; it offers the shared personal and company items.
    private fun setupInfoTypeSegmented(field: RadioButtonField) {
        field.apply {
            i0(Gravity.END)
            f0(false)
            e0(true)
            G0(false)
            setOptions(getInfoItems())

            T().add { s, _ ->
                Log.i(logTag54, "InfoType_2: $s")
                // Only acts while U() returns true and nothing is confirmed; the selected key,
                // personal or company, is applied to section "2".
                if (field.U() && !hkidConfirmed) {
                    s?.let { updateSectionLabels(it, "2") }
                }
            }
        }
    }

    // Shared by parties 2 and 4. Each change sets the required flag from the presence of text and
    // then runs the Phone validation.
    private fun setupPhoneField(field: FormCustomEditTextElement) {
        field.apply {
            z0(requireContext().getString(R.string.contactInfo_phone))
            n0("(" + getString(R.string.form_please_enter) + ")")
            i0(Gravity.END)
            e0(false)
            G0(false)
            setFocusable(true)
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

    // Shared by parties 2 and 4. The Email case of validateElement treats exactly empty text as
    // missing whatever the required flag says.
    private fun setupEmailField(field: FormCustomEditTextElement) {
        field.apply {
            z0(requireContext().getString(R.string.member_form_email))
            n0("(" + getString(R.string.form_please_enter) + ")")
            i0(Gravity.END)
            e0(false)
            G0(false)
            setFocusable(true)
            x0(1)
            s0(1)
            q0(6)
            T().add { s, element ->
                setIsRequired((s?.length ?: 0) > 0)
                validateElement(element)
            }
        }
    }

    // Party 2's ID picker; a change opens the picker through onPhoto2PickerClicked, with at most
    // photoLimit images in four columns.
    private fun setupPhotoPicker(field: ImagePickerFormElement) {
        field.apply {
            e0(false)
            Z(false)
            multiSelect = true
            showCaption = false
            allowAdd = false
            G0(false)
            pickerTitle = headerTitle
            maxImages = photoLimit
            columnCount = 4
            T().add { s, element ->
                onPhoto2PickerClicked(field, element)
            }
        }
    }

    // Passes an error message or null to k0 according to the element's tag group. Afterwards, when
    // q() is non-null it returns u() - 1 paired with the tag's value; validateForm collects the
    // first items as scroll targets.
    private fun validateElement(element: BaseFormElement<*>): Pair<Int, String>? {
        var key: Pair<Int, String>? = null
        when (element.H()) {
            // Plain required group: text that is blank after trimming gets form_required, anything
            // else gets null.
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

            // Party 1's Chinese name is only checked for an agency; for other types nothing is
            // passed to k0, so whatever message it had before stays.
            FormTag.NameChi_1.ordinal, -> {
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

            // Blank input gets form_required before any format check.
            FormTag.HKID_1.ordinal,
            FormTag.HKID_2.ordinal,
            FormTag.HKID_3.ordinal,
            FormTag.HKID_4.ordinal, -> if ((element as FormCustomEditTextElement).valueAsString.trim().length == 0) {
                element.k0(getString(R.string.form_required))
            } else {
                // Upper-casing with Locale.ROOT lets a lower-case letter pass validateHkid.
                val hkid = element.valueAsString.uppercase(Locale.ROOT)
                // A failed check only gives form_invalid, filled with I(), when the element's type
                // is HKID; otherwise the number is accepted.
                if (!validateHkid(hkid) && element.type == FormCustomEditTextElement.TYPE.HKID) {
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
                // Example: 91234567 becomes +85291234567 and is parsed with the HK region. A parse
                // failure leaves tempPhone null and sets form_invalid_phone in the catch, and for
                // non-blank input that message stays.
                var tempPhone: Phonenumber.PhoneNumber? = null
                try {
                    tempPhone = getPhoneNumberUtil().parse(number, "HK")
                } catch (e: NumberParseException) {
                    Log.e(logTag54, "error during parsing a number")
                    element.k0(getString(R.string.form_invalid_phone))
                }
                // For non-blank input a parsed number gets null when isValidNumber accepts it and
                // form_invalid_phone otherwise; the number type is only logged.
                if (element.S().trim().length > 0) {
                    tempPhone?.let {
                        if (getPhoneNumberUtil().isValidNumber(it)) {
                            Log.i(logTag54, "NumberType:" + getPhoneNumberUtil().getNumberType(it))
                            element.k0(null)
                        } else {
                            element.k0(getString(R.string.form_invalid_phone))
                        }
                    }
                } else if (element.S().trim().length == 0 && element.formRequired) {
                    // Blank input ends in one of these two branches, which replace any message the
                    // parse step set, depending on formRequired.
                    element.k0(getString(R.string.form_required))
                } else if (element.S().trim().length == 0 && !element.formRequired) {
                    element.k0(null)
                } else {
                    element.k0(null)
                }
            }

            // Email tags of all four parties share this check.
            FormTag.Email_1.ordinal,
            FormTag.Email_2.ordinal,
            FormTag.Email_3.ordinal,
            FormTag.Email_4.ordinal, -> {
                // Only exactly empty text counts as missing; spaces alone reach the pattern check
                // and get form_invalid_email.
                if (element.S().equals("")) {
                    element.k0(getString(R.string.form_required))
                } else {
                    // Patterns.EMAIL_ADDRESS must match the whole text, so extra characters around
                    // an address also fail.
                    if (!Patterns.EMAIL_ADDRESS.matcher(element.S()).matches()) {
                        element.k0(getString(R.string.form_invalid_email))
                    } else {
                        element.k0(null)
                    }
                }
            }

            // Counts the images the picker currently holds; zero gives form_required_upload
            // whatever their upload statuses are.
            FormTag.HKIDPic_1.ordinal,
            FormTag.HKIDPic_2.ordinal,
            FormTag.HKIDPic_3.ordinal,
            FormTag.HKIDPic_4.ordinal, -> {
                val im = element as ImagePickerFormElement
                if (im.getImageCounts().size == 0) {
                    element.k0(getString(R.string.form_required_upload))
                } else {
                    element.k0(null)
                }
            }

            // Passport numbers of all parties only need some non-blank text.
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

        // Example: a failing HKID_1 returns (u() - 1, "HKID_1"); a tag with an empty value gives
        // an empty second item.
        element.q()?.let {
            key = Pair(element.u() - 1, getTagValue(element.H()))
        }
        return key
    }

    // Clears focus first, then validates each element whose tag is above -1 and for which U() and
    // p() both return true. Any such element whose q() is non-null afterwards makes the result
    // false.
    private fun validateForm(reminder: Boolean): Boolean {
        val focusList = ArrayList<Int>()
        view?.clearFocus()
        var isAllValid = true

        // Elements are visited in builder order, so the first collected position belongs to the
        // earliest failing row.
        for (element in formBuilder.elements) {
            if (element.H() > -1 && element.U() && element.p()) {
                Log.i(logTag54, "tag:${element.H()} form_key:${getTagValue(element.H())}")
                val tempElement = validateElement(element)
                tempElement?.let { focusList.add(it.first) }
                if (element.q() != null) {
                    isAllValid = false
                }
            }
        }

        // With reminder set, scrolls to the first collected position, or to 0 when none was
        // collected, and shows the invalid-form dialog with a confirm button.
        if (!isAllValid && reminder) {
            // Scroll to the first field with an error
            val firstFocusIndex = focusList.firstOrNull() ?: 0
            rv_property_agreement.scrollToPosition(firstFocusIndex)
            showMessageDialog(
                context,
                requireContext().getString(R.string.form_invalid_msg),
                null,
                null,
                requireContext().getString(R.string.common_confirm),
            )
        }
        return isAllValid
    }

    // Title shown in the toolbar by initViews; BUYER uses the same string as LANDLORD and a null
    // type gives an empty title.
    private fun getTypeInfoTitle(): String =
        when (agreementType) {
            TYPE.TENANT -> requireContext().getString(R.string.member_agreement_tenant_info)
            TYPE.LANDLORD -> requireContext().getString(R.string.member_agreement_landord_info)
            TYPE.BUYER -> requireContext().getString(R.string.member_agreement_landord_info)
            TYPE.AGENCY -> requireContext().getString(R.string.member_agreement_agent_info)
            else -> ""
        }

    @JvmField var pickedUriIndices = emptyMap<Uri, Int>()

    // Two options keyed personal and company, with true passed for personal only. The segment
    // observers, updateSectionLabels and buildAgreementEntries compare against these key strings.
    val infoItemsLazy: Lazy<List<ModeItem>> = lazy {
        listOf(
            ModeItem("personal", requireContext().getString(hk.com.squarefoot.app.R.string.agreement_contact_personal), true),
            ModeItem("company", requireContext().getString(hk.com.squarefoot.app.R.string.agreement_contact_company))
        )
    }

    val popActionLazy: Lazy<() -> Unit> = lazy { createPopAction() }

    // Party 2's picker opener: single-select, the element's maximum count and its current Uri
    // numbering, then party 2's switch and segment tags are recorded.
    private fun onPhoto2PickerClicked(photoPicker: ImagePickerFormElement, element: BaseFormElement<String>) {
        val picker = PickerFragment()
        picker.setDelegate(this)
        picker.setMultiSelect(false)
        picker.setMaxCount(photoPicker.getMaxCount())
        // The element must supply its Uri numbering; a null provider makes the !! throw before the
        // picker opens.
        picker.setUriIndices(photoPicker.getUriIndicesProvider()?.invoke()!!)
        photoPicker.getOnOpenPicker()?.invoke()
        selectedIndex = element.H()
        focusIndex = FormTag.IsHK_2.ordinal
        infoTypeFormTag = FormTag.InfoType_2.ordinal
        // Presented through AppUtils.presentFragment into the same container that parties 1 and 3
        // use with replaceFragment.
        AppUtils.presentFragment(
            hk.com.squarefoot.app.R.id.agreement_personal_info_fragment_container,
            picker,
            parentFragmentManager
        )
    }

    // Party 3's address only tracks whether it holds text; it is not validated on change.
    private fun configureCompanyAddressField(field: FormCustomEditTextElement) {
        field.z0(requireContext().getString(hk.com.squarefoot.app.R.string.member_property_company_address))
        field.n0("(" + getString(hk.com.squarefoot.app.R.string.form_please_enter) + ")")
        field.i0(8388613)
        field.e0(false)
        field.G0(false)
        field.x0(1)
        field.s0(1)
        field.q0(6)
        field.T().add { value, _ ->
            field.setHasInput((value?.length ?: 0) > 0)
        }
    }

    // Party 1's person or company choice; G0 receives the negation of isAgencyType, and a change
    // reaches updateSectionLabels for section "1" only while U() holds and nothing is confirmed.
    private fun configureInfoType1Field(field: RadioButtonField) {
        field.i0(8388613)
        field.f0(false)
        field.e0(true)
        field.G0(!isAgencyType())
        field.setItems(getInfoItems())
        field.T().add { value, _ ->
            Log.i(logTag54, "InfoType_1: $value")
            if (field.U() && !hkidConfirmed && value != null) {
                updateSectionLabels(value, "1")
            }
        }
    }

    // Party 3's delete button; a tap empties section "3" through resetSection.
    private fun configureDeleteLandlordButton(button: FormButtonElement) {
        val label = String.format(
            getString(hk.com.squarefoot.app.R.string.agreement_contact_delete),
            getTypeLabel("")
        )
        button.E0(label)
        button.G0(false)
        button.F0(ContextCompat.getColor(requireContext(), hk.com.squarefoot.app.R.color.color_red))
        button.Y(ContextCompat.getColor(requireContext(), hk.com.squarefoot.app.R.color.color_white))
        button.e0(true)
        button.T().add { _, _ ->
            resetSection("3")
        }
    }

    private fun createUploadCheckAction(): () -> Unit = { checkPhotoUploads() }

    // Party 2's Chinese name; validateElement has no check for NameChi_2, so this field only
    // tracks whether it holds text.
    private fun configureChineseNameField(field: FormCustomEditTextElement) {
        field.z0(getString(hk.com.squarefoot.app.R.string.agreement_contact_name) + "(" +
                getString(hk.com.squarefoot.app.R.string.form_translate_chi) + ")")
        field.n0(getString(hk.com.squarefoot.app.R.string.form_please_enter))
        field.i0(8388613)
        field.e0(false)
        field.G0(false)
        field.x0(1)
        field.s0(1)
        field.q0(6)
        field.T().add { value, _ ->
            field.setHasInput((value?.length ?: 0) > 0)
        }
    }

    // Party 4's header, labelled with the party word followed by 4.
    private fun configureSection4Header(header: FormHeaderElement) {
        header.z0(getTypeLabel("4"))
        header.e0(false)
        header.G0(false)
        header.setRequired(true)
    }

    // Returns false and shows a dialog while a photo of the selected picker is still uploading or has failed
    private fun checkPhotoUploads(): Boolean {
        // No picker opened yet means nothing can be pending, so the caller may go on.
        if (selectedIndex == null) return true
        val photoPicker = formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement
        var allUploaded = true
        // Walks the images in the picker's count map and looks each status up in its status map;
        // the first PROGRESS or FAIL stops the walk, so at most one dialog shows.
        for ((uri, _) in photoPicker.getImageCounts()) {
            val status = photoPicker.getImageNames()[uri]
            // A running upload only gets an information dialog; the caller must wait and try
            // again.
            if (status == "PROGRESS") {
                allUploaded = false
                val dialog = AlertDialog.Builder(requireContext()).create()
                dialog.setTitle(requireContext().getString(hk.com.squarefoot.app.R.string.furniture_form_picture_not_ready))
                dialog.setIcon(hk.com.squarefoot.app.R.drawable.upload_to_cloud)
                dialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    resources.getText(hk.com.squarefoot.app.R.string.common_confirm)
                ) { _, _ -> }
                dialog.show()
                break
            }
            // A failed upload asks whether to upload again; cancel does nothing and confirm
            // resubmits.
            if (status == "FAIL") {
                allUploaded = false
                val dialog = AlertDialog.Builder(requireContext()).create()
                dialog.setTitle(requireContext().getString(hk.com.squarefoot.app.R.string.photoPicker_upload_error))
                dialog.setIcon(hk.com.squarefoot.app.R.drawable.cloud_cross)
                dialog.setMessage(resources.getString(hk.com.squarefoot.app.R.string.furniture_form_picture_upload_again) + " ?")
                dialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    resources.getText(hk.com.squarefoot.app.R.string.common_cancel)
                ) { _, _ -> }
                // Confirm on the failure dialog calls retryFailedUploads with this picker.
                dialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    resources.getText(hk.com.squarefoot.app.R.string.common_confirm)
                ) { _, _ -> retryFailedUploads(photoPicker) }
                dialog.show()
                break
            }
        }
        if (!allUploaded) {
            // Scrolls to position u() - 1 of the picker, the same offset validateElement reports.
            rv_property_agreement.scrollToPosition((formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).u() - 1)
        }
        return allUploaded
    }

    // Party 2's English name; each change validates it in the plain required group.
    private fun configureEnglishNameField(field: FormCustomEditTextElement) {
        field.z0(getString(hk.com.squarefoot.app.R.string.agreement_contact_name) + "(" +
                getString(hk.com.squarefoot.app.R.string.form_translate_eng) + ")")
        field.n0(getString(hk.com.squarefoot.app.R.string.form_please_enter))
        field.i0(8388613)
        field.e0(false)
        field.G0(false)
        field.setNeedsValidation(true)
        field.x0(1)
        field.s0(1)
        field.q0(6)
        field.T().add { value, element ->
            field.setHasInput((value?.length ?: 0) > 0)
            validateElement(element)
        }
    }

    // Party 4's person or company choice, applied to section "4" under the same conditions as the
    // other segments.
    private fun configureInfoType4Field(field: RadioButtonField) {
        field.i0(8388613)
        field.f0(false)
        field.e0(true)
        field.G0(false)
        field.setItems(getInfoItems())
        field.T().add { value, _ ->
            Log.i(logTag54, "InfoType_4: $value")
            if (field.U() && !hkidConfirmed && value != null) {
                updateSectionLabels(value, "4")
            }
        }
    }

    // Shared by parties 3 and 4; each change validates the company number in the plain required
    // group.
    private fun configureCompanyNoField(field: FormCustomEditTextElement) {
        field.z0(getString(hk.com.squarefoot.app.R.string.agreement_contact_company_no))
        field.n0(getString(hk.com.squarefoot.app.R.string.form_please_enter))
        field.i0(8388613)
        field.e0(false)
        field.G0(false)
        field.setNeedsValidation(true)
        field.x0(1)
        field.s0(1)
        field.q0(5)
        field.T().add { value, element ->
            field.setHasInput((value?.length ?: 0) > 0)
            validateElement(element)
        }
    }

    // Party 4's ID picker. Its click opens a single-select picker with the element's Uri numbering
    // and records party 4's switch and segment tags before presenting it.
    private fun configurePhoto4Picker(photoPicker: ImagePickerFormElement) {
        photoPicker.e0(false)
        photoPicker.Z(false)
        photoPicker.setAutoUpload(true)
        photoPicker.setShowCaption(false)
        photoPicker.setCoverMode(false)
        photoPicker.G0(false)
        photoPicker.setHeaderTitle(getHeaderTitle())
        photoPicker.setMaxCount(photoLimit)
        photoPicker.setSpanCount(4)
        photoPicker.T().add { _, element ->
            val picker = PickerFragment()
            picker.setDelegate(this)
            picker.setMultiSelect(false)
            picker.setMaxCount(photoPicker.getMaxCount())
            picker.setUriIndices(photoPicker.getUriIndicesProvider()?.invoke()!!)
            photoPicker.getOnOpenPicker()?.invoke()
            selectedIndex = element.H()
            focusIndex = FormTag.IsHK_4.ordinal
            infoTypeFormTag = FormTag.InfoType_4.ordinal
            AppUtils.presentFragment(
                hk.com.squarefoot.app.R.id.agreement_personal_info_fragment_container,
                picker,
                parentFragmentManager
            )
        }
    }

    // Retry upload
    private fun retryFailedUploads(photoPickerFormElement: ImagePickerFormElement) {
        // Marks every FAIL image as PROGRESS and keeps other statuses, then resubmits the picker's
        // whole count map. Example: statuses {a: DONE, b: FAIL} become {a: DONE, b: PROGRESS}.
        val retryExistingImages = mutableMapOf<Uri, String>()
        photoPickerFormElement.getImageNames().forEach { (uri, status) ->
            if (status == "FAIL") {
                retryExistingImages[uri] = "PROGRESS"
            } else {
                retryExistingImages[uri] = status
            }
        }
        photoPickerFormElement.setImageNames(retryExistingImages)

        // The model reports back through didSubmitPhotos, which turns PROGRESS into DONE, or
        // didFailSubmitWithError, which turns it into FAIL.
        getPhotoPickerModel().submitPhotos(
            PhotoPicker_DataModel.ACTION.create,
            PhotoPicker_DataModel.APPLICATION.property_agreement,
            photoPickerFormElement.getImageCounts(),
            photoPickerFormElement.getImageNames()
        )
    }

    // Party 3's company contact; changes go through onCompanyContactChanged2 and the plain
    // required check.
    private fun configureCompanyContactField(field: FormCustomEditTextElement) {
        field.z0(getString(hk.com.squarefoot.app.R.string.agreement_contact_company_contact))
        field.n0(getString(hk.com.squarefoot.app.R.string.form_please_enter))
        field.i0(8388613)
        field.e0(false)
        field.G0(false)
        field.setNeedsValidation(true)
        field.x0(1)
        field.s0(1)
        field.q0(5)
        field.T().add { value, element ->
            onCompanyContactChanged2(field, this, value, element)
        }
    }

    lateinit var uriIndexes: MutableMap<Uri, Int>

    // Party 4's English name, validated on each change in the plain required group.
    private fun setupEnglishNameField(element1: FormCustomEditTextElement) {
        element1.z0(getString(R.string.agreement_contact_name) + "(" + getString(R.string.form_translate_eng) + ")")
        element1.n0(getString(R.string.form_please_enter))
        element1.i0(Gravity.END)
        element1.e0(false)
        element1.G0(false)
        element1.setFocusable(true)
        element1.x0(1)
        element1.s0(InputType.TYPE_CLASS_TEXT)
        element1.q0(6)
        element1.T().add { s, element ->
            element1.setContainerVisible((s?.length ?: 0) > 0)
            validateElement(element)
        }
    }

    // Shared passport number setup of parties 3 and 4, checked only for non-blank text.
    private fun setupPassportField(element1: FormCustomEditTextElement) {
        element1.z0(getString(R.string.agreement_contact_doc_no, getString(R.string.agreement_contact_passport)))
        element1.n0(getString(R.string.form_please_enter))
        element1.i0(Gravity.END)
        element1.e0(false)
        element1.y0(true)
        element1.setFocusable(true)
        element1.x0(1)
        element1.G0(false)
        element1.setType(FormCustomEditTextElement.TYPE.HKID)
        element1.s0(InputType.TYPE_CLASS_TEXT)
        element1.q0(5)
        element1.T().add { s, element ->
            element1.setContainerVisible((s?.length ?: 0) > 0)
            validateElement(element)
        }
    }

    // Party 1's English name; G0 receives the negation of isAgencyType, since
    // applyContactToSection also leaves it out for agencies.
    private fun setupPersonalEnglishNameField(element1: FormCustomEditTextElement) {
        element1.z0(getString(R.string.agreement_contact_name) + "(" + getString(R.string.form_translate_eng) + ")")
        element1.n0(getString(R.string.form_please_enter))
        element1.i0(Gravity.END)
        element1.e0(false)
        element1.setFocusable(true)
        element1.x0(1)
        element1.G0(!isAgencyType())
        element1.s0(InputType.TYPE_CLASS_TEXT)
        element1.q0(5)
        element1.T().add { s, element ->
            element1.setContainerVisible((s?.length ?: 0) > 0)
            validateElement(element)
        }
    }

    // Party 4's Chinese name only tracks whether it holds text and is not validated on change.
    private fun setupChineseNameField(element1: FormCustomEditTextElement) {
        element1.z0(getString(R.string.agreement_contact_name) + "(" + getString(R.string.form_translate_chi) + ")")
        element1.n0(getString(R.string.form_please_enter))
        element1.i0(Gravity.END)
        element1.e0(false)
        element1.G0(false)
        element1.x0(1)
        element1.s0(InputType.TYPE_CLASS_TEXT)
        element1.q0(6)
        element1.T().add { s, element ->
            element1.setContainerVisible((s?.length ?: 0) > 0)
        }
    }

    // Runs the pending action only while this fragment is still on top of the back stack.
    private fun runActionIfTopOfStack() {
        if (isAdded && parentFragmentManager.backStackEntryCount == getBackStackPosition()) {
            ActionRunner().execute(getPendingAction())
        }
    }

    // Must run before setupForm because it assigns rv_property_agreement. It also makes this
    // fragment the delegate of the photo model and the form data model, which builds both lazy
    // values.
    private fun initViews() {
        headerText = requireView().findViewById(R.id.tv_tool_bar_title)
        headerLayout = requireView().findViewById(R.id.rl_tool_bar_back)
        footerText = requireView().findViewById(R.id.tv_tool_bar_submit)
        footerLayout = requireView().findViewById(R.id.rl_loading)
        footerText?.setVisibility(View.VISIBLE)
        footerText?.setText(requireContext().getString(R.string.common_confirm))

        headerText?.setText(getTypeInfoTitle())
        headerLayout?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // The back arrow saves without validating the fields, but only once no upload is
                // running or failed.
                if (checkPhotoUploads()) {
                    CoroutineScope(Dispatchers.Main).launch {
                        saveAgreement()
                    }
                }
            }
        })

        footerText?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // The submit text validates with the reminder dialog, then checks uploads, and
                // only then confirms the agreement.
                if (handleReminderToggle(true)) {
                    if (checkPhotoUploads()) {
                        CoroutineScope(Dispatchers.Main).launch {
                            confirmAgreement()
                        }
                    }
                }
            }
        })

        rv_property_agreement = requireView().findViewById(R.id.rv_property_agreement)

        rv_property_agreement.setLayoutManager(LinearLayoutManager(requireContext()))

        // 加入 OnScrollListener，當用戶開始滑動頁面時，清除焦點並隱藏鍵盤。
        rv_property_agreement.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0) {
                    requireView().clearFocus()
                    hideKeyboardForFragment()
                }
            }
        })

        // From here on submitPhotos results arrive in didSubmitPhotos and didFailSubmitWithError.
        photoPickerModel.setDelegate(this)

        getFormDataModel().setDelegate(this)
    }

    // Party 4's company contact, validated on each change in the plain required group.
    private fun setupCompanyContactField(element1: FormCustomEditTextElement) {
        element1.z0(getString(R.string.agreement_contact_company_contact))
        element1.n0(getString(R.string.form_please_enter))
        element1.i0(Gravity.END)
        element1.e0(false)
        element1.G0(false)
        element1.setFocusable(true)
        element1.x0(1)
        element1.s0(InputType.TYPE_CLASS_TEXT)
        element1.q0(5)
        element1.T().add { s, element ->
            element1.setContainerVisible((s?.length ?: 0) > 0)
            validateElement(element)
        }
    }

    // Shared HKID setup of parties 3 and 4; the HKID type makes validateElement apply
    // validateHkid.
    private fun setupHkidField(element1: FormCustomEditTextElement) {
        element1.z0(getString(R.string.agreement_contact_hkid))
        // The hint shows the expected HKID layout of one letter, six digits and a bracketed
        // check character.
        element1.n0("A123456(7)")
        element1.i0(Gravity.END)
        element1.e0(false)
        element1.G0(false)
        element1.y0(true)
        element1.setFocusable(true)
        element1.x0(1)
        element1.setType(FormCustomEditTextElement.TYPE.HKID)
        element1.s0(InputType.TYPE_CLASS_TEXT)
        element1.q0(6)
        element1.T().add { s, element ->
            element1.setContainerVisible((s?.length ?: 0) > 0)
            validateElement(element)
        }
    }

    private val idDocScanText: String by lazy {
        requireContext().resources
            .getString(
                R.string.agreement_contact_scan,
                requireContext().resources.getString(R.string.agreement_contact_id_doc)
            )
    }

    // Used as retryAction by didFailWithError; when run it navigates only while the fragment is
    // still added.
    private fun createRedirectAction(redirectTo: AppNavigation): () -> Unit {
        return { onRedirect(redirectTo) }
    }

    fun buildAgreementEntries() {
        // Reads the four sections back into Contact2 rows in section order. A section only gives a
        // row when its header's isRequired is true and at least one value is filled; kept rows are
        // numbered 1 upward without gaps. Example: sections 1 and 3 filled, 2 and 4 empty, gives
        // rows with positions "1" and "2".
        agreementItems.clear()
        var index =0

        // newRowCount only grows when a row is kept, while index below counts every section so it
        // stays aligned with contacts.
        var newRowCount = 1
        // Set by each section's header; since Header comes first in every section list, the value
        // applies to that section's own row.
        var hasRequiredRow = false
        formSections.forEachIndexed { sectionIndex, it ->
            val rowItem = Contact2()
            rowItem.position = "${newRowCount}"
            it.second.forEach {

                when (it.first) {
                    "Header" -> {
                        // The element must be a TextViewFormField for the cast to succeed.
                        val elem = (formBuilder.getElement(it.second.ordinal) as TextViewFormField)
                        if (elem.isRequired) {
                            hasRequiredRow = true
                        } else {
                            hasRequiredRow = false
                        }
                    }

                    "IsHK" -> {
                        // hkidPassportno
                        val f = (formBuilder.getElement(it.second.ordinal) as TextFormElement2)
                        // A switch at on stores passport; off, null or any other value stores
                        // hkid.
                        rowItem.hkidPassportno = if (f.value == "on") "passport" else "hkid"
                    }

                    "passportno" -> {
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.passportno = f.value
                    }

                    "HKID" -> {
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.hkid = f.value
                    }

                    "InfoType" -> {
                        // iscompany
                        val f = (formBuilder.getElement(it.second.ordinal) as RadioButtonField)
                        // The company key stores "1"; personal or no choice stores "0".
                        rowItem.iscompany = if (f.value == "company") "1" else "0"
                    }

                    "Phone" -> {
                        //phone1
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.phone1 = f.value
                    }

                    "Address" -> {
                        //address
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.address = f.value
                    }

                    "NameChi" -> {
                        //name
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.name = f.value
                    }

                    "agencyLicensePersonal" -> {
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.agencyLicensePersonal = f.value
                    }

                    "agencyLicenseCompany" -> {
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.agencyLicenseCompany = f.value
                    }

                    "agencyCompanyName" -> {
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.agencyCompanyName = f.value
                    }

                    "CompNumber" -> {
                        //companyno
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.companyno = f.value
                    }

                    "Email" -> {
                        // email
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.email = f.value
                    }

                    "Contact" -> {
                        //nameContact
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.nameContact = f.value
                    }

                    "NameEng" -> {
                        //nameEng
                        val f =
                            (formBuilder.getElement(it.second.ordinal) as FormCustomEditTextElement)
                        rowItem.nameEng = f.value
                    }

                    "HKIDPic" -> {
                        // idDocLoadPicForm / uploadIdDocPicForm
                        if (agreementType != TYPE.AGENCY) {
                            // Agency parties never carry ID pictures; for other types only a
                            // picker whose selected flag is true adds any.
                            if ((formBuilder.getElement(it.second.ordinal) as ImagePickerFormElement).selected) {
                                val selectedItems =
                                    (formBuilder.getElement(it.second.ordinal) as ImagePickerFormElement).imageCountProvider?.invoke()
                                val uploadedImageWithUri =
                                    (formBuilder.getElement(it.second.ordinal) as ImagePickerFormElement).imageUrls
                                // The contact at the same section index supplies the already known
                                // picture records, so reused images keep their ids; with fewer
                                // contacts than sections the value is null.
                                val kpf = if ((contacts?.size ?: 0) > 0) {
                                    if ((contacts?.size ?: 0) > index) {
                                        contacts?.get(index)?.idDocLoadPicForm?.picFormItems
                                    } else {
                                        null
                                    }
                                } else {
                                    null
                                }

                                // Only images that have a file name in imageUrls make it into the
                                // list; images without one are left out.
                                val pics =
                                    reOrderUploadedImage(selectedItems, uploadedImageWithUri, kpf)
                                // A null result, from an empty selection or a JSON failure, leaves
                                // both picture fields of the row unset.
                                if (pics != null) {
                                    rowItem.idDocLoadPicForm = PicForm(picFormItems = pics)
                                    rowItem.uploadIdDocPicForm = getAltGson().toJson(pics)
                                }
                            }
                        }

                    }

                }

            }
            if (hasRequiredRow) {
                // A row is empty only when every text field is blank, the switch is not at
                // passport and pics is empty, so a party whose switch is on is always kept.
                val isEempty = rowItem.name.isNullOrEmpty() &&
                        rowItem.nameEng.isNullOrEmpty() &&
                        rowItem.phone1.isNullOrEmpty() &&
                        rowItem.email.isNullOrEmpty() &&
                        rowItem.companyno.isNullOrEmpty() &&
                        rowItem.nameContact.isNullOrEmpty() &&
                        rowItem.address.isNullOrEmpty() &&
                        rowItem.hkid.isNullOrEmpty() &&
                        rowItem.hkidPassportno != "passport" &&
                        rowItem.pics.isNullOrEmpty()
                if (!isEempty) {
                    // Usage "1" marks the row in use; didLoadForm and hasValidContacts only accept
                    // contacts whose usage contains "1".
                    rowItem.usage = "1"
                    rowItem.role = agreementType?.name
                    agreementItems.add(rowItem)
                    newRowCount += 1
                }
            }

            index += 1

        }

        Log.i(logTag, "${agreementItems.size}")
        // Only new agreements are written to preferences, with nulls kept so every field appears
        // in the stored JSON.
        if (action == AgreementFormDataModel.ACTION.new_) {
            val gson = GsonBuilder().serializeNulls().create()
            val str = gson.toJson(agreementItems)
            saveContactJson(str)
        }

    }

    fun getInfoItems(): List<ModeItem> {
        return fieldLazy.value
    }

    // The file name starts with the media type and a timestamp down to the second; createTempFile
    // adds a random part, so two files in the same second still differ.
    fun createMediaFile(mediaType: MediaType): File {
        val timeStamp: String = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
        val prefix: String = mediaType.toString() + "_" + timeStamp

        var file: File? = null
        // A fixed folder in public external storage, shared by every call.
        val directory =
            Environment.getExternalStoragePublicDirectory("28Hse")
        // mkdir creates only this last level; if the folder still does not exist, createTempFile
        // throws IOException.
        if (!directory.exists()) {
            directory.mkdir()
        }
        val ext: String = when (mediaType) {
            MediaType.IMAGE -> ".jpg"
            MediaType.VIDEO -> ".mp4"
        }

        // The extension chosen above becomes the suffix: .jpg for images and .mp4 for video.
        file = File.createTempFile(prefix, ext, directory)
        return file
    }

    fun saveSignatureImage(byteArray: ByteArray) {

        val mediaType = MediaType.IMAGE
        val folderName = "28Hse"
        // Before Android Q the file is created directly in public storage and exposed through a
        // FileProvider. The authority is the package name plus ".provider", which must match the
        // provider declared for the app. The signature bytes are written to the file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val file = createMediaFile(mediaType)
            FileOutputStream(file).use { it.write(byteArray) }
            imageFileName = file.name
            imageUri = FileProvider.getUriForFile(
                requireContext(),
                requireContext().applicationContext.packageName + ".provider",
                file
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later the image goes through MediaStore into a subfolder of DCIM instead of
            // a direct file.
            val directory_type = Environment.DIRECTORY_DCIM
            val timeStamp: String = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(
                Date()
            )
            val filename = ("INK_" + timeStamp)

            val cv = ContentValues()
            cv.put(MediaStore.Downloads.DISPLAY_NAME, filename)
            cv.put(MediaStore.Downloads.MIME_TYPE, "image/jpeg")
            cv.put(
                MediaStore.Downloads.RELATIVE_PATH,
                "$directory_type/$folderName"
            )
            val resolver = requireContext().contentResolver
            // The row is inserted first and filled afterwards, so the stored image appears only
            // once IS_PENDING is set back to 0 below.
            imageUri =
                resolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)
            try {

                resolver.openFileDescriptor(imageUri!!, "w", null).use { pfd ->
                    val fos = FileOutputStream(pfd?.fileDescriptor)
                    fos.write(byteArray)
                    fos.close()
                }
            } catch (e: Exception) {
                ErrorReporter.getInstance().report(e)
            }

            // The same values object is cleared and reused to carry only IS_PENDING for the
            // update.
            cv.clear()

            // IS_PENDING is for API >= 29
            cv.put(MediaStore.Images.Media.IS_PENDING, 0)

            resolver.update(imageUri!!, cv, null, null)

        } else {
            // Save the image to a file in the public directory
            val file = createMediaFile(mediaType)
            imageFileName = file.name
            imageUri = Uri.fromFile(file)
        }
    }

    fun getPhoneNumberUtil(): PhoneNumberUtil {
        return phoneNumberUtil.value
    }

    // One preference key per type; a BUYER or null type writes nothing.
    fun saveContactJson(str: String) {
        when (agreementType) {
            TYPE.TENANT -> AppUtils.putPreference(str, "tenantContact")
            TYPE.LANDLORD -> AppUtils.putPreference(str, "landordContact")
            TYPE.AGENCY -> AppUtils.putPreference(str, "agencyContact")
            else -> {

            }
        }

    }

    // A BUYER or null type gives null, which reaches contacts through setPhotoItems and leaves the
    // picture lookup in buildAgreementEntries without records.
    fun getContactForType(): List<Contact2>? {
        var contacts: List<Contact2>? = null
        when (agreementType) {
            TYPE.TENANT -> {
                contacts = formStore.value.agreementTenantContact;
            }

            TYPE.LANDLORD -> {
                contacts = formStore.value.agreementLandordContact;
            }

            TYPE.AGENCY -> {
                contacts = formStore.value.agreementAGENCYContact;
            }

            else -> {}
        }
        return contacts

    }

    // The party word with pos appended. Example: TENANT with "3" gives the tenant word followed by
    // 3; a null type gives empty text.
    fun getTypeLabel(pos: String): String {
        return when (agreementType) {
            TYPE.TENANT -> requireContext().getString(R.string.agreement_tenant) + pos

            TYPE.LANDLORD -> requireContext().getString(R.string.agreement_landlord) + pos

            TYPE.BUYER -> requireContext().getString(R.string.agreement_buyer) + pos

            TYPE.AGENCY -> requireContext().getString(R.string.agreement_agent) + pos

            else -> ""
        }
    }

    // TYPE.valueOf throws IllegalArgumentException for any text that is not a TYPE constant's
    // name, including a type argument missing from the bundle.
    fun parseType(tag: String): TYPE {
        return TYPE.valueOf(tag)
    }

    // OCR failures show no message; the fields keep whatever the user typed.
    override fun didFailOCRWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {


        // Closes the dialogs this fragment shows, including the progress dialog opened before
        // scanning.
        AppUtils.dismissFragmentDialogs(this)
    }

    fun isAgencyType() = (agreementType == TYPE.AGENCY)

    private lateinit var pickedUris : Map<Uri, Int>

    // Keeps the bytes, shows them in photoView when both exist, and always writes them out through
    // saveSignatureImage.
    override fun didSignature(bitmap: ByteArray?) {
        Log.i(logTag54,"bitmap:" + bitmap)
        photoBytes = bitmap
        if (photoBytes != null){
            photoView?.setImageBitmap(decodeBitmap(photoBytes!!))
        }
        // A null signature is written as an empty byte array.
        saveSignatureImage(bitmap ?: ByteArray(0))
    }

    override fun didSubmit(msg: String) {
    }

    // Receives the picker's full selection, each Uri with its number. New Uris are marked
    // PROGRESS, an upload runs when any Uri is new or has a status without DONE, and the picker
    // then holds the selection as its counts; OCR may follow for a personal HKID holder.
    override fun didSelectPic(selectedItems: MutableMap<Uri, Int>) {
        pickedUris = selectedItems.map { it.toPair() }.toMap()

        Log.i(logTag54,"didSelectPic :" + selectedItems.size)
        for ((key, value) in selectedItems) {
            Log.i(logTag54,"didSelectPic key:" + key + " value:" + value)
        }
        // Both maps come from the picker recorded in selectedIndex, so that tag must still point
        // at the picker that opened.
        val imageNames = (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageNames
        val imageUrls = (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageUrls
        for ((key, value) in imageUrls) {
            Log.i(logTag54,"uploadedImageWithUri - key:" + key + "  value:" + value)
        }
        // an upload is needed for new images and for any earlier image not yet marked DONE
        var hasUOP = false
        // Only selected Uris are looked at; images dropped from the selection keep their entries
        // in imageUrls and in the status map.
        for ((key, value) in selectedItems) {
            if(!imageUrls.containsKey(key)){
                imageNames[key] = "PROGRESS"
                hasUOP = true
            }else{
                // A Uri already in imageUrls must have a status entry for the !! to hold. Loaded
                // pictures carry EXIST, which does not contain DONE, so selecting them again also
                // triggers a submit.
                if (imageNames[key]!!.contains("DONE")){
                }else{
                    hasUOP = true
                }
            }
        }
        (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageUrls  = imageUrls
        (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageCounts  = selectedItems
        (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageNames  = imageNames


        // The whole selection is sent, not only the new images.
        if(hasUOP){
            photoPickerModel.let{ model -> model.submitPhotos(PhotoPicker_DataModel.ACTION.create, PhotoPicker_DataModel.APPLICATION.property_agreement, selectedItems, (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageNames)}
        }
        //ocr

        if(selectedItems.size > 0){
            // Null tags fall back to 0, which disables OCR below.
            val focusTag = focusIndex ?: 0
            val infoTypeTag = infoTypeFormTag ?: 0
            if (focusTag != 0 && infoTypeTag != 0) {
                val focusFE = formBuilder.getFormElement(focusTag) as TextFormElement2
                val infoTypeFE = formBuilder.getFormElement(infoTypeTag) as RadioButtonField
                // Example: a party whose switch is off and whose segment is personal starts OCR on
                // the selected images; a company or a passport holder does not.
                if (focusFE.value?.contains("off") == true && infoTypeFE.value == "personal") {
                    showProgressDialog()
                    OCRDataModel(requireContext()).apply {
                        delegate = this@AgreementPersonalInfoViewController
                        scanImages(selectedItems)
                    }
                }
            }
        }
    }

    // A cancelled pick only replaces the picker's counts; statuses, file names and uploads are
    // left alone.
    override fun didSelectCaneclPic(selectedItems: MutableMap<Uri, Int>) {
        for ((key, value) in selectedItems) {
            Log.i(logTag54,"didSelectCaneclPic key:" + key + " value:" + value)
        }
        (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageCounts  = selectedItems
    }

    // Picks one list from the result for the agreement type as written below and applies each
    // contact whose usage contains "1".
    override fun didLoadForm(loadFormResult: LoadFormResult?) {
        var contacts2: List<Contact2>? = null
        when (agreementType) {
            TYPE.LANDLORD -> contacts2 = loadFormResult?.tenantContacts
            TYPE.TENANT -> contacts2 = loadFormResult?.landlordContacts
            TYPE.BUYER -> contacts2 = loadFormResult?.buyerContacts
            TYPE.AGENCY -> contacts2 = loadFormResult?.agencyContacts
            null -> contacts2 = null
        }
        // Sections are counted over all contacts, used or not, so an unused contact leaves its
        // section untouched; a fifth contact matches no section and is ignored.
        var i = 1
        contacts2?.forEach { contact2 ->
            if(contact2.usage?.contains("1") == true){
                // isHide is true here, so applyContactToSection fills and updates every field of
                // the section.
                applyContactToSection(i.toString(), contact2, true)
            }
            i += 1
        }
    }

    // Looks through each text line and keeps the first match of each pattern. Party 1 takes the
    // name, English name and ID number the card result supplies directly, parties 2 to 4 take
    // these pattern matches, and any other selectedIndex changes nothing.
    override fun didOCRScan(cardResult: CardResult?) {
        var hkid: String? = null
        var engName: String? = null
        var chiName: String? = null
        // One or two capital letters, six digits and a bracketed digit, pipe or A; the match is
        // tried after spaces are removed, so A123 456(7) is found as A123456(7).
        val hkidRegex = "[A-Z]{1,2}[0-9]{6}\\([0-9|A]\\)".toRegex()
        // A run of capitals and spaces followed by at least one space-separated word starting with
        // a capital and then lower case letters or dots.
        val engNameRegex = "[A-Z ]+( [A-Z][a-z.]+)+".toRegex()
        val chiNameRegex = "[\\u4e00-\\u9FFF]+".toRegex()
        // Commas are removed before splitting, so they never break a name match.
        val cardLines = cardResult?.text?.replace(",", "")?.lines()
        if((cardLines?.size ?: 0) > 0){
            cardLines?.forEach {
                if (hkid == null){
                    // Spaces are removed only for this match; the name patterns see the line as it
                    // is.
                    hkid = hkidRegex.find(it.replace(" ",""))?.value
                }
                if (engName == null){
                    engName = engNameRegex.find(it)?.value
                }
                if (chiName == null) {
                    chiNameRegex.find(it)?.value?.also {
                        // Han runs longer than six characters are ignored, and later lines are
                        // still searched for a shorter one.
                        if (it.length <= 6)
                            chiName = it
                    }

                }
            }
        }
        Log.i("didOCRScan", "HKID: $hkid engName: $engName chiName: $chiName")
        when (selectedIndex){
            // Null values from a missing card result overwrite the party's fields with null.
            FormTag.HKIDPic_1.ordinal -> {
                (formBuilder.getFormElement(FormTag.NameChi_1.ordinal) as FormCustomEditTextElement).value = cardResult?.name
                (formBuilder.getFormElement(FormTag.NameEng_1.ordinal) as FormCustomEditTextElement).value = cardResult?.nameEng
                (formBuilder.getFormElement(FormTag.HKID_1.ordinal) as FormCustomEditTextElement).value = cardResult?.idcardNumber
            }
            // Matches found in the card text fill party 2's fields, and a pattern with no match
            // writes null.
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
        }
        dismissFragmentDialogs()
    }

    override fun didLoadFormJson(loadFormResultJson: JSONObject?) {

    }

    override fun didRequestFormFormat(sampleLeaseNote: String?, sampleLeaseUrl: String?, sampleAgreementDownloadNotes: String?, downloadLinks: JSONArray?) {

    }

    // Adds each returned file name for Uris not yet in imageUrls and leaves existing names.
    // Example: statuses {a: PROGRESS, b: FAIL} become {a: DONE, b: FAIL}.
    override fun didSubmitPhotos(filenames: MutableMap<Uri, String>) {
        var imageUrls = (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageUrls

        // A Uri that already has a file name keeps it, so a resubmitted image does not change its
        // stored name.
        for ((key, value) in filenames){
            if (!imageUrls.containsKey(key)){
                imageUrls[key] = value
            }
        }
        (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageUrls  = imageUrls
        Log.i(logTag54,"didSubmitPhotos done")
        var imageNames = LinkedHashMap<Uri,String>()
        // Builds a new ordered map so the picker receives a fresh status map rather than one
        // changed in place.
        for ((key, value) in (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageNames) {
            if (value == "PROGRESS"){
                imageNames[key] = "DONE"
            }else{
                imageNames[key] = value
            }
        }
        (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).imageNames  = imageNames
    }

    // Every PROGRESS status becomes FAIL, the element is told its statuses changed, and while the
    // fragment is added an alert offers the two ways on.
    override fun didFailSubmitWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        Log.e(logTag54,"New1 didFailSubmitWithError - " + errorMsg)
        val imagePickerElement = formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement
        val imageNames2 = imagePickerElement.imageNames
        var imageNames2New = LinkedHashMap<Uri,String>()
        for ((key, value) in imageNames2) {
            if (value == "PROGRESS"){
                imageNames2New[key] = "FAIL"
            }else{
                imageNames2New[key] = value
            }
        }
        // Statuses other than PROGRESS, such as DONE or EXIST, are kept.
        imagePickerElement.imageNames  = imageNames2New

        // Called only when the element has a listener set.
        imagePickerElement.onImageNamesChanged?.invoke()

        // When detached, only the statuses change and no dialog is shown.
        if (isAdded){
            dismissFragmentDialogs()
            AppUtils.showAlertDialog(
                this,
                requireContext(),
                getString(R.string.photoPicker_upload_error),
                errorMsg,
                R.drawable.cloud_cross,
                resources.getString(R.string.common_confirm),
                resources.getString(R.string.common_delete),
                resources.getString(R.string.furniture_form_picture_upload_again),
                onConfirm = createSyncCallback(),
                onCancel = createCheckAction2())
        }
    }

    // Returns early when detached; otherwise stores the message and code, prepares a navigation
    // retry when a target is given, and shows the error.
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: AgreementFormDataModel.TAG?
    ) {
        Log.e(logTag54,"New2 didFailSubmitWithError - " + errorMsg)
        // dismissDialogs needs a context, so it only runs while added.
        if (isAdded){
            dismissDialogs(requireContext())
        }else{
            return
        }
        // These are kept in the fragment after the dialog is dismissed.
        lastErrorMsg3 = errorMsg
        documentId = errorCode

        // Without a redirect target the retryAction set earlier, if any, stays.
        redirectTo?.let {
            retryAction = createRedirectAction(it)
        }

        showError(errorMsg, errorCode = errorCode)
    }

    // Reads the arguments and takes over back presses.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A type or action missing from the arguments becomes text that valueOf rejects, so
            // onCreate throws.
            agreementType = parseType(it.getString("type") ?: "")
            action = actionOf(it.getString("action") ?: "")
            contactName = it.getString("detailUrl")
            labelText = it.getString("privacyProtection")
        }

        // Back presses are always consumed: with uploads settled the proceed coroutine runs,
        // otherwise the upload dialog shows and the fragment stays.
        val callback = object : OnBackPressedCallback(
            true // default to enabled
        ) {
            override fun handleOnBackPressed() {
                if (checkPhotoUploads()) {
                    CoroutineScope(Dispatchers.Main).launch {
                        ProceedAgreementCoroutine(this@AgreementPersonalInfoViewController).run()
                    }
                }
            }
        }

        // Tied to this fragment's lifecycle, so the dispatcher drops the callback when the
        // fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, callback)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_agreement_personal_info_view_controller, container, false)
    }

    override fun onDestroy() {
        AppUtils.removeFragmentById(this, id)
        super.onDestroy()
    }

    // Removes the listener added in onViewCreated and detaches the adapter so the list no longer
    // holds the form's rows.
    override fun onDestroyView() {
        super.onDestroyView()
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        rv_property_agreement.adapter = null
    }

    override fun onPause() {
        super.onPause()
        // Page timing is reported only while the analytics preference is on; onPause ends what
        // onResume started under the same logTag.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logFragmentScreenView(this, "${logTag}_onResume")
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    // The order matters: views first, then the form, then the listener, then loading the contacts
    // into the built form.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppUtils.logFragmentScreenView(this, "$logTag")

        // Assigns rv_property_agreement, which setupForm passes to the builder.
        initViews()
        setupForm()

        Log.i(logTag, "isAgency ${isAgencyType()}")

        // Runs the upload check once; with no picker opened yet it passes straight through.
        ActionRunner()
            .run(createCheckAction())

        // Paired with the removal in onDestroyView.
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)


        CoroutineScope(Dispatchers.Main).launch {
            // A new agreement fills the photos directly; any other action waits for the
            // "ToContacts" result, whose ContactsFormData are stored under the agreement type's
            // name.
            if (action == AgreementFormDataModel.ACTION.new_) {
                // setPhotoItems only assigns contacts; for a new agreement they are the ones saved
                // in preferences for this type.
                setPhotoItems(photoItems)
            } else {
                // The contacts come back from the contacts screen, keyed by the agreement type
                AppUtils.setFragmentResultListener(this@AgreementPersonalInfoViewController, "ToContacts") { _, bundle ->
                    val result = bundle.getParcelable<ContactsFormData>(agreementType?.name)
                    setPhotoItems(result?.contactsFormData)
                    Log.i(logTag, "ToAgreementInfo done")
                }
            }

            // Already on the main thread, so this only waits for the load coroutine to finish
            // before finishForm runs.
            withContext(Dispatchers.Main) {
                LoadAgreementItemsCoroutine(this@AgreementPersonalInfoViewController).run()
            }

            // finishForm runs once the contacts are in the form, so it saves and publishes them,
            // not the empty form.
            finishForm()
        }
    }

    /** form buttons */
    fun updateAddButton() {
        (formBuilder[FormTag.Add.ordinal] as FormButtonElement).G0(false)
        // G0(false) goes to the add button first; the first section header for which U() returns
        // true passes G0(true) and the return ends the method there.
        formSections.forEach { section ->
            section.second.forEach { fields ->
                if (!(fields.first == "Header")) {
                    return@forEach
                }
                val field = formBuilder[fields.second.ordinal] as TextViewFormField
                // The name isEmpty holds the negation of U() on the header.
                val isEmpty = !field.U()
                if (!isEmpty) {
                    (formBuilder[FormTag.Add.ordinal] as FormButtonElement).G0(true)
                    return
                }
            }
        }
    }

    // Builds one picture record per selected Uri that has an uploaded file name, in the
    // selection's order. A known record, matched by upload_temp_url, keeps its id, file name and
    // flags; a new one gets an empty id and a pdf flag from its file name. The maps become
    // PicFormItem objects through a JSON round trip.
    fun reOrderUploadedImage(selectedItems: Map<Uri, Int>?,
                             uploadedImageWithUri: Map<Uri, String>?,
                             uploadedKeyPicFormItems: List<PicFormItem>?): List<PicFormItem>? {
        val imageList: MutableList<Map<String, String>> = mutableListOf()
        selectedItems?.forEach { selectedItem ->
            val fileName = uploadedImageWithUri?.get(selectedItem.key)
            // Selected images without an uploaded file name, such as ones still uploading, are
            // left out.
            if (fileName != null) {
                var item: PicFormItem? = uploadedKeyPicFormItems?.firstOrNull { i ->
                    i.uploadTempUrl == selectedItem.key.toString()
                }
                // The match compares the record's upload_temp_url with the Uri's text, so records
                // saved from an earlier selection only match the same Uri. The pdf flag of a new
                // record ignores case, so a name ending in .PDF gives "1".
                if (item == null) {
                    imageList.add(mapOf(
                            "pic_id" to "",
                        "pic_file_name" to (uploadedImageWithUri?.get(selectedItem.key) ?: return@forEach),
                        "pic_file_extension" to "jpg",
                        "pic_is_tif" to "0",
                        "upload_temp_url" to selectedItem.key.toString(),
                        "pic_is_pdf" to if (uploadedImageWithUri?.get(selectedItem.key)
                                ?.contains(".pdf", true) == true) {
                            "1"
                        } else {
                            "0"
                        }
                    ))
                } else {
                    // Known records keep their picture id and name, so the server side sees the
                    // same picture and not a new upload.
                    imageList.add(mapOf(
                        "pic_id" to item!!.picId.toString(),
                        "pic_file_name" to item!!.picFileName,
                        "pic_file_extension" to "jpg",
                        "pic_is_tif" to (if (item!!.picIsTif == true) "1" else "0"),
                        "upload_temp_url" to item!!.uploadTempUrl,
                        "pic_is_pdf" to if (item!!.picIsPdf == true) "1" else "0"
                    ))
                }
            }
        }
        Log.i(logTag, "reOrderUploadedImage - $imageList")
        // Any Gson failure is logged and gives null, which buildAgreementEntries treats as no
        // pictures.
        return try {
            gson.fromJson<List<PicFormItem>>(gson.toJson(imageList), object : TypeToken<List<PicFormItem>>() {}.type)
        } catch (e: Exception) {
            null.apply {
                Log.e(logTag, "Klaxon error - $e")
            }
        }
    }

    // Fills the fields of the section keyed by index from the contact; fields are only touched when isHide is true.
    fun applyContactToSection(index: String, contact: Contact2, isHide: Boolean) {
        formSections.find { it.first == index }?.let { section ->
            section.second.forEach {
                // The when and every setter inside it only run when isHide is true.
                if (isHide) when(it.first) {
                    "NameChi" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        G0(isHide)
                        E0(contact.name)
                    }
                    "NameEng" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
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
                        // A blank iscompany keeps the default items; otherwise personal is marked
                        // for "0" and company for "1".
                        setOptions(
                                if (!((contact.iscompany?.length ?: 0) == 0)) listOf(
                                        ModeItem("personal", getString(hk.com.squarefoot.app.R.string.agreement_contact_personal), contact.iscompany?.equals("0")?:false),
                                        ModeItem("company", getString(hk.com.squarefoot.app.R.string.agreement_contact_company), contact.iscompany?.equals("1")?:false)
                                ) else getInfoItems())

                        G0(isHide && !isAgencyType())
                    }
                    "IsHK" -> formBuilder.getElement<TextFormElement2>(it.second.ordinal).apply {
                        // A value containing passport puts the switch on, anything else off.
                        E0(if (contact.hkidPassportno?.contains("passport") == true) "on" else "off")
                        // G0 gets true only for a personal, non-agency contact.
                        G0((contact.iscompany?.equals("0") ?: false) && isHide && !isAgencyType())
                    }
                    "Contact" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        E0(contact.nameContact)
                        // Contact person and company number get true only for a company contact,
                        // the opposite of the switch and ID fields.
                        G0((contact.iscompany?.equals("1") ?: false) && isHide && !isAgencyType())
                    }
                    "CompNumber" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        E0(contact.companyno)
                        G0((contact.iscompany?.equals("1") ?: false) && isHide && !isAgencyType())
                    }
                    "HKID" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        E0(contact.hkid)
                        // HKID and passport number get true only for a personal, non-agency
                        // contact whose hkidPassportno names that document, so at most one of them
                        // does.
                        G0((contact.iscompany?.equals("0") ?: false) && isHide && !isAgencyType() && contact.hkidPassportno?.contains("hkid") == true)
                    }
                    "passportno" -> formBuilder.getElement<FormCustomEditTextElement>(it.second.ordinal).apply {
                        E0(contact.passportno)
                        G0((contact.iscompany?.equals("0") ?: false) && isHide && !isAgencyType() && contact.hkidPassportno?.contains("passport") == true)
                    }
                    "HKIDPic" -> { if (action == AgreementFormDataModel.ACTION.new_) {
                        // For a new agreement the pictures come from the JSON in
                        // uploadIdDocPicForm and are numbered 1 upward with status EXIST, each
                        // with its number as its file name.
                        try {
                            var picFormItems = Gson().fromJson<List<PicFormItem>>(contact.uploadIdDocPicForm, object : TypeToken<List<PicFormItem>>() {}.type)
                            formBuilder.getElement<ImagePickerFormElement>(it.second.ordinal).apply {
                                G0(isHide && !isAgencyType())
                                imageUrls.clear()
                                picFormItems.forEachIndexed { i, fs ->
                                    imageNames[Uri.parse(fs.uploadTempUrl)] = "EXIST"
                                    // Counts are added to any already present rather than
                                    // replacing them.
                                    imageCounts = imageCounts + (Uri.parse(fs.uploadTempUrl) to i.inc())
                                    imageUrls[Uri.parse(fs.uploadTempUrl)] = i.inc().toString()
                                }
                            }
                        } catch (e: Exception) {
                            // A JSON failure is reported and the section's other fields stay
                            // filled.
                            e.printStackTrace()
                            ErrorReporter.getInstance().report(e)
                        }
                    } else if (contact.idDocLoadPicForm != null){
                            // For other actions the pictures come from idDocLoadPicForm, keeping
                            // their real file names and pdf flags, and the counts are replaced as
                            // a whole.
                            formBuilder.getElement<ImagePickerFormElement>(it.second.ordinal).apply {
                                G0(isHide && !isAgencyType())
                                // The loaded form's isAcceptPdf and isCoverPicNaming settings
                                // configure the picker, with false when either is null.
                                setSingleChoice(contact.idDocLoadPicForm!!.isAcceptPdf ?: false)
                                setAllowAdd(contact.idDocLoadPicForm!!.isCoverPicNaming ?: false)
                                imageUrls.clear()
                                val mmm = mutableMapOf<Uri, Int>()
                                contact.idDocLoadPicForm!!.picFormItems.forEachIndexed { i, fs ->
                                    mmm[Uri.parse(fs.uploadTempUrl)] = i.inc()
                                    imageNames[Uri.parse(fs.uploadTempUrl)] = "EXIST"
                                    imageUrls[Uri.parse(fs.uploadTempUrl)] = fs.picFileName
                                    imageThumbnails[Uri.parse(fs.uploadTempUrl)] = fs.picIsPdf.toString()
                                }
                                setImageCounts(mmm)
                            }
                    } }
                    "Delete" -> formBuilder.getElement<FormButtonElement>(it.second.ordinal).apply {
                        G0(isHide)
                    }
                }
            }
        }
    }

    // Walks the sections in order. For each listed field kind it passes true to G0, calls b()
    // where written, restores the default segment items and empties the ID picker's counts; fields
    // not listed, such as company or agency fields, are left as they are.
    fun showFormErrors() {
        var breaker = false

        breakableLoop@
        for (section in formSections) {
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
                        // The segment is reset to the default items, so an earlier company choice
                        // is no longer marked.
                        formBuilder.getElement<RadioButtonField>(field.second.ordinal).apply {
                            setOptions(getInfoItems())
                            G0(true)
                        }
                    }
                    "Delete" -> formBuilder.getElement<FormButtonElement>(field.second.ordinal).apply {
                        G0(true)
                        b()
                    }
                    "Header" -> {
                        // A section whose header reports U() is skipped; the first other section is the last one handled.
                        if (formBuilder.getElement<FormHeaderElement>(field.second.ordinal).U()) continue@breakableLoop
                        // A header that does not make the section skip gets G0(true) and ends the
                        // walk once this section's remaining fields are done. Example: when U()
                        // holds for the headers of sections 1 and 2, section 3 is handled and
                        // section 4 is left as is.
                        formBuilder.getElement<FormHeaderElement>(field.second.ordinal).apply {
                            G0(true)
                        }
                        // The break happens at the top of the next section, so the current
                        // section's fields after its header are still handled.
                        breaker = true
                    }
                    "HKIDPic" -> formBuilder.getElement<ImagePickerFormElement>(field.second.ordinal).apply {
                        // The picker starts empty and onAddImage is called when the element has
                        // one.
                        G0(true)
                        setImageCounts(mutableMapOf())
                        onAddImage?.invoke()
                    }
                }
            }
        }
        // One refresh after all changes rather than one per field.
        refreshForm()
    }

    // Each ordinal is an element tag, so inserting or reordering entries moves every tag used in
    // buildForm, formSections and the when branches. The value only feeds getTagValue. Several
    // entries, such as the CompName ones and the agency ones of parties 2 to 4, have no element in
    // buildForm.
    enum class FormTag(val value: String) {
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
        IsHK_1("NameEng_1"),
        CompNameChi_1("NameEng_1"),
        CompNameEng_1("NameEng_1"),
        CompNumber_1(""),
        Contact_1(""),
        Phone_1(""),
        Email_1(""),
        Address_1(""),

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
        Delete_4(""),
        /**
         * Tag of the add button, which updateAddButton reads.
         */
        Add(""),
    }


    /** The party holds no HKID ("on"): its passport number is asked instead of the HKID. */
    fun toggleIdentityFields(value: String, hkidTag: FormTag, passportTag: FormTag) {
        // Example: "on" passes false to the HKID element's G0 and true to the passport's; "off" or
        // any other value does the reverse.
        formBuilder.getFormElement<BaseFormElement<*>>(hkidTag.ordinal).G0(value != "on")
        formBuilder.getFormElement<BaseFormElement<*>>(passportTag.ordinal).G0(value == "on")
    }

    /** A person or a company ([infoType]) in party [index]: the fields of that kind show, and the name's label follows. */
    fun updateSectionLabels(infoType: String, index: String) {
        // Example: company for section 2 relabels NameChi_2 as the company name, passes false to
        // IsHK_2, HKID_2 and PASSPORTNO_2 and true to CompNumber_2 and Contact_2; personal passes
        // true to one of HKID_2 and PASSPORTNO_2 according to the switch.
        val company = infoType == "company"
        formSections.find { it.first == index }?.second?.forEach { (key, tag) ->
            val element = formBuilder.getFormElement<BaseFormElement<*>>(tag.ordinal)
            // An index outside "1" to "4" finds no section and the method does nothing; inside,
            // valueOf can always build the IsHK tag of that party.
            when (key) {
                "NameChi" -> element.z0(if (company) getString(R.string.agreement_contact_company_name)
                    else "${getString(R.string.agreement_contact_name)}(${getString(R.string.form_translate_chi)})")
                "IsHK" -> element.G0(!company)
                "HKID" -> element.G0(!company && formBuilder.getFormElement<TextFormElement2>(FormTag.valueOf("IsHK_$index").ordinal).value != "on")
                "passportno" -> element.G0(!company && formBuilder.getFormElement<TextFormElement2>(FormTag.valueOf("IsHK_$index").ordinal).value == "on")
                "CompNumber", "Contact" -> element.G0(company)
            }
        }
    }

    /** Party [index] is removed: its fields are emptied and hidden. */
    fun resetSection(index: String) {
        // Pickers lose counts, statuses and file names, text fields are cleared, and every element
        // of the section gets null for k0 and false for G0. An unknown index only refreshes.
        formSections.find { it.first == index }?.second?.forEach { (_, tag) ->
            formBuilder.getFormElement<BaseFormElement<*>>(tag.ordinal).apply {
                when (this) {
                    is ImagePickerFormElement -> { setImageCounts(mutableMapOf()); imageNames.clear(); imageUrls.clear() }
                    is FormCustomEditTextElement -> clear()
                }
                k0(null)
                G0(false)
            }
        }
        refreshForm()
    }

    fun refreshForm() {
        // The isInitialized check covers calls before setupForm, such as an early back stack
        // change; the refresh is posted to the list rather than run inline.
        if (this::formBuilder.isInitialized) rv_property_agreement.post { formBuilder.formAdapter.notifyDataSetChanged() }
    }

    private fun createPopAction(): () -> Unit = popAction1
    private fun getBackStackPosition() = stateCode
    private fun getPendingAction() = createCheckAction()
    // Both helpers run their coroutine object with this fragment; the toolbar click handlers in
    // initViews call them.
    private suspend fun saveAgreement() = SaveAgreementCoroutine(this).run()
    private suspend fun confirmAgreement() = ConfirmAgreementCoroutine(this).run()

    private fun onRedirect(redirectTo: AppNavigation) {
        // The retry can run after the fragment has left, so nothing happens unless it is still
        // added.
        if (isAdded) {
            hideKeyboardForFragment()
            redirectTo.navigateToPage(R.id.agreement_personal_info_fragment_container, parentFragmentManager, fragment = this)
        }
    }

    /** Confirm on the upload error: the pictures that failed are dropped. */
    private fun createSyncCallback(): () -> Unit = {
        (formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement).apply {
            // Example: counts {a: 1, b: 2} with b at FAIL become {a: 1}; the statuses and file
            // names of b stay in their maps.
            imageCounts = imageCounts.filterKeys { imageNames[it] != "FAIL" }
        }
    }

    /** Upload again. */
    private fun createCheckAction2(): () -> Unit = {
        retryFailedUploads(formBuilder.getFormElement(selectedIndex!!) as ImagePickerFormElement)
    }

    /** The contacts the form opens with. */
    private fun setPhotoItems(list: List<Contact2>?) { contacts = list }
    /** A new agreement's contacts of this party, as saved the last time the form was left. */
    private val photoItems: List<Contact2>? get() = getContactForType()

    /** The parties are read from the form (and kept for a new agreement), and handed to the agreement form. */
    fun finishForm() {
        // Building must come first, because publishContactsResult sends the agreementItems this
        // call refills.
        buildAgreementEntries()
        publishContactsResult()
    }

    fun clearFormErrors() {
        // Every element gets null, including those of sections that are not in use.
        formBuilder.elements.forEach { it.k0(null) }
    }

    fun prepareForm() = clearFormErrors()
    @JvmName("delegateOf") fun getDelegate() = delegate
    fun getAgreementForm() = agreementType
    /** Leaves the form. */
    fun getFormCheckAction(): (() -> Unit)? = popAction1
    fun getLoadingLayout() = footerLayout
    // Same call as applyContactToSection, reachable from the coroutine helpers.
    fun addContactItem(position: String, contact: Contact2, isHide: Boolean) = applyContactToSection(position, contact, isHide)
    // False when contacts is null or none of them has a usage containing "1".
    fun hasValidContacts() = contacts?.any { it.usage?.contains("1") == true } == true
    /** With no party loaded, the agreement form gets the (empty) list of this party. */
    fun submitContacts() = publishContactsResult()

    // Builders named by the lazy values above.
    private fun createPlainGson(): Gson = GsonBuilder().setLenient().create()
    private fun createGson(): Gson = Gson()
    // Needs the fragment's context, so the lazy value can only be built once attached.
    private fun createPhoneNumberUtil(controller: AgreementPersonalInfoViewController): PhoneNumberUtil =
        PhoneNumberUtil.createInstance(controller.requireContext())

    // Used by the submit and load coroutines of this screen.
    var isLoading = false
    val personalInfoType get() = agreementType
    @JvmName("logTagOf")
    fun getLogTag() = logTag54
    fun getFormAction() = action
    // The flag is passed to validateForm as its reminder switch, so true also scrolls and shows
    // the dialog.
    fun handleReminderToggle(isEditMode: Boolean) = validateForm(isEditMode)

    @JvmName("altgsonOf") private fun getAltGson() = altGson
    private fun getFormDataModel() = formDataModel.value
    @JvmName("headertitleOf") private fun getHeaderTitle() = headerTitle
    @JvmName("photopickermodelOf") private fun getPhotoPickerModel() = photoPickerModel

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
                // These keys must match the ones onCreate reads. desc is stored as
                // privacyProtection, which feeds both labelText and headerTitle, and detailUrl
                // becomes contactName.
                arguments = Bundle().apply {
                    putString("type", type)
                    putString("action", action)
                    putString("detailUrl", detailUrl)
                    putString("privacyProtection", desc)
                }
            }

        @JvmStatic
        fun configurePhoneElement(
            controller: AgreementPersonalInfoViewController,
            field: FormCustomEditTextElement
        ) {
            // Party 1's phone field, set through properties. Each change records whether text is
            // present and runs the Phone validation.
            field.title = controller.requireContext().getString(R.string.contactInfo_phone)
            field.hint = "(" + controller.getString(R.string.form_please_enter) + ")"
            field.gravity = Gravity.END
            field.displayDivider = false
            field.required = false
            field.clearable = true
            field.maxLines = 1
            field.inputType = 1
            field.imeOptions = 6
            field.valueObservers.add { s, element ->
                field.hasValue = (s?.length ?: 0) > 0
                controller.validateElement(element)
            }
        }

        /** Opens the picture picker of party 1 or 3's ID document picker. */
        @JvmStatic
        fun openPickerFragment(controller: AgreementPersonalInfoViewController, field: ImagePickerFormElement, s: String?, element: BaseFormElement<*>) {
            // HKIDPic_3 goes to onHkidPic3Clicked; every other element using configurePhotoPicker,
            // which in buildForm is only party 1's, goes to showPickerFragment.
            if (element.H() == FormTag.HKIDPic_3.ordinal) controller.onHkidPic3Clicked(field, s, element)
            else controller.showPickerFragment(controller, field, "", element)
        }

        @JvmStatic
        fun dismissIfAdded(controller: AgreementPersonalInfoViewController) {
            // Hides the keyboard before popping, and does neither once the fragment is no longer
            // added.
            if (controller.isAdded) {
                controller.hideKeyboardForFragment()
                controller.parentFragmentManager.popBackStack()
            }
        }

        @JvmStatic
        fun resetSecondSection(controller: AgreementPersonalInfoViewController, s: String?, e: BaseFormElement<*>) {
            // Only section "2" is reset; the text and element from the button are not used.
            controller.resetSection("2")
        }

        @JvmStatic
        fun configureTypeHeader(controller: AgreementPersonalInfoViewController, field: FormHeaderElement) {
            // Party 3's header shows the party word followed by 3.
            field.title = controller.getTypeLabel("3")
            field.displayDivider = false
            field.required = false
            field.showRequiredMark = true
        }

        @JvmStatic
        fun configureEmailElement(
            controller: AgreementPersonalInfoViewController,
            field: FormCustomEditTextElement
        ) {
            // Party 1's email field; each change records whether text is present and runs the
            // Email validation.
            field.title = controller.requireContext().getString(R.string.member_form_email)
            field.hint = "(" + controller.getString(R.string.form_please_enter) + ")"
            field.gravity = Gravity.END
            field.displayDivider = false
            field.required = false
            field.clearable = true
            field.maxLines = 1
            field.inputType = 1
            field.imeOptions = 6
            field.valueObservers.add { s, element ->
                field.hasValue = (s?.length ?: 0) > 0
                controller.validateElement(element)
            }
        }

        @JvmStatic
        fun configureTypeSegment(controller: AgreementPersonalInfoViewController, field: RadioButtonField) {
            // Party 3's person or company choice, offering the shared personal and company items.
            field.gravity = Gravity.END
            field.centerText = false
            field.displayDivider = true
            field.required = false
            field.options = controller.getInfoItems()
            field.valueObservers.add { s, element ->
                Log.i(controller.logTag54, "InfoType_3: $s")
                // Only a change on an editable field, outside a confirmed state, updates section 3
                if (field.isEditable && !controller.hkidConfirmed && s != null) {
                    controller.updateSectionLabels(s, "3")
                }
            }
        }

        @JvmStatic
        fun configureCompanyAddressElement(
            controller: AgreementPersonalInfoViewController,
            field: FormCustomEditTextElement
        ) {
            // Party 1's address only records whether it holds text and is not validated on change.
            field.title = controller.requireContext().getString(R.string.member_property_company_address)
            field.hint = "(" + controller.getString(R.string.form_please_enter) + ")"
            field.gravity = Gravity.END
            field.displayDivider = false
            field.required = false
            field.maxLines = 1
            field.inputType = 1
            field.imeOptions = 6
            field.valueObservers.add { s, element ->
                field.hasValue = (s?.length ?: 0) > 0
            }
        }

        @JvmStatic
        fun configurePhotoPicker(controller: AgreementPersonalInfoViewController, field: ImagePickerFormElement) {
            // Shared by parties 1 and 3: at most photoLimit images in four columns, titled from
            // headerTitle, and any change routes through openPickerFragment.
            field.displayDivider = false
            field.showTitle = false
            field.multiSelect = true
            field.showCamera = false
            field.showCaption = false
            field.required = false
            field.pickerTitle = controller.getHeaderTitle()
            field.maxCount = controller.photoLimit
            field.spanCount = 4
            field.valueObservers.add { s, element ->
                openPickerFragment(controller, field, s, element)
            }
        }
    }
}
