package com.torsavio.hse28_2.property.controller

import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.OptionsItem
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ListFormElement2
import com.torsavio.hse28_2.basic.model.ContainerFormItem
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModel
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import app.listing.form.FormInputs
import model.status.FormStatus
import fh.PropertyFormHelper
import pdf.PdfViewFragment
import formbuilder.FormBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import hk.com.squarefoot.app.R

class PropertyFormTypeViewController : ErrorHandlingFragment(),
    PropertyDataModelDelegate,
    Picker_ViewControllerDelegate,
    ShoppingCartViewControllerDelegate,
    PDFUploadDataModelDelegate,
    PropertyTemplate_DataModelDelegate,
    MemberProfileViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    MemberLoginViewControllerDelegate,
    PropertyFormTypeViewControllerDelegte,
    PropertyCompanyFormViewControllerDelegte,
    PropertyContactFormViewControllerDelegte {

    companion object {

        @JvmStatic
        fun handleSubPropertyTypeChange(
            form: g0_2,
            fragment: PropertyFormTypeViewController,
            formBuilder: FormBuilder,
            newValue: OptionsItem?,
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
                        "  \nSubPropertyType maintype:${newValue?.mainType}" +
                        "  \nSubPropertyType is_must_singlelots:${newValue?.isMustSingleLots}" +
                        "  \nSubPropertyType is_must_newlots:${newValue?.isMustNewLots}"
            )
            val radio = formBuilder.getElement(FormTag.NewLots.ordinal) as RadioButtonField
            // Both flags are compared as strings. A null newValue makes every check false, so the
            // NewLots radio keeps its current state.
            if (newValue?.isMustSingleLots.equals("0") && newValue?.isMustNewLots.equals(
                    "0"
                )
            ) {
                // When neither flag is forced the radio is cleared and unlocked so the user picks
                // freely.
                radio.clearOptions()
                radio.selectedValue = ""
                radio.isEnabled = true
            } else if (newValue?.isMustSingleLots.equals("1")) {
                // The radio is forced to "0" and locked, so the value cannot disagree with the
                // chosen sub type.
                radio.selectValue("0")
                radio.selectedValue =
                    fragment.resources.getString(R.string.property_list_islots_one)
                radio.isEnabled = false
            } else if (newValue?.isMustNewLots.equals("1")) {
                // The radio is forced to "1" and locked when the sub type requires more than one
                // lot.
                radio.selectValue("1")
                radio.selectedValue =
                    fragment.resources.getString(R.string.property_list_islots_morethanone)
                radio.isEnabled = false
            }
        }

        @JvmStatic
        fun handlePdfUploadChange(
            pdf: FormUploadPDFElement,
            formBuilder: FormBuilder,
            fragment: PropertyFormTypeViewController,
            newValue: String?,
            updatedElement: BaseFormElement<*>
        ) {
            // Preview opens the uploaded file. Upload only refreshes whether the document picker
            // shows its preview.
            when (pdf.action) {
                FormUploadPDFElement.ACTION.Preview -> {
                    val pdfFile = pdf.pdf

                    // With no file attached, Preview does nothing.
                    if (pdfFile != null) {
                        val fragmentView = PdfViewFragment.newInstance(
                            previewUrl = pdfFile.uploadTempUrl ?: "",
                            displayName = pdfFile.name ?: "",
                            fileName = pdfFile.name
                        )

                        AppUtils.showFragment(
                            R.id.property_form_fragment_container,
                            fragmentView,
                            fragment.parentFragmentManager,
                            fragmentView.getLogTag()
                        )
                    }

                }
                FormUploadPDFElement.ACTION.Upload -> {
                    (formBuilder.getElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement).showPreview =
                        (fragment.hasUploadedFiles(
                            FormTag.LandlordUploadDoc.ordinal,
                            FormTag.LandlordUploadPDF.ordinal
                        ))
                }
            }
        }
    }

    /**
     * Builds the key/value list for a renewal payment request from the current package, plan and
     * listing choices.
     */
    fun submitRenewPaymentInfo() {
        val formUserData = mutableListOf<Pair<String, Any?>>()

        val adPackageRadio =
            formBuilder.getElement(FormTag.AdPackage.ordinal) as ListFormElement2
        val adPackageSelectedValue = adPackageRadio.valueAsString

        val adHomeadsPackageSelectedValue =
            (formBuilder.getElement(FormTag.AdHomeadsPackage.ordinal) as ListFormElement2).valueAsString

        val adPlanSpinnerSelectedValue =
            (formBuilder.getElement(FormTag.AdPlan.ordinal) as ListFormElement2).valueAsString

        // Only the chosen package stays checked; every option is locked
        for (item in adPackageRadio.items) {
            item.enable = false
            item.checked = item.id.equals(adPackageSelectedValue)
        }

        // Reassigning the list to itself presumably makes the element pick up the changed
        // enable/checked flags.
        adPackageRadio.items = adPackageRadio.items

        // With no formInput, only an empty list is sent, since the three ad values are added
        // inside this block.
        formInput?.let {
            formUserData.add(FormTag.AdPlan.value to adPlanSpinnerSelectedValue)
            formUserData.add(FormTag.AdPackage.value to adPackageSelectedValue)
            formUserData.add(FormTag.AdHomeadsPackage.value to adHomeadsPackageSelectedValue)
            formUserData.add(FormTag.LandlordOrAgency.value to it.landlordOrAgency)
            formUserData.add(FormTag.SellOrRent.value to it.sellOrRent)
            formUserData.add(FormTag.LocalOrOversea.value to it.localOrOversea)
            formUserData.add(FormTag.PropertyType.value to it.propertyType.toString())
            // NewLots is sent as "1" or "0", the same encoding the NewLots radio uses.
            formUserData.add(FormTag.NewLots.value to (if (it.isNewLots) "1" else "0"))
        }

        getDataModel()?.requestPackage(
            PropertyFormDataModel.ACTION.RequestRenewPaymentInfo,
            formUserData
        )
    }

    val logTag46: String = ""
    var propertyTypeId: String? = null
    var propertyData: PropertyFormInfo? = null
    var formHelper: PropertyFormHelper? = null
    lateinit var formBuilder: FormBuilder
    lateinit var action: PropertyFormDataModel.ACTION
    var titleTextView: TextView? = null
    var titleLayout: LinearLayout? = null
    var subtitleTextView: TextView? = null
    var editableTypeLayout: LinearLayout? = null
    var activeLabelText: TextView? = null
    var dateTextView: TextView? = null

    var photoFilenames = mutableMapOf<Uri, String>()
    var uriNameMap = mutableMapOf<Uri, String>()
    val uriIndexMap = mutableMapOf<Uri, Int>()

    lateinit var recyclerView: RecyclerView

    /**
     * Guards access to the lateinit recyclerView, which throws if read before it is assigned.
     */
    fun hasRecyclerView() = ::recyclerView.isInitialized

    var formInput: FormInputs? = null

    var formItems = listOf<FormCustomeRadioItem>()

    fun bindFormInputs(formInput: FormInputs?, formStatus: FormStatus?) {

        // Fields can be changed only for a new listing whose status allows editing
        val isEditable = action != PropertyFormDataModel.ACTION.Edit &&
                (formStatus?.isEditableType ?: true)
        // The date row is shown only when editing an existing listing.
        if (action == PropertyFormDataModel.ACTION.Edit) {
            dateTextView?.visibility = View.VISIBLE
        }

        // A null formInput makes this the string "null", not null, because toString() is called on
        // a nullable value.
        propertyTypeId = formInput?.propertyType.toString()
        // Stops once propertyTypeId is set if the fragment is detached or there is nothing to
        // bind.
        if (!isAdded || formInput == null) return
        formBuilder.let { formBuilder ->
            (formBuilder.getElement(FormTag.LandlordOrAgency.ordinal) as RadioButtonField).also { radio ->
                when (formInput.landlordOrAgency) {
                    "LANDLORD" -> {
                        radio.selectValue(formInput.landlordOrAgency)
                        radio.selectedValue =
                            resources.getString(R.string.property_list_landlord)
                    }
                    "AGENCY" -> {
                        radio.selectValue(formInput.landlordOrAgency)
                        radio.selectedValue =
                            resources.getString(R.string.property_list_agency)
                    }
                }
                // Landlord/agency also stays locked for advance listings, even when the form is
                // otherwise editable.
                radio.isEnabled = isEditable && (propertyData?.isAdvance != true)
            }
            (formBuilder.getElement(FormTag.SellOrRent.ordinal) as RadioButtonField).also { radio ->
                when (formInput.sellOrRent) {
                    "BUY" -> {
                        radio.selectValue(formInput.sellOrRent)
                        radio.selectedValue = resources.getString(R.string.property_list_buy)
                    }
                    "RENT" -> {
                        radio.selectValue(formInput.sellOrRent)
                        radio.selectedValue = resources.getString(R.string.property_list_rent)
                    }
                }
                radio.isEnabled = isEditable
            }
            (formBuilder.getElement(FormTag.LocalOrOversea.ordinal) as RadioButtonField).also { radio ->
                when (formInput.localOrOversea) {
                    "LOCAL" -> {
                        radio.selectValue(formInput.localOrOversea)
                        radio.selectedValue =
                            resources.getString(R.string.property_list_local)
                    }
                    "OVERSEA" -> {
                        radio.selectValue(formInput.localOrOversea)
                        radio.selectedValue =
                            resources.getString(R.string.property_list_oversea)
                    }
                }
                radio.isEnabled = isEditable
            }
            // Finds the stored property type among the options for this buy/rent and local/oversea
            // pair, either as a top-level category with no sub categories or as a sub category.
            for (category in getPropertyTypeOptions(
                formInput.sellOrRent,
                formInput.localOrOversea
            )) {
                // A top-level match fills only PropertyType; SubPropertyType is left untouched.
                if ((formInput.propertyType.toString() == category.id && (category.subCategories?.size ?: 0) == 0)) {
                    (formBuilder.getElement(FormTag.PropertyType.ordinal) as g0_2).also { prop ->
                        prop.G0(true)
                        prop.Y0(category.name)
                        prop.E0(category)
                        prop.j0(isEditable)
                        (prop.m() as? androidx.appcompat.widget.i_2)?.setText(category.name)
                    }
                    break
                }

                // A category whose sub categories do not contain the id is skipped.
                val subCategory = category.subCategories
                    ?.firstOrNull { formInput.propertyType.toString() == it.id } ?: continue
                (formBuilder.getElement(FormTag.PropertyType.ordinal) as g0_2).also { prop ->
                    prop.G0(true)
                    // For a sub category match, the parent shows in PropertyType and the child in
                    // SubPropertyType.
                    prop.Y0(category.name)
                    prop.E0(category)
                    prop.j0(isEditable)
                    (prop.m() as? androidx.appcompat.widget.i_2)?.setText(category.name)
                }
                (formBuilder.getElement(FormTag.SubPropertyType.ordinal) as g0_2).also { prop ->
                    prop.G0(true)
                    prop.Y0(subCategory.name)
                    prop.E0(subCategory)
                    prop.j0(isEditable)
                    (prop.m() as? androidx.appcompat.widget.i_2)?.setText(subCategory.name)
                }
                break
            }
            // Plan options are only loaded when fields can change.
            if (isEditable) {
                (formBuilder.getElement(FormTag.AdPlan.ordinal) as ListFormElement2).also { cb ->
                    cb.items = formItems
                    cb.selectedValue = formInput.plan.toString()
                    // The plan value doubles as the list index, so plans are expected to line up
                    // with formItems positions.
                    cb.selectedIndex = formInput.plan
                }
            }

            (formBuilder.getElement(FormTag.NewLots.ordinal) as RadioButtonField).also { radio ->
                if (formInput.isNewLots) {
                    radio.selectValue("1")
                    radio.selectedValue =
                        resources.getString(R.string.property_list_islots_morethanone)
                } else {
                    radio.selectValue("0")
                    radio.selectedValue =
                        resources.getString(R.string.property_list_islots_one)
                }
                radio.isEnabled = isEditable
            }
            // The landlord document loader runs on the main thread in a new scope that is not tied
            // to the fragment lifecycle.
            CoroutineScope(Dispatchers.Main).launch {
                LandlordDocLoader(formInput, formBuilder, this@PropertyFormTypeViewController)
            }

            // Read-only listings show the owner status table and the non-editable notice, and the
            // loading overlay is hidden.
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
                // Landlords get an extra note appended; agencies get an empty string.
                val addOnString =
                    if (formInput.landlordOrAgency == "LANDLORD") getString(R.string.property_owner_except_upload)
                    else ""
                activeLabelText?.text = getString(R.string.property_owner_be_edit, addOnString)
                getLoadingLayout()?.let { AppUtils.setVisibleOrGone(it, false) }
            }
        }

    }

    /**
     * Created on first use; requireContext() throws if that happens while the fragment is
     * detached.
     */
    val templateModelLazy: Lazy<PropertyTemplate_DataModel> =
        lazy { PropertyTemplate_DataModel(requireContext()) }

    fun getTemplateModel(): PropertyTemplate_DataModel {
        return templateModelLazy.value
    }

    var isEditingEnabled = false

    fun validateFormElement(element: BaseFormElement<*>): Int? {

        when (element.tag) {

            FormTag.LandlordOrAgency.ordinal -> {
                // LandlordOrAgency is matched here first, so its later listing in the shared
                // required-field branch never runs.
                if (element.valueAsString.trim().isEmpty()) {
                    element.error = getString(R.string.form_required)
                } else {
                    // Choosing AGENCY without the advance flag shows a reminder and leaves the
                    // field marked as required, which blocks validation until the value changes.
                    if (element.valueAsString == "AGENCY" && (propertyData?.isAdvance != true)) {
                        AppUtils.showConfirmDialog(
                            this,
                            context,
                            message = DefaultsKeys().propertyFormTypeNotes?.remindToAgencyRegister,
                            positiveText = resources.getString(R.string.common_proceed),
                            negativeText = resources.getString(R.string.common_cancel),
                            positiveAction = createResetAction()
                        )
                        element.error = getString(R.string.form_required)
                    } else {
                        element.error = null
                    }
                }
            }

            // These fields only need a non-blank value. Duplicate entries in the list have no
            // effect.
            FormTag.LocalOrOversea.ordinal,
            FormTag.NewLots.ordinal,
            FormTag.SellOrRent.ordinal,
            FormTag.AdPlan.ordinal,
            FormTag.LandlordOrAgency.ordinal,
            FormTag.LocalOrOversea.ordinal,
                -> {
                if (element.valueAsString.trim().isEmpty()) {
                    element.error = getString(R.string.form_required)
                } else {
                    element.error = null
                }
            }
            FormTag.AdPackage.ordinal -> {
                // For the package, "0" counts as nothing chosen.
                if (element.valueAsString.trim().isEmpty() || element.valueAsString == "0") {
                    element.error = getString(R.string.form_required)
                } else {
                    element.error = null
                }
            }
            FormTag.AdTypeAgree.ordinal -> {
                // Only an exactly empty string fails here; whitespace passes.
                if (element.valueAsString == "") {
                    element.error = getString(R.string.form_required)
                } else {
                    element.error = null
                }
            }
            FormTag.PropertyType.ordinal -> {
                // The cast throws if the value is null or not an OptionsItem.
                val cat = element.value as OptionsItem
                if (cat.id.isNullOrEmpty()) {
                    element.error = getString(R.string.form_required)
                } else {
                    // A sub type is required only when the chosen category has sub categories. Its
                    // error is set on the sub type element, not on this one.
                    if ((cat.subCategories?.size ?: 0) > 0) {
                        (formBuilder.getElement(FormTag.SubPropertyType.ordinal) as g0_2).also { subType ->
                            val cat1 = subType.value as OptionsItem?
                            if (cat1?.id.isNullOrEmpty()) {
                                subType.error = getString(R.string.form_required)
                            } else {
                                subType.error = null
                            }
                        }
                    }
                    element.error = null
                }
            }


            // Document uploads get no validation check.
            FormTag.LandlordUploadDoc.ordinal -> {

            }

        }

        // Returns the element's position shifted down by one whenever q() is non-null, and null
        // otherwise, so callers get a zero-based index only for elements that report one.
        return if (element.q() != null) element.u() - 1 else null
    }

    fun createSelectPropertyTypeAction(): () -> Unit {
        return { selectPropertyTypeWhenReady(this) }
    }

    fun createSaveFormAction(adid: String): () -> Unit {
        return { saveFormDataModel(this, adid) }
    }
}
