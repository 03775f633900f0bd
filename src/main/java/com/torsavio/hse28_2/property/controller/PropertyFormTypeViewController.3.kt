package com.torsavio.hse28_2.property.controller

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import android.view.Gravity
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Html.UrlPicViewFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.PDFUploadDataModel
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.OptionsItem
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.WebViewPool
import com.torsavio.hse28_2.basic.model.ContainerFormItem
import com.torsavio.hse28_2.basic.model.ListFormElement2
import com.torsavio.hse28_2.basic.model.addFragment
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.setVisible
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.toJsonString
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModel
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyPackage
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import app.listing.form.FormInputs
import model.status.FormStatus
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import org.json.JSONObject
import java.io.FileInputStream

class PropertyFormTypeViewController : ErrorHandlingFragment(), PropertyDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate,
        PropertyTemplate_DataModelDelegate, PropertyFormTypeViewControllerDelegte, PropertyCompanyFormViewControllerDelegte, PropertyContactFormViewControllerDelegte,
        MemberLoginViewControllerDelegate, MemberProfileViewControllerDelegate, PDFUploadDataModelDelegate, ShoppingCartViewControllerDelegate {

    companion object {

        fun emptyFormInit(formBuilder: FormBuilder) {
        }

        fun emptyTableInit(tablePair: ContainerFormItem) {
        }

        fun getUserInfo(): JSONObject? {
            return AppConfig.getObjectFile().optJSONObject("user_info")
        }

        fun currentWebView(): WebView? {
            return WebViewPool.instance?.webView
        }

    }

    val logTag46: String = this::class.java.simpleName

    var homeadsPackages: List<PropertyPackage>? = null
    var adPackages: List<PropertyPackage>? = null

    var errorLabel: TextView? = null
    var errorTextView: TextView? = null
    var action: PropertyFormDataModel.ACTION = PropertyFormDataModel.ACTION.Create
    var propertyData: PropertyFormInfo? = null
    var onCancelCallback: (() -> Unit)? = null
    var dateTextView: TextView? = null
    var picFileName: String? = null
    var minPhotoCount: Int? = null
    lateinit var formBuilder: FormBuilder
    lateinit var recyclerView: RecyclerView

    /**
     * templateDataModel is null if first read while the fragment has no context. Because it is
     * lazy, that null is then kept for good.
     */
    val templateDataModel: PropertyTemplate_DataModel? by lazy {
        context?.let { PropertyTemplate_DataModel(it) }
    }

    /**
     * This guards access to the lateinit formBuilder. Reading it before assignment throws.
     */
    private fun hasFormBuilder(): Boolean {
        return ::formBuilder.isInitialized
    }

    fun onAdPackageHeaderClick(label: PickerFormElement, value: String?, element: BaseFormElement<String>) {
        Log.i(logTag46, "AdPackageHeader label")
        val pair = label.linkInfo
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
        val pair = label.linkInfo
        if (pair != null) {
            addFragment(
                R.id.property_form_fragment_container,
                UrlPicViewFragment.newInstance(pair.second.second, pair.second.first),
                parentFragmentManager
            )
        }
    }

    fun setupHomeadsPackageLabel(label: PickerFormElement) {
        // A null note gives a length that is not 0, so this branch is skipped. The label then ends
        // with a newline followed by "null".
        val string = if (propertyData?.homeadsPackageNote?.length == 0) {
            getString(R.string.property_form_homeads_package)
        } else {
            // The note goes on its own line under the base label text.
            getString(R.string.property_form_homeads_package) + "\n" + propertyData?.homeadsPackageNote
        }
        label.labelText = string
        // linkInfo.second holds (title, url). The header click handlers pass these to
        // UrlPicViewFragment in swapped order, url first.
        label.linkInfo = Pair(
            getString(R.string.property_form_tNc_notes),
            Pair(
                getString(R.string.property_form_homeads_package),
                getTagUrl(FormTag.AdHomeadsPackageHeader.ordinal)
            )
        )
        label.isLink = true
        label.valueObservers.add { value, element ->
            onAdHomeadsPackageHeaderClick(label, value, element)
        }
    }

    fun submitForm(token: String) {
        // The loading layout is shown here. It is hidden again only by other handlers that are not
        // shown.
        getLoadingLayout()?.setVisible(true)
        // With no data model available, the call is skipped and the loading layout stays visible.
        getDataModel()?.sendForm(
            action,
            PropertyFormDataModel.STEP.type,
            formData,
            propertyData?.currentReference,
            token
        )
    }

    fun onFormInput(formInput: FormInputs, formStatus: FormStatus) {
        forwardFormInput(formInput, formStatus)
    }

    fun onTransitionIdChanged(id: String?) {
        transitionId = id
    }

    fun provideAdAction(adid: String): () -> Unit {
        return createAdAction(adid)
    }

    fun isFormValid(): Boolean {
        return validateForm()
    }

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

    private fun validateForm(): Boolean {

        val requiredIndexList = mutableListOf<Int>()

        var result = true
        // formData is rebuilt from scratch on every validation, so repeated calls never pile up
        // duplicate pairs.
        formData.clear()
        for (formElement in formBuilder.elements) {
            val tag = formElement.tag

            // 1. collect the positions of required elements
            if (tag > -1 && formElement.required) {
                val position = getElementPosition(formElement)
                if (position != null) {
                    requiredIndexList.add(position)
                }
            }
            // 2. an element with an error makes the form invalid
            if (formElement.error != null) {
                result = false
            } else {
                val form_key = getFormKey(tag)
                // Elements whose tag maps to an empty form key are skipped, so they never reach
                // formData.
                if (form_key.isNotEmpty()) {
                    Log.i(logTag46, "To formData -> form_key:$form_key  value:${formElement.value}")
                    when (tag) {

                        FormTag.LandlordOrAgency.ordinal,
                        FormTag.LocalOrOversea.ordinal,
                        FormTag.NewLots.ordinal,
                        FormTag.SellOrRent.ordinal,
                        FormTag.AdPlan.ordinal,
                        FormTag.AdPackage.ordinal
                            -> formData.add(Pair(form_key, formElement.valueAsString))

                        FormTag.AdTypeAgree.ordinal,
                        FormTag.AdRemovalViewHistory.ordinal
                        -> {
                            // Checkbox values are sent as "1" only for the exact string "checked";
                            // any other value, including null, is sent as "0".
                            if (formElement.valueAsString == "checked") {
                                formData.add(Pair(form_key, "1"))
                            } else {
                                formData.add(Pair(form_key, "0"))
                            }
                        }

                        FormTag.PropertyType.ordinal -> {
                            // 1. get the value of PROPERTY_TYPE.
                            val selectedClass = formElement.value as OptionsItem
                            if ((selectedClass.subItems?.size ?: 0) > 0) {
                                // 2. the selected property type has sub-categories, so use the selected sub-property type.
                                val propertySubType =
                                    formBuilder.getFormElement(FormTag.SubPropertyType.ordinal) as g0_2<*>
                                val selectedSubClass =
                                    propertySubType.value as OptionsItem?
                                if (selectedSubClass != null) {
                                    selectedSubClass.id?.let { formData.add(Pair(form_key, it)) }
                                }
                            } else {
                                // no sub-category, add main property type id with form_key to formData
                                selectedClass.id?.let { formData.add(Pair(form_key, it)) }
                            }
                        }

                        FormTag.AdHomeadsPackage.ordinal,
                        FormTag.AdUserCouponId.ordinal
                            -> {
                            formData.add(Pair(form_key, formElement.valueAsString))
                        }
                    }
                }
            }
        }

        // Any element with an error fails the whole form. The list is scrolled to the first
        // required element seen, or to position 0 if there is none, which need not be the element
        // that failed.
        if (!result) {
            Log.i(
                logTag46,
                "scrollToRequireElement - ${requiredIndexList.firstOrNull().toString()}"
            )
            recyclerView.v1(requiredIndexList.firstOrNull() ?: 0)
            showAlertDialog(
                context,
                context?.getString(R.string.form_invalid_msg),
                positiveButtonText = context?.getString(R.string.common_confirm)
            )
            getLoadingLayout()?.setVisible(false)
        } else {
            // add the Android product id of the selected ad package
            propertyData?.let { property ->
                if (property.isAdPackageRequired) {
                    val pack = formData.find { it.first == FormTag.AdPackage.value }?.second
                    val homeadsPack = formData.find { it.first == FormTag.AdHomeadsPackage.value }?.second
                    // An empty or missing homeads value falls back to the plain package product.
                    // If there is no package at all, nothing is added.
                    if (!homeadsPack.isNullOrEmpty() && !pack.isNullOrEmpty()) {
                        adPackages?.find { it.id == pack }
                            ?.androidPackage?.withHomeads
                            ?.productId?.let {
                                formData.add(Pair("ad_package_android", it))
                            }
                    } else if (!pack.isNullOrEmpty()) {
                        adPackages?.find { it.id == pack }
                            ?.androidPackage?.productId?.let {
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
                if (llOaElement.valueAsString == "LANDLORD") {
                    // equals on a nullable String returns false for null, so a missing
                    // landlordDocRequired skips the upload requirement.
                    if (propertyData?.landlordDocRequired.equals("1")) {
                        // At least one upload, either a document or a PDF, is needed for a
                        // landlord listing. With none, the form fails and the list scrolls to the
                        // landlord/agency element.
                        if (countUploads(
                                FormTag.LandlordUploadDoc.ordinal,
                                FormTag.LandlordUploadPDF.ordinal
                            ) == 0
                        ) {
                            recyclerView.v1(llOaElement.u())
                            result = false
                            showAlertDialog(
                                context,
                                context?.getString(R.string.property_list_landlord_upload_empty),
                                positiveButtonText = context?.getString(R.string.common_confirm)
                            )
                        } else {
                            val pdf = getLandlordDocValue(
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
                Log.e(logTag46, "Klaxon error - $e")
            }

            Log.i(logTag46, "isValidForm - $result  formData:${formData.toJsonString()}")
        }

        return result
    }

    /**
     * These maps are keyed by the picked document Uri.
     */
    var uriNameMap: MutableMap<Uri, String> = mutableMapOf()
    val uriIndexMap: MutableMap<Uri, Int> = mutableMapOf()

    fun onActivityResultReceived(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            Log.i(logTag46, "myActivityLauncher")

            // Show loading animation
            getLoadingLayout()?.setVisible(true)

            val data: Intent? = result.data
            data?.data?.also { uri ->

                var fileName = ""
                // This is the uri with ".pdf" appended.
                val modifiedUri = Uri.parse(uri.toString() + ".pdf")

                // Get File Name
                val cursor: Cursor? = requireContext().contentResolver.query(uri, null, null, null, null)
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        fileName = cursor.getString(nameIndex)

                        // Upload the bytes of the selected pdf file
                        val contentResolver: ContentResolver? = requireContext().contentResolver
                        // The whole file is read into memory before upload. The stream is closed
                        // only after upload returns, so an exception on the way skips the close.
                        contentResolver?.openFileDescriptor(uri, "r", null)?.let { fileDescriptor ->
                            val inputStream = FileInputStream(fileDescriptor.fileDescriptor)
                            getPdfUploadDataModel()?.upload(
                                PDFUploadDataModel.ACTION.create,
                                PDFUploadDataModel.APPLICATION.Property,
                                inputStream.readBytes()
                            )
                            inputStream.close()
                        }
                    }
                    cursor.close()
                }
            }
        } else {
            Log.i(logTag46, "myActivityLauncher fail")
        }
    }

    /**
     * This matches setupPackageRadio except for the observer, which is onAdPackageSelected instead
     * of onPackageChangedRenew. Both refresh the renew price.
     */
    fun setupCustomRadio2(customRadio: ListFormElement2) {

        customRadio.gravity = Gravity.END
        customRadio.displayDivider = false
        customRadio.displayTitle = false
        customRadio.centerText = false
        customRadio.rightToLeft = false

        customRadio.valueObservers.add { value, element ->
            onAdPackageSelected(value, element)
        }
    }

    fun onAdPackageSelected(selected: String?, element: BaseFormElement<String>) {
        println("AdPackage:$selected")
        // Selecting a package changes the price only when renewing. Create and other actions
        // ignore it.
        when (action) {
            PropertyFormDataModel.ACTION.Renew -> {
                // Update Renew Price Information.
                updateRenewPrice()
            }
            else -> {
            }
        }
    }

    fun setupPackageRadio(customRadio: ListFormElement2) {
        customRadio.gravity = Gravity.END
        customRadio.displayDivider = false
        customRadio.displayTitle = false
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
                updateRenewPrice()
            }
            else -> {
            }
        }
    }

    /**
     * This holds ordered key/value pairs, not a map, so one key may appear more than once. The
     * finds in validateForm take the first match.
     */
    val formData: MutableList<Pair<String, String>> = mutableListOf()
    var formItems: MutableList<FormCustomeRadioItem> = mutableListOf()
    var optionItems: MutableList<CategoryItem2>? = null

    var transitionId: String? = null

    fun reloadForm(){
        this.setupForm()
    }

}
