package com.torsavio.hse28_2.property.controller

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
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
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.Category
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.FormHeaderElement
import com.torsavio.hse28_2.basic.model.ListFormElement2
import com.torsavio.hse28_2.basic.model.SegmentedInputFormElement
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import com.torsavio.hse28_2.property.model.PropertyPackage
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import com.torsavio.hse28_2.property.model.UserCoupon
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import app.listing.form.FormInputs
import companyform.CompanyFormData
import renewpay.RenewPayInfo
import contract.StartActivityContract
import contact.ContactInfo
import hk.com.squarefoot.app.R
import org.json.JSONObject
import formbuilder.FormBuilder

class PropertyFormTypeViewController : ErrorHandlingFragment(),
    PropertyDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    PropertyTemplate_DataModelDelegate,
    PropertyFormTypeViewControllerDelegte,
    PropertyCompanyFormViewControllerDelegte,
    PropertyContactFormViewControllerDelegte,
    MemberLoginViewControllerDelegate,
    MemberProfileViewControllerDelegate,
    PDFUploadDataModelDelegate,
    ShoppingCartViewControllerDelegate {

    private var footerLayout: RelativeLayout? = null
    private var headerLayout: RelativeLayout? = null
    private var customerName: String? = null
    private var titleText: TextView? = null
    private var subtitleTextView: TextView? = null
    private var currentFormIndex: Int? = null
    private var errorLabel: TextView? = null
    private var onCancelCallback: (() -> Unit)? = null
    private var editableTypeLayout: LinearLayout? = null
    private var dismissCallback: (() -> Unit)? = null
    private var dateTextView: TextView? = null
    private var propertyTypeName: String? = null
    var propertyData: PropertyFormInfo? = null
    private var packagesReminder: String? = null
    private var formInput: FormInputs? = null
    private var appLanguage: String? = null
    private var companyFormData: CompanyFormData? = null
    private var renewPayInfo: RenewPayInfo? = null
    private var selectedTagIndex: Int? = null
    private var minPhotoCount: Int? = null
    private var homeadsPackages: List<PropertyPackage>? = null
    private var adPackages: List<PropertyPackage>? = null
    private var userCoupon: UserCoupon? = null
    private var activePropertyNames: String? = null
    private var optionItems: List<CategoryItem2>? = null
    private var selectedPropertyItem: Category? = null
    private var selectedAdPlan: String? = null
    private var selectedPackageId: String? = null
    private var headerLayout2: LinearLayout? = null
    private var activeLabelText: TextView? = null
    private var errorTextView: TextView? = null

    private val logTag46 = "PropertyFormTypeVC"
    /**
     * Defaults to New; the action picks the form title and decides how segment and radio changes
     * are handled.
     */
    private var action: PropertyFormDataModel.ACTION = PropertyFormDataModel.ACTION.New
    private var isNewForm = true
    /**
     * Ordered key/value pairs for the form; a list is used instead of a map, so repeated keys are
     * kept.
     */
    private val formData = mutableListOf<Pair<String, String>>()
    lateinit var formBuilder: FormBuilder
    /**
     * Keyed by photo Uri, so adding the same Uri twice replaces the earlier entry.
     */
    private var photoFilenames: MutableMap<Uri, String> = mutableMapOf()
    private var photoNames: MutableMap<Uri, String> = mutableMapOf()
    private val uriIndexMap: MutableMap<Uri, Int> = mutableMapOf()
    private var formItems: MutableList<FormCustomeRadioItem> = mutableListOf()
    private var selectedRadioItems: MutableList<FormCustomeRadioItem> = mutableListOf()

    private val photoPickerDataModel by lazy { createPhotoPickerDataModel(this) }
    private val pdfUploadDataModel by lazy { createPdfUploadDataModel(this) }
    /**
     * Computed once, on first access; later form changes do not update this value.
     */
    private val formValid: Boolean by lazy { isFormValid(this) }
    private val webView: WebView by lazy { createWebView() }
    private val propertyFormDataModel: PropertyFormDataModel by lazy { createPropertyFormDataModel(this) }
    private val templateModel by lazy { createTemplateDataModel(this) }
    private val contactInfo: ContactInfo by lazy { createContactInfo() }
    private val formJson: JSONObject by lazy { createFormJson() }
    private val optionList: List<*> by lazy { createOptionList() }

    private var itemsSecondary: MutableList<CategoryItem2> = mutableListOf()
    private var roomData: MutableList<CategoryItem2> = mutableListOf()
    private var buyLocalTypes: MutableList<Category> = mutableListOf()
    private var rentLocalTypes: MutableList<Category> = mutableListOf()
    private var buyOverseaTypes: MutableList<Category> = mutableListOf()
    private var rentOverseaTypes: MutableList<Category> = mutableListOf()
    private var templateOptions: MutableList<Category> = mutableListOf()

    /**
     * Limit on text lines for labels in this form.
     */
    private val maxLines = 3
    private val htmlViewController: HtmlViewController by lazy { createHtmlViewController() }
    private val gson: Gson by lazy { createGson() }
    private lateinit var recyclerView: RecyclerView
    private var isEditingEnabled: Boolean = true
    /**
     * Upper limit on photos for one listing form.
     */
    private val maxPhotoCount: Int = 28

    /**
     * Must be registered as a property initializer, because Fragment only allows
     * registerForActivityResult before the fragment is created.
     */
    @SuppressLint("Range")
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityContract()) { activityResult ->
            handleActivityResult(this, activityResult)
        }

    private fun createPopAction(): () -> Unit {
        return { popAction(this) }
    }

    private fun formTitle(): String {
        // Each action gets its own verb inside the shared property title string; any other action
        // gives an empty title.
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
        // Returns true only when no landlord document upload is in progress or has failed; an
        // empty upload list passes.
        val uploadElement = formBuilder.g<ImagePickerFormElement>(FormTag.LandlordUploadDoc.ordinal)
        var ready = true
        for (entry in uploadElement.h1().entries) {
            // Status is looked up by the same Uri key as the entry; a Uri with no status entry is
            // neither "PROGRESS" nor "FAIL" and does not block the form.
            val status = uploadElement.l1()[entry.key]
            // Any upload still running blocks the form. The loop stops at the first entry that is
            // not ready, so at most one dialog is shown.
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
            // A failed upload also blocks the form, but its dialog offers to try the upload again
            // instead of only telling the user to wait.
            if (status == "FAIL") {
                ready = false
                val title = requireContext().getString(R.string.photoPicker_upload_error)
                val dialog = AlertDialog.Builder(requireContext()).create()
                dialog.setTitle(title)
                dialog.setIcon(R.drawable.cloud_cross)
                dialog.setMessage("${resources.getText(R.string.furniture_form_picture_upload_again)} ?")
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getText(R.string.common_cancel)) { _, _ -> }
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getText(R.string.common_confirm)) { _, _ ->
                    // Mark failed uploads as in progress again and restart them
                    val statusMap = LinkedHashMap<Uri, String>()
                    for (statusEntry in uploadElement.l1().entries) {
                        // Only failed entries are reset to "PROGRESS"; finished or running ones
                        // are copied unchanged, so confirming never restarts a completed upload.
                        if (statusEntry.value == "FAIL") {
                            statusMap[statusEntry.key] = "PROGRESS"
                            continue
                        }
                        statusMap[statusEntry.key] = statusEntry.value
                    }
                    // The new statuses are stored before the restart call, so that the call reads
                    // l1() with every retried entry already marked "PROGRESS".
                    uploadElement.R1(statusMap)
                    getPhotoPicker()?.q(
                        PhotoPicker_DataModel.ACTION.create,
                        PhotoPicker_DataModel.APPLICATION.property,
                        uploadElement.h1(),
                        uploadElement.l1()
                    )
                }
                dialog.show()
                break
            }
        }
        if (!ready) {
            // Scroll to the upload element's position; the element reports a 1-based position, so
            // 1 is subtracted to get the adapter index.
            recyclerView.v1(formBuilder.g<ImagePickerFormElement>(FormTag.LandlordUploadDoc.ordinal).u() - 1)
        }
        return ready
    }

    companion object {
        @JvmStatic
        private fun createGson(): Gson {
            return Gson()
        }

        @JvmStatic
        private fun setupBuyRentHeader(controller: PropertyFormTypeViewController, headerElement: FormHeaderElement) {
            // The header is only a section title: the flags below turn off its interactive states.
            headerElement.z0(controller.resources.getString(R.string.property_list_buyrent))
            headerElement.e0(false)
            headerElement.Z(false)
            headerElement.K0(false)
        }

        @JvmStatic
        private fun setupBuyRentSegment(controller: PropertyFormTypeViewController, formBuilder: FormBuilder, segmentElement: SegmentedInputFormElement) {
            // Gravity END puts the buy/rent options at the trailing edge, unlike the lots segment,
            // which uses START.
            segmentElement.i0(Gravity.END)
            segmentElement.f0(false)
            segmentElement.e0(true)
            segmentElement.Z(false)

            // The first value of each item ("BUY"/"RENT") is the raw value passed to listeners;
            // the second is the text shown.
            val options = listOf(
                SelectableItem("BUY", controller.resources.getString(R.string.property_list_buy)),
                SelectableItem("RENT", controller.resources.getString(R.string.property_list_rent))
            )

            segmentElement.Q0(options)

            segmentElement.T().add { rawValue, _ ->
                Log.i(controller.logTag46, "SellOrRent: $rawValue")

                val localOrOverseaElement = formBuilder.g<SegmentedInputFormElement>(FormTag.LocalOrOversea.ordinal)
                // Property type options depend on both segments: the BUY/RENT value just picked
                // and the current local/oversea value read from its own element.
                controller.getPropertyTypeOptions(rawValue, localOrOverseaElement.S())
            }
        }

        @JvmStatic
        private fun setupIslotsSegment(controller: PropertyFormTypeViewController, segmentElement: SegmentedInputFormElement) {
            segmentElement.i0(Gravity.START)
            segmentElement.f0(false)
            segmentElement.e0(true)
            segmentElement.Z(false)

            // Raw values "0" and "1" stand for one lot and more than one lot.
            val options = listOf(
                SelectableItem("0", controller.resources.getString(R.string.property_list_islots_one)),
                SelectableItem("1", controller.resources.getString(R.string.property_list_islots_morethanone))
            )

            segmentElement.Q0(options)

            segmentElement.T().add { rawValue, _ ->
                Log.i(controller.logTag46, "NewLots: $rawValue")
                val action = controller.action
                // Only new and copied listings need the ad plan refreshed when the lots choice
                // changes; edit and renew keep the plan they already have.
                if (action == PropertyFormDataModel.ACTION.New || action == PropertyFormDataModel.ACTION.Copy) {
                    controller.refreshAdPlan()
                }
            }
        }

        @JvmStatic
        private fun setupChoosePlansHeader(controller: PropertyFormTypeViewController, headerElement: FormHeaderElement) {
            headerElement.z0(controller.resources.getString(R.string.property_list_choose_plans))
            headerElement.e0(false)
            headerElement.Z(false)
            headerElement.K0(false)
        }

        @JvmStatic
        private fun setupCustomRadio(controller: PropertyFormTypeViewController, customRadioElement: ListFormElement2) {
            customRadioElement.i0(Gravity.START)
            customRadioElement.f0(false)
            customRadioElement.e0(false)
            customRadioElement.Z(false)
            // Shares the controller's list, so the radio options shown follow later changes to
            // formItems.
            customRadioElement.K0(controller.formItems)

            customRadioElement.T().add { selectedId, _ ->
                Log.i(controller.logTag46, "AdPlan:$selectedId")
                val action = controller.action
                // New and Copy refresh the ad plan. Renew instead updates the renew input with the
                // chosen plan id, and Edit does nothing on selection.
                if (action != PropertyFormDataModel.ACTION.New && action != PropertyFormDataModel.ACTION.Copy) {
                    if (action == PropertyFormDataModel.ACTION.Renew) {
                        controller.updateRenewInput(controller.formInput, selectedId)
                    }
                } else {
                    controller.refreshAdPlan()
                }
            }
        }

        @JvmStatic
        private fun setupAdPackageLabel(controller: PropertyFormTypeViewController, labelElement: PickerFormElement) {
            labelElement.z0(controller.getString(R.string.property_list_choosegrade))

            val actionText = controller.getString(R.string.property_form_tNc_notes)
            // Outer pair is the link text; the inner pair holds the title and body for the notes
            // shown when it is tapped.
            val actionContent = Pair(actionText, Pair(
                controller.getString(R.string.property_list_choosegrade),
                controller.getPackageHeaderText(FormTag.AdPackageHeader.ordinal)
            ))

            labelElement.d1(actionContent)
            labelElement.u1(true)

            labelElement.T().add { value, element ->
                onAdPackageLabelChanged(controller, labelElement, value, element)
            }
        }

        @JvmStatic
        private fun setupActiveLabel(controller: PropertyFormTypeViewController, labelElement: PickerFormElement) {
            labelElement.z0(controller.getString(R.string.property_list_islots))
            val title1 = controller.getString(R.string.furniture_form_donate_reminder)
            val action1 = controller.getString(R.string.property_list_newlots_must_true)

            // The reminder title is used both as the link text and as the dialog title.
            val preAction = Pair(title1, Pair(title1, action1))

            labelElement.d1(preAction)

            labelElement.T().add { _, _ ->
                Log.i(controller.logTag46, "property_list_islots label")
            }
        }

        @JvmStatic
        private fun selectPropertyTypeWhenReady(controller: PropertyFormTypeViewController) {
            // R() holds the selected property type; it is null when nothing is selected, and then
            // the sub-type picker is opened.
            val propertyElement = controller.formBuilder.g<g0_2<*>>(FormTag.PropertyType.ordinal)
            val propertyItem = propertyElement.R() as Category?

            // Stop if the pending type name already matches a sub-type of the selected type
            propertyItem?.d()?.let { subTypes ->
                for (item in subTypes) {
                    // A pending name counts as matching when it starts with a sub-type's first
                    // value, so a more specific stored name still matches its sub-type.
                    if (controller.propertyTypeName.orEmpty().startsWith(item.a())) {
                        // Clearing the pending name makes this check run only once per name; later
                        // calls with the same type will not stop here again.
                        controller.propertyTypeName = ""
                        return
                    }
                }
            }

            // Open the sub-type picker after a short delay
            Handler().postDelayed({
                val subTypeView = controller.formBuilder.g<g0_2<*>>(FormTag.SubPropertyType.ordinal).m()
                (subTypeView as? androidx.appcompat.widget.i_2)?.performClick()
            }, 500L)
        }
    }
}
