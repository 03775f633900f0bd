/*
 * Runs the listing form's first step, where the kind of listing, its plan and packages are chosen
 * and admins manage templates. onViewCreated sets the delegates and toolbar for the action and
 * calls requestData; didRequestData rebuilds the option lists, then reloadForm and
 * formSetupCoroutine build the rows and bind the saved input. Changing a type row calls
 * checkForPackage, whose answer arrives in didRequestPackage. Next runs the validation method for
 * the action, which refills the shared formData list, and submitForm sends it as STEP.type;
 * didSubmitPropertyForm then opens TestPropertyFormContentViewController. Upload callbacks find
 * their row through currentFormIndex and minPhotoCount, set when an upload starts.
 */
package com.torsavio.hse28_2.property.controller

import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.ContainerFormItem
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import app.form2.PdfFile
import app.listing.form.FormInputs
import app.listing.form.PicFormItem
import hk.com.squarefoot.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.status.FormStatus
import formbuilder.FormBuilder
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Html.HtmlViewController
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.Category
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ListFormElement2
import com.torsavio.hse28_2.basic.model.SegmentedInputFormElement
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyPackage
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import com.torsavio.hse28_2.property.model.UserCoupon
import com.torsavio.hse28_2.property.model.PropertyCompany
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import contact.ContactInfo
import org.json.JSONObject
import android.app.Activity
import android.content.ContentResolver
import android.database.Cursor
import android.provider.OpenableColumns
import androidx.activity.result.ActivityResult
import com.torsavio.hse28_2.basic.controller.Html.UrlPicViewFragment
import com.torsavio.hse28_2.basic.model.PDFUploadDataModel
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.basic.model.addFragment
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.setVisible
import com.torsavio.hse28_2.basic.model.toJsonString
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModel
import com.thejuki.kformmaster.model.BaseFormElement
import java.io.FileInputStream
import app.swipe.ActionRunner
import android.content.Context
import androidx.core.content.ContextCompat
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.model.ActiveLabelFormElement
import com.torsavio.hse28_2.basic.model.CustomRadioFormElement
import com.torsavio.hse28_2.basic.model.RequiredHeaderFormElement
import com.torsavio.hse28_2.basic.model.getLocalizedString
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.showConfirmDialog
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.property.model.PropertyFormTypeNotes
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormHeader
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.FormNumberedHeader
import com.thejuki.kformmaster.model.FormPickerDropDownElement
import com.torsavio.hse28_2.basic.model.LabeledTextFormElement
import com.torsavio.hse28_2.basic.model.buildHeaderElement
import com.torsavio.hse28_2.basic.model.buildLabelElement
import com.torsavio.hse28_2.basic.model.buildNumberedHeaderElement
import com.torsavio.hse28_2.basic.model.buildPhoneElement
import com.torsavio.hse28_2.basic.model.buildPickerElement
import com.torsavio.hse28_2.basic.model.buildRequiredHeaderElement
import com.torsavio.hse28_2.basic.model.buildSectionElement
import com.torsavio.hse28_2.basic.model.buildTextElement
import com.torsavio.hse28_2.basic.model.buildUploadPdf
import com.torsavio.hse28_2.basic.model.buildCustomEditText
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.CustomEditTextRenderer
import app.form2.FormActiveLabelBinder
import app.form2.FormCustomSegmentBinder
import app.form2.FormNumberedHeaderBinder
import app.form2.PhotoPickerFormBuilder
import app.form2.TablePairFormBinder
import app.form2.WebViewFormElementRenderer
import formbuilder.FormBuilderFactory
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.ensurePhotoPermission
import com.torsavio.hse28_2.basic.model.showMessageDialog
import payment.RenewPayInfo
import android.view.View
import com.torsavio.hse28_2.basic.model.AppUtils
import com.thejuki.kformmaster.helper.FormBuildHelper
import pdf.PdfViewFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.torsavio.hse28_2.basic.model.isNetworkAvailable
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.property.model.PropertyType
import app.search.AppNavigation
import app.form2.UploadPdfFormElement
import androidx.fragment.app.FragmentManager
import api.model.MemberStatus
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.addFragmentToBackStack
import com.torsavio.hse28_2.property.model.PropertyFormTemplates
import com.torsavio.hse28_2.property.model.PropertyPayInfo
import com.torsavio.hse28_2.property.model.Property_plan
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import android.widget.FrameLayout
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.getStringWithFallback
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import kotlin.Pair
import kotlin.Unit
import prefs.AppPreferences
import com.thejuki.kformmaster.helper.form
import androidx.recyclerview.widget.LinearLayoutManager
import reporting.ErrorReporter
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showMessageAlert
import com.torsavio.hse28_2.property.model.PropertyFormDataModel.ACTION
import java.util.ArrayList

/**
 * Short name for a key/value string pair; addStringPairItem builds its pairs with it.
 */
private typealias StringPairItem = Pair<String, String>

/**
 * Fragment for the type step and the delegate of every model and sub-form it opens: property data,
 * photo and PDF uploads, templates, company and contact forms, member login and profile, and the
 * shopping cart. Most row setup lives in the companion object as functions that take the
 * controller, which configureForm calls while building the rows.
 */
class PropertyFormTypeViewController
    : ErrorHandlingFragment(),
    PropertyDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    PropertyTemplate_DataModelDelegate, PropertyFormTypeViewControllerDelegte, PropertyCompanyFormViewControllerDelegte, PropertyContactFormViewControllerDelegte, MemberLoginViewControllerDelegate, MemberProfileViewControllerDelegate,
    PDFUploadDataModelDelegate, ShoppingCartViewControllerDelegate {
    // Runs after reloadForm has built the rows. Renew fills the status table, asks for packages
    // from the saved input and binds it. Other actions bind a stored listing (a positive adId or a
    // storage time stamp); a fresh form instead gets its LOCAL/OVERSEA options, and NewLots is
    // disabled until a property type decides it. A non-empty preliminaryAlertMsg is shown only
    // while attached and only when the stored step is exactly "".
    private fun formSetupCoroutine(form_input: FormInputs? = null, form_status: FormStatus? = null, form_info: PropertyFormInfo? = null) {
        if (isAdded) {

            val action = this.action
            //renew
            if (action == PropertyFormDataModel.ACTION.Renew) {
                // Each owner status pair becomes a (name, value) row of the TablePair element,
                // which configureForm builds for Renew and Edit.
                form_status?.propertyItemStatus?.ownerStatusPairs?.let { ownerStatusPairs ->
                    val ownerPairs = ArrayList<Pair<String, String>>()
                    for (ownerStatusPair in ownerStatusPairs) {
                        ownerPairs += Pair(ownerStatusPair.name, ownerStatusPair.value)
                    }
                    (formBuilder.getFormElement(PropertyFormTypeViewController.FormTag.TablePair.ordinal) as ContainerFormItem)
                            .options = ownerPairs
                }

                // the listing's packages (the renewal form has no type rows to ask them from)
                requestPackage(form_input)
                bindFormInputs(form_input, form_status)

                loadingLayout?.setVisibleOrGone(false)


            } else {
                // Either a saved listing or a draft restored from storage counts as existing
                // input; a fresh New form has neither.
                if ((form_input?.adId ?: 0) > 0 || (form_input?.formStorageTimeStamp ?: 0) > 0) {
                    bindFormInputs(form_input, form_status)

                } else {
                    (formBuilder.getFormElement(PropertyFormTypeViewController.FormTag.LocalOrOversea.ordinal) as RadioButtonField).apply {
                        // LOCAL is preselected unless overseaAccept is true, in which case OVERSEA
                        // is, and the row can be changed only when overseaAccept is true; missing
                        // settings count as false.
                        options = listOf(
                                SelectableItem("LOCAL", resources.getString(R.string.property_list_local), !(propertyData?.overseaAccept ?: false)),
                                SelectableItem("OVERSEA", resources.getString(R.string.property_list_oversea), isChecked = propertyData?.overseaAccept ?: false)
                        )
                        isEnabled = propertyData?.overseaAccept ?: false
                    }

                    loadingLayout?.setVisibleOrGone(false)
                }

                (formBuilder.getFormElement(PropertyFormTypeViewController.FormTag.NewLots.ordinal) as RadioButtonField).apply {
                    // Stays disabled until a property type's lots rules run in
                    // onPropertyTypeChanged or handleSubPropertyTypeChange.
                    isEnabled = false
                }
            }

            // String?.equals returns false for a null step, so only a step stored as exactly ""
            // shows the alert.
            if (form_input?.formStorageStep.equals("")) {

                form_info?.preliminaryAlertMsg?.let { preliminaryAlertMsg ->

                    if (preliminaryAlertMsg.isNotEmpty() && isAdded) {
                        showAlertDialog(
                                requireContext(),
                                null,
                                message = preliminaryAlertMsg,
                                positiveButtonText = getString(R.string.common_confirm),
                        )
                    }
                }
            }
        }
    }

    // Only a LANDLORD listing has documents to load. The picker copies the saved settings; each
    // image (picIsPdf false) gets an "EXIST" status, its file name and its id, and each PDF
    // becomes a PdfFile entry for the PDF row, which receives them only when singleChoice is set
    // and at least one exists.
    private suspend fun landlordDocLoader(form_input: FormInputs, formBuilder: FormBuilder) {

        if (form_input.adLandlordAgency == "LANDLORD") {
            val landlordDocs = ArrayList<PdfFile>()

            val landlordImgMap = mutableMapOf<Uri, Int>()
            val landlordImgFormItem = formBuilder.getFormElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement
            landlordImgFormItem.columnCount = form_input.picsLandlordAddr.columnCount
            landlordImgFormItem.singleChoice = form_input.picsLandlordAddr.singleChoice
            landlordImgFormItem.allowAdd = form_input.picsLandlordAddr.allowAdd
            // Reset before filling, so names from an earlier load do not linger.
            landlordImgFormItem.imageUrls = mutableMapOf()
            for (number in form_input.picsLandlordAddr.pics.indices) {
                val item = form_input.picsLandlordAddr.pics[number]
                if (!item.picIsPdf) {
                    val uri = Uri.parse(item.uploadTempUrl)
                    // Counts are 1-based positions among the images only, PDFs left out. For pics
                    // [img, pdf, img], the images get 1 and 2.
                    landlordImgMap.put(uri, landlordImgMap.size + 1);
                    landlordImgFormItem.imageNames += uri to "EXIST"
                    landlordImgFormItem.imageUrls += uri to item.picFileName
                    // The thumbnail map carries the server's picture id, which
                    // reOrderUploadedImage sends back as pic_id.
                    landlordImgFormItem.imageThumbnails += uri to item.picId.toString()

                }
            }
            // Assigned once after the loop, so the row receives the full 1-based order in one
            // step.
            landlordImgFormItem.imageCounts = landlordImgMap;
            for (number in form_input.picsLandlordAddr.pics) {
                val item = number
                if (item.picIsPdf) {
                    landlordDocs.add(PdfFile(item.picId.toString(), item.picFileName, item.uploadTempUrl,
                            true))
                }
            }
            // Without singleChoice the PDFs collected above are not placed anywhere.
            if (form_input.picsLandlordAddr.singleChoice && landlordDocs.size > 0) {
                val modelForm = formBuilder.getFormElement(FormTag.LandlordUploadPDF.ordinal) as FormUploadPDFElement
                modelForm.pdfs = landlordDocs.toList();
            }
        }

        withContext(Dispatchers.Main) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (isAdded) {

                }
            }, 500)
        }

    }

    var footerLayout : RelativeLayout? = null
    var headerLayout: RelativeLayout? = null
    // Holds the listing id despite its name: setListingId writes it, adId reads and writes it by
    // delegation, and requestData, the edit subtitle and the content step take it from here.
    // onDestroyView sets it to null.
    var customerName: String? = null
    var titleText : TextView? = null
    var subtitleTextView: TextView? = null
    // Tag of the picker row the photo callbacks update. onUploadClicked sets it, and didSelectPic,
    // didSelectCaneclPic, didSubmitPhotos and didFailSubmitWithError read it with !!, so an upload
    // must have been started first.
    var currentFormIndex : Int? = null
    var errorLabel: TextView? = null
    // Set in onViewCreated to createCancelAction, so invoking it closes the form through
    // closeForm.
    var onCancelCallback: (() -> Unit)? = null
    var editableTypeLayout :  LinearLayout? = null
    // Supplied by whoever opens the form. When set, it replaces the close behaviour on back press
    // and after finishing, and is handed on to the later steps as their callback.
    var dismissCallback: (() -> Unit)? = null
    var dateTextView: TextView? = null
    var propertyTypeName: String? = null
    //data properties
    var propertyData: PropertyFormInfo? = null

    var packagesReminder:String? = null
    // Saved input from the last didRequestData. isValidForm, requestPackage,
    // submitRenewPaymentInfo and validateForm2 send its type fields instead of the rows' values.
    var formInput: FormInputs? = null
    var appLanguage : String? = null
    private var companyFormData: PropertyCompany? = null
    var renewPayInfo : RenewPayInfo? = null
    // Container id the later steps are shown in; setSourceIndex writes it, and onViewCreated falls
    // back to this fragment's own id.
    var selectedTagIndex: Int? = null

    // index of the PDF upload element in the form
    var minPhotoCount: Int? = null

    // Package lists from the last didRequestPackage; validateForm and validateForm2 look up the
    // chosen package's Android product here.
    var homeadsPackages: List<PropertyPackage>? = null
    var adPackages: List<PropertyPackage>? = null
    private var userCoupon: UserCoupon? = null
    private var activePropertyNames: String? = null
    var optionItems : MutableList<CategoryItem2>? = null

    // Template currently chosen in the template import drop-down
    @JvmField
    var selectedPropertyItem: Category? = null

    var selectedAdPlan: String? = null
    private var selectedPackageId: String? = null
    var headerLayout2: LinearLayout?=null
    var activeLabelText: TextView? = null
    var errorTextView: TextView? = null
    val logTag46: String = this::class.java.simpleName

    // Set by the opener through setAction or newInstance before the view is created;
    // configureForm, the toolbar and validation all branch on it.
    private var action: PropertyFormDataModel.ACTION = PropertyFormDataModel.ACTION.New

    var isNewForm: Boolean = false

    /**
     * This holds ordered key/value pairs, not a map, so one key may appear more than once. The
     * finds in validateForm take the first match.
     *
     * Ordered key/value pairs for the form; a list is used instead of a map, so repeated keys are
     * kept.
     * This list is filled again by getFormData and validateForm2; callers get this same list, not
     * a copy.
     */
    val formData: MutableList<Pair<String, String>> = mutableListOf()

    // Assigned in buildForm and replaced by an empty form in onDestroyView; hasFormBuilder tells
    // whether it has been assigned.
    lateinit var formBuilder: FormBuilder
    var photoFilenames : MutableMap<Uri, String> = mutableMapOf()

    private var photoNames: MutableMap<Uri, String> = mutableMapOf()

    /**
     * Uri keys are distinct, so selecting the same Uri twice overwrites its index rather than
     * adding a second entry.
     *
     * Declared as a read-only Map, so entries can only be added through a cast to a mutable type.
     */
    val uriIndexMap: MutableMap<Uri, Int> = mutableMapOf()

    // Plan items built in didRequestData; setupCustomRadio hands this same list to the AdPlan row,
    // and bindFormInputs assigns it again.
    var formItems: MutableList<FormCustomeRadioItem> = mutableListOf()
    // The terms-agreement item; configureAdTypeAgreeRadio gives this list to the AdTypeAgree row.
    var selectedRadioItems: MutableList<FormCustomeRadioItem> = mutableListOf()
    // Created on first use with requireContext, so the first access must come while attached;
    // onViewCreated sets its delegate.
    val photoPickerDataModel: PhotoPicker_DataModel by lazy { createPhotoPickerDataModel(this) }

    val pdfUploadDataModel: PDFUploadDataModel by lazy { createPdfUploadDataModel(this) }

    private val formValid: Boolean by lazy { isFormValid() }

    private val webView: WebView by lazy { WebView(requireContext()) }

    // Created on first use with requireContext. It carries every request of this step, and
    // onViewCreated makes this fragment its delegate before the first request.
    val propertyFormDataModel: PropertyFormDataModel by lazy { PropertyFormDataModel(requireContext()) }

    // A separate instance from templateDataModel: this one comes from templateModelLazy, and only
    // templateDataModel gets this fragment as delegate in onViewCreated.
    private val templateModel by lazy { getTemplateModel() }
    private val contactInfo: ContactInfo by lazy { ContactInfo() }
    private val formJson: JSONObject by lazy { JSONObject() }
    private val optionList: List<*> by lazy { listOf<Any>() }
    private var itemsSecondary: MutableList<CategoryItem2> = mutableListOf()
    private var roomData: MutableList<CategoryItem2> = mutableListOf()
    // Property type options per buy/rent and local/oversea pair, filled by didRequestData through
    // buildOptionsItems and chosen by getPropertyTypeOptions; local rents are kept in
    // companyItems.
    var buyLocalTypes : MutableList<Category> = ArrayList()
    private var rentLocalTypes: MutableList<Category> = mutableListOf()
    var buyOverseaTypes : MutableList<Category> = mutableListOf()
    var rentOverseaTypes : MutableList<Category> = ArrayList()

    // The first entry is the create-new choice with an empty id; saved templates follow, each
    // labelled "[id agent]name".
    @JvmField
    var templateOptions: MutableList<Category> = mutableListOf()

    private val maxLines = 3

    private val htmlViewController: HtmlViewController by lazy { newHtmlViewController() }
    private val gson: Gson by lazy { createGson() }
    //views
    lateinit var recyclerView: RecyclerView

    var isEditingEnabled : Boolean = true
    // Limits the landlord upload to one file: setupPhotoPicker uses it as columnCount, which
    // canUploadMore compares the combined image and PDF count against.
    val maxPhotoCount : Int = 1

    // Registered while the fragment is constructed, as the Activity Result API needs registration
    // before the fragment starts. openPdfDocumentPicker launches it, and the chosen document
    // arrives in onActivityResultReceived.
    @SuppressLint("Range")
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityForResult()) { activityResult ->
            onActivityResultReceived(activityResult)
        }

    // Closes the form through closeForm, which pops one back-stack entry.
    private fun createPopAction(): () -> Unit {
        return { closeForm(this) }
    }

    // Chooses the toolbar title from the action; any other action gives "".
    private fun formTitle(): String {
        return when (action) {
            PropertyFormDataModel.ACTION.New ->
                getString(R.string.property, getString(R.string.owner_create))
            PropertyFormDataModel.ACTION.Copy ->
                getString(R.string.property, getString(R.string.owner_copy))
            PropertyFormDataModel.ACTION.Edit ->
                getString(R.string.property, getString(R.string.owner_edit))
            PropertyFormDataModel.ACTION.Renew ->
                getString(R.string.property, getString(R.string.owner_renew))
            else -> ""
        }
    }

    // Returns false and shows a dialog while a landlord document is still uploading or has failed.
    private fun validateForm1(): Boolean {
        // Only New, Copy and Edit call this, and those forms build the LandlordUploadDoc row that
        // getFormElement needs. Entries are checked in imageCounts order, and the first "PROGRESS"
        // or "FAIL" stops the loop with a single dialog.
        val uploadElement = formBuilder.getFormElement<ImagePickerFormElement>(FormTag.LandlordUploadDoc.ordinal)
        var ready = true
        for (entry in uploadElement.imageCounts.entries) {
            val status = uploadElement.imageNames[entry.key]
            if (status == "PROGRESS") {
                ready = false
                val title = requireContext().getString(R.string.furniture_form_picture_not_ready)
                val dialog = AlertDialog.Builder(requireContext()).create()
                dialog.setTitle(title)
                dialog.setIcon(R.drawable.upload_to_cloud)
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getText(R.string.common_confirm)) { _, _ -> }
                dialog.show()
                break
            }
            if (status == "FAIL") {
                ready = false
                val title = requireContext().getString(R.string.photoPicker_upload_error)
                val dialog = AlertDialog.Builder(requireContext()).create()
                dialog.setTitle(title)
                dialog.setIcon(R.drawable.cloud_cross)
                dialog.setMessage("${resources.getText(R.string.furniture_form_picture_upload_again)} ?")
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getText(R.string.common_cancel)) { _, _ -> }
                // Confirming restarts every failed upload, not only the one found; statuses are
                // rebuilt in their existing order with "FAIL" turned into "PROGRESS".
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getText(R.string.common_confirm)) { _, _ ->
                    // Mark failed uploads as in progress again and restart them
                    val statusMap = LinkedHashMap<Uri, String>()
                    for (statusEntry in uploadElement.imageNames.entries) {
                        if (statusEntry.value == "FAIL") {
                            statusMap[statusEntry.key] = "PROGRESS"
                            continue
                        }
                        statusMap[statusEntry.key] = statusEntry.value
                    }
                    uploadElement.imageNames = statusMap
                    // The whole imageCounts map is resubmitted, and the answer goes to
                    // didSubmitPhotos or didFailSubmitWithError, which update the row named by
                    // currentFormIndex.
                    photoPickerDataModel.submitPhotos(
                        PhotoPicker_DataModel.ACTION.create,
                        PhotoPicker_DataModel.APPLICATION.property,
                        uploadElement.imageCounts,
                        uploadElement.imageNames
                    )
                }
                dialog.show()
                break
            }
        }
        if (!ready) {
            // Scrolls to one less than u() of the upload row.
            recyclerView.scrollToPosition(formBuilder.getFormElement<ImagePickerFormElement>(FormTag.LandlordUploadDoc.ordinal).u() - 1)
        }
        return ready
    }

    // Sent as pic_file_name with the landlord documents whenever it is non-null.
    var picFileName: String? = null

    // Null when the fragment has no context at the first read, and lazy keeps that value;
    // onViewCreated makes this fragment its delegate.
    val templateDataModel: PropertyTemplate_DataModel? by lazy {
        context?.let { PropertyTemplate_DataModel(it) }
    }

    private fun hasFormBuilder(): Boolean {
        return ::formBuilder.isInitialized
    }

    // primarySelection holds (notes title, (page title, link)); the link and title go to
    // UrlPicViewFragment, which is added on top of the form. Nothing happens when no pair is set.
    fun onAdPackageHeaderClick(label: PickerFormElement, value: String?, element: BaseFormElement<String>) {
        Log.i(logTag46, "AdPackageHeader label")
        val pair = label.primarySelection
        if (pair != null) {
            addFragment(
                R.id.property_form_fragment_container,
                UrlPicViewFragment.newInstance(pair.second.second, pair.second.first),
                parentFragmentManager
            )
        }
    }

    fun onAdHomeadsPackageHeaderClick(label: PickerFormElement, value: String?, element: BaseFormElement<String>) {
        Log.i(logTag46, "AdHomeadsPackageHeader label")
        val pair = label.primarySelection
        if (pair != null) {
            addFragment(
                R.id.property_form_fragment_container,
                UrlPicViewFragment.newInstance(pair.second.second, pair.second.first),
                parentFragmentManager
            )
        }
    }

    // An empty note gives the bare title; otherwise the note follows on a second line. Clicking
    // the header opens the homeads link from getPackageHeaderText through
    // onAdHomeadsPackageHeaderClick.
    fun setupHomeadsPackageLabel(label: PickerFormElement) {
        val string = if (propertyData?.homeadsPackageNote?.length == 0) {
            getString(R.string.property_form_homeads_package)
        } else {
            getString(R.string.property_form_homeads_package) + "\n" + propertyData?.homeadsPackageNote
        }
        label.title = string
        label.primarySelection = Pair(
            getString(R.string.property_form_tNc_notes),
            Pair(
                getString(R.string.property_form_homeads_package),
                getPackageHeaderText(FormTag.AdHomeadsPackageHeader.ordinal)
            )
        )
        label.selectable = true
        label.valueObservers.add { value, element ->
            onAdHomeadsPackageHeaderClick(label, value, element)
        }
    }

    // Sends whatever formData holds, so a validation method must fill it first; the answer arrives
    // in didSubmitPropertyForm or didFailWithError. token is the listing id, null for New and
    // Copy.
    fun submitForm(token: String?) {
        loadingLayout?.setVisible(true)
        propertyFormDataModel.submitForm(
            action,
            PropertyFormDataModel.STEP.type,
            formData,
            propertyData?.formToken,
            token
        )
    }

    // The type step's submission (New/Copy without an ad id, Edit/Renew with the listing's id).
    fun createEditSubmitAction(adid: String? = null): () -> Unit = { submitForm(adid) }

    // Back-stack depth when the form was shown: the swipe-back action belongs to it while it is on top.
    var backStackLevel = 0
    // Runs on each back-stack change; added in onViewCreated and removed in onDestroyView.
    private val backStackListener = FragmentManager.OnBackStackChangedListener { runBackPressedAction(this) }

    /**
     * The later steps' close (the finish page's Close): takes the steps above this form off the
     * back stack; the finish page then closes this form.
     */
    val stepsDoneCallback: () -> Unit = {
        if (isAdded && !parentFragmentManager.isStateSaved && backStackLevel > 0 &&
            parentFragmentManager.backStackEntryCount > backStackLevel) {
            // Example: with backStackLevel 2 and 5 entries, the manager pops back to the entry at
            // index 1 without the inclusive flag, leaving 2 entries, as when the form was shown.
            parentFragmentManager.popBackStack(parentFragmentManager.getBackStackEntryAt(backStackLevel - 1).id, 0)
        }
    }

    // Binds input that arrives outside a data response.
    fun onFormInput(formInput: FormInputs, formStatus: FormStatus) {
        bindFormInputs(formInput, formStatus)
    }

    fun onTransitionIdChanged(id: String?) {
        transitionId = id
    }

    fun provideAdAction(adid: String): () -> Unit {
        return createEditSubmitAction(adid)
    }

    fun isFormValid(): Boolean {
        return validateForm()
    }

    // The contact list takes the form's container, with this fragment as its delegate, so
    // didAddContact comes back here.
    fun openContactForm() {
        val contactForm = PropertyContactFormViewController.newInstance("contacts_list")
        contactForm.setDelegate(this)
        replaceFragment(
            R.id.property_form_fragment_container,
            contactForm,
            parentFragmentManager,
            contactForm.getFragmentTag()
        )
    }

    // Builds formData from the rows and reports whether it can be sent; New and Copy use it, and
    // Edit from the toolbar. It does not run validateFormElement, so only errors already on the
    // rows count. Rows whose tag has no key are skipped. On failure it scrolls to the first
    // required row, not the first failing one; on success it adds the Android product and, for a
    // landlord, the documents.
    private fun validateForm(): Boolean {

        val requiredIndexList = mutableListOf<Int>()

        var result = true
        formData.clear()
        for (formElement in formBuilder.elements) {
            val tag = formElement.tag

            // 1. collect the positions of required elements
            if (tag > -1 && formElement.formRequired) {
                // Positions of required rows, recorded in form order so firstOrNull gives the
                // topmost.
                val position: Int? = formElement.u()
                if (position != null) {
                    requiredIndexList.add(position)
                }
            }
            // 2. an element with an error makes the form invalid
            if (formElement.formError != null) {
                result = false
            } else {
                val form_key = getFormKey(tag)
                if (form_key.isNotEmpty()) {
                    Log.i(logTag46, "To formData -> form_key:$form_key  value:${formElement.formValue}")
                    when (tag) {

                        // Radio-style rows are sent as their value string.
                        FormTag.LandlordOrAgency.ordinal,
                        FormTag.LocalOrOversea.ordinal,
                        FormTag.NewLots.ordinal,
                        FormTag.SellOrRent.ordinal,
                        FormTag.AdPlan.ordinal,
                        FormTag.AdPackage.ordinal
                            -> formData.add(Pair(form_key, formElement.valueAsString))

                        // Check rows are sent as "1" when their value is "checked", else "0".
                        FormTag.AdTypeAgree.ordinal,
                        FormTag.AdRemovalViewHistory.ordinal
                        -> {
                            if (formElement.valueAsString == "checked") {
                                formData.add(Pair(form_key, "1"))
                            } else {
                                formData.add(Pair(form_key, "0"))
                            }
                        }

                        // When the main type has sub types, the sub type's id goes under
                        // ad_maintype, otherwise the main type's own id; a null id sends nothing.
                        // Example: main 10 with subs [11, 12] and 12 picked sends ad_maintype=12.
                        FormTag.PropertyType.ordinal -> {
                            // 1. get the value of PROPERTY_TYPE.
                            val selectedClass = formElement.formValue as Category
                            if ((selectedClass.subCat?.size ?: 0) > 0) {
                                // 2. the selected property type has sub-categories, so use the selected sub-property type.
                                val propertySubType =
                                    formBuilder.getFormElement(FormTag.SubPropertyType.ordinal) as FormPickerDropDownElement<*>
                                val selectedSubClass =
                                    propertySubType.formValue as Category?
                                if (selectedSubClass != null) {
                                    selectedSubClass.id?.let { formData.add(Pair(form_key, it)) }
                                }
                            } else {
                                // no sub-category, add main property type id with form_key to formData
                                selectedClass.id?.let { formData.add(Pair(form_key, it)) }
                            }
                        }

                        // Sent as their value string, which may be "" for a no-use choice.
                        FormTag.AdHomeadsPackage.ordinal,
                        FormTag.AdUserCouponId.ordinal
                            -> {
                            formData.add(Pair(form_key, formElement.valueAsString))
                        }
                    }
                }
            }
        }

        if (!result) {
            Log.i(
                logTag46,
                "scrollToRequireElement - ${requiredIndexList.firstOrNull().toString()}"
            )
            // Falls back to position 0 when no row is required.
            recyclerView.scrollToPosition(requiredIndexList.firstOrNull() ?: 0)
            showAlertDialog(
                context,
                context?.getString(R.string.form_invalid_msg),
                positiveButtonText = context?.getString(R.string.common_confirm)
            )
            // Hidden because a caller may have shown it before validating.
            loadingLayout?.setVisible(false)
        } else {
            // add the Android product id of the selected ad package
            propertyData?.let { property ->
                if (property.isAdPackageRequired) {
                    // Adds ad_package_android only when the settings require a package: with both
                    // a homeads and a main package chosen it is the main package's withPremiumPack
                    // product_id, with only a main package its own product_id. No matching package
                    // adds nothing.
                    val pack = formData.find { it.first == FormTag.AdPackage.value }?.second
                    val homeadsPack = formData.find { it.first == FormTag.AdHomeadsPackage.value }?.second
                    if (!homeadsPack.isNullOrEmpty() && !pack.isNullOrEmpty()) {
                        adPackages?.find { it.id == pack }
                            ?.androidPack?.withPremiumPack
                            ?.product_id?.let {
                                formData.add(Pair("ad_package_android", it))
                            }
                    } else if (!pack.isNullOrEmpty()) {
                        adPackages?.find { it.id == pack }
                            ?.androidPack?.product_id?.let {
                                formData.add(Pair("ad_package_android", it))
                            }
                    }
                }
            }

            // check landlord condition if possible
            try {
                // get landlord or agency
                val llOaTag = FormTag.LandlordOrAgency.ordinal
                val llOaElement = formBuilder.getFormElement(llOaTag) as RadioButtonField
                // Documents are checked only for a LANDLORD listing whose settings have
                // landlordDocRequired "1"; zero images plus PDFs makes the form invalid with
                // property_list_landlord_upload_empty.
                if (llOaElement.valueAsString == "LANDLORD") {
                    if (propertyData?.landlordDocRequired.equals("1")) {
                        if (countUploadedFiles(
                                FormTag.LandlordUploadDoc.ordinal,
                                FormTag.LandlordUploadPDF.ordinal
                            ) == 0
                        ) {
                            recyclerView.scrollToPosition(llOaElement.u())
                            result = false
                            showAlertDialog(
                                context,
                                context?.getString(R.string.property_list_landlord_upload_empty),
                                positiveButtonText = context?.getString(R.string.common_confirm)
                            )
                        } else {
                            // With files present, the ordered list (images, then PDFs) goes out as
                            // pics_landlord_addr; a serialising failure adds nothing.
                            val pdf = reOrderUploadedImage(
                                FormTag.LandlordUploadDoc,
                                FormTag.LandlordUploadPDF
                            )
                            if (pdf != null) {
                                formData.add(Pair("pics_landlord_addr", pdf))
                            }
                            picFileName?.let { fileName ->
                                formData.add(Pair("pic_file_name", fileName))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception in the landlord check is logged and swallowed, leaving result as
                // it was.
                Log.e(logTag46, "Klaxon error - $e")
            }

            Log.i(logTag46, "isValidForm - $result  formData:${formData.toJsonString()}")
        }

        return result
    }

    var uriNameMap: MutableMap<Uri, String> = mutableMapOf()

    // Handles the document picker's answer. On RESULT_OK the loading layer is shown, the display
    // name is read through the content resolver, and the bytes go to the PDF upload model, whose
    // callbacks didSubmitPDF and didFailSubmitPDFWithError hide the layer again. Any other result
    // is only logged.
    fun onActivityResultReceived(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            Log.i(logTag46, "myActivityLauncher")

            // Show loading animation
            loadingLayout?.setVisible(true)

            val data: Intent? = result.data
            data?.data?.also { uri ->

                var fileName = ""
                val modifiedUri = Uri.parse(uri.toString() + ".pdf")

                // Get File Name
                val cursor: Cursor? = requireContext().contentResolver.query(uri, null, null, null, null)
                // use closes the cursor once the name has been read and the upload handed off.
                cursor?.use {
                    if (cursor.moveToFirst()) {
                        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        fileName = cursor.getString(nameIndex)

                        // Upload the bytes of the selected pdf file
                        val contentResolver: ContentResolver? = requireContext().contentResolver
                        // The whole file is read into memory before upload. The stream and the
                        // descriptor are closed however the upload ends.
                        contentResolver?.openFileDescriptor(uri, "r", null)?.use { fileDescriptor ->
                            FileInputStream(fileDescriptor.fileDescriptor).use { inputStream ->
                                getPdfUploadDataModel().submitPhotos(
                                    PDFUploadDataModel.ACTION.create,
                                    PDFUploadDataModel.APPLICATION.Property,
                                    inputStream.readBytes()
                                )
                            }
                        }
                    }
                }
            }
        } else {
            Log.i(logTag46, "myActivityLauncher fail")
        }
    }

    // Styles the AdPackage list and routes its changes to onAdPackageSelected.
    fun setupCustomRadio2(customRadio: ListFormElement2) {

        customRadio.formGravity = Gravity.END
        customRadio.displayDivider = false
        customRadio.formDisplayTitle = false
        customRadio.centerText = false
        customRadio.rightToLeft = false

        customRadio.valueObservers.add { value, element ->
            onAdPackageSelected(value, element)
        }
    }

    // Only Renew reacts, by asking the server for the renewal price of the new choice; other
    // actions ignore package changes here.
    fun onAdPackageSelected(selected: String?, element: BaseFormElement<String>) {
        println("AdPackage:$selected")
        when (action) {
            PropertyFormDataModel.ACTION.Renew -> {
                // Update Renew Price Information.
                submitRenewPaymentInfo()
            }
            else -> {
            }
        }
    }

    // Same styling for the homeads package list, whose changes go to onPackageChangedRenew.
    fun setupPackageRadio(customRadio: ListFormElement2) {
        customRadio.formGravity = Gravity.END
        customRadio.displayDivider = false
        customRadio.formDisplayTitle = false
        customRadio.centerText = false
        customRadio.rightToLeft = false

        customRadio.valueObservers.add { value, element ->
            onPackageChangedRenew(value, element)
        }
    }

    fun onPackageChangedRenew(selected: String?, element: BaseFormElement<String>) {
        when (action) {
            PropertyFormDataModel.ACTION.Renew -> {
                // Update Renew Price Information.
                submitRenewPaymentInfo()
            }
            else -> {
            }
        }
    }

    var transitionId: String? = null

    // Builds the form's elements afresh from the lists the loaded settings filled; the caller then
    // fills them from the form's input (formSetupCoroutine).
    fun reloadForm(){
        buildForm()
    }

    val logTag: String = "PropertyFormTypeViewController"
    // Delegates to customerName, so reading or writing adId reads or writes the listing id.
    var adId : String? by this::customerName
    var formStatus : FormStatus? = null
    // The saved input under another name, read by onNextClicked for Edit.
    val editInfo: FormInputs? get() = formInput
    var pdfFilenames : Map<Uri, String> = mapOf()

    // The back action goes through confirmDiscard, which prompts before closing outside the type
    // and main_content steps.
    private fun createBackPressedAction(): () -> Unit = { confirmDiscard(this) }

    // Navigates to the page named by the server's redirect.
    private fun createRedirectAction(redirectTo: AppNavigation): () -> Unit = { redirect(redirectTo, this) }

    @JvmField
    var uriNames: MutableMap<Uri, String> = mutableMapOf()

    @JvmField
    val lazyDelegate: Lazy<Any?> = lazy { null }

    var currentValue: String? = null

    var onFinishCallback: (() -> Unit)? = null
    var formDelegateState: RenewPayInfo? = null
    var categoryItems: List<CategoryItem2>? = null
    lateinit var photoUris: Map<Uri, String>
    lateinit var radioItems: List<FormCustomeRadioItem>

    // Does nothing without a context. configureForm adds the rows for the current action, then the
    // custom binders are registered on the new builder. Each call replaces formBuilder, so element
    // references taken before the call belong to the old form.
    private fun buildForm() {
        val ctx = context ?: return
        val self = this
        formBuilder = FormBuilderFactory.createFormBuilder(
            recyclerView = recyclerView,
            valueListener = null,
            hasFixedSize = true
        ) { b -> configureForm(self, ctx, b) }
        // Registers the custom element renderers used by the form
        formBuilder.apply {
            registerCustomViewBinder(BasicFormSection(this, null).viewRenderer())
            registerCustomViewBinder(FormCustomSegmentBinder(requireContext(), this, null).renderer)
            registerCustomViewBinder(FormActiveLabelBinder(requireContext(), this, parentFragmentManager, null).rendererAdapter)
            registerCustomViewBinder(CategoryFormElements(requireContext(), this, null).renderer)
            registerCustomViewBinder(FormNumberedHeaderBinder(requireContext(), this, null).renderer)
            registerCustomViewBinder(BrandFormElements(requireContext(), this, null).renderer)
            registerCustomViewBinder(CustomEditTextRenderer(requireContext(), this, null).viewBinder)
            registerCustomViewBinder(WebViewFormElementRenderer(requireContext(), this, null).viewRenderer())
            registerCustomViewBinder(PhotoPickerFormBuilder(requireContext(), this, R.layout.form_element_photo_picker_two).renderer)
            registerCustomViewBinder(UploadPdfFormElement(requireContext(), this, null).renderer)
            registerCustomViewBinder(TablePairFormBinder(this, null).get())
        }

    }

    var uriPathMap : Map<Uri, String> = mapOf()
    var uploadItems: List<CategoryItem> = listOf()
    val maxPhotoSize: Int = maxPhotoCount
    private var photoItems = mutableListOf<CategoryItem2>()
    var formAdapter: FormStatus? = null

    val popAction: () -> Unit by lazy { createPopAction() }

    var propertyInfo: PropertyFormInfo? = null

    private fun newHtmlViewController(): HtmlViewController{
        return HtmlViewController()
    }

    var tipsTextView : TextView? = null

    // Sets up the landlord-document header. Its primary pair carries the notes title and a
    // reminder formatted with maxPhotoCount, its secondary pair a tips title with the remark. It
    // starts with G0(false), and onLandlordOrAgencyChanged later passes G0 the
    // LANDLORD-and-required test. The companion has a private setupActiveLabel with the same
    // parameters, for the lots label; configureForm reaches this one by calling it on controller.
    fun setupActiveLabel(
        controller: PropertyFormTypeViewController,
        activeLabel: PickerFormElement
    )
    {
        activeLabel.z0(controller.getString(R.string.property_list_landlord_upload_doc))

        val notesTitle = controller.getString(R.string.property_form_tNc_notes)
        val uploadDocTitle = controller.getString(R.string.property_list_landlord_upload_doc)
        val reminder = String.format(
            controller.getString(R.string.photoPicker_reminder),
            controller.maxPhotoCount.toString(),
            ""
        )
        activeLabel.primarySelection = (Pair(notesTitle, Pair(uploadDocTitle, reminder)))

        val tipsTitle = controller.getString(R.string.property_list_landlord_upload_doc)
        val tipsRemark = controller.getString(R.string.property_list_landlord_upload_doc_remark)
        activeLabel.secondarySelection = (Pair("\u63d0\u793a", Pair(tipsTitle, tipsRemark)))

        activeLabel.G0(false)

        activeLabel.T().add { s, a_ ->
            onActiveLabelChanged(controller, s, a_)
        }
    }

    fun onActiveLabelChanged(
        controller: PropertyFormTypeViewController,
        s: String?,
        element: BaseFormElement<*>
    ) {
        Log.i(controller.logTag46, "upload_doc activeLabel")
    }

    // Offers LOCAL and OVERSEA; each change reloads the property type options for the current
    // SellOrRent value and the new choice.
    fun setupLocalOrOverseaSegment(
        controller:PropertyFormTypeViewController,
        formBuilder: FormBuilder,
        cusSegmented: RadioButtonField
    )
    {

        cusSegmented.i0(Gravity.LEFT or Gravity.START)

        cusSegmented.f0(false)

        cusSegmented.e0(true)

        cusSegmented.Z(false)

        val item1: SelectableItem = SelectableItem(
            "LOCAL",
            resources.getString(R.string.property_list_local)
        )

        val item2: SelectableItem = SelectableItem(
            "OVERSEA",
            resources.getString(R.string.property_list_oversea),
            false,
            controller.propertyData?.isOversea ?: false
        )


        cusSegmented.options = listOf(
            item1, item2
        )

        cusSegmented.T().add { s, a_ ->
            onLocalOrOverseaChanged(controller, formBuilder, s, a_)
        }

    }

    // getPropertyTypeOptions also resets both type drop-downs and clears NewLots, so a change here
    // discards the type chosen before.
    fun onLocalOrOverseaChanged(
        controller: PropertyFormTypeViewController,
        formBuilder: FormBuilder,
        s: String?,
        element: BaseFormElement<*>
    ) {
        Log.i(controller.logTag46, "LocalOrOversea: " + s)
        controller.getPropertyTypeOptions(
            (formBuilder.getElement(FormTag.SellOrRent.ordinal) as RadioButtonField).S(),
            s.orEmpty()
        )
    }

    // Header of the property type rows, not editable.
    private fun setupTypeHeader(
        controller:PropertyFormTypeViewController,
        requiredHeader: FormHeaderElement
    ) 
    {


        requiredHeader.z0(resources.getString(R.string.property_list_type))

        requiredHeader.e0(false)

        requiredHeader.Z(false)

        requiredHeader.isEnabled = false

    }

    // The landlord upload row. singleChoice makes onUploadClicked offer pictures or a PDF, and
    // columnCount is maxPhotoCount (1), the limit canUploadMore enforces even though maxImages is
    // 3. It starts with G0(false).
    fun setupPhotoPicker(
        controller: PropertyFormTypeViewController,
        formBuilder: FormBuilder,
        newPhotoPicker: ImagePickerFormElement
    )
    {

        newPhotoPicker.e0(false)

        newPhotoPicker.Z(false)

        newPhotoPicker.isEnabled = true

        newPhotoPicker.maxImages = 3

        newPhotoPicker.singleChoice = true

        newPhotoPicker.labelText = requireContext().resources.getString(R.string.photoPicker_add,requireContext().resources.getString(R.string.common_picture_or_PDF))

        newPhotoPicker.columnCount = controller.maxPhotoCount

        newPhotoPicker.G0(false)

        newPhotoPicker.T().add { s, a_ ->
            onUploadClicked(controller ,newPhotoPicker,formBuilder, s, a_)
        }
    }

    // Stores element.H() in currentFormIndex, which the photo callbacks pass to getElement, and
    // the PDF row's tag in minPhotoCount for didSubmitPDF. If there is room, singleChoice offers
    // pictures or a PDF; otherwise the picker opens at once once permission is granted. With no
    // room left, a dialog states the columnCount limit.
    fun onUploadClicked(
        controller: PropertyFormTypeViewController,
        imagePicker: ImagePickerFormElement,
        formBuilder: FormBuilder,
        s:String?, element: BaseFormElement<*>)
    {
        currentFormIndex = element.H()
        minPhotoCount = FormTag.LandlordUploadPDF.ordinal
        if(canUploadMore(element.H(),FormTag.LandlordUploadPDF.ordinal)) {
            if (imagePicker.singleChoice) {
                // Let the user choose between pictures and a PDF
                AlertDialog.Builder(this.requireContext())
                    .setTitle(resources.getString(R.string.common_choose_file_type))
                    .setPositiveButton(resources.getString(R.string.common_picture)) { dialog, which ->
                        onPictureChosen(controller, imagePicker, formBuilder, dialog, which)
                    }

                    .setNegativeButton(resources.getString(R.string.common_PDF)) { dialog, which ->
                        openPdfDocumentPicker(controller, dialog, which)
                    }
                    .setCancelable(true)
                    .create()
                    .show()
            } else {
                var activity = requireActivity()
                if (ensurePhotoPermission(activity)) {
                    if (isAdded) {
                        val parbator = PickerFragment()
                        parbator.setDelegate(controller)
                        parbator.maxSelection = imagePicker.columnCount
                        parbator.setMultiSelect(false)
                        parbator.selectedItems =
                            (imagePicker.imageCountProvider?.invoke().orEmpty().toMutableMap())
                        imagePicker.onAddImage?.invoke()
                        replaceFragment(
                            R.id.property_form_fragment_container,
                            parbator,
                            controller.childFragmentManager
                        )
                    }
                }
            }

        } else {
            controller.showMessageDialog(
                requireContext(),
                null,
                resources.getString(
                    R.string.common_upload_max,
                    imagePicker.columnCount.toString()
                ),
                null,
                resources.getString(R.string.common_confirm)
            )
        }

    }

    // The placeholder value is a Category with an empty id, which validateFormElement and
    // checkForPackage count as no type chosen. Changes go to onPropertyTypeChanged.
    private fun setupPropertyTypeDropDown(
        controller: PropertyFormTypeViewController,
        formBuilder: FormBuilder,
        dropDown: FormPickerDropDownElement<Category>
    ) {

        dropDown.z0(getString(R.string.property_list_type))

        dropDown.e0(false)

        dropDown.dialogTitle = getString(R.string.property_list_type)

        dropDown.E0(
            Category(
                "",
                "(" + getString(R.string.form_please_choose) + ")",
                null,
                null,
                null,
                null
            )
        )

        dropDown.F0(ContextCompat.getColor(requireContext(), R.color.color_LightGray))

        dropDown.y0(true)

        dropDown.G0(true)

        dropDown.j0(false)

        dropDown.T().add { category: Category?, element: BaseFormElement<*>
            ->  onPropertyTypeChanged(dropDown, controller, formBuilder, category, element)
        }


    }

    // Opens the picture picker for the landlord row, with the picker reporting back to this
    // controller.
    private fun onPictureChosen(
        controller: PropertyFormTypeViewController,
        imagePicker: ImagePickerFormElement,
        formBuilder: FormBuilder,
        dialog: DialogInterface,
        which: Int
    ) {


        var activity = requireActivity()
        if (ensurePhotoPermission(activity)) {
            if (isAdded) {
                val parbator = PickerFragment()
                parbator.setDelegate(controller)
                // Leave room for the PDFs already in the upload list
                val pdfAdapter = (formBuilder.getElement(FormTag.LandlordUploadPDF.ordinal) as (FormUploadPDFElement))
                    .recyclerView?.adapter as? UploadPdfFormElement.PdfItemAdapter
                // Pictures allowed are columnCount less the PDFs already listed: with columnCount
                // 1 and no PDF, one picture; with one PDF, none.
                parbator.maxSelection =
                    imagePicker.columnCount - (pdfAdapter?.items?.size ?: 0)
                parbator.setMultiSelect(false)
                parbator.selectedItems =
                    (imagePicker.imageCountProvider?.invoke().orEmpty().toMutableMap())
                imagePicker.onAddImage?.invoke()
                replaceFragment(
                    R.id.property_form_fragment_container,
                    parbator,
                    controller.childFragmentManager
                )
            }
        }
    }

    // Asks the system document picker for one PDF; the launcher registered at construction
    // delivers the result to onActivityResultReceived.
    private fun openPdfDocumentPicker(
        controller: PropertyFormTypeViewController,
        dialog: DialogInterface,
        which: Int
    ) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "application/pdf"
        controller.activityResultLauncher.launch(intent)
    }

    // Adapts the dependent rows to the chosen type. A type with sub types fills SubPropertyType
    // with them and clears and disables NewLots until a sub type decides. A type without them
    // resets SubPropertyType and applies the type's lots rules to NewLots.
    private fun onPropertyTypeChanged(
        dropdown: FormPickerDropDownElement<Category>,
        controller: PropertyFormTypeViewController,
        formBuilder: FormBuilder,
        category: Category?,
        element: BaseFormElement<*>
    ) {
        val id = category?.id
        val isSub = category?.subCat
        println("PropertyType: $category  id:- $id - isSub:$isSub")
        dropdown.F0(
            ContextCompat.getColor(
                requireContext(),
                R.color.color_black
            )
        )

        if ((category?.subCat?.size?:0) > 0) {
            val subProperty = formBuilder.getElement(FormTag.SubPropertyType.ordinal) as FormPickerDropDownElement<Category>

            subProperty.G0(true)

            subProperty.dialogTitle = category?.name


            subProperty.options = category?.subCat
            val tv = subProperty.m() as? TextView
            tv?.text = "(" + getString(R.string.form_please_choose) + ")"

            subProperty.F0(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_LightGray
                )
            )

            onCancelCallback?.invoke()

            val r_ = formBuilder.getElement(FormTag.NewLots.ordinal) as (RadioButtonField)

                r_.enabled = (false)
                r_.E0("")

                r_.selectedValue = ("")
                r_.b()

        } else {
            val subProperty = formBuilder.getElement(FormTag.SubPropertyType.ordinal) as FormPickerDropDownElement<Category>

            subProperty.G0(false)

            subProperty.options = null

            subProperty.E0(
                Category(
                    "",
                    "("+getString(R.string.form_please_choose)+")",
                    null,
                    null,
                    null,
                    null
                )
            )

            subProperty.F0(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_LightGray
                )
            )

            val tv = subProperty.m() as? TextView
            tv?.text = "("+getString(R.string.form_please_choose)+")"

            Log.i(logTag46, "newValue: \n" +
                    "name:${category?.name}" +
                    "  \nmaintype:${category?.maintype}" +
                    "  \nis_must_singlelots:${category?.is_must_singlelots}" +
                    "  \nis_must_newlots:${category?.is_must_newlots}")

            val r_ = formBuilder.getElement(FormTag.NewLots.ordinal) as (RadioButtonField)

            var _isMustSingleLots = category?.is_must_singlelots

            var _isMustNewLots = category?.is_must_newlots

            // Lots rules: both flags "0" clear NewLots and leave the choice to the user;
            // is_must_singlelots "1" fixes it at "0" (one lot); otherwise is_must_newlots "1"
            // fixes it at "1". Any other combination, null flags included, leaves NewLots as it
            // was.
            if ( _isMustSingleLots.equals("0") &&
                _isMustNewLots.equals("0")
            ) {

                r_.E0("")
                r_.selectedValue = ("")
                r_.b()
                r_.enabled = (true)

            } else if (_isMustSingleLots.equals("1")) {

                r_.E0("0")
                r_.selectedValue = (resources.getString(R.string.property_list_islots_one))
                r_.enabled = (false)
                r_.k0(null)

            } else if (_isMustNewLots.equals("1")) {

                r_.E0("1")
                r_.selectedValue = (resources.getString(R.string.property_list_islots_morethanone))
                r_.enabled = (false)
                r_.k0(null)

            }
        }
    }

    // Starts with G0(false); onPropertyTypeChanged and bindFormInputs pass G0(true) when a type
    // with sub types is chosen. Changes go to handleSubPropertyTypeChange.
    fun setupSubPropertyTypeDropDown(
        context: Context,
        controller: PropertyFormTypeViewController,
        formBuilder: FormBuilder,
        dropDown: FormPickerDropDownElement<Category>
    ) {
        dropDown.B0(ContextCompat.getColor(context, R.color.color_Gray))

        dropDown.e0(false)

        dropDown.y0(true)

        dropDown.G0(false)

        dropDown.E0(
            Category(
                "",
                "(" + controller.getString(R.string.form_please_choose) + ")",
                null,
                null,
                null,
                null
            )
        )

        dropDown.F0(ContextCompat.getColor(controller.requireContext(), R.color.color_LightGray))

        dropDown.e0(true)

        dropDown.T().add { category: Category?, element: BaseFormElement<*>
            -> handleSubPropertyTypeChange(dropDown, controller, formBuilder, category, element)
        }
    }

    // The PDF list of the landlord upload; its changes go to handlePdfUploadChange.
    private fun setupUploadPdfElement(
        controller: PropertyFormTypeViewController,
        formBuilder: FormBuilder,
        uploadPDF: FormUploadPDFElement
    )
    {
        uploadPDF.z0(resources.getString(R.string.common_upload_pdf))

        uploadPDF.e0(false)

        uploadPDF.status = getString(R.string.property_list_agency_add)

        uploadPDF.uploading = true

        uploadPDF.T().add { s, a_ ->
            handlePdfUploadChange(uploadPDF, formBuilder, controller, s, a_)
        }
    }

    // Renew only: asks the server for the renewal price of the chosen plan and packages. Every
    // package option is locked and only the selected one stays checked until
    // didRequestRenewPaymentInfo unlocks them. The type fields come from the saved input; with no
    // input the request carries an empty list.
    fun submitRenewPaymentInfo() {
        val formUserData = mutableListOf<Pair<String, String>>()

        val adPackageRadio =
            formBuilder.getElement(FormTag.AdPackage.ordinal) as ListFormElement2
        val adPackageSelectedValue = adPackageRadio.valueAsString

        val adHomeadsPackageSelectedValue =
            (formBuilder.getElement(FormTag.AdHomeadsPackage.ordinal) as ListFormElement2).valueAsString

        val adPlanSpinnerSelectedValue =
            (formBuilder.getElement(FormTag.AdPlan.ordinal) as ListFormElement2).valueAsString

        // Only the chosen package stays checked; every option is locked
        for (item in adPackageRadio.items) {
            item.isEnable = false
            item.isChecked = item.id.equals(adPackageSelectedValue)
        }

        // Reassigns the same list so the row takes in the changed items.
        adPackageRadio.items = adPackageRadio.items

        formInput?.let {
            formUserData.add(FormTag.AdPlan.value to adPlanSpinnerSelectedValue)
            formUserData.add(FormTag.AdPackage.value to adPackageSelectedValue)
            formUserData.add(FormTag.AdHomeadsPackage.value to adHomeadsPackageSelectedValue)
            formUserData.add(FormTag.LandlordOrAgency.value to it.adLandlordAgency)
            formUserData.add(FormTag.SellOrRent.value to it.adBuyrent)
            formUserData.add(FormTag.LocalOrOversea.value to it.adLocaloversea)
            formUserData.add(FormTag.PropertyType.value to it.adMaintype.toString())
            formUserData.add(FormTag.NewLots.value to (if (it.adNewlots) "1" else "0"))
        }

        propertyFormDataModel.requestPackage(
            PropertyFormDataModel.ACTION.RequestRenewPaymentInfo,
            formUserData
        )
    }

    var propertyTypeId: String? = null
    var formHelper: FormBuildHelper? = null
    var titleTextView: TextView? = null
    var titleLayout: LinearLayout? = null

    fun hasRecyclerView() = ::recyclerView.isInitialized

    // Writes the saved input into the rows. isEditable is false for Edit and when the status says
    // the type cannot change; a missing status counts as editable. Renew builds no info rows, so
    // those steps are skipped for it. propertyTypeId is set before the attach check, so it updates
    // even when the rest is skipped. For each radio, known values are selected with their label
    // and any other value leaves the row as it was.
    fun bindFormInputs(formInput: FormInputs?, formStatus: FormStatus?) {

        // Fields can be changed only for a new listing whose status allows editing
        val isEditable = action != PropertyFormDataModel.ACTION.Edit &&
                (formStatus?.isEditableType ?: true)
        if (action == PropertyFormDataModel.ACTION.Edit) {
            dateTextView?.visibility = View.VISIBLE
        }

        propertyTypeId = formInput?.adMaintype.toString()
        if (!isAdded || formInput == null) return
        // The renew form has no property info rows (configureForm leaves them out).
        val hasInfoRows = action != PropertyFormDataModel.ACTION.Renew
        formBuilder.let { formBuilder ->
            if (hasInfoRows) (formBuilder.getElement(FormTag.LandlordOrAgency.ordinal) as RadioButtonField).also { radio ->
                when (formInput.adLandlordAgency) {
                    "LANDLORD" -> {
                        radio.selectById(formInput.adLandlordAgency)
                        radio.selectedValue =
                            resources.getString(R.string.property_list_landlord)
                    }
                    "AGENCY" -> {
                        radio.selectById(formInput.adLandlordAgency)
                        radio.selectedValue =
                            resources.getString(R.string.property_list_agency)
                    }
                }
                // The landlord/agency choice stays locked for advanced accounts even on an
                // editable form.
                radio.isEnabled = isEditable && (propertyData?.isAdvance != true)
            }
            if (hasInfoRows) (formBuilder.getElement(FormTag.SellOrRent.ordinal) as RadioButtonField).also { radio ->
                when (formInput.adBuyrent) {
                    "BUY" -> {
                        radio.selectById(formInput.adBuyrent)
                        radio.selectedValue = resources.getString(R.string.property_list_buy)
                    }
                    "RENT" -> {
                        radio.selectById(formInput.adBuyrent)
                        radio.selectedValue = resources.getString(R.string.property_list_rent)
                    }
                }
                radio.isEnabled = isEditable
            }
            if (hasInfoRows) (formBuilder.getElement(FormTag.LocalOrOversea.ordinal) as RadioButtonField).also { radio ->
                when (formInput.adLocaloversea) {
                    "LOCAL" -> {
                        radio.selectById(formInput.adLocaloversea)
                        radio.selectedValue =
                            resources.getString(R.string.property_list_local)
                    }
                    "OVERSEA" -> {
                        radio.selectById(formInput.adLocaloversea)
                        radio.selectedValue =
                            resources.getString(R.string.property_list_oversea)
                    }
                }
                radio.isEnabled = isEditable
            }
            // getPropertyTypeOptions is called for its list but also resets the type drop-downs
            // and NewLots, which is why NewLots is bound after this loop. A main type without sub
            // types matches on its own id; otherwise a sub type with the saved id selects both
            // rows. Example: adMaintype 12 under main 10 with subs [11, 12] gives PropertyType 10
            // and SubPropertyType 12.
            if (hasInfoRows) for (category in getPropertyTypeOptions(
                formInput.adBuyrent,
                formInput.adLocaloversea
            )) {
                if ((formInput.adMaintype.toString() == category.id && (category.subCat?.size ?: 0) == 0)) {
                    (formBuilder.getElement(FormTag.PropertyType.ordinal) as FormPickerDropDownElement<Category>).also { prop ->
                        prop.G0(true)
                        prop.dialogTitle = category.name
                        prop.E0(category)
                        prop.j0(isEditable)
                        (prop.m() as? TextView)?.setText(category.name)
                    }
                    break
                }

                val subCategory = category.subCat
                    ?.firstOrNull { formInput.adMaintype.toString() == it.id } ?: continue
                (formBuilder.getElement(FormTag.PropertyType.ordinal) as FormPickerDropDownElement<Category>).also { prop ->
                    prop.G0(true)
                    prop.dialogTitle = category.name
                    prop.E0(category)
                    prop.j0(isEditable)
                    (prop.m() as? TextView)?.setText(category.name)
                }
                (formBuilder.getElement(FormTag.SubPropertyType.ordinal) as FormPickerDropDownElement<Category>).also { prop ->
                    prop.G0(true)
                    prop.dialogTitle = subCategory.name
                    prop.E0(subCategory)
                    prop.j0(isEditable)
                    (prop.m() as? TextView)?.setText(subCategory.name)
                }
                break
            }
            // AdPlan exists only outside Edit, and isEditable is false for Edit, so the check
            // matches the rows configureForm built. selectedIndex takes adPlan as given.
            if (isEditable) {
                (formBuilder.getElement(FormTag.AdPlan.ordinal) as ListFormElement2).also { cb ->
                    cb.items = formItems
                    cb.formValue = formInput.adPlan.toString()
                    cb.selectedIndex = formInput.adPlan
                }
            }

            // adNewlots true selects "1" (more than one lot); false selects "0".
            if (hasInfoRows) (formBuilder.getElement(FormTag.NewLots.ordinal) as RadioButtonField).also { radio ->
                if (formInput.adNewlots) {
                    radio.selectById("1")
                    radio.selectedValue =
                        resources.getString(R.string.property_list_islots_morethanone)
                } else {
                    radio.selectById("0")
                    radio.selectedValue =
                        resources.getString(R.string.property_list_islots_one)
                }
                radio.isEnabled = isEditable
            }
            // The landlord documents load in a coroutine on the main thread once the rows are
            // bound.
            if (hasInfoRows) CoroutineScope(Dispatchers.Main).launch {
                landlordDocLoader(formInput, formBuilder)
            }

            // A form whose type cannot change shows the status table and the edit reminder, which
            // adds a landlord note for LANDLORD listings, and hides loading here.
            if (!isEditable) {
                formStatus?.propertyItemStatus?.also { status ->
                    if (status.ownerStatusPairs != null) {
                        val newOptions = mutableListOf<Pair<String, String>>()
                        status.ownerStatusPairs?.forEach { item ->
                            newOptions.add(
                                Pair(
                                    item.name,
                                    item.value
                                )
                            )
                        }
                        (formBuilder.getElement(FormTag.TablePair.ordinal) as ContainerFormItem).options =
                            newOptions
                    }
                }
                editableTypeLayout?.visibility = View.VISIBLE
                val addOnString =
                    if (formInput.adLandlordAgency == "LANDLORD") getString(R.string.property_owner_except_upload)
                    else ""
                activeLabelText?.text = getString(R.string.property_owner_be_edit, addOnString)
                loadingLayout?.let { AppUtils.setVisibleOrGone(it, false) }
            }
        }

    }

    // Created on first read with requireContext.
    val templateModelLazy: Lazy<PropertyTemplate_DataModel> =
        lazy { PropertyTemplate_DataModel(requireContext()) }

    @JvmName("templateModelOf")
    fun getTemplateModel(): PropertyTemplate_DataModel {
        return templateModelLazy.value
    }

    // Sets or clears one row's error by its tag, then returns u()-1 when q() is non-null, else
    // null; validateForm2 collects the non-null results. A required row passes with a non-empty
    // trimmed value; AdPackage also fails on "0", AdTypeAgree only on "", and PropertyType fails
    // on an empty id and checks the sub type when there are sub types.
    fun validateFormElement(element: BaseFormElement<*>): Int? {

        when (element.tag) {

            FormTag.LandlordOrAgency.ordinal -> {
                if (element.valueAsString.trim().isEmpty()) {
                    element.formError = getString(R.string.form_required)
                } else {
                    // AGENCY without isAdvance asks whether to reset; the row keeps an error
                    // either way, so the form cannot pass while AGENCY stays chosen. Proceeding
                    // runs createResetAction.
                    if (element.valueAsString == "AGENCY" && (propertyData?.isAdvance != true)) {
                        AppUtils.showConfirmDialog(
                            this,
                            context,
                            message = DefaultsKeys().propertyFormTypeNotes?.remind_to_agency_register,
                            positiveText = resources.getString(R.string.common_proceed),
                            negativeText = resources.getString(R.string.common_cancel),
                            positiveAction = createResetAction()
                        )
                        element.formError = getString(R.string.form_required)
                    } else {
                        element.formError = null
                    }
                }
            }

            // Kotlin takes the first matching branch, so LandlordOrAgency is handled only by its
            // own branch above.
            FormTag.LocalOrOversea.ordinal,
            FormTag.NewLots.ordinal,
            FormTag.SellOrRent.ordinal,
            FormTag.AdPlan.ordinal,
            FormTag.LandlordOrAgency.ordinal,
            FormTag.LocalOrOversea.ordinal,
                -> {
                if (element.valueAsString.trim().isEmpty()) {
                    element.formError = getString(R.string.form_required)
                } else {
                    element.formError = null
                }
            }
            FormTag.AdPackage.ordinal -> {
                if (element.valueAsString.trim().isEmpty() || element.valueAsString == "0") {
                    element.formError = getString(R.string.form_required)
                } else {
                    element.formError = null
                }
            }
            FormTag.AdTypeAgree.ordinal -> {
                if (element.valueAsString == "") {
                    element.formError = getString(R.string.form_required)
                } else {
                    element.formError = null
                }
            }
            FormTag.PropertyType.ordinal -> {
                // The cast throws if the value is null or not a Category.
                val cat = element.formValue as Category
                if (cat.id.isNullOrEmpty()) {
                    element.formError = getString(R.string.form_required)
                } else {
                    if ((cat.subCat?.size ?: 0) > 0) {
                        (formBuilder.getElement(FormTag.SubPropertyType.ordinal) as FormPickerDropDownElement<Category>).also { subType ->
                            val cat1 = subType.formValue
                            if (cat1?.id.isNullOrEmpty()) {
                                subType.formError = getString(R.string.form_required)
                            } else {
                                subType.formError = null
                            }
                        }
                    }
                    element.formError = null
                }
            }


            FormTag.LandlordUploadDoc.ordinal -> {

            }

        }

        return if (element.q() != null) element.u() - 1 else null
    }

    fun createSelectPropertyTypeAction(): () -> Unit {
        return { selectPropertyTypeWhenReady(this) }
    }

    // The same submit as createEditSubmitAction, with a listing id.
    fun createSaveFormAction(adid: String): () -> Unit {
        return { submitForm(adid) }
    }

    var lastErrorCode: String? = null

    var imageUriNames: MutableMap<Uri, String> = LinkedHashMap()

    val imageUriPositions: MutableMap<Uri, Int> = LinkedHashMap()
    var formListItems: List<FormCustomeRadioItem> = ArrayList()
    var optionsItems: List<Category> = ArrayList()

    // Opens the contact list; handleError offers it as the retry for code "10004".
    fun createShowContactsListAction(): () -> Unit {
        val controller = this
        return {
            controller.openContactForm()
        }
    }

    // Chooses the retry and cancel actions before showError. Code "10003" retries the data
    // request; code "10004" retries by opening the contact list. Any other code first invokes
    // dismissCallback and rebuilds the form when the network is up, retries with the redirect or a
    // close, and shows lastErrorCode rather than code. Cancelling closes the form through
    // closeForm in every case.
    fun handleError(errorMsg: String?, code: String?, redirectTo: AppNavigation?) {
        if (code == "10003") {
            retryAction = createRetryAction()
            if (hasFormBuilder())
                cancelAction = createCancelAction()
            else
                cancelAction = createPopAction()
            showError(errorMsg ?: "", "10003")
        } else if (code == "10004") {
            retryAction = createShowContactsListAction()
            cancelAction = createPopAction()
            showError(errorMsg ?: "", "10004")
        } else {
            if (requireContext().isNetworkAvailable()) {
                dismissCallback?.invoke()
                buildForm()
            }
            if (redirectTo != null)
                retryAction = createRedirectAction(redirectTo)
            else
                retryAction = createPopAction()
            cancelAction = createPopAction()
            showError(errorMsg ?: "", lastErrorCode)
        }
    }

    // Repeats the first request with the same action and listing id.
    fun createRetryAction(): () -> Unit {
        val controller = this
        return {
            controller.propertyFormDataModel.requestData(controller.action, controller.customerName)
        }
    }

    fun createCancelAction(): () -> Unit {
        val controller = this
        return {
            closeForm(controller)
        }
    }

    // True while the uploaded images and PDFs together stay below the element's maximum.
    fun canUploadMore(imgTag: Int, pdfTag: Int): Boolean {
        val imageListFormElement =
            formBuilder.getFormElement(imgTag) as ImagePickerFormElement
        val photoMaxCount = imageListFormElement.columnCount
        val uploadPdfListFormElement =
            formBuilder.getFormElement(pdfTag) as FormUploadPDFElement
        val pdfAdapter = uploadPdfListFormElement.recyclerView?.adapter as? UploadPdfFormElement.PdfItemAdapter
        // Example: one PDF and no images against columnCount 1 gives 1 < 1, false, so no more
        // uploads; with nothing uploaded, 0 < 1 is true. A missing adapter or count provider
        // counts as zero.
        return ((pdfAdapter?.items?.size ?: 0) + (imageListFormElement.imageCountProvider?.invoke()?.size ?: 0)) < photoMaxCount
    }

    // Converts the server's type tree, two levels deep, into Category options. Every main option
    // gets a non-null list of sub options, empty when its children are null or empty; sub options
    // get null for their own subCat. Example: a main type with children [a, b] gives one Category
    // whose subCat holds a and b at indexes 0 and 1.
    fun buildOptionsItems(typeList: List<PropertyType>) : MutableList<Category> {
        val results = mutableListOf<Category>()
        typeList.forEachIndexed { index, mainItem ->
            var subItems: MutableList<Category> = mutableListOf()
            if (mainItem.children == null || mainItem.children?.size != 0)
                mainItem.children?.forEachIndexed { indexLevel, subItem ->
                    subItems.add(indexLevel, Category(
                        subItem.id,
                        subItem.name,
                        subItem.maintype,
                        subItem.is_must_singlelots,
                        subItem.is_must_newlots,
                        null))
                }
            results.add(index, Category(
                mainItem.id,
                mainItem.name,
                mainItem.maintype,
                mainItem.is_must_singlelots,
                mainItem.is_must_newlots,
                subItems))
        }
        return results
    }

    // Builds the JSON list of uploaded landlord files: images first in display order, then, when
    // the row allows PDFs (singleChoice) and pdfTag is given, every listed PDF. Positions come
    // from imageIndices when it has entries, else imageCounts; each position 1..n searches the
    // whole map. An image with an entry in imageWidths is left out. Example: counts {b:1, a:2}
    // give b then a. Serialising errors give null.
    fun reOrderUploadedImage(tag: FormTag, pdfTag: FormTag?) : String? {
        val newUploadImages = mutableListOf<Map<String, String>>()
        val uploadedImages = mutableMapOf<Int, Int>()
        val imageListFormElement =
            formBuilder.getFormElement(tag.ordinal) as ImagePickerFormElement
        val imageIndices = if (imageListFormElement.imageIndices.size == 0) imageListFormElement.imageCounts else imageListFormElement.imageIndices
        val imageSizes = imageListFormElement.imageWidths
        val imageUrls = imageListFormElement.imageUrls
        val imageThumbnails = imageListFormElement.imageThumbnails
        val imageTitles = imageListFormElement.imageTitles
        val allowsStoringPdf = imageListFormElement.singleChoice
        // Collect the images in their display positions 1..n.
        for (i in 1..(imageIndices?.size ?: 0)) {
            if (imageIndices != null) {
                for ((index, idx) in imageIndices) {
                    if (idx == i) {
                        if (imageSizes[index] == null) {
                            val map = mutableMapOf<String, String>()
                            map.put("pic_id", imageThumbnails[index] ?: "")
                            map.put("pic_file_name", imageUrls[index] ?: "")
                            map.put("pic_loc_id", imageTitles[index]?.first ?: "")
                            map.put("pic_desc", imageTitles[index]?.second ?: "")
                            map.put("pic_file_extension", "jpg")
                            map.put("pic_is_pdf", "0")
                            newUploadImages.add(map)
                        }
                    }
                }
            }
        }
        if (allowsStoringPdf && pdfTag != null) {
            val uploadPdfListFormElement =
                formBuilder.getFormElement(pdfTag.ordinal) as FormUploadPDFElement
            val pdfAdapter = uploadPdfListFormElement.recyclerView?.adapter as? UploadPdfFormElement.PdfItemAdapter
            pdfAdapter?.items?.forEach {
                val map = mutableMapOf<String, String>()
                map.put("pic_id", it.id ?: "")
                map.put("pic_file_name", it.name ?: "")
                map.put("pic_loc_id", "")
                map.put("pic_desc", "")
                map.put("pic_file_extension", "pdf")
                map.put("pic_is_pdf", "1")
                newUploadImages.add(map)
            }
        }
        Log.i(logTag,"reOrderUploadedImage - $newUploadImages")
        return try {
            Gson().toJson(newUploadImages)
        } catch (e: Exception) {
            Log.e(logTag,"Klaxon error - $e")
            null
        }
    }

    // False while any required picture is still uploading.
    fun checkPicturesReady(): Boolean {
        var pass = true
        val requiredImageIndexes = getRequiredIndexes()
        loop@ for (requiredIndex in requiredImageIndexes) {
            val imageListFormElement =
                formBuilder.getFormElement(requiredIndex) as ImagePickerFormElement
            for (imageName in imageListFormElement.imageNames.values) {
                if (imageName == "PROGRESS") {
                    pass = false
                    break@loop
                }
            }
        }
        if (!pass) {
            showAlertDialog(context, context?.getString(R.string.furniture_form_picture_not_ready), null, null, context?.getString(R.string.common_confirm))
        }
        return pass
    }

    // Requests packages once the type rows are complete. Rows are read in form order; the first
    // empty LandlordOrAgency, LocalOrOversea, NewLots, SellOrRent or AdPlan value, or an empty
    // type id, stops the walk and no request is made. A type with sub types hands the id check to
    // SubPropertyType, which configureForm places after it. In every case the package and homeads
    // rows get G0(false) until didRequestPackage.
    fun checkForPackage() {
        val prefixValueMap = mutableListOf<Pair<String, String>>()
        // Set when the chosen property type has sub types, so the sub type must be filled in too.
        var needsSubPropertyType = false
        var allowRequest = true
        loop@ for (formElement in formBuilder.getElements()) {
            if (formElement.H() > -1) {
                when (formElement.H()) {
                    FormTag.LandlordOrAgency.ordinal -> {
                        if (formElement.S().trim().isNotEmpty()) {
                            prefixValueMap.add(Pair(getFormKey(formElement.H()), formElement.S()))
                        } else {
                            Log.i("checkForPackage", "checkForPackage: ${getFormKey(formElement.H())}:${formElement.S()}")
                            allowRequest = false
                            break@loop
                        }
                    }
                    FormTag.LocalOrOversea.ordinal -> {
                        if (formElement.S().trim().isNotEmpty()) {
                            prefixValueMap.add(Pair(getFormKey(formElement.H()), formElement.S()))
                        } else {
                            Log.i("checkForPackage", "checkForPackage: ${getFormKey(formElement.H())}:${formElement.S()}")
                            allowRequest = false
                            break@loop
                        }
                    }
                    FormTag.NewLots.ordinal -> {
                        if (formElement.S().trim().isNotEmpty()) {
                            prefixValueMap.add(Pair(getFormKey(formElement.H()), formElement.S()))
                        } else {
                            Log.i("checkForPackage", "checkForPackage: ${getFormKey(formElement.H())}:${formElement.S()}")
                            allowRequest = false
                            break@loop
                        }
                    }
                    FormTag.SellOrRent.ordinal -> {
                        if (formElement.S().trim().isNotEmpty()) {
                            prefixValueMap.add(Pair(getFormKey(formElement.H()), formElement.S()))
                        } else {
                            Log.i("checkForPackage", "checkForPackage: ${getFormKey(formElement.H())}:${formElement.S()}")
                            allowRequest = false
                            break@loop
                        }
                    }
                    FormTag.AdPlan.ordinal -> {
                        if (formElement.S().trim().isNotEmpty()) {
                            prefixValueMap.add(Pair(getFormKey(formElement.H()), formElement.S()))
                        } else {
                            Log.i("checkForPackage", "checkForPackage: ${getFormKey(formElement.H())}:${formElement.S()}")
                            allowRequest = false
                            break@loop
                        }
                    }
                    FormTag.PropertyType.ordinal -> {
                        val category = formElement.R() as Category
                        Log.i("checkForPackage", "PropertyType: maintype:${category.maintype} id:${category.id}")
                        Log.i("checkForPackage", "PropertyType: valueAsString:${formElement.S()}")
                        // A null subCat also counts as having sub types here, so the check moves
                        // to SubPropertyType.
                        if (category.subCat?.size != 0) {
                            needsSubPropertyType = true
                        } else {
                            if (category.id.isNullOrEmpty()) {
                                Log.i("checkForPackage", "PropertyType: FormElement.tag:${formElement.H()}")
                                allowRequest = false
                                break@loop
                            } else
                                prefixValueMap.add(Pair(getFormKey(formElement.H()), category.id.orEmpty()))
                        }
                    }
                    FormTag.SubPropertyType.ordinal -> {
                        if (needsSubPropertyType) {
                            val category = formElement.R() as Category
                            Log.i("checkForPackage", "SubPropertyType: maintype:${category.maintype} id:${category.id}")
                            if (category.id.isNullOrEmpty()) {
                                Log.i("checkForPackage", "SubPropertyType: FormElement.tag:${formElement.H()}")
                                allowRequest = false
                                break@loop
                            } else
                                prefixValueMap.add(Pair(getFormKey(formElement.H()), category.id.orEmpty()))
                        }
                    }
                }
            }
        }
        // The old package choices are cleared before asking, so a package chosen for an earlier
        // type is not kept. Example of the pairs, in row order: ad_landlord_agency=LANDLORD,
        // ad_buyrent=BUY, ad_localoversea=LOCAL, ad_maintype=12, ad_newlots=0, ad_plan=0.
        if (allowRequest) {
            Log.i("checkForPackage", "formData :${prefixValueMap.buildQueryString()}")
            val packageListElement = formBuilder.getFormElement(FormTag.AdPackage.ordinal) as ListFormElement2
            packageListElement.k0(null)
            packageListElement.b()
            val packageHomeAdListElement = formBuilder.getFormElement(FormTag.AdHomeadsPackage.ordinal) as ListFormElement2
            packageHomeAdListElement.k0(null)
            packageHomeAdListElement.b()
            propertyFormDataModel.requestPackage(PropertyFormDataModel.ACTION.RequestPackage, prefixValueMap)
        }
        (formBuilder.getFormElement(FormTag.AdPackageHeader.ordinal) as PickerFormElement).G0(false)
        (formBuilder.getFormElement(FormTag.AdPackage.ordinal) as ListFormElement2).G0(false)
        (formBuilder.getFormElement(FormTag.AdHomeadsPackageHeader.ordinal) as PickerFormElement).G0(false)
        (formBuilder.getFormElement(FormTag.AdHomeadsPackage.ordinal) as ListFormElement2).G0(false)
    }

    // Same request as createRetryAction; createCancelRequestAction below matches
    // createCancelAction.
    fun createRetryRequestAction(): () -> Unit {
        val controller = this
        return {
            controller.propertyFormDataModel.requestData(controller.action, controller.customerName)
        }
    }

    fun createCancelRequestAction(): () -> Unit {
        val controller = this
        return {
            closeForm(controller)
        }
    }

    // The dialog cannot be dismissed by tapping outside; confirming runs doDeleteTemplate with the
    // template chosen in the import row.
    fun confirmDelete() {
        context?.let { context ->
            val controller = this
            AlertDialog.Builder(context)
                .setTitle(String.format(getString(R.string.common_confirmation), getString(R.string.owner_delete)))
                .setPositiveButton(getString(R.string.common_confirm)) { di, i1 ->
                    doDeleteTemplate(controller, di, i1)
                }
                .setNegativeButton(getString(R.string.common_cancel)) { di, i1 ->
                    onDeleteTemplateCancel(di, i1)
                }
                .setCancelable(false)
                .create()
                .show()
        }
    }

    // After a company is added, showError gets the same code "10003" that handleError handles,
    // with an empty message.
    override fun didAddCompany() {
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)
            showError("", "10003")
        }
    }

    // After a contact is added, a message says the listing continues after approval, and
    // confirming closes the form.
    override fun didAddContact() {
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)
            showAlertDialog(requireContext(), null,
                getString(R.string.property_form_continue_after_approval_msg), null,
                getString(R.string.common_confirm), null,
                null,
                null,
                null,
                null, createPopAction(), null, null, false, false)
        }
    }

    override fun didDeleteMember() {

    }

    private var extraText: String? = null
    private var uriStrings: MutableMap<Uri, String> = mutableMapOf()
    private val uriIndexes: MutableMap<Uri, Int> = mutableMapOf()
    var companyItems : MutableList<Category> = ArrayList()

    // PDF upload failure: hides the loading layer shown in onActivityResultReceived and shows the
    // server's message.
    override fun didFailSubmitPDFWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        loadingLayout?.setVisibleOrGone(false)
        if (isAdded) {
            showAlertDialog(
                requireContext(),
                message = errorMsg,
                positiveButton = resources.getString(R.string.common_confirm)
            )
        }
    }

    // The server returns the remaining templates. The options are rebuilt with the create-new
    // entry first, the import row goes back to it, the name row is cleared, and the buttons return
    // to the create state: create gets G0(true), update and delete G0(false).
    override fun didDeleteTemplate(result: String?, formTemplates: List<PropertyFormTemplates>) {
        Log.i(logTag, "didDeleteTemplate result:" + result)
        loadingLayout?.setVisibleOrGone(false)
        showAlertDialog(
            context,
            result,
            positiveButton = context?.getString(R.string.common_confirm)
        )
        templateOptions.clear()
        templateOptions.add(
            0, Category(
                "", getString(R.string.property_form_template_create)
            )
        )
        formTemplates.forEach { template: PropertyFormTemplates ->
            templateOptions.add(Category(
                template.templateid,
                "[${template.templateid} ${template.landlordagent}]${template.name}"))
        }
        val templateImportElement = formBuilder.getElement(FormTag.TemplateImport.ordinal) as FormPickerDropDownElement<Category>
        templateImportElement.E0(templateOptions[0])
        (templateImportElement.m() as? TextView)?.text = templateOptions[0].name
        (formBuilder.getElement(FormTag.TemplateImport.ordinal) as FormPickerDropDownElement<Category>).options = templateOptions

        (formBuilder.getElement(FormTag.TemplateName.ordinal) as FormCustomEditTextElement).clear()
        (formBuilder.getElement(FormTag.TemplateCreate.ordinal) as FormButtonElement).G0(true)
        (formBuilder.getElement(FormTag.TemplateUpdate.ordinal) as FormButtonElement).G0(false)
        (formBuilder.getElement(FormTag.TemplateDelete.ordinal) as FormButtonElement).G0(false)
    }

    // Marks the batch failed in the row named by currentFormIndex: "PROGRESS" entries become
    // "FAIL", others keep their status, and onImageNamesChanged runs so the row can redraw.
    // validateForm1 later offers to resend the "FAIL" entries.
    override fun didFailSubmitWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        Log.e(logTag, "didFailSubmitWithError - ${errorMsg}")

        (formBuilder.getElement(currentFormIndex!!) as ImagePickerFormElement).apply {
            // Uploads still in progress are marked as failed
            val newImageNames = LinkedHashMap<Uri, String>()
            imageNames.entries.forEach { entry ->
                if (entry.value == "PROGRESS") {
                    newImageNames[entry.key] = "FAIL"
                } else {
                    newImageNames[entry.key] = entry.value
                }
            }
            this.imageNames = newImageNames
            this.onImageNamesChanged?.invoke()
        }

        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)
            showAlertDialog(requireContext(),
                getString(R.string.photoPicker_upload_error), errorMsg, R.drawable.cloud_cross, getString(R.string.common_confirm)
            )
        }
    }

    var lastErrorMessage: String? = null

    // Keeps the message and code for didLoginWithMemberStatus. A redirect becomes the retry action
    // first; code "10004" then goes through handleError, which replaces the retry with the contact
    // list, and other codes are shown directly.
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: PropertyFormDataModel.TAG?
    ) {
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)
            Log.e(logTag, "didFailWithError code:" + errorCode + " msg:" + errorMsg)
            lastErrorMessage = errorMsg
            lastErrorCode = errorCode

            redirectTo?.let {
                retryAction = createRedirectAction(redirectTo)
            }
            if (errorCode == "10004") handleError(errorMsg, errorCode, redirectTo) else showError(errorMsg, errorCode)
        }
    }

    override fun didFinalSubmitPropertyForm(
        detailRender: DetailRender?,
        pics: List<String>,
        form_token: String?,
        payInfo: PropertyPayInfo?,
        reminder: String?
    ) {
    }

    // Pops the back stack down to the entry named "PropertyFormTypeVC", inclusive. For Renew with
    // no finish page present, the finish page is added in the selectedTagIndex container when that
    // index is set; with a finish page already present, dismissCallback runs. Other actions only
    // run dismissCallback.
    override fun didFinishSubmitPropertyForm(
        payInfo: PropertyPayInfo?,
        propertyId: String?,
        finishMsg: Map<String, String>
    ) {
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)
            parentFragmentManager.popBackStack("PropertyFormTypeVC", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            if (action == PropertyFormDataModel.ACTION.Renew) {
                if (parentFragmentManager.findFragmentByTag("PropertyFormFinishVC") == null) {
                    selectedTagIndex?.let {
                        PropertyFormFinishViewController().let { controller ->
                            controller.sourceModel = payInfo
                            controller.propertyNo = propertyId
                            controller.finishParams = finishMsg
                            controller.action = action
                            // The finish page's close runs the opener's dismiss action, or else
                            // stepsDoneCallback.
                            controller.finishCallback = dismissCallback ?: stepsDoneCallback
                            addFragmentToBackStack(it, controller,
                                parentFragmentManager, controller.logTag)
                        }
                    }
                } else {
                    dismissCallback?.invoke()
                }
            } else {
                dismissCallback?.invoke()
            }
        }
    }

    // A result of "1" counts as a successful login and repeats the data request; otherwise the
    // stored error is shown again.
    override fun didLoginWithMemberStatus(memberStatus: MemberStatus?, result: String?) {
        Log.i(logTag, "didLogin - Comp")


        if (result.equals("1")) {
            propertyFormDataModel.requestData(action, customerName)
        } else {
            showError(
                lastErrorMessage ?: "",
                lastErrorCode ?: "")
        }
    }

    // A completed profile repeats the data request.
    override fun didMemberProfile() {
        propertyFormDataModel.requestData(action, customerName)
    }

    // Stores the response, empties the option lists so repeated responses do not pile up, and
    // rebuilds the type trees except for Renew, which has no type rows. While attached it builds
    // the plan items, the terms item and the template options, then rebuilds the form and binds
    // the input on the main thread.
    override fun didRequestData(form_info: PropertyFormInfo?, form_input: FormInputs?, form_status: FormStatus?) {
        this.propertyData = form_info
        this.formInput = form_input
        this.formAdapter = form_status

       clearLists()

        if (action != PropertyFormDataModel.ACTION.Renew) {
            form_info?.typesTree?.local_buys?.let { buyTypes ->
                this.buyLocalTypes = buildOptionsItems(buyTypes)
            }

            form_info?.typesTree?.local_rents?.let { rentTypes ->
                this.companyItems = buildOptionsItems(rentTypes)
            }

            form_info?.typesTree?.oversea_buys?.let { buyTypes ->
                this.buyOverseaTypes = buildOptionsItems(buyTypes)
            }

            form_info?.typesTree?.oversea_rents?.let { rentTypes ->
                this.rentOverseaTypes = buildOptionsItems(rentTypes)
            }
        }

        val textPrefix = "#"
        if (isAdded) {
            // item 0
            if ((form_info?.plans?.size ?: 0) > 0) {
                // One item per plan, labelled with "#" and the plan id; it is checked when it
                // matches the saved adPlan or when it is the only plan. Example: plans [5] with
                // saved adPlan 7 still check plan 5.
                form_info?.plans?.forEach { plan: Property_plan ->
                    formItems.add(FormCustomeRadioItem(plan.plan_id.toString(),
                        (getResources().getString(R.string.property_list_plan) + textPrefix + plan.plan_id
                            .toString()), resources.getString(
                            R.string.property_list_existing_garvinex,
                            plan.selected_user_garvinex
                        ),
                        (if (appLanguage == APP_LANG.English.app_lang)
                            plan.plan_company_eng else plan.plan_company).toString().trim(),
                        null, null, null, false,
                        isChecked = if (form_input?.adPlan?.toString().equals(plan.plan_id)) true else {
                            (form_info?.plans?.size?:0) == 1 }))
                }
            } else if (form_info?.isForceAndroidPayment == false) {
                // With no plans, one checked personal-account item with id "0" is added; its note
                // depends on isForceAndroidPayment, and the balance appears only when that flag is
                // false.
                formItems.add(
                    FormCustomeRadioItem(
                    "0",
                    resources.getString(R.string.property_list_personal_account),
                    resources.getString(R.string.property_list_existing_garvinex, form_info?.userData?.user_garvinex),
                    resources.getString(R.string.property_list_use_cash_or_garvinex),
                    null, null, null, false, isChecked = true))
            } else {
                formItems.add(
                    FormCustomeRadioItem(
                        "0",
                        resources.getString(R.string.property_list_personal_account),
                        "",
                        resources.getString(R.string.property_list_use_google_pay),
                        null, null, null, false, isChecked = true))
            }

            // item1
            selectedRadioItems.clear()
            // selectedRadioItems is cleared here, not in clearLists, before its single item is
            // added.
            selectedRadioItems.add(
                FormCustomeRadioItem(
                "checked", getString(R.string.property_form_tNc_agree),
                null,
                    getString(R.string.property_form_tNc_agree_sub),
                isChecked = form_input?.adTypeAgree ?: false))

            templateOptions.add(Category("", getString(R.string.property_form_template_create)))
            form_info?.formTemplates?.forEach { template: PropertyFormTemplates ->
                templateOptions.add(Category(
                    template.templateid,
                    "[${template.templateid} ${template.landlordagent}]${template.name}"))
            }
        }

        // Dispatchers.Main posts the block to a later turn of the main thread, so the rebuild runs
        // after this callback returns; the inner withContext stays on Main, so formSetupCoroutine
        // follows reloadForm directly.
        CoroutineScope(Dispatchers.Main).launch {
            reloadForm()

            withContext(Dispatchers.Main) {
                formSetupCoroutine(form_input, form_status, form_info)
            }
        }
    }

    // Holds the coupon from the last package response.
    var formDataModel: UserCoupon? = null

    // Fills the package, homeads and coupon rows from the server. Items are checked from the saved
    // input only while isEditingEnabled is true, and this method sets it false at its end, so only
    // the first response restores the saved choices. An empty list leaves its row empty with
    // G0(false).
    override fun didRequestPackage(packages: List<PropertyPackage>, homeadsPackages:List<PropertyPackage>,

                                   packagesUserCoupon: UserCoupon?, packagesReminder: String?, isForceAndroidPayment: Boolean) {

        Log.i(logTag, "didRequestPackage : done")

        if (isAdded) {
            if (packages.isNotEmpty()) {

                adPackages = packages.toMutableList()
                this.homeadsPackages = homeadsPackages.toMutableList()
                formDataModel = packagesUserCoupon
                this.packagesReminder = packagesReminder

                val adItems = arrayListOf<FormCustomeRadioItem>()


                for (i in packages.withIndex()) {
                    val data = i.value

                    // Under forced Android payment, packages not available on Android stay listed
                    // but get an empty id and a marker in the name, so choosing one gives an empty
                    // value, which validateFormElement marks as missing.
                    if (isForceAndroidPayment) {
                        if (data.isAndroidAble) {
                            adItems!!.add(
                                FormCustomeRadioItem(
                                    data.packageId.toString(),
                                    data.packageName,
                                    String.format(
                                        getResources().getString(
                                            R.string.property_form_package_price
                                        ), data.hkdPrice, data.garvinexPrice
                                    ),
                                    String.format(
                                        getResources().getString(
                                            R.string.property_form_package_duration
                                        ), data.durationDay
                                    ),
                                    String.format(
                                        getResources().getString(
                                            R.string.property_form_package_rerank
                                        ), data.rerankCountAllowed
                                    ),
                                    data.packageDescription,
                                    null,
                                    isChecked = formInput?.adPackage?.toString()
                                        .equals(data.packageId) && isEditingEnabled
                                )
                            )
                        } else {
                            if (isAdded()) {
                                adItems!!.add(
                                    FormCustomeRadioItem(
                                        "",
                                        data.packageName + " [" + getResources().getString(
                                            R.string.property_form_package_na_android
                                        ) + "]",
                                        "",
                                        String.format(
                                            getResources().getString(
                                                R.string.property_form_package_duration
                                            ), data.durationDay
                                        ),
                                        String.format(
                                            getResources().getString(
                                                R.string.property_form_package_rerank
                                            ), data.rerankCountAllowed
                                        ),
                                        data.packageDescription,
                                        null,
                                        isChecked = formInput?.adPackage?.toString()
                                            .equals(data.packageId) && isEditingEnabled
                                    )
                                )
                            }
                        }
                    } else {
                        if (isAdded()) {
                            adItems!!.add(
                                FormCustomeRadioItem(
                                    data.packageId.toString(),
                                    data.packageName,
                                    String.format(
                                        getResources().getString(
                                            R.string.property_form_package_price
                                        ), data.hkdPrice, data.garvinexPrice
                                    ),
                                    String.format(
                                        getResources().getString(
                                            R.string.property_form_package_duration
                                        ), data.durationDay
                                    ),
                                    String.format(
                                        getResources().getString(
                                            R.string.property_form_package_rerank
                                        ), data.rerankCountAllowed
                                    ),
                                    data.packageDescription,
                                    null,
                                    isChecked = formInput?.adPackage?.toString()
                                        .equals(data.packageId) && isEditingEnabled
                                )
                            )
                        }
                    }

                }


                Log.i(logTag, "didRequestPackage :" + packages.size)

                // The saved package id is written with E0 before the items are set.
                this@PropertyFormTypeViewController.formInput?.apply {
                    val packageId: Int = this.adPackage
                    (formBuilder[FormTag.AdPackage.ordinal] as ListFormElement2).E0(packageId.toString())
                }


                (formBuilder[FormTag.AdPackage.ordinal] as ListFormElement2).items = adItems
                (formBuilder[FormTag.AdPackageHeader.ordinal] as PickerFormElement).G0(true)
                (formBuilder[FormTag.AdPackage.ordinal] as ListFormElement2).G0(true)

            }
            else {
                (formBuilder[FormTag.AdPackage.ordinal] as ListFormElement2).items = arrayListOf<FormCustomeRadioItem>()
                (formBuilder[FormTag.AdPackageHeader.ordinal] as PickerFormElement).G0(false)
                (formBuilder[FormTag.AdPackage.ordinal] as ListFormElement2).G0(false)


            }

            if (homeadsPackages.isNotEmpty()) {
                val homeadsItems = arrayListOf<FormCustomeRadioItem>()

                // "0" means no homeads package is chosen
                homeadsItems.add(
                    FormCustomeRadioItem(
                        "",
                        getString(R.string.property_form_homeads_no_use),
                        null,
                        null,
                        null,
                        null,
                        null,
                        isChecked = formInput?.adHomeadsPackage?.toString()?.equals("0") ?: false
                    )
                )

                for (i in homeadsPackages.withIndex()) {
                    val data = i.value

                    if (isForceAndroidPayment) {
                        if (data.isAndroidAble) {
                            if (isAdded()) {
                                homeadsItems!!.add(
                                    FormCustomeRadioItem(
                                        data.packageId.toString(),
                                        data.packageName,
                                        String.format(
                                            getString(R.string.property_form_package_price),
                                            data.hkdPrice,
                                            data.garvinexPrice
                                        ),
                                        String.format(
                                            getString(R.string.property_form_package_duration),
                                            data.durationDay
                                        ),
                                        String.format(
                                            getString(R.string.property_form_package_rerank),
                                            data.rerankCountAllowed
                                        ),
                                        data.packageDescription,
                                        data.packageRemark,
                                        isChecked = formInput?.adHomeadsPackage?.toString()
                                            .equals(data.packageId) && isEditingEnabled
                                    )
                                )
                            }
                        } else {
                            if (isAdded()) {
                                homeadsItems.add(
                                    FormCustomeRadioItem(
                                        "",
                                        data.packageName + " [" + resources.getString(
                                            R.string.property_form_package_na_android
                                        ) + "]",
                                        "",
                                        String.format(
                                            getString(R.string.property_form_package_duration),
                                            data.durationDay
                                        ),
                                        String.format(
                                            getString(R.string.property_form_package_rerank),
                                            data.rerankCountAllowed
                                        ),
                                        data.packageDescription,
                                        null,
                                        isChecked = formInput?.adHomeadsPackage?.toString()
                                            .equals(data.packageId) && isEditingEnabled
                                    )
                                )
                            }
                        }
                    }
                    else {
                        if (isAdded()) {
                            homeadsItems.add(
                                FormCustomeRadioItem(
                                    data.packageId.toString(),
                                    data.packageName,
                                    String.format(
                                        getString(R.string.property_form_package_price),
                                        data.hkdPrice,
                                        data.garvinexPrice
                                    ),
                                    String.format(
                                        getString(R.string.property_form_package_duration),
                                        data.durationDay
                                    ),
                                    String.format(
                                        getString(R.string.property_form_package_rerank),
                                        data.rerankCountAllowed
                                    ),
                                    data.packageDescription,
                                    data.packageRemark,
                                    isChecked = formInput?.adHomeadsPackage?.toString()
                                        .equals(data.packageId) && isEditingEnabled
                                )
                            )

                        }
                    }

                    }




                Log.i(logTag, "didRequestPackage :" + homeadsPackages.size)

                formInput?.apply {

                    (formBuilder[FormTag.AdHomeadsPackage.ordinal] as ListFormElement2).E0(
                        this@apply.adHomeadsPackage.toString()
                    )

                }


                (formBuilder[FormTag.AdHomeadsPackage.ordinal] as ListFormElement2).items = homeadsItems
                (formBuilder[FormTag.AdHomeadsPackageHeader.ordinal] as PickerFormElement).G0(true)
                (formBuilder[FormTag.AdHomeadsPackage.ordinal] as ListFormElement2).G0(true)

            }
            else {

                (formBuilder[FormTag.AdHomeadsPackage.ordinal] as ListFormElement2).items = arrayListOf()
                (formBuilder[FormTag.AdHomeadsPackageHeader.ordinal] as PickerFormElement).G0(false)
                (formBuilder[FormTag.AdHomeadsPackage.ordinal] as ListFormElement2).G0(false)


            }

            // A coupon adds a no-use item and the coupon itself; a saved id of "0" picks no-use
            // and writes "" with E0. Without a coupon both coupon rows get G0(false).
            packagesUserCoupon?.let { userCoupon ->
                val userCouponItems = arrayListOf<FormCustomeRadioItem>()

                // "0" means no coupon is chosen
                val isNoUse = formInput?.adUserCouponId?.toString()?.equals("0") ?: false

                userCouponItems.add(
                    FormCustomeRadioItem(
                        "",
                        getString(R.string.property_form_ad_user_coupon_no_use),
                        null,
                        null,
                        null,
                        null,
                        null,
                        isChecked = formInput?.adUserCouponId?.toString()?.equals("0") ?: false
                    )
                )

                val name = userCoupon.detailName
                val desc = userCoupon.detailExpireStr
                val id =  userCoupon.id
                val isChecked = formInput?.adUserCouponId?.toString()?.equals(userCoupon.id) ?: false

                userCouponItems.add(FormCustomeRadioItem(
                    id,
                    name,
                    null,
                    desc,
                    null,
                    null,
                    null,
                    false,
                    true,
                    false,
                    false,
                    null,
                    null,
                    false,
                    null,
                    isChecked))



                (formBuilder[FormTag.AdUserCouponIdHeader.ordinal] as PickerFormElement).G0(true)
                (formBuilder[FormTag.AdUserCouponId.ordinal] as ListFormElement2).apply {

                    E0( if (!isNoUse) formInput?.adUserCouponId?.toString() else "" )
                    items = userCouponItems


                    G0(true)

                }

            }
            ?: kotlin.run {

                (formBuilder[FormTag.AdUserCouponIdHeader.ordinal] as PickerFormElement).G0(false)
                (formBuilder[FormTag.AdUserCouponId.ordinal] as ListFormElement2).G0(false)
            }

            // A reminder rebuilds the agreement item with the reminder text, keeping whether R()
            // already read "checked".
            if (!packagesReminder.isNullOrEmpty()) {
                (formBuilder[FormTag.AdTypeAgree.ordinal] as ListFormElement2).apply {
                    val isReaded = R() == "checked"
                    items = (listOf(
                        (FormCustomeRadioItem(
                            "checked",
                            getString(R.string.property_form_tNc_agree),
                            null,
                            getString(R.string.property_form_tNc_agree_sub),
                            packagesReminder ?: "",
                            null,
                            null,
                            isChecked = isReaded

                            )),

                        ))
                }
            }



            // A form restored at the type or main content step runs the built callback once it is valid;
            // every other case hides the loading layout
            if ((formInput?.formStorageTimeStamp ?: 0) > 0 && isEditingEnabled) {
                // A draft restored at the type or main_content step submits itself at once if
                // validateForm passes, with customerName as the listing id; drafts at other steps
                // only hide loading.
                val goPdfUpload = formInput?.formStorageStep?.equals("type", true) == true
                        || formInput?.formStorageStep?.equals("main_content", true) == true


                if (goPdfUpload) {
                    if (validateForm()) {
                        createEditSubmitAction(customerName).invoke()
                    }
                } else {
                    loadingLayout?.apply { AppUtils.setVisibleOrGone(this, false) }
                }
            } else {
                loadingLayout?.apply { AppUtils.setVisibleOrGone(this, false) }
            }

            // Later package responses, such as after a type change, no longer restore the saved
            // choices.
            isEditingEnabled = false
        }


    }

    val selectedImages: MutableMap<Uri, Int> = mutableMapOf()

    // MARK: - Model Delegate

    override fun didSelectPic(selectedItems: MutableMap<Uri, Int>) {

        // model delegate for single photo uploading
        Log.i(logTag, "didSelectPic :${selectedItems.size}")
        for ((key, value) in selectedItems) {
            Log.i(logTag, "didSelectPic key:$key value:$value")
        }

        // Works on the row named by currentFormIndex. New Uris are marked "PROGRESS"; a Uri that
        // already has a file name but whose status lacks "DONE" also forces an upload. When either
        // happens, the whole selection is sent, not only the new Uris. Example: {a:1, b:2} with a
        // "EXIST" and b new marks b and sends both.
        var shallUpdate = false

        val photoNames = (formBuilder.getElement(currentFormIndex!!) as ImagePickerFormElement).imageNames.toMutableMap()
        val imageUrlWithUri = (formBuilder.getElement(currentFormIndex!!) as ImagePickerFormElement).imageUrls
        for ((key, value) in imageUrlWithUri) {
            Log.i(logTag, "uploadedImageWithUri - key:$key  value:$value")
        }
        for ((uri, imageCount) in selectedItems) {
            if (!imageUrlWithUri.containsKey(uri)) {
                photoNames[uri] = "PROGRESS"
                shallUpdate = true
            } else {
                // check matched
                val photoName = photoNames[uri] as String
                if (!photoName.contains("DONE")) {
                    shallUpdate = true
                }
            }
        }

        (formBuilder.getElement(currentFormIndex!!) as ImagePickerFormElement).imageUrls = imageUrlWithUri
        (formBuilder.getElement(currentFormIndex!!) as ImagePickerFormElement).imageCounts = selectedItems
        (formBuilder.getElement(currentFormIndex!!) as ImagePickerFormElement).imageNames = photoNames
        if (shallUpdate) {
            photoPickerDataModel?.submitPhotos(PhotoPicker_DataModel.ACTION.create, PhotoPicker_DataModel.APPLICATION.property, selectedItems, (formBuilder.getElement(currentFormIndex!!) as ImagePickerFormElement).imageNames)
        }
    }

    // Applies the selection the picker hands back on cancel to the row named by currentFormIndex.
    override fun didSelectCaneclPic(selectedItems: MutableMap<Uri, Int>) {
        for ((key, value) in selectedItems) {
            Log.i(logTag, "didSelectCaneclPic key:$key value:$value")
        }
        (formBuilder.getElement(currentFormIndex!!) as ImagePickerFormElement).imageCounts = selectedItems
    }

    // Renew price answer. An empty message hides the reminder; any other, null included, shows the
    // reminder layout and passes the message to setTextOrHide. While attached, every package
    // option is then unlocked and only the one whose id equals R() of the package row is checked,
    // undoing the lock from submitRenewPaymentInfo.
    override fun didRequestRenewPaymentInfo(payInfo: RenewPayInfo?) {
        this.renewPayInfo = payInfo
        if (payInfo?.message?.length == 0) {
            headerLayout2?.visibility = View.GONE
        } else {
            try {
                headerLayout2?.visibility = View.VISIBLE
                this.errorTextView?.setTextOrHide(payInfo?.message)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                headerLayout2?.visibility = View.GONE
            }
        }


        if (isAdded) {
            // reset UI
            val adPakcageId = (formBuilder.getElement(FormTag.AdPackage.ordinal) as ListFormElement2).R()
            val elements = (formBuilder.getElement(FormTag.AdPackage.ordinal) as ListFormElement2).items
            for (element in elements) {
                element.isEnable = true
                // Every package is re-enabled, and only the one whose id equals the current value
                // is checked.
                element.isChecked = element.id?.equals(adPakcageId) ?: false
            }
            (formBuilder.getElement(FormTag.AdPackage.ordinal) as ListFormElement2).items = elements
        }
    }

    // Called by the content step through its delegate; it starts the same reset request as the
    // reset dialog.
    override fun didResetForm() {
        createResetAction().invoke()
    }

    // Reset answer. Rows with a tag, U() true and a non-null R() get b(), except the landlord
    // documents, their header and AdPlan. Landlord/agency is fixed to AGENCY under mustAgency or
    // gets both options again; buy/rent, local/oversea and the type go back to empty or the
    // placeholder, the landlord picker loses its images, and the agreement item returns unchecked.
    override fun didResetPropertyForm() {
        loadingLayout?.setVisibleOrGone(false)
        // reset any value
        for (item in formBuilder.elements) {
            if (item.H() > -1 && item.U() && item.H() != FormTag.LandlordUploadDoc.ordinal && item.H() != FormTag.LandlordUploadDocHeader.ordinal && item.H() != FormTag.AdPlan.ordinal) {
                if (item.R() != null) {
                    item.b()
                }
            }
        }
        // Agency default are Agency, disable edit
        val landlordOrAgency = formBuilder.getElement(FormTag.LandlordOrAgency.ordinal) as RadioButtonField
        if (propertyData?.mustAgency ?: false) {
            landlordOrAgency.E0("AGENCY")
            landlordOrAgency.selectedValue = this.resources.getString(R.string.property_list_agency)
            landlordOrAgency.isEnabled = !(propertyData?.mustAgency ?: false)
        } else {
            landlordOrAgency.options = listOf(SelectableItem("LANDLORD", this.resources.getString(R.string.property_list_landlord)), SelectableItem("AGENCY", this.resources.getString(R.string.property_list_agency)))
        }

        // reset Type
        val sellOrRent = formBuilder.getElement(FormTag.SellOrRent.ordinal) as RadioButtonField
        sellOrRent.b()
        sellOrRent.selectedValue = ""

        // local or oversea
        val localOrOversea = formBuilder.getElement(FormTag.LocalOrOversea.ordinal) as RadioButtonField
        localOrOversea.b()
        localOrOversea.selectedValue = ""

        // reset property type
        val propertyType = formBuilder.getElement(FormTag.PropertyType.ordinal) as FormPickerDropDownElement<Category>
        propertyType.E0(Category("", "(" + getString(R.string.form_please_choose) + ")", null, null, null, null))
        propertyType.F0(ContextCompat.getColor(requireContext(), R.color.color_LightGray))
        (propertyType.m() as? TextView)?.text = "(" + getString(R.string.form_please_choose) + ")"

        // update the upload photo
        (formBuilder.getElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement).imageCounts = mutableMapOf()
        (formBuilder.getElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement).onAddImage?.invoke()
        (formBuilder.getElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement).onImageCountChanged?.invoke()

        (formBuilder.getElement(FormTag.LandlordUploadDocHeader.ordinal) as PickerFormElement).G0(false)

        (formBuilder.getElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement).G0(false)

        // AD Type + T&C
        val tncFormTemp = formBuilder.getElement(FormTag.AdTypeAgree.ordinal) as ListFormElement2
        tncFormTemp.items = listOf(FormCustomeRadioItem(id = "checked", title = getString(R.string.property_form_tNc_agree), subTitleOne = getString(R.string.property_form_tNc_agree_sub)))
        recyclerView.scrollToPosition(0)
    }

    // Save answer, applied only while attached. Options are rebuilt from the returned list; when
    // the create-new entry was selected (empty id), the last option is selected as the template
    // just saved. Create then gets G0(false), update and delete G0(true).
    override fun didSaveTemplate(result: String?, formTemplates: MutableList<PropertyFormTemplates>) {
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)

            showAlertDialog(context, result, null, null, getStringWithFallback(R.string.common_confirm))
            templateOptions.clear()
            templateOptions.add(Category("", getStringWithFallback(R.string.property_form_template_create)))
            for (template in formTemplates) {
                templateOptions.add(Category(template.templateid, "[${template.templateid} ${template.landlordagent}]${template.name}"))
            }
            if (selectedPropertyItem?.id?.length == 0) {
                selectedPropertyItem = templateOptions.lastOrNull()
                val templateImport = formBuilder.getElement(FormTag.TemplateImport.ordinal) as FormPickerDropDownElement<Category>
                templateImport.E0(selectedPropertyItem)
                (templateImport.m() as? TextView)?.text = selectedPropertyItem?.name
                templateImport.options = templateOptions
            }
            (formBuilder.getElement(FormTag.TemplateCreate.ordinal) as FormButtonElement).G0(false)
            (formBuilder.getElement(FormTag.TemplateUpdate.ordinal) as FormButtonElement).G0(true)
            (formBuilder.getElement(FormTag.TemplateDelete.ordinal) as FormButtonElement).G0(true)
        }

        Log.i(logTag, "didSaveTemplate result:$result")

    }

    // Called by the content step. The first option whose id contains templateId, not only equals
    // it, is remembered, and the template is loaded as a New form.
    override fun didSeletedTemplate(templateId: String) {
        Log.e(logTag, "didSeletedTemplate ")
        loadingLayout?.setVisibleOrGone(true)
        selectedPropertyItem = templateOptions.firstOrNull { it.id?.contains(templateId) == true }
        propertyFormDataModel.loadTemplate(PropertyFormDataModel.ACTION.New, templateId)
    }

    // After the cart, the data is requested again so packages and balances are current.
    override fun didShoppingCart(orderCount: Int) {

        loadingLayout?.setVisibleOrGone(true)
        propertyFormDataModel.requestData(action, customerName)

    }

    // Adds uploaded PDF names to the row whose tag onUploadClicked stored in minPhotoCount. A name
    // already listed is skipped; new entries get the current time in milliseconds as id and "0" as
    // URL. Example: listed [a.pdf] and returned {x: a.pdf, y: b.pdf} give [a.pdf, b.pdf]. Nothing
    // is added when no upload was started from the row.
    override fun didSubmitPDF(filenames: MutableMap<String, String>) {
        Log.i(logTag, "filenames :${filenames.values}")
        minPhotoCount?.let {
            val recyclerView = (formBuilder.getElement(it) as FormUploadPDFElement).recyclerView
            val tmp = recyclerView?.adapter as? UploadPdfFormElement.PdfItemAdapter
            val previousPdfs = tmp?.items?.toMutableList() ?: ArrayList()
            var addFilename = { _: String, name: String ->
                var bool = false
                for (pdf in previousPdfs) {
                    if (pdf.name == name) {
                        bool = true
                        break
                    }
                }
                if (!bool) {
                    previousPdfs += PdfFile(System.currentTimeMillis().toString(), name, "0")
                }
            }
            filenames.forEach(addFilename)
            (formBuilder.getElement(it) as FormUploadPDFElement).pdfs = previousPdfs.toMutableList()
        }
        loadingLayout?.setVisibleOrGone(false)

    }

    var lastErrorCode5: String? = null

    // Adds each returned name only for a Uri not already named, so earlier names are kept; then
    // every "PROGRESS" entry becomes "DONE".
    override fun didSubmitPhotos(filenames: MutableMap<Uri, String>) {
        val photoNames = (formBuilder.getFormElement(currentFormIndex!!) as ImagePickerFormElement).imageUrls.toMutableMap()
        for ((uri, name) in filenames) {
            if (!photoNames.containsKey(uri)) {
                photoNames[uri] = name
            }
        }
        (formBuilder.getFormElement(currentFormIndex!!) as ImagePickerFormElement).imageUrls = photoNames
        Log.i(logTag, "didSubmitPhotos done")

        // Uploads still marked as in progress are now finished
        val uploadStatus = LinkedHashMap<Uri, String>()
        for ((uri, status) in (formBuilder.getFormElement(currentFormIndex!!) as ImagePickerFormElement).imageNames) {
            if (status == "PROGRESS") {
                uploadStatus[uri] = "DONE"
                continue
            }
            uploadStatus[uri] = status
        }
        (formBuilder.getFormElement(currentFormIndex!!) as ImagePickerFormElement).imageNames = uploadStatus
    }

    // A result containing "1" opens the content step with this step's action, listing id,
    // callback, settings, input, status and container, and with this fragment as its type
    // delegate. A chosen template goes along as address info; in the second branch, taken when
    // adMustselectblockfloorunit is not "1", the action also becomes Copy. Loading is hidden in
    // every case.
    override fun didSubmitPropertyForm(
        result: String?,
        form_info: PropertyFormInfo?,
        form_input: FormInputs?,
        form_status: FormStatus?
    ) {
        Log.i(logTag, "didSubmitPropertyForm done")


        if (result?.contains("1") == true) {
            if(form_input?.adMustselectblockfloorunit?: "" == "1") {
                val subController = TestPropertyFormContentViewController()
                subController.setAction(action)
                subController.setAdId(customerName)
                subController.setCallback(dismissCallback ?: stepsDoneCallback)
                subController.setPropertyData(form_info)
                subController.setFormInput(form_input)
                subController.setFormStatus(form_status)
                subController.setSourceIndex(selectedTagIndex)
                subController.setPropertyFormTypeDelegate(this)
                if (!selectedPropertyItem?.id.isNullOrEmpty()) {
                    subController.setAddressInfo(selectedPropertyItem)
                }

                if (isAdded) {
                    showFragment(
                        R.id.property_form_fragment_container,
                        subController,
                        parentFragmentManager,
                        subController.getPageTag()
                    )
                }
            }else {
                val subController = TestPropertyFormContentViewController()
                subController.setAction(action)
                subController.setAdId(customerName)
                subController.setCallback(dismissCallback ?: stepsDoneCallback)
                subController.setPropertyData(form_info)
                subController.setFormInput(form_input)
                subController.setFormStatus(form_status)
                subController.setSourceIndex(selectedTagIndex)
                subController.setPropertyFormTypeDelegate(this)
                if (!selectedPropertyItem?.id.isNullOrEmpty()) {
                    subController.setAddressInfo(selectedPropertyItem)
                    subController.setAction(PropertyFormDataModel.ACTION.Copy)
                }

                if (isAdded) {
                    showFragment(
                        R.id.property_form_fragment_container,
                        subController,
                        parentFragmentManager,
                        subController.getPageTag()
                    )
                }
            }
        }

        loadingLayout?.setVisibleOrGone(false)
    }

    fun createBackAction(): () -> Unit = { closeForm(this) }

    // The answer arrives in didResetPropertyForm.
    fun createResetAction(): () -> Unit = { propertyFormDataModel.resetForm(action, customerName) }

    // A template name is required. Saving sends the import row's id, empty for the create-new
    // entry, with getFormData, which also rewrites formData.
    fun validateTemplateName() {
        val templateName = (formBuilder.getFormElement(FormTag.TemplateName.ordinal) as FormCustomEditTextElement).R().orEmpty()
        val templateImport = (formBuilder.getFormElement(FormTag.TemplateImport.ordinal) as FormPickerDropDownElement<*>).R() as Category?

        if (templateName.isNotEmpty()) {
            loadingLayout?.setVisibleOrGone(true)
            getTemplateDataModel()?.saveTemplate(templateImport?.id.orEmpty(), templateName, getFormData())
        } else {
            showAlertDialog(
                context = context,
                message = getString(R.string.form_please_enter) + getString(R.string.property_form_template_name),
                positiveButtonText = context?.getString(R.string.common_confirm)
            )
        }
    }

    // Images counted by the picker's count provider plus PDFs listed in the adapter; a missing
    // provider or adapter counts as zero. Example: 2 images and 1 PDF give 3.
    fun countUploadedFiles(imgTag : Int,pdfTag:Int): Int {
        val pdfList = (formBuilder.getFormElement(pdfTag) as FormUploadPDFElement).recyclerView?.adapter as? UploadPdfFormElement.PdfItemAdapter
        val pdfCount = pdfList?.items?.size ?: 0
        val imagePickerElement = formBuilder.getFormElement(imgTag) as ImagePickerFormElement
        val imageCount = imagePickerElement.imageCountProvider?.invoke()?.size ?: 0
        return imageCount + pdfCount
    }

    // Empties the lists didRequestData rebuilds, so a second response does not add to the first.
    fun clearLists() {
        buyLocalTypes.clear()
        companyItems.clear()
        buyOverseaTypes.clear()
        rentOverseaTypes.clear()
        formItems.clear()
        this.templateOptions.clear()
    }

    // The back callback is tied to this fragment's lifecycle. As invoke returns Unit, the elvis
    // falls back to the discard check only when dismissCallback is null. The bottom navigation is
    // hidden while the form exists.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A later step on top (content, preview, finish) goes back one step; on the type
                // step itself the opener's dismiss action, else the discard check, closes the form.
                if (isAdded && parentFragmentManager.backStackEntryCount > backStackLevel) {
                    parentFragmentManager.popBackStack()
                } else {
                    dismissCallback?.invoke() ?: createBackPressedAction().invoke()
                }
            }
        })

        val bottomNavigationView =
            requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottomNavigationView?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
            R.layout.fragment_property_form_view_controller,
            container,
            false
        )
    }

    // Hides the loading layer and removes the fragment by its container id.
    override fun onDestroy() {
        loadingLayout?.setVisibleOrGone(false)
        removeFragmentById(this, id)
        super.onDestroy()
    }

    // The adapter is detached so the list drops its rows, and formBuilder is replaced by an empty
    // form, as emptyFormInit adds no rows. The listing id, container, errors, lists and view
    // references are cleared, so a new view starts from nothing.
    override fun onDestroyView() {
        super.onDestroyView()
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        if (hasRecyclerView()) {
            recyclerView.adapter = null
            if (context != null) {
                formBuilder = form(
                    recyclerView,
                    null, false
                ) {
                    emptyFormInit(this)
                }
            }
        }

        customerName = null
        selectedTagIndex = null
        lastErrorMessage = null
        lastErrorCode5 = null
        formData.clear()
        photoFilenames.clear()
        uriNames.clear()
        uriIndexMap.clear()
        this.templateOptions.clear()
        selectedPropertyItem = null
        currentFormIndex = null
        optionItems?.clear()
        photoItems.clear()
        itemsSecondary.clear()
        buyLocalTypes.clear()
        companyItems.clear()
        buyOverseaTypes.clear()
        rentOverseaTypes.clear()
         picFileName = null
        headerLayout = null
        footerLayout = null
         titleText = null
         subtitleTextView = null
         propertyData = null
         formInput = null
    }

    // Dialogs are dismissed so they do not outlive the screen; the analytics page end is sent only
    // when its preference is true.
    override fun onPause() {
        super.onPause()
        dismissFragmentDialogs(this)
        loadingLayout?.setVisibleOrGone(false)
        if (isAdded &&AppPreferences.getBoolean("baiduAnalytics",false)) StatService.onPageEnd(requireContext(), logTag)
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(this, "${this.logTag}_onResume")
        if (isAdded &&AppPreferences.getBoolean("baiduAnalytics",false)) StatService.onPageStart(requireContext(), logTag)
    }

    private var backButtonLayout                    : RelativeLayout? = null
    private var nextButtonLayout                    : RelativeLayout? = null
    private var submitTextView                      : TextView? = null

    // Sets up the step each time its view is created.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, logTag46)

        // reset the form token
        AppPreferences.putString("form_token" , "")
        // Opened from a link rather than a member-centre row: the next steps go into this screen's
        // own container.
        if (selectedTagIndex == null && id != 0) selectedTagIndex = id

        // show the loading layout
        val loadingLayout = loadingLayout
        if (loadingLayout != null) {
            loadingLayout.setVisibleOrGone(true)
        }

        ActionRunner().execute(
            createBackPressedAction()
        )

        // The listener is added before backStackLevel is recorded, so the depth stored is the one
        // at which this form is on top.
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        backStackLevel = parentFragmentManager.backStackEntryCount

        // A view recreated from saved state is not rebuilt: the top entry is popped and setup
        // stops.
        if (savedInstanceState != null) {
            parentFragmentManager.popBackStack()
            return
        }

        this.loadingLayout?.setVisibleOrGone(true)
        this.retryAction = createRetryAction()

        backButtonLayout = requireView().findViewById<RelativeLayout>(R.id.rl_tool_bar_back)
        nextButtonLayout = requireView().findViewById<RelativeLayout>(R.id.rl_tool_bar_next)
        titleText = requireView().findViewById<TextView>(R.id.tv_tool_bar_title)
        subtitleTextView = requireView().findViewById<TextView>(R.id.tv_tool_bar_sub_title)
        submitTextView = requireView().findViewById<TextView>(R.id.tv_tool_bar_submit)

        // Back Button
        val backClickListener = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Confirm before discarding unless the form is still at the type or main content step
                if (!formInput?.formStorageStep.equals("type") &&
                    !formInput?.formStorageStep.equals("main_content")
                ) {
                    val controller = this@PropertyFormTypeViewController
                    val message = controller.getString(R.string.form_confirm_discard_msg)
                    controller.showAlertDialog(
                        controller.requireContext(),
                        controller.getString(R.string.furniture_form_donate_reminder),
                        message,
                        positiveBtnTitle = controller.getString(R.string.common_confirm),
                        negativeBtnTitle = controller.getString(R.string.common_cancel),
                        onAgreed = controller.onCancelCallback
                    )
                    return
                }
                onCancelCallback?.invoke()
            }
        }

        try {
            val nextClickListener = object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // The toolbar's next: New and Copy submit without an id, Edit with editAdId
                    // from the status, each after validateForm and validateForm1; Renew goes
                    // through validateForm2 and a confirmation.
                    when (action) {
                        ACTION.New -> {
                            if (isFormValid() && validateForm1()) {
                                createEditSubmitAction().invoke()
                            }
                        }
                        ACTION.Copy -> {
                            if (isFormValid() && validateForm1()) {
                                createEditSubmitAction().invoke()
                            }
                        }
                        ACTION.Edit -> {
                            if (isFormValid() && validateForm1()) {
                                // onNextClicked differs here: it validates Edit with isValidForm
                                // and takes the id from the saved input.
                                createEditSubmitAction(getFormAdapter()?.editAdId.toString()).invoke()
                            }
                        }
                        ACTION.Renew -> {
                            // Renew submits only when the form validates; validateForm2 fills
                            // formData, or shows its own alert.
                            if (isAdded && validateForm2()) {
                                // Renewing paid by cart only needs a submit confirmation
                                if (renewPayInfo?.paymentMethod.equals("cart")) {
                                    val msg =
                                        resources.getString(R.string.common_confirm) +
                                                resources.getString(R.string.common_submit) + "?"
                                    showAlertDialog(
                                        context,
                                        msg,
                                        positiveBtnTitle = resources.getString(R.string.common_confirm),
                                        negativeBtnTitle = resources.getString(R.string.common_cancel),
                                        onAgreed = createEditSubmitAction(adId)
                                    )
                                    return
                                }

                                val msg =
                                    resources.getString(R.string.common_confirm) +
                                            resources.getString(R.string.common_submit) + "?"
                                val msg2 =
                                    resources.getString(R.string.form_confirm_deduct_garvinex_msg) + "?"
                                showAlertDialog(
                                    context,
                                    msg,
                                    msg2,
                                    positiveBtnTitle = resources.getString(R.string.common_confirm),
                                    negativeBtnTitle = resources.getString(R.string.common_cancel),
                                    onAgreed = createEditSubmitAction(adId)
                                )
                                return
                            }
                        }
                        else -> {
                        }
                    }
                }
            }

            // The toolbar follows the action: New and Copy show the next button, Edit also shows
            // the listing number, Renew uses the submit text instead, and any other action shows a
            // message and closes the form.
            when (action) {
                ACTION.New, ACTION.Copy -> {
                    // Set Title Text
                    titleText?.text = formTitle()
                    nextButtonLayout?.visibility = View.VISIBLE
                    nextButtonLayout?.setOnClickListener(nextClickListener)
                }
                ACTION.Edit -> {
                    // Set Title Text
                    titleText?.text = formTitle()
                    subtitleTextView?.visibility = View.VISIBLE
                    subtitleTextView?.text =
                        getString(R.string.property_propertyno, customerName)
                    nextButtonLayout?.visibility = View.VISIBLE
                    nextButtonLayout?.setOnClickListener(nextClickListener)
                }
                ACTION.Renew -> {
                    // Set Title Text
                    titleText?.text = formTitle()
                    subtitleTextView?.visibility = View.VISIBLE
                    subtitleTextView?.text =
                        getString(R.string.property_propertyno, customerName)
                    submitTextView?.visibility = View.VISIBLE
                    submitTextView?.setOnClickListener(nextClickListener)
                }
                else -> {
                    val context = requireContext()
                    showMessageAlert(context, null, "Invaild Form data", createPopAction())
                }
            }

            backButtonLayout?.setOnClickListener(backClickListener)

        } catch (e: Exception) {
            Log.e(logTag46, e.message.toString())
        }

        // Delegates are set before the first request, so every answer reaches this fragment.
        propertyFormDataModel.delegate = this
        photoPickerDataModel.delegate = this
        pdfUploadDataModel.delegate = this
        templateDataModel?.delegate = this

        // Starts on the create-new entry, so the template buttons first offer creation.
        selectedPropertyItem = Category("", getString(R.string.property_form_template_create))

        recyclerView = view.findViewById(R.id.property_form_recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        editableTypeLayout =
            view.findViewById<LinearLayout>(R.id.ll_property_isEditable_type)
        activeLabelText =
            view.findViewById<TextView>(R.id.tv_property_edit_reminder)
        dateTextView =
            view.findViewById<TextView>(R.id.tv_property_edit_reminder_edit)
        headerLayout2 =
            view.findViewById<LinearLayout>(R.id.ll_property_renew_price_reminder)
        errorTextView =
            view.findViewById<TextView>(R.id.tv_property_renew_price_reminder)

        onCancelCallback = createCancelAction()

        // The first data request; its answer is didRequestData.
        propertyFormDataModel.requestData(action, customerName)

        // Gives haptic feedback when a vertical scroll reaches the first or last row; errors are
        // reported instead of thrown.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0) {
                    val fragment: Fragment = this@PropertyFormTypeViewController
                    try {
                        val item = recyclerView.layoutManager as LinearLayoutManager
                        val itemCount = item.itemCount
                        val lastVisibleItem = item.findLastVisibleItemPosition()
                        // vibrate when the list reaches its top or its end
                        if ((item.findFirstVisibleItemPosition() == 0 || lastVisibleItem + 1 == itemCount) && fragment.isAdded) {
                            fragment.requireView().performHapticFeedback(1)
                        }
                    } catch (e: Exception) {
                        ErrorReporter.getInstance().recordException(e)
                    }
                }
            }
        })

        // The language is read on an IO thread; getPackageHeaderText and the plan labels read
        // appLanguage, and until it is set they take the non-English branch.
        CoroutineScope(Dispatchers.IO).launch {
            appLanguage = DefaultsKeys.newInstance().appLang
        }
    }

    // Edit's check in onNextClicked. formData is built from the saved input rather than the rows,
    // so a missing input makes the form invalid without a dialog. The landlord document check
    // still reads the LandlordOrAgency row.
    fun isValidForm(): Boolean {
        var isFormValid = true
        formData.clear()

        // The form is invalid when there is no input yet
        formInput?.apply {
            // Add basic form fields
            formData.add(Pair(FormTag.LandlordOrAgency.value, adLandlordAgency))
            formData.add(Pair(FormTag.SellOrRent.value, adBuyrent))
            formData.add(Pair(FormTag.LocalOrOversea.value, adLocaloversea))
            // SubPropertyType's key is "ad_maintype", so the saved type goes out under
            // ad_maintype.
            formData.add(Pair(FormTag.SubPropertyType.value, adMaintype.toString()))
            formData.add(Pair(FormTag.AdPlan.value, adPlan.toString()))
            // Exactly two adMaintype keys are added, buy and rent, under either the local or the
            // oversea prefix; the same adMaintype value goes in both. Any value other than "LOCAL"
            // counts as oversea.
            if (adLocaloversea == "LOCAL") {
                formData.add(Pair("maintype_local_buy", adMaintype.toString()))
                formData.add(Pair("maintype_local_rent", adMaintype.toString()))
            } else {
                formData.add(Pair("maintype_oversea_buy", adMaintype.toString()))
                formData.add(Pair("maintype_oversea_rent", adMaintype.toString()))
            }
        } ?: run {
            isFormValid = false
        }

        if (isFormValid) {
            try {
                val radioButtonField =
                    formBuilder.getFormElement<RadioButtonField>(FormTag.LandlordOrAgency.ordinal)

                if (radioButtonField.S().equals("LANDLORD")) {
                    // Landlords may be required to upload a document
                    if (propertyData?.landlordDocRequired.equals("1")) {
                        // Calculate the total count of uploaded files, including both images and PDFs, using the appropriate tags
                        val uploadedFilesCount = countUploadedFiles(
                            FormTag.LandlordUploadDoc.ordinal,
                            FormTag.LandlordUploadPDF.ordinal
                        )

                        if (uploadedFilesCount == 0) {
                            recyclerView.scrollToPosition(radioButtonField.u())

                            // Show alert to inform about the empty document requirement
                            val alertMsg = context?.getString(R.string.property_list_landlord_upload_empty)
                            showAlertDialog(
                                context,
                                alertMsg,
                                positiveBtnTitle = context?.getString(R.string.common_confirm)
                            )
                            isFormValid =
                                false // Indicate that the form is invalid due to missing documents
                        } else {
                            reOrderUploadedImage(
                                FormTag.LandlordUploadDoc,
                                FormTag.LandlordUploadPDF
                            )?.let {
                                formData.add(Pair("pics_landlord_addr", it))
                            }

                            // Add the picture file name to the form data
                            picFileName?.let {
                                formData.add(Pair("pic_file_name", it))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(logTag46, "Klaxon error - " + e)
            }

            Log.i(logTag46, "isValidForm - " + isFormValid + "  formData:" + formData.buildQueryString())
            return isFormValid
        }

        return isFormValid
    }

    var appLang: String? = null

    // Kotlin already names formData's getter getFormData, so @JvmName gives this function another
    // JVM name. It rebuilds formData from the rows for saving a template: "step" first with an
    // empty value, then each keyed row whose tag is set and U() is true. Landlord documents go
    // through reOrderUploadedImage with no PDF tag, so only images are included. The list returned
    // is formData itself.
    @JvmName("buildFormData")
    fun getFormData() : List<Pair<String, String>>  {

        formData.clear()
        // Step
        formData.add(Pair("step", ""))

        formBuilder.elements.forEach { it ->
            if (it.H() > -1 && it.U()) {
                val formKey = getFormKey(it.H())
                if (formKey.isEmpty()) {
                    return@forEach
                }
                Log.i(logTag, "To formData -> form_key:" + formKey + "  value:" + it.R())
                when(it.H()) {
                    FormTag.LandlordOrAgency.ordinal -> {
                        formData.add(Pair(formKey, it.S()))
                    }
                    FormTag.LocalOrOversea.ordinal -> {
                        formData.add(Pair(formKey, it.S()))
                    }
                    FormTag.NewLots.ordinal -> {
                        formData.add(Pair(formKey, it.S()))
                    }
                    FormTag.SellOrRent.ordinal -> {
                        formData.add(Pair(formKey, it.S()))
                    }
                    FormTag.PropertyType.ordinal -> {
                        val cate: Category = it.R() as Category
                        if (cate.subCat?.count() ?: 0 > 0) {
                            val sub : FormPickerDropDownElement<Category> = formBuilder.getElement(FormTag.SubPropertyType.ordinal) as FormPickerDropDownElement<Category>
                            sub.R()?.let {
                                it
                                it.id?.let {
                                    formData.add(Pair(formKey, it))
                                }
                            }
                        } else {
                            cate.id?.let {
                                formData.add(Pair(formKey, it))
                            }
                        }
                    }
                    FormTag.AdPlan.ordinal -> {
                        formData.add(Pair(formKey, it.S()))
                    }
                    FormTag.AdHomeadsPackage.ordinal -> {
                        // The homeads row is left out when empty or when its value is the no-use
                        // label.
                        if (it.S().trim().isNotEmpty() && it.S() != this.resources.getString(hk.com.squarefoot.app.R.string.property_form_homeads_no_use)) {
                            formData.add(Pair(formKey, it.S()))
                        }
                    }
                    FormTag.AdPackage.ordinal -> {
                        formData.add(Pair(formKey, it.S()))
                    }
                    FormTag.AdTypeAgree.ordinal -> {
                        if (it.S() == "checked") {
                            formData.add(Pair(formKey, "1"))
                        } else {
                            formData.add(Pair(formKey, "0"))
                        }
                    }
                }
            }
        }

        // Landlord Document
        try {
            val radio : RadioButtonField = formBuilder.getElement(FormTag.LandlordOrAgency.ordinal) as RadioButtonField
            val upload : ImagePickerFormElement = formBuilder.getElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement
            // Landlord documents are attached only when the LANDLORD option is chosen and the
            // picker reports at least one image; a null count provider counts as zero.
            if (radio.S() == "LANDLORD") {
                val count = upload.imageCountProvider?.invoke()?.size?:0
                if (count > 0) {
                    reOrderUploadedImage(FormTag.LandlordUploadDoc, null)?.let {
                        formData.add(Pair("pics_landlord_addr", it))
                    }

                    this.picFileName?.let { it ->
                        formData.add(Pair("pic_file_name", it))
                    }
                }
            }
        } catch(e: Exception) {
            Log.e(logTag, "getFormData -> Klaxon error - ${e}")
        }


        Log.i(logTag, "formData:" + buildQueryString(formData))


        return formData
    }

    // Finds the entry by ordinal; an unknown tag or an entry with an empty value gives "".
    // Example: AdPlan's ordinal gives "ad_plan", AdPackageHeader's gives "".
    fun getFormKey(tag: Int) : String {
        val type = FormTag.values().find { it.ordinal == tag }
        return type?.value ?: ""
    }

    // Asks for packages from the saved input; adPlan, when given, replaces the saved plan, and a
    // null input sends an empty list. The package and homeads rows get G0(false) until
    // didRequestPackage fills them.
    fun requestPackage(formInput: FormInputs?, adPlan: String? = null) {
        val formKey : MutableList<Pair<String, String>> = mutableListOf()
        formInput?.let {
            formKey.add(Pair(FormTag.LandlordOrAgency.value, it.adLandlordAgency))
            formKey.add(Pair(FormTag.SellOrRent.value, it.adBuyrent))
            formKey.add(Pair(FormTag.LocalOrOversea.value, it.adLocaloversea))
            formKey.add(Pair(FormTag.PropertyType.value, it.adMaintype.toString()))
            formKey.add(Pair(FormTag.NewLots.value, if (it.adNewlots) "1" else "0"))
            adPlan?.let {
                formKey.add(Pair(FormTag.AdPlan.value, it))
            } ?: kotlin.run {
                formKey.add(Pair(FormTag.AdPlan.value, it.adPlan.toString()))
            }
        }
        propertyFormDataModel.requestPackage(PropertyFormDataModel.ACTION.RequestPackage, formKey)

        // Reset
        val headline : PickerFormElement = formBuilder.getElement(FormTag.AdPackageHeader.ordinal) as PickerFormElement
        headline.G0(false)
        val cate : ListFormElement2 = formBuilder.getElement(FormTag.AdPackage.ordinal) as ListFormElement2
        cate.G0(false)

        val headline2 : PickerFormElement = formBuilder.getElement(FormTag.AdHomeadsPackageHeader.ordinal) as PickerFormElement
        headline2.G0(false)
        val cate2 : ListFormElement2 = formBuilder.getElement(FormTag.AdHomeadsPackage.ordinal) as ListFormElement2
        cate2.G0(false)

    }

    // Tags, not positions, of the rows treated as required.
    val requiredIndexes: List<Int> by lazy {
        listOf(
                FormTag.LandlordOrAgency.ordinal,
                FormTag.SellOrRent.ordinal,
                FormTag.LocalOrOversea.ordinal,
                FormTag.PropertyType.ordinal,
                FormTag.NewLots.ordinal,
                FormTag.AdTypeAgree.ordinal,
                FormTag.AdPackage.ordinal
        )
    }

    // Picks type options for a buy/rent and local/oversea pair, ignoring case; an empty
    // local/oversea counts as LOCAL. Example: ("RENT", "") gives companyItems, ("BUY", "OVERSEA")
    // buyOverseaTypes, and anything else an empty list. A non-empty list resets both type
    // drop-downs to the placeholder; NewLots is cleared and disabled whenever it held a value. The
    // stored list itself is returned.
    fun getPropertyTypeOptions(sellOrRent: String, localOrOversea: String): List<Category> {
        var category : List<Category> = ArrayList()

        Log.i(logTag, "SellOrRent:" + sellOrRent + " LocalOrOversea:" + localOrOversea)
        if (sellOrRent.equals("BUY", true) && localOrOversea.equals("LOCAL", true)) {
            category = buyLocalTypes
        } else if (sellOrRent.equals("BUY", true) && localOrOversea.equals("OVERSEA", true)) {
            category = buyOverseaTypes
        } else if (sellOrRent.equals("RENT", true) && localOrOversea.equals("LOCAL", true)) {
            category = companyItems
        } else if (sellOrRent.equals("RENT", true) && localOrOversea.equals("OVERSEA", true)) {
            category = rentOverseaTypes
        } else if (sellOrRent.equals("BUY", true) && localOrOversea.isEmpty()) {
            category = buyLocalTypes
        } else if (sellOrRent.equals("RENT", true) && localOrOversea.isEmpty()) {
            category = companyItems
        }
        if (category.size > 0) {
            // reset to primary type
            val items : FormPickerDropDownElement<Category> = formBuilder.getElement(FormTag.PropertyType.ordinal) as FormPickerDropDownElement<Category>
            items.z0(getString(hk.com.squarefoot.app.R.string.property_list_type))
            items.dialogTitle = getString(hk.com.squarefoot.app.R.string.property_list_type)
            items.options = category
            items.j0(true)
            items.E0(Category("", "(${getString(hk.com.squarefoot.app.R.string.form_please_choose)})"))
            items.F0(ContextCompat.getColor(requireContext(), hk.com.squarefoot.app.R.color.color_LightGray))
            (items.m() as? TextView)?.let {
                it.setText("(${getString(hk.com.squarefoot.app.R.string.form_please_choose)})")
            }

            // reset sub-type
            val subitem : FormPickerDropDownElement<Category> = formBuilder.getElement(FormTag.SubPropertyType.ordinal) as FormPickerDropDownElement<Category>
            subitem.G0(false)
            subitem.options = null
            subitem.E0(Category("", "(${getString(hk.com.squarefoot.app.R.string.form_please_choose)})"))
            subitem.F0(ContextCompat.getColor(requireContext(), hk.com.squarefoot.app.R.color.color_LightGray))
            (subitem.m() as? TextView)?.let {
                it.setText("(${getString(hk.com.squarefoot.app.R.string.form_please_choose)})")
            }

        }

        // Reset New Lot
        val newlot : RadioButtonField = formBuilder.getElement(FormTag.NewLots.ordinal) as RadioButtonField
        if (newlot.S().length > 0) {
            newlot.enabled = false
            newlot.E0("")
            newlot.selectedValue = ""
        }

        return category
    }

    /**
     * Gives the language-specific link for a package header, with English only when appLanguage
     * matches exactly; any other tag gives "".
     */
    fun getPackageHeaderText(element: Int) : String {
        if (element== FormTag.AdHomeadsPackageHeader.ordinal) {
           return if (appLanguage == APP_LANG.English.app_lang) AppConfig.homepageAdsEngUrl else AppConfig.homepageAdsChiUrl
        } else if (element == FormTag.AdPackageHeader.ordinal) {
           return if (appLanguage == APP_LANG.English.app_lang) AppConfig.listingOrderEngUrl else AppConfig.listingOrderChiUrl
        }
        return ""
    }

    // Renew's check: validateFormElement runs on every row with a tag and U() true. On success
    // formData gets the plan, package, homeads, view-record and agreement values from the rows and
    // the type fields from the saved input, all skipped when there is no input, plus
    // ad_package_android under isForceAndroidPayment. On failure it scrolls to the smallest
    // returned position.
    fun validateForm2() : Boolean {
        val invalidElements: MutableList<Int> = mutableListOf()
        formBuilder.elements.forEach {
            if (it.H() > -1 && it.U()) {
                validateFormElement(it)?.let {
                    invalidElements.add(it)
                }
            }
        }
        if (invalidElements.count() == 0) {
            formData.clear();
            val adPackageId = (formBuilder.getElement(FormTag.AdPackage.ordinal) as ListFormElement2).S()
            val adHomeAdsPackageId = (formBuilder.getElement(FormTag.AdHomeadsPackage.ordinal) as ListFormElement2).S()
            val adPlan =  (formBuilder.getElement(FormTag.AdPlan.ordinal) as ListFormElement2).S()
            val adTypeAgree =  if ((formBuilder.getElement(FormTag.AdTypeAgree.ordinal) as ListFormElement2).S().equals("checked")) "1" else "0"
            val autoRemove = if ((formBuilder.getElement(FormTag.AdRemovalViewHistory.ordinal) as ListFormElement2).S().equals("checked")) "1" else "0"

            this.formInput?.let {
                formData.add(Pair(FormTag.AdPlan.value, adPlan))
                formData.add(Pair(FormTag.AdPackage.value, adPackageId))
                formData.add(Pair(FormTag.AdHomeadsPackage.value, adHomeAdsPackageId))
                formData.add(Pair(FormTag.LandlordOrAgency.value, it.adLandlordAgency))
                formData.add(Pair(FormTag.SellOrRent.value, it.adBuyrent))
                formData.add(Pair(FormTag.LocalOrOversea.value, it.adLocaloversea))
                formData.add(Pair(FormTag.PropertyType.value, it.adMaintype.toString()))
                formData.add(Pair(FormTag.NewLots.value, if (it.adNewlots) "1" else "0"))
                formData.add(Pair(FormTag.AdRemovalViewHistory.value, autoRemove))
                formData.add(Pair(FormTag.AdTypeAgree.value, adTypeAgree))

                propertyData?.let {
                    if (it.isForceAndroidPayment) {
                        val premiumId = formData.find {
                            it.first == FormTag.AdPackage.value
                        }?.second
                        val homeAdsId = formData.find {
                            it.first == FormTag.AdHomeadsPackage.value
                        }?.second
                        // Unlike validateForm, packages are matched on packageId and the Android
                        // id is sent, the withPremiumPack one when both packages are chosen.
                        if (homeAdsId != null && homeAdsId.isNotEmpty() && premiumId != null && premiumId.isNotEmpty()) {
                            this@PropertyFormTypeViewController.adPackages?.find {
                                it.packageId == premiumId
                            }?.let {
                                it.androidPack?.withPremiumPack?.id?.let {
                                    formData.add(Pair("ad_package_android", it))
                                }
                            }
                        } else {
                            premiumId?.let {
                                if (it.isNotEmpty()) {
                                    val pack = this@PropertyFormTypeViewController.adPackages?.find {
                                        it.packageId == premiumId
                                    }
                                    pack?.let {
                                        it.androidPack?.id?.let {
                                            formData.add(Pair("ad_package_android", it))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }


            return true
        }

        Log.i(logTag, "scrollToRequireElement - " + invalidElements.minOrNull().toString())
        recyclerView.scrollToPosition(invalidElements.minOrNull() ?: 0)
        showAlertDialog(
                (context),
                context?.getString(hk.com.squarefoot.app.R.string.form_invalid_msg),
                null,
                null,
                context?.getString(hk.com.squarefoot.app.R.string.common_confirm))
        return false
    }

    // The upload models' failure callback: keeps the message, and the code in lastErrorCode5,
    // which onDestroyView clears.
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    ){
        if (isAdded){
            loadingLayout?.let { AppUtils.setVisibleOrGone(it, false) }
            Log.e(logTag46,"didFailWithError code:" + errorCode + " msg:" + errorMsg)
            lastErrorMessage = errorMsg
            lastErrorCode5 = errorCode
            redirectTo?.let { retryAction = createRedirectAction(it) }
            showError(errorMsg, errorCode)
        }
    }

    // Tags and keys of this step's rows. The ordinal is the tag, so entries must keep their order,
    // and getFormKey maps a tag back to its value. PropertyType and SubPropertyType share
    // "ad_maintype", and entries with an empty value are not sent under their own key. This enum
    // is separate from the content step's FormTag, so equal ordinals in the two name different
    // rows.
    enum class FormTag(val value: String) {
        LandlordOrAgency("ad_landlord_agency"),
        LandlordUploadDocHeader("LandlordUploadDocHeader"),
        LandlordUploadDoc("pics_landlord_addr"),
        LandlordUploadPDF(""),
        SellOrRent("ad_buyrent"),
        LocalOrOversea("ad_localoversea"),
        PropertyType("ad_maintype"),
        SubPropertyType("ad_maintype"),
        AdPlan("ad_plan"),
        AdPackageHeader(""),
        AdPackage("ad_package"),
        AdHomeadsPackageHeader(""),
        AdHomeadsPackage("ad_homeads_package"),
        AdUserCouponIdHeader(""),
        AdUserCouponId("ad_user_coupon_id"),
        AdTypeAgree("ad_type_agree"),
        AdRemovalViewHistory("ad_removal_view_history"),
        PropertyExtraAds("extra_ads"),
        NewLots("ad_newlots"),
        TemplateImport("property_form_template_import"),
        TemplateName("property_form_template_name"),
        TemplateCreate("property_form_template_create"),
        TemplateUpdate("property_form_template_update"),
        TemplateDelete("property_form_template_delete"),
        webView(""),
        TablePair(""),
        AdTypeAgreePreview(""),
        TNC(""),
    }

    val imageSlotIndexMap: MutableMap<Uri, Int> = mutableMapOf()

    var items = listOf<FormCustomeRadioItem>()


    // Set by the screen that opens this form, before it is shown.
    fun setAction(action: PropertyFormDataModel.ACTION) { this.action = action }
    /** The listing that Edit, Copy and Renew work on. */
    fun setListingId(adId: String?) { customerName = adId }
    // The container the later steps are shown in.
    fun setSourceIndex(index: Int?) { selectedTagIndex = index }
    // Same text as logTag.
    val pageTag: String get() = logTag


    // Accessors the form code calls.
    @JvmName("formAdapterOf")
    fun getFormAdapter() = formAdapter
    // These accessors and getFormAdapter above take other JVM names because each property already
    // has a generated getter of the same name.
    @JvmName("pdfUploadDataModelOf")
    fun getPdfUploadDataModel() = pdfUploadDataModel
    @JvmName("requiredIndexesOf")
    fun getRequiredIndexes() = requiredIndexes
    @JvmName("templateDataModelOf")
    fun getTemplateDataModel() = templateDataModel

    // Row setup helpers that take the controller explicitly; configureForm, also here, calls them
    // while building the rows.
    companion object {
        /**
         * The listing form for [action]: New without a listing; Edit, Copy and Renew of the
         * member's listing [adId] (the detail page's and the own list's owner buttons open these).
         */
        fun newInstance(action: PropertyFormDataModel.ACTION, adId: String? = null): PropertyFormTypeViewController =
            PropertyFormTypeViewController().apply {
                setAction(action)
                setListingId(adId)
            }

        @JvmStatic
        private fun createGson(): Gson {
            return Gson()
        }

        @JvmStatic
        private fun setupBuyRentHeader(controller: PropertyFormTypeViewController, headerElement: FormHeaderElement) {
            headerElement.z0(controller.resources.getString(R.string.property_list_buyrent))
            headerElement.e0(false)
            headerElement.Z(false)
            headerElement.isEnabled = false
        }

        /**
         * Offers BUY and RENT; each change reloads the type options for the new value and the
         * current LocalOrOversea value.
         */
        @JvmStatic
        private fun setupBuyRentSegment(controller: PropertyFormTypeViewController, formBuilder: FormBuilder, segmentElement: SegmentedInputFormElement) {
            segmentElement.i0(Gravity.END)
            segmentElement.f0(false)
            segmentElement.e0(true)
            segmentElement.Z(false)

            val options = listOf(
                SelectableItem("BUY", controller.resources.getString(R.string.property_list_buy)),
                SelectableItem("RENT", controller.resources.getString(R.string.property_list_rent))
            )

            segmentElement.options = options

            segmentElement.T().add { rawValue, _ ->
                Log.i(controller.logTag46, "SellOrRent: $rawValue")

                val localOrOverseaElement = formBuilder.getFormElement<SegmentedInputFormElement>(FormTag.LocalOrOversea.ordinal)
                controller.getPropertyTypeOptions(rawValue.orEmpty(), localOrOverseaElement.S())
            }
        }

        /**
         * The lots choice; a change asks for packages again, but only for New and Copy.
         */
        @JvmStatic
        private fun setupIslotsSegment(controller: PropertyFormTypeViewController, segmentElement: SegmentedInputFormElement) {
            segmentElement.i0(Gravity.START)
            segmentElement.f0(false)
            segmentElement.e0(true)
            segmentElement.Z(false)

            val options = listOf(
                SelectableItem("0", controller.resources.getString(R.string.property_list_islots_one)),
                SelectableItem("1", controller.resources.getString(R.string.property_list_islots_morethanone))
            )

            segmentElement.options = options

            segmentElement.T().add { rawValue, _ ->
                Log.i(controller.logTag46, "NewLots: $rawValue")
                val action = controller.action
                if (action == PropertyFormDataModel.ACTION.New || action == PropertyFormDataModel.ACTION.Copy) {
                    controller.checkForPackage()
                }
            }
        }

        @JvmStatic
        private fun setupChoosePlansHeader(controller: PropertyFormTypeViewController, headerElement: FormHeaderElement) {
            headerElement.z0(controller.resources.getString(R.string.property_list_choose_plans))
            headerElement.e0(false)
            headerElement.Z(false)
            headerElement.isEnabled = false
        }

        /**
         * The plan list, given formItems. A change asks for packages under New and Copy and for
         * the renewal price under Renew; Edit never builds this row.
         */
        @JvmStatic
        private fun setupCustomRadio(controller: PropertyFormTypeViewController, customRadioElement: ListFormElement2) {
            customRadioElement.i0(Gravity.START)
            customRadioElement.f0(false)
            customRadioElement.e0(false)
            customRadioElement.Z(false)
            customRadioElement.items = controller.formItems

            customRadioElement.T().add { selectedId, _ ->
                Log.i(controller.logTag46, "AdPlan:$selectedId")
                val action = controller.action
                if (action != PropertyFormDataModel.ACTION.New && action != PropertyFormDataModel.ACTION.Copy) {
                    if (action == PropertyFormDataModel.ACTION.Renew) {
                        controller.submitRenewPaymentInfo()
                    }
                } else {
                    controller.checkForPackage()
                }
            }
        }

        /**
         * The package header's link comes from getPackageHeaderText, and a click opens it through
         * onAdPackageHeaderClick.
         */
        @JvmStatic
        private fun setupAdPackageLabel(controller: PropertyFormTypeViewController, labelElement: PickerFormElement) {
            labelElement.z0(controller.getString(R.string.property_list_choosegrade))

            val actionText = controller.getString(R.string.property_form_tNc_notes)
            val actionContent = Pair(actionText, Pair(
                controller.getString(R.string.property_list_choosegrade),
                controller.getPackageHeaderText(FormTag.AdPackageHeader.ordinal)
            ))

            labelElement.primarySelection = actionContent
            labelElement.selectable = true

            labelElement.T().add { value, element ->
                controller.onAdPackageHeaderClick(labelElement, value, element)
            }
        }

        /**
         * Label above the lots row, not the landlord-document header: configureForm calls it
         * without a receiver, which resolves to this companion function, while the instance
         * function of the same name is called on controller.
         */
        private fun setupActiveLabel(controller: PropertyFormTypeViewController, labelElement: PickerFormElement) {
            labelElement.z0(controller.getString(R.string.property_list_islots))
            val title1 = controller.getString(R.string.furniture_form_donate_reminder)
            val action1 = controller.getString(R.string.property_list_newlots_must_true)

            val preAction = Pair(title1, Pair(title1, action1))

            labelElement.primarySelection = preAction

            labelElement.T().add { _, _ ->
                Log.i(controller.logTag46, "property_list_islots label")
            }
        }

        /**
         * Stops, clearing the pending name, when it already begins with a sub type's name.
         * Otherwise after 500 ms the sub type row's m() result, when it is a TextView, gets
         * performClick, leaving time for the row to be bound.
         */
        @JvmStatic
        private fun selectPropertyTypeWhenReady(controller: PropertyFormTypeViewController) {
            val propertyElement = controller.formBuilder.getFormElement<FormPickerDropDownElement<*>>(FormTag.PropertyType.ordinal)
            val propertyItem = propertyElement.R() as Category?

            // Stop if the pending type name already matches a sub-type of the selected type
            propertyItem?.subCat?.let { subTypes ->
                for (item in subTypes) {
                    if (controller.propertyTypeName.orEmpty().startsWith(item.name.orEmpty())) {
                        controller.propertyTypeName = ""
                        return
                    }
                }
            }

            // Open the sub-type picker after a short delay
            Handler(Looper.getMainLooper()).postDelayed({
                val subTypeView = controller.formBuilder.getFormElement<FormPickerDropDownElement<*>>(FormTag.SubPropertyType.ordinal).m()
                (subTypeView as? TextView)?.performClick()
            }, 500L)
        }

        /**
         * Adds no rows; onDestroyView builds its empty replacement form with it.
         */
        fun emptyFormInit(formBuilder: FormBuilder) {
        }

        fun emptyTableInit(tablePair: ContainerFormItem) {
        }

        fun getUserInfo(): JSONObject? {
            return AppConfig.getObjectFile().optJSONObject("user_info")
        }

        fun currentWebView(): WebView? {
            return WebViewPool.getInstance()?.obtainWebView()
        }

        fun configureCouponLabel(controller: PropertyFormTypeViewController, label: ActiveLabelFormElement) {
            label.title = controller.getLocalizedString(R.string.property_form_ad_user_coupon)
            label.G0(false)
        }

        fun showCompanyList(controller: PropertyFormTypeViewController) {
            val companyFormViewController = PropertyCompanyFormViewController.newInstance("companys_list")
            companyFormViewController.setDelegate(controller)
            replaceFragment(R.id.property_form_fragment_container, companyFormViewController,
                controller.parentFragmentManager, companyFormViewController.getFragmentTag())
        }

        fun runBackPressedAction(controller: PropertyFormTypeViewController) {
            // Only the fragment on top of the back stack handles the back action
            if (controller.isAdded && controller.parentFragmentManager.backStackEntryCount == controller.backStackLevel) {
                // Matches once the later steps have been popped back to the depth recorded in
                // onViewCreated; the back action then goes to ActionRunner.run.
                ActionRunner().run(controller.createBackPressedAction())
            }
        }

        /**
         * The coupon list; its changes are ignored here, as the value is read when formData is
         * built.
         */
        fun configureRadio(radio: CustomRadioFormElement) {
            radio.i0(Gravity.END)
            radio.f0(false)
            radio.e0(false)
            radio.Z(false)
            radio.G0(false)
            radio.valueObservers.add { value, element -> ignoreElementChange(value, element) }
        }

        fun createPdfUploadDataModel(controller: PropertyFormTypeViewController): PDFUploadDataModel {
            val context = controller.requireContext()
            return PDFUploadDataModel(context)
        }

        fun ignoreElementChange(value: String?, formElement: BaseFormElement<String>) {
            // Do nothing
        }

        /**
         * LANDLORD is available unless isAgency, and AGENCY is checked when isAgency; missing
         * settings leave LANDLORD available.
         */
        fun updateLandlordOrAgencyOptions(controller: PropertyFormTypeViewController) {
            val tag = FormTag.LandlordOrAgency
            val radioButtonField = controller.formBuilder.getFormElement(tag.ordinal) as RadioButtonField
            val landlordTitle = controller.resources.getString(R.string.property_list_landlord)
            val landlordItem = SelectableItem("LANDLORD", landlordTitle,
                isEnabled = !(controller.propertyData?.isAgency ?: false))
            val agencyTitle = controller.resources.getString(R.string.property_list_agency)
            val isAgency = controller.propertyData?.isAgency ?: false
            radioButtonField.options = listOf(landlordItem, SelectableItem("AGENCY", agencyTitle, isChecked = isAgency))
            (controller.formBuilder.getFormElement(tag.ordinal) as RadioButtonField).b()
        }

        fun createPhotoPickerDataModel(controller: PropertyFormTypeViewController): PhotoPicker_DataModel {
            val context = controller.requireContext()
            return PhotoPicker_DataModel(context)
        }

        fun configureViewRecordHeader(controller: PropertyFormTypeViewController, header: RequiredHeaderFormElement) {
            header.title = controller.resources.getString(R.string.property_form_view_record)
            header.e0(false)
            header.Z(false)
            header.isEnabled = false
        }

        fun createLandlordUploadDocTags(): List<Int> = listOf(FormTag.LandlordUploadDoc.ordinal)

        /**
         * Starts "checked", so validateForm2 sends ad_removal_view_history "1" unless the user
         * clears it.
         */
        fun configureViewRecordDeleteRadio(controller: PropertyFormTypeViewController, radio: CustomRadioFormElement) {
            radio.i0(Gravity.END)
            radio.f0(false)
            radio.e0(false)
            radio.Z(false)
            radio.isDividerHidden = true
            radio.formValue = "checked"
            val deleteTitle = controller.getString(R.string.property_form_view_record_delete)
            radio.items = listOf(FormCustomeRadioItem("checked", deleteTitle))
            radio.valueObservers.add { value, element -> onViewRecordDeleteChanged(controller, value, element) }
        }

        /**
         * Skips when detached or the activity is finishing, as the fragment manager can then no
         * longer be used; otherwise pops one entry.
         */
        fun closeForm(controller: PropertyFormTypeViewController) {
            if (controller.isAdded && !controller.requireActivity().isFinishing) {
                controller.hideKeyboardForFragment()
                controller.parentFragmentManager.popBackStack()
            }
        }

        fun onViewRecordDeleteChanged(controller: PropertyFormTypeViewController, value: String?,
                                      element: BaseFormElement<String>) {
            Log.i(controller.logTag, "AdRemovalViewHistory:" + value)
        }

        /**
         * Terms title with HTML notes taken from DefaultsKeys; a click shows them in a
         * WebViewFragment.
         */
        fun configureTermsLabel(controller: PropertyFormTypeViewController, label: ActiveLabelFormElement) {
            label.title = controller.getString(R.string.property_form_tNc)
            val notesTitle = controller.getString(R.string.property_form_tNc_notes)
            val termsTitle = controller.getString(R.string.property_form_tNc)
            val propertyFormTypeNotes: PropertyFormTypeNotes? = DefaultsKeys().propertyFormTypeNotes
            val notes = propertyFormTypeNotes?.terms_and_conditions_html ?: ""
            label.primarySelection = Pair(notesTitle, Pair(termsTitle, notes))
            label.selectable = true
            label.valueObservers.add { value, element -> onTermsLabelClicked(controller, label, value, element) }
        }

        fun confirmDiscard(controller: PropertyFormTypeViewController) {
            // Outside the type and main content pages, ask before discarding the form
            if (!controller.formInput?.formStorageStep.equals("type")
                && !controller.formInput?.formStorageStep.equals("main_content")) {
                val context = controller.requireContext()
                val discardMessage = controller.getString(R.string.form_confirm_discard_msg)
                val reminderTitle = controller.getString(R.string.furniture_form_donate_reminder)
                val confirmText = controller.getString(R.string.common_confirm)
                val popAction = controller.createPopAction()
                controller.showConfirmDialog(context, reminderTitle, discardMessage,
                    positiveButtonText = confirmText,
                    negativeButtonText = controller.getString(R.string.common_cancel),
                    positiveAction = popAction)
                return
            }
            controller.createPopAction()?.invoke()
        }

        fun onTermsLabelClicked(controller: PropertyFormTypeViewController, label: ActiveLabelFormElement,
                                value: String?, element: BaseFormElement<String>) {
            Log.i(controller.logTag, "property_form_tNc label")
            val linkContent = label.primarySelection
            if (linkContent != null) {
                val htmlViewController = WebViewFragment.create(title = linkContent.second.first, content = linkContent.second.second)
                showFragment(R.id.property_form_fragment_container, htmlViewController,
                    controller.parentFragmentManager)
            }
        }

        /**
         * Starts "checked" when the saved input agreed, with selectedRadioItems as its one item.
         */
        fun configureAdTypeAgreeRadio(controller: PropertyFormTypeViewController, radio: CustomRadioFormElement) {
            radio.i0(Gravity.END)
            radio.f0(false)
            radio.e0(false)
            radio.Z(false)
            radio.isDividerHidden = true
            radio.formValue = if (controller.formInput?.adTypeAgree ?: false) "checked" else ""
            radio.items = controller.selectedRadioItems
            radio.valueObservers.add { value, element -> onAdTypeAgreeChanged(controller, value, element) }
        }

        fun redirect(redirectTo: AppNavigation, controller: PropertyFormTypeViewController) {
            val parentFragmentManager = controller.parentFragmentManager
            redirectTo.navigateToPage(R.id.property_form_fragment_container, parentFragmentManager,
                delegate = controller)
        }

        fun onAdTypeAgreeChanged(controller: PropertyFormTypeViewController, value: String?,
                                 element: BaseFormElement<String>) {
            Log.i(controller.logTag, "AdTypeAgree:" + value)
        }

        fun getGeneralContact(): ContactInfo? = DefaultsKeys().contact28Hse_general

        fun configureHeader(context: Context, header: FormHeader) {
            header.titleTextColor = ContextCompat.getColor(context, R.color.color_HeaderGary)
            header.backgroundColor = ContextCompat.getColor(context, R.color.color_HeaderBg)
        }

        fun hasCompanies(controller: PropertyFormTypeViewController): Boolean {
            val size = controller.propertyData?.companies?.size ?: 0
            return size > 0
        }

        /**
         * Re-requests the data for New, Edit and Copy; other actions only get the loading layer.
         */
        fun resetForm(controller: PropertyFormTypeViewController) {
            controller.loadingLayout?.setVisibleOrGone(true)
            Log.i(controller.logTag, "resetAction")
            val action = controller.action
            if (action == PropertyFormDataModel.ACTION.Edit || action == PropertyFormDataModel.ACTION.New
                || action == PropertyFormDataModel.ACTION.Copy) {
                controller.propertyFormDataModel.requestData(controller.action, controller.adId)
            }
        }

        fun configureLandlordOrAgencyHeader(controller: PropertyFormTypeViewController,
                                            header: RequiredHeaderFormElement) {
            header.title = controller.resources.getString(R.string.property_list_landlord_agency)
            header.e0(false)
            header.Z(false)
            header.isEnabled = false
        }

        fun createPropertyFormDataModel(controller: PropertyFormTypeViewController): PropertyFormDataModel? {
            val context = controller.context
            if (context != null) {
                return PropertyFormDataModel(context)
            }
            return null
        }

        /**
         * The form's own next button, which runs onNextClicked.
         */
        fun configureNextButton(controller: PropertyFormTypeViewController, context: Context,
                                button: FormButtonElement) {
            button.formValue = controller.getString(R.string.member_form_next)
            button.valueTextColor = ContextCompat.getColor(controller.requireContext(), R.color.colorWhite)
            button.backgroundColor = ContextCompat.getColor(controller.requireContext(), R.color.color_hse28green)
            button.e0(false)
            button.valueObservers.add { value, element -> onNextClicked(controller, context, value, element) }
        }

        /**
         * Proceeding starts the reset request; cancelling does nothing.
         */
        fun showResetConfirmDialog(controller: PropertyFormTypeViewController) {
            val alertDialog = AlertDialog.Builder(controller.requireContext()).create()
            alertDialog.setMessage(controller.getString(R.string.form_confirm_reset_msg))
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, controller.getString(R.string.common_proceed)) { dialog, which ->
                controller.createResetAction().invoke()
            }
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, controller.getString(R.string.common_cancel)) { dialog, which ->
                onDismissCancel(dialog, which)
            }
            alertDialog.show()
        }

        /**
         * Next from the form's own button. New and Copy use validateForm, Edit uses isValidForm
         * with the saved input's adId, each followed by validateForm1; Renew uses validateForm2
         * and a confirmation whose wording depends on payment by cart.
         */
        fun onNextClicked(controller: PropertyFormTypeViewController, context: Context, value: String?,
                          element: BaseFormElement<String>) {
            Log.i(controller.logTag, "nextAction :")
            controller.hideKeyboardForFragment()
            when (controller.action) {
                PropertyFormDataModel.ACTION.New -> {
                    if (controller.validateForm() && controller.validateForm1()) {
                        controller.createEditSubmitAction().invoke()
                    }
                }
                PropertyFormDataModel.ACTION.Copy -> {
                    if (controller.validateForm() && controller.validateForm1()) {
                        controller.createEditSubmitAction().invoke()
                    }
                }
                PropertyFormDataModel.ACTION.Edit -> {
                    if (controller.isValidForm() && controller.validateForm1()) {
                        controller.createEditSubmitAction(controller.editInfo?.adId.toString()).invoke()
                    }
                }
                PropertyFormDataModel.ACTION.Renew -> {
                    if (controller.validateForm2()) {
                        // Cart payments are confirmed without the HSE money deduction notice
                        if (controller.renewPayInfo?.paymentMethod.equals("cart")) {
                            val title = controller.resources.getString(R.string.common_confirm) +
                                controller.resources.getString(R.string.common_submit) + "?"
                            val cancelText = controller.resources.getString(R.string.common_cancel)
                            controller.showConfirmDialog(context, title,
                                positiveButtonText = controller.resources.getString(R.string.common_confirm),
                                negativeButtonText = cancelText,
                                positiveAction = controller.createEditSubmitAction(controller.adId))
                        } else {
                            val title = controller.resources.getString(R.string.common_confirm) +
                                controller.resources.getString(R.string.common_submit) + "?"
                            val message = controller.resources.getString(R.string.form_confirm_deduct_garvinex_msg) + "?"
                            val cancelText = controller.resources.getString(R.string.common_cancel)
                            controller.showConfirmDialog(context, title, message,
                                positiveButtonText = controller.resources.getString(R.string.common_confirm),
                                negativeButtonText = cancelText,
                                positiveAction = controller.createEditSubmitAction(controller.adId))
                        }
                    }
                }
                else -> {}
            }
        }

        /**
         * Deletes the template selected in the import row; the create-new entry, with its empty
         * id, gets a prompt instead. The answer arrives in didDeleteTemplate.
         */
        @JvmStatic
        fun doDeleteTemplate(controller: PropertyFormTypeViewController, dialogInterface: DialogInterface, which: Int) {
            val templateName = (controller.formBuilder.getFormElement(FormTag.TemplateImport.ordinal) as FormPickerDropDownElement<*>).R() as Category?

            if ((templateName?.id?.length ?: 0) > 0) {
                controller.loadingLayout?.setVisibleOrGone(true)
                controller.templateDataModel?.deleteTemplate(templateName?.id ?: "")
                return
            }
            //case no template selected
            controller.showAlertDialog(controller.context,
                    controller.getString(R.string.form_please_enter) + controller.getString(R.string.property_form_template_name),
                    null, null, controller.context?.getString(R.string.common_confirm))
        }

        @JvmStatic
        fun invokeDismissAction(controller: PropertyFormTypeViewController, dialog: DialogInterface, which: Int) {
            controller.dismissAction?.invoke()
        }

        /**
         * Admin section header; G0 gets isAdmin, false when there are no settings.
         */
        @JvmStatic
        fun buildAdminHeader(controller: PropertyFormTypeViewController, numberedHeader: FormNumberedHeader): Unit {
            numberedHeader.z0(controller.resources.getString(R.string.property_form_admin))
            numberedHeader.E0("-")
            numberedHeader.e0(false)
            numberedHeader.Z(false)
            numberedHeader.G0(controller.propertyData?.isAdmin ?: false)
        }

        @JvmStatic
        fun onDeleteTemplateCancel(dialog: DialogInterface, which: Int) {
        }

        @JvmStatic
        fun onDismissCancel(dialog: DialogInterface, which: Int) {
        }

        /**
         * Import list offered to admins (G0 gets isAdmin); a choice goes to
         * onTemplateImportSelected.
         */
        @JvmStatic
        fun buildTemplateImportDropDown(controller: PropertyFormTypeViewController, formBuilder: FormBuilder,
                                        dropDown: FormPickerDropDownElement<Category>): Unit {
            dropDown.z0(controller.getString(R.string.property_form_template_import))
            dropDown.e0(false)
            dropDown.dialogTitle = controller.getString(R.string.property_form_template_import)
            dropDown.E0(controller.selectedPropertyItem)
            dropDown.options = controller.templateOptions
            dropDown.G0(controller.propertyData?.isAdmin ?: false)
            dropDown.T().add { selected, element -> onTemplateImportSelected(controller, formBuilder, selected, element) }
        }

        @JvmStatic
        fun addStringPairItem(list: MutableList<StringPairItem>, s: String, s2: String): Unit {
            list.add(StringPairItem(s, s2))
        }

        /**
         * A null choice keeps the previous selection. A template with an id is loaded as a Copy;
         * the create-new entry clears the name and leaves only the create button, with G0(true)
         * for create and G0(false) for update and delete.
         */
        @JvmStatic
        fun onTemplateImportSelected(controller: PropertyFormTypeViewController, formBuilder: FormBuilder,
                                     q0: Category?, element: BaseFormElement<*>): Unit {
            if (q0 != null) {
                controller.selectedPropertyItem = q0
            }

            if (q0 != null && (q0.id?.length ?: 0) > 0) {
                println("PropertyType: " + q0 + "  id:- " + q0?.id + " - isSub:" + q0?.subCat)
                controller.loadingLayout?.setVisibleOrGone(true)
                controller.propertyFormDataModel.loadTemplate(PropertyFormDataModel.ACTION.Copy, q0.id.orEmpty())
            } else {
                // No template chosen: start a new one
                (formBuilder.getFormElement(FormTag.TemplateName.ordinal) as FormCustomEditTextElement).b()
                (formBuilder.getFormElement(FormTag.TemplateCreate.ordinal) as FormButtonElement).G0(true)
                (formBuilder.getFormElement(FormTag.TemplateUpdate.ordinal) as FormButtonElement).G0(false)
                (formBuilder.getFormElement(FormTag.TemplateDelete.ordinal) as FormButtonElement).G0(false)
            }
        }

        @JvmStatic
        fun invokeFunction(function: Function2<Any?, Any?, Any?>, first: Any?, second: Any?) {
            function.invoke(first, second)
        }

        @JvmStatic
        fun clearLandlordOrAgency(controller: PropertyFormTypeViewController): Unit {
            val landlordOrAgency = controller.formBuilder.getFormElement(FormTag.LandlordOrAgency.ordinal) as RadioButtonField
            landlordOrAgency.b()
            landlordOrAgency.selectedValue = ""
        }

        /**
         * Prefilled with the saved template's name when the selected item is one of the saved
         * templates; G0 gets isAdmin.
         */
        @JvmStatic
        fun buildTemplateNameEditText(controller: PropertyFormTypeViewController,
                                      customEditText: FormCustomEditTextElement): Unit {
            customEditText.z0(controller.getString(R.string.property_form_template_name))
            customEditText.n0("(" + controller.getString(R.string.form_please_enter) + ")")
            customEditText.i0(Gravity.END)
            customEditText.e0(false)
            // Prefill with the name of the selected template, if it is one of the saved templates
            val templateName = controller.propertyData?.formTemplates
                    ?.firstOrNull { it.templateid == controller.selectedPropertyItem?.id }
                    ?.name ?: ""
            customEditText.E0(templateName)
            customEditText.G0(controller.propertyData?.isAdmin ?: false)
            customEditText.x0(1)
            customEditText.q0(6)
            customEditText.T().add { s2, element -> onTemplateNameChanged(customEditText, controller, s2, element) }
        }

        /**
         * The clear button is offered only while there is text.
         */
        @JvmStatic
        fun onTemplateNameChanged(customEditText: FormCustomEditTextElement, controller: PropertyFormTypeViewController,
                                  s: String?, element: BaseFormElement<*>): Unit {
            customEditText.clearable = (s?.length ?: 0) > 0
            Log.i(controller.logTag, "TemplateName: " + s)
        }

        @JvmStatic
        fun logDirectToRegAgen(controller: PropertyFormTypeViewController): Unit {
            Log.i(controller.logTag, "directToRegAgen")
        }

        /**
         * G0 gets true only for admins when the settings have templates and none matches the
         * selection; null templates give false.
         */
        @JvmStatic
        fun buildTemplateCreateButton(controller: PropertyFormTypeViewController, context: Context,
                                      button: FormButtonElement): Unit {
            button.z0(controller.getString(R.string.property_form_template_create))
            button.f0(true)
            button.E0(controller.getString(R.string.property_form_template_create))
            button.F0(ContextCompat.getColor(context, R.color.color_hse28green))
            // Only offered to admins when the selection is not a saved template
            val matchingTemplates = controller.propertyData?.formTemplates
                    ?.filter { it.templateid == controller.selectedPropertyItem?.id }
            button.G0(matchingTemplates != null && matchingTemplates.size == 0 && controller.propertyData?.isAdmin == true)
            button.T().add { s1, element -> onTemplateCreateClicked(controller, s1, element) }
        }

        @JvmStatic
        fun onTemplateCreateClicked(controller: PropertyFormTypeViewController, s: String?,
                                    element: BaseFormElement<*>): Unit {
            Log.i(controller.logTag, "TemplateCreate: " + s)
            controller.validateTemplateName()
        }

        /**
         * Update, like delete below, is offered to admins only when at least one saved template's
         * id matches the selection.
         */
        @JvmStatic
        fun buildTemplateUpdateButton(controller: PropertyFormTypeViewController, context: Context,
                                      button: FormButtonElement): Unit {
            button.z0(controller.getString(R.string.property_form_template_update))
            button.f0(true)
            button.E0(controller.getString(R.string.property_form_template_update))
            button.F0(ContextCompat.getColor(context, R.color.color_hse28green))
            // Only offered to admins when the selection is a saved template
            val matchCount = controller.propertyData?.formTemplates
                    ?.filter { it.templateid == controller.selectedPropertyItem?.id }
                    ?.size ?: 0
            button.G0(matchCount > 0 && controller.propertyData?.isAdmin == true)
            button.T().add { s1, element -> onTemplateUpdateClicked(controller, s1, element) }
        }

        @JvmStatic
        fun onTemplateUpdateClicked(controller: PropertyFormTypeViewController, s: String?,
                                    element: BaseFormElement<*>): Unit {
            Log.i(controller.logTag, "TemplateUpdate: " + s)
            controller.validateTemplateName()
        }

        @JvmStatic
        fun buildTemplateDeleteButton(controller: PropertyFormTypeViewController, context: Context,
                                      button: FormButtonElement): Unit {
            button.z0(controller.getString(R.string.property_form_template_delete))
            button.f0(true)
            button.E0(controller.getString(R.string.property_form_template_delete))
            button.F0(ContextCompat.getColor(context, R.color.color_hse28green))
            // Only offered to admins when the selection is a saved template
            val matchCount = controller.propertyData?.formTemplates
                    ?.filter { it.templateid == controller.selectedPropertyItem?.id }
                    ?.size ?: 0
            button.G0(matchCount > 0 && controller.propertyData?.isAdmin == true)
            button.T().add { s1, element -> onTemplateDelete(controller, s1, element) }
        }

        fun onTemplateDelete(controller: PropertyFormTypeViewController, name: String?, element: BaseFormElement<String>) {
            Log.i(controller.logTag, "TemplateDelete: $name")
            controller.confirmDelete()
        }

        /**
         * Title row of the form; a click offers to reset the form, and valueVisible is true only
         * for New and Copy.
         */
        private fun configurePropertyTypeHeader(controller: PropertyFormTypeViewController, element: LabeledTextFormElement) {
            with(controller) {
                with(element) {
                    title = resources.getString(R.string.property_list_type)
                    E0("1")
                    hintVisible = false
                    titleVisible = true
                    valueVisible = (action == PropertyFormDataModel.ACTION.New || action == PropertyFormDataModel.ACTION.Copy)
                    clickListener = { showResetConfirmDialog(controller) }
                }
            }
        }

        /**
         * Adds the rows for the action in display order. Edit and Renew get the status table;
         * every action but Renew gets the property info rows; every action but Edit gets plans,
         * packages, coupon and terms, with the view-record row for Renew only. The next button and
         * the admin template section come last for all. checkForPackage and the scroll positions
         * rely on this order.
         */
        fun configureForm(
            controller: PropertyFormTypeViewController,
            ctx: Context,
            b: FormBuilder,
        ) {
            // ── Form header ──────────────────────────────────────────────────────────
            buildNumberedHeaderElement(b) { element -> configurePropertyTypeHeader(controller, element) }

            // ── Ads Status — Edit / Renew only ───────────────────────────────────────
            if (controller.action == PropertyFormDataModel.ACTION.Renew || controller.action == PropertyFormDataModel.ACTION.Edit) {
                buildRequiredHeaderElement(b) { element -> configureAdsStatusHeader(controller, element) }
                buildTextElement(b, FormTag.TablePair.ordinal) { element -> emptyTableInit(element) }
            }

            // ── Property Info — all actions except Renew ─────────────────────────────
            if (controller.action != PropertyFormDataModel.ACTION.Renew) {
                buildRequiredHeaderElement(b) { element -> configureLandlordOrAgencyHeader(controller, element) }
                buildLabelElement(b, FormTag.LandlordOrAgency.ordinal) { element -> configureLandlordSegment(controller, b, element) }

                buildHeaderElement(b, FormTag.LandlordUploadDocHeader.ordinal) { element -> controller.setupActiveLabel(controller, element) }
                buildSectionElement(b, FormTag.LandlordUploadDoc.ordinal) { element -> controller.setupPhotoPicker(controller, b, element) }
                buildUploadPdf(b, FormTag.LandlordUploadPDF.ordinal) { element -> controller.setupUploadPdfElement(controller, b, element) }

                buildRequiredHeaderElement(b) { element -> setupBuyRentHeader(controller, element) }
                buildLabelElement(b, FormTag.SellOrRent.ordinal) { element -> setupBuyRentSegment(controller, b, element) }

                buildRequiredHeaderElement(b) { element -> configureLocalOrOverseaHeader(controller, element) }
                buildLabelElement(b, FormTag.LocalOrOversea.ordinal) { element -> controller.setupLocalOrOverseaSegment(controller, b, element) }

                buildRequiredHeaderElement(b) { element -> controller.setupTypeHeader(controller, element) }
                FormBuilderFactory.buildDropDownElement(b, FormTag.PropertyType.ordinal) { element: FormPickerDropDownElement<Category> -> controller.setupPropertyTypeDropDown(controller, b, element) }
                FormBuilderFactory.buildDropDownElement(b, FormTag.SubPropertyType.ordinal) { element: FormPickerDropDownElement<Category> ->
                    controller.setupSubPropertyTypeDropDown(ctx, controller, b, element)
                }

                buildPickerElement(b) { element -> setupActiveLabel(controller, element) }
                buildLabelElement(b, FormTag.NewLots.ordinal) { element -> setupIslotsSegment(controller, element) }
            }

            // ── Ad Plans — all actions except Edit ───────────────────────────────────
            if (controller.action != PropertyFormDataModel.ACTION.Edit) {
                buildRequiredHeaderElement(b) { element -> setupChoosePlansHeader(controller, element) }
                buildPhoneElement(b, FormTag.AdPlan.ordinal) { element -> setupCustomRadio(controller, element) }

                buildHeaderElement(b, FormTag.AdPackageHeader.ordinal) { element -> setupAdPackageLabel(controller, element) }
                buildPhoneElement(b, FormTag.AdPackage.ordinal) { element -> controller.setupCustomRadio2(element) }

                buildHeaderElement(b, FormTag.AdHomeadsPackageHeader.ordinal) { element -> controller.setupHomeadsPackageLabel(element) }
                buildPhoneElement(b, FormTag.AdHomeadsPackage.ordinal) { element -> controller.setupPackageRadio(element) }

                buildHeaderElement(b, FormTag.AdUserCouponIdHeader.ordinal) { element -> configureCouponLabel(controller, element) }
                buildPhoneElement(b, FormTag.AdUserCouponId.ordinal) { element -> configureRadio(element) }

                if (controller.action == PropertyFormDataModel.ACTION.Renew) {
                    buildRequiredHeaderElement(b) { element -> configureViewRecordHeader(controller, element) }
                    buildPhoneElement(b, FormTag.AdRemovalViewHistory.ordinal) { element -> configureViewRecordDeleteRadio(controller, element) }
                }

                buildHeaderElement(b, FormTag.TNC.ordinal) { element -> configureTermsLabel(controller, element) }
                buildPhoneElement(b, FormTag.AdTypeAgree.ordinal) { element -> configureAdTypeAgreeRadio(controller, element) }
            }

            // ── Actions ───────────────────────────────────────────────────────────────
            FormBuilderFactory.buildStyledHeader(b) { element -> configureHeader(ctx, element) }
            FormBuilderFactory.buildButton(b) { element -> configureNextButton(controller, ctx, element) }

            // ── Template section ──────────────────────────────────────────────────────
            buildNumberedHeaderElement(b) { element -> buildAdminHeader(controller, element) }
            FormBuilderFactory.buildDropDownElement(b, FormTag.TemplateImport.ordinal) { element: FormPickerDropDownElement<Category> -> buildTemplateImportDropDown(controller, b, element) }
            buildCustomEditText(b, FormTag.TemplateName.ordinal) { element -> buildTemplateNameEditText(controller, element) }
            FormBuilderFactory.buildActionButton(b, FormTag.TemplateCreate.ordinal) { element -> buildTemplateCreateButton(controller, ctx, element) }
            FormBuilderFactory.buildActionButton(b, FormTag.TemplateUpdate.ordinal) { element -> buildTemplateUpdateButton(controller, ctx, element) }
            FormBuilderFactory.buildActionButton(b, FormTag.TemplateDelete.ordinal) { element -> buildTemplateDeleteButton(controller, ctx, element) }

            FormBuilderFactory.buildStyledHeader(b) { element -> applyHeaderColors(ctx, element) }
        }

        private fun applyHeaderColors(ctx: Context, element: FormHeader) {
            element.B0(ContextCompat.getColor(ctx, R.color.color_HeaderGary))
            element.Y(ContextCompat.getColor(ctx, R.color.color_HeaderBg))
        }

        /**
         * Under mustAgency the LANDLORD option is unavailable, AGENCY is clicked and the row is
         * disabled; missing settings leave both open.
         */
        private fun configureLandlordSegment(
            controller: PropertyFormTypeViewController,
            b: FormBuilder,
            element: RadioButtonField,
        ) {
            element.i0(Gravity.END)
            element.e0(false)
            element.f0(true)
            element.Z(false)
            element.options = (listOf(
                SelectableItem(
                    "LANDLORD",
                    controller.resources.getString(R.string.property_list_landlord),
                    available = !(controller.propertyData?.mustAgency ?: false)
                ),
                SelectableItem(
                    "AGENCY",
                    controller.resources.getString(R.string.property_list_agency),
                    clicked = controller.propertyData?.mustAgency ?: false
                )
            ))
            element.enabled = !(controller.propertyData?.mustAgency ?: false)
            element.T().add { value, item -> onLandlordOrAgencyChanged(controller, b, value, item) }
        }

        private fun configureAdsStatusHeader(controller: PropertyFormTypeViewController, element: FormHeaderElement) {
            with(controller) {
                with(element) {
                    setTitle(resources.getString(R.string.property_list_adsstatus))
                    setVisible(false)
                }
            }
        }

        private fun configureLocalOrOverseaHeader(controller: PropertyFormTypeViewController, element: FormHeaderElement) {
            with(controller) {
                with(element) {
                    setTitle(resources.getString(R.string.property_list_localoversea))
                    setVisible(false)
                }
            }
        }

        /**
         * The landlord-document rows get G0(true) only for LANDLORD with landlordDocRequired "1".
         * AGENCY without mustAgency shows code "10003", as handleError does. LANDLORD without
         * landlordAccept shows a refusal, while attached, whose confirm closes the form.
         */
        private fun onLandlordOrAgencyChanged(
            controller: PropertyFormTypeViewController,
            b: FormBuilder,
            name: String?,
            element: BaseFormElement<String>,
        ) {
            Log.i(controller.logTag, "LandlordOrAgency: $name")
            with(controller) {
                // Upload documents are only shown for landlords when the listing requires them
                with(b.getFormElement<PickerFormElement>(FormTag.LandlordUploadDocHeader.ordinal)) {
                    G0(name.equals("LANDLORD") && (propertyData?.landlordDocRequired).equals("1"))
                }
                with(b.getFormElement<ImagePickerFormElement>(FormTag.LandlordUploadDoc.ordinal)) {
                    G0(name.equals("LANDLORD") && (propertyData?.landlordDocRequired).equals("1"))
                }
                if (name == "AGENCY" && (propertyData?.mustAgency != true)) {
                    controller.showError("", "10003")
                } else if (name == "LANDLORD" && (propertyData?.landlordAccept != true)) {
                    if (isAdded) {
                        showAlertDialog(
                            requireContext(),
                            message = "Sorry. Landlord listing is not allowed currently.",
                            positiveButton = resources.getString(R.string.common_confirm),
                            onPositiveClick = createBackAction()
                        )
                    }
                }
            }
        }

        /**
         * Applies the picked sub type's lots rules to NewLots, as onPropertyTypeChanged does for a
         * type without sub types: both flags "0" clear and enable it, is_must_singlelots "1" fixes
         * "0", is_must_newlots "1" fixes "1", and other flags leave it.
         */
        @JvmStatic
        fun handleSubPropertyTypeChange(
            form: FormPickerDropDownElement<Category>,
            fragment: PropertyFormTypeViewController,
            formBuilder: FormBuilder,
            newValue: Category?,
            updatedElement: BaseFormElement<*>
        ) {
            println("SubPropertyType:$newValue - id: ${newValue?.id}")
            form.F0(
                ContextCompat.getColor(
                    fragment.requireContext(),
                    R.color.color_black
                )
            )
            Log.i(
                fragment.logTag46,
                "SubPropertyType newValue: \nname:${newValue?.name}" +
                        "  \nSubPropertyType maintype:${newValue?.maintype}" +
                        "  \nSubPropertyType is_must_singlelots:${newValue?.is_must_singlelots}" +
                        "  \nSubPropertyType is_must_newlots:${newValue?.is_must_newlots}"
            )
            val radio = formBuilder.getElement(FormTag.NewLots.ordinal) as RadioButtonField
            if (newValue?.is_must_singlelots.equals("0") && newValue?.is_must_newlots.equals(
                    "0"
                )
            ) {
                radio.clear()
                radio.selectedValue = ""
                radio.isEnabled = true
            } else if (newValue?.is_must_singlelots.equals("1")) {
                radio.selectById("0")
                radio.selectedValue =
                    fragment.resources.getString(R.string.property_list_islots_one)
                radio.isEnabled = false
            } else if (newValue?.is_must_newlots.equals("1")) {
                radio.selectById("1")
                radio.selectedValue =
                    fragment.resources.getString(R.string.property_list_islots_morethanone)
                radio.isEnabled = false
            }
        }

        /**
         * A VIEW action opens the chosen PDF from its upload URL in the form's container. Any
         * other action lets the image row show its preview only while at least one image or PDF is
         * counted.
         */
        @JvmStatic
        fun handlePdfUploadChange(
            pdf: FormUploadPDFElement,
            formBuilder: FormBuilder,
            fragment: PropertyFormTypeViewController,
            newValue: String?,
            updatedElement: BaseFormElement<*>
        ) {
            when (pdf.action) {
                FormUploadPDFElement.ACTION.VIEW -> {
                    val pdfFile = pdf.pdf

                    if (pdfFile != null) {
                        val fragmentView = PdfViewFragment.newInstance(
                            url = pdfFile.uploadTempUrl ?: "",
                            title = pdfFile.name ?: "",
                            filename = pdfFile.name
                        )

                        AppUtils.showFragment(
                            R.id.property_form_fragment_container,
                            fragmentView,
                            fragment.parentFragmentManager,
                            fragmentView.logTag
                        )
                    }

                }
                else -> {
                    (formBuilder.getElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement).showPreview =
                        (fragment.countUploadedFiles(
                            FormTag.LandlordUploadDoc.ordinal,
                            FormTag.LandlordUploadPDF.ordinal
                        ) > 0)
                }
            }
        }
    }
}
