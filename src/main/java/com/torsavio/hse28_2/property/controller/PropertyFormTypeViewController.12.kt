package com.torsavio.hse28_2.property.controller

import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.i_2
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.Category
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ListFormElement2
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.setTextOrHide
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.getStringWithFallback
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyData
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyFormTemplates
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import com.thejuki.kformmaster.model.FormButtonElement as c_2
import com.thejuki.kformmaster.model.FormPickerDropDownElement as g0_2
import hk.com.squarefoot.app.R
import app.form2.PdfFile
import pdf.PdfListAdapter
import payment.RenewPayInfo
import formbuilder.FormBuilder

class PropertyFormTypeViewController : ErrorHandlingFragment(), PropertyDataModelDelegate, Picker_ViewControllerDelegate, PhotoPicker_DataModelDelegate, PropertyTemplate_DataModelDelegate, PropertyFormTypeViewControllerDelegte, PropertyCompanyFormViewControllerDelegte, PropertyContactFormViewControllerDelegte, MemberLoginViewControllerDelegate, MemberProfileViewControllerDelegate, PDFUploadDataModelDelegate, ShoppingCartViewControllerDelegate {
    var customerName: String? = null

    var action: PropertyFormDataModel.ACTION = PropertyFormDataModel.ACTION.New

    var propertyData: PropertyData? = null

    val logTag = PropertyFormTypeViewController::class.java.toString()

    lateinit var recyclerView: RecyclerView

    lateinit var formBuilder: FormBuilder

    // index of the PDF upload element in the form
    var minPhotoCount: Int? = null

    val selectedImages: MutableMap<Uri, Int> = mutableMapOf()

    // MARK: - Model Delegate

    override fun didSelectPic(selectedItems: Map<Uri, Int>) {

        // model delegate for single photo uploading
        Log.i(logTag, "didSelectPic :${selectedItems.size}")
        for ((key, value) in selectedItems) {
            Log.i(logTag, "didSelectPic key:$key value:$value")
        }

        var shallUpdate = false

        // currentFormIndex must already point at an ImagePickerFormElement; if it is still null
        // the !! throws before anything is written back.
        val photoNames = (formBuilder.getElement(currentFormIndex!!) as ImagePickerFormElement).imageNames
        val imageUrlWithUri = (formBuilder.getElement(currentFormIndex!!) as ImagePickerFormElement).imageUrls
        for ((key, value) in imageUrlWithUri) {
            Log.i(logTag, "uploadedImageWithUri - key:$key  value:$value")
        }
        // A Uri with no uploaded URL yet is marked "PROGRESS" and triggers an upload; a known Uri
        // triggers one only while its name lacks "DONE", so an empty or fully uploaded selection
        // sends nothing.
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
        // All selected items are submitted together with the current names, so already finished
        // photos are passed again alongside the new ones.
        if (shallUpdate) {
            photoPickerDataModel?.submitPhotos(PhotoPicker_DataModel.ACTION.create, PhotoPicker_DataModel.APPLICATION.property, selectedItems, (formBuilder.getElement(currentFormIndex!!) as ImagePickerFormElement).imageNames)
        }
    }

    /**
     * Cancelling only replaces the counts; names and URLs of removed photos stay on the element.
     */
    override fun didSelectCaneclPic(selectedItems: Map<Uri, Int>) {
        for ((key, value) in selectedItems) {
            Log.i(logTag, "didSelectCaneclPic key:$key value:$value")
        }
        (formBuilder.getElement(currentFormIndex!!) as ImagePickerFormElement).imageCounts = selectedItems
    }

    var templateOptions: MutableList<Category> = mutableListOf()

    var currentFormIndex: Int? = null

    var selectedPropertyItem: Category? = null

    var errorTextView: TextView? = null

    var headerLayout2: LinearLayout? = null

    var formDelegateState: RenewPayInfo? = null

    override fun didRequestRenewPaymentInfo(payInfo: RenewPayInfo?) {
        this.formDelegateState = payInfo
        // A null payInfo or a null message gives null here, not 0, so the header is shown rather
        // than hidden; only an empty message hides it.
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


        // formBuilder is only touched while the fragment is attached, since the callback can
        // arrive after it has been detached.
        if (isAdded) {
            // reset UI
            val adPakcageId = (formBuilder.getElement(FormTag.AdPackage.ordinal) as ListFormElement2).R()
            val elements = (formBuilder.getElement(FormTag.AdPackage.ordinal) as ListFormElement2).items
            for (element in elements) {
                element.isEnable = true
                // Every package is re-enabled and checked when its id contains the current value,
                // so a substring match can check more than one item.
                element.isChecked = element.id.contains(adPakcageId)
            }
            (formBuilder.getElement(FormTag.AdPackage.ordinal) as ListFormElement2).items = elements
        }
    }


    override fun didResetForm() {
        resetAction?.invoke()
    }

    override fun didResetPropertyForm() {
        loadingLayout?.setVisibleOrGone(false)
        // reset any value
        for (item in formBuilder.elements) {
            // Only tagged elements (index above -1) that pass U() are cleared; the landlord upload
            // document, its header and the ad plan keep their values across a reset.
            if (item.H() > -1 && item.U() && item.H() != FormTag.LandlordUploadDoc.ordinal && item.H() != FormTag.LandlordUploadDocHeader.ordinal && item.H() != FormTag.AdPlan.ordinal) {
                if (item.R() != null) {
                    item.b()
                }
            }
        }
        // Agency default are Agency, disable edit
        val landlordOrAgency = formBuilder.getElement(FormTag.LandlordOrAgency.ordinal) as RadioButtonField
        // When propertyData is missing, mustAgency counts as false and both choices are offered.
        if (propertyData?.mustAgency ?: false) {
            landlordOrAgency.E0("AGENCY")
            landlordOrAgency.selectedValue = this.resources.getString(R.string.property_list_agency)
            // This always evaluates to false inside this branch, so the choice is locked to
            // agency.
            landlordOrAgency.isEnabled = !(propertyData?.mustAgency ?: false)
        } else {
            landlordOrAgency.options = listOf(SelectableItem("LANDLORD", this.resources.getString(R.string.property_list_landlord)), SelectableItem("AGENCY", this.resources.getString(R.string.property_list_agency)))
        }

        // reset Type
        val sellOrRent = formBuilder.getElement(FormTag.SellOrRent.ordinal) as RadioButtonField
        // Clearing alone is not relied on; selectedValue is also set to an empty string so no
        // option stays shown as chosen.
        sellOrRent.b()
        sellOrRent.selectedValue = ""

        // local or oversea
        val localOrOversea = formBuilder.getElement(FormTag.LocalOrOversea.ordinal) as RadioButtonField
        localOrOversea.b()
        localOrOversea.selectedValue = ""

        // reset property type
        val propertyType = formBuilder.getElement(FormTag.PropertyType.ordinal) as g0_2
        propertyType.E0(Category("", "(" + getString(R.string.form_please_choose) + ")", null, null, null, null))
        // The placeholder is greyed to tell it apart from a real choice.
        propertyType.F0(ContextCompat.getColor(requireContext(), R.color.color_LightGray))
        (propertyType.m() as? i_2)?.text = "(" + getString(R.string.form_please_choose) + ")"

        // update the upload photo
        (formBuilder.getElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement).imageCounts.clear()
        (formBuilder.getElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement).onAddImage?.invoke()
        (formBuilder.getElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement).onImageCountChanged?.invoke()

        (formBuilder.getElement(FormTag.LandlordUploadDocHeader.ordinal) as PickerFormElement).G0(false)

        (formBuilder.getElement(FormTag.LandlordUploadDoc.ordinal) as ImagePickerFormElement).G0(false)

        // AD Type + T&C
        val tncFormTemp = formBuilder.getElement(FormTag.AdTypeAgree.ordinal) as ListFormElement2
        // The terms list is rebuilt with one fresh item, dropping any earlier check.
        tncFormTemp.items = listOf(FormCustomeRadioItem(id = "checked", text = getString(R.string.property_form_tNc_agree), subtext = getString(R.string.property_form_tNc_agree_sub)))
        // Scrolls back to the first element after the reset.
        recyclerView.v1(0)
    }

    override fun didSaveTemplate(result: String?, formTemplates: MutableList<PropertyFormTemplates>) {
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)

            showAlertDialog(context, result, null, null, getStringWithFallback(R.string.common_confirm))
            templateOptions.clear()
            // The first entry, with an empty id, stands for creating a new template and is kept
            // ahead of saved ones; each saved one is shown as "[id label]title".
            templateOptions.add(Category("", getStringWithFallback(R.string.property_form_template_create)))
            for (template in formTemplates) {
                templateOptions.add(Category(template.id, "[${template.id} ${template.label}]${template.title}"))
            }
            // An empty id means the form was on "create", so the newly saved template, added last,
            // becomes the selection; a null selection is left as is.
            if (selectedPropertyItem?.id?.length == 0) {
                selectedPropertyItem = templateOptions.lastOrNull()
                val templateImport = formBuilder.getElement(FormTag.TemplateImport.ordinal) as g0_2
                templateImport.E0(selectedPropertyItem)
                (templateImport.m() as? i_2)?.text = selectedPropertyItem?.name
                templateImport.Z0(templateOptions)
            }
            (formBuilder.getElement(FormTag.TemplateCreate.ordinal) as c_2).G0(false)
            (formBuilder.getElement(FormTag.TemplateUpdate.ordinal) as c_2).G0(true)
            (formBuilder.getElement(FormTag.TemplateDelete.ordinal) as c_2).G0(true)
        }

        Log.i(logTag, "didSaveTemplate result:$result")

    }

    override fun didSeletedTemplate(templateId: String) {
        Log.e(logTag, "didSeletedTemplate ")
        loadingLayout?.setVisibleOrGone(true)
        // Matching uses contains, so a short id can match a longer one listed earlier; no match
        // leaves the selection null.
        selectedPropertyItem = templateOptions.firstOrNull { it.id.contains(templateId) }
        dataModel?.loadTemplate(PropertyFormDataModel.ACTION.New, templateId)
    }

    /**
     * The cart order count is not used; the form data is simply requested again.
     */
    override fun didShoppingCart(orderCount: Int) {

        loadingLayout?.setVisibleOrGone(true)
        dataModel?.requestData(action, customerName)

    }

    override fun didSubmitPDF(filenames: MutableMap<String, String>) {
        Log.i(logTag, "filenames :${filenames.values}")
        minPhotoCount?.let {
            val recyclerView = (formBuilder.getElement(it) as FormUploadPDFElement).getRecyclerView()
            val tmp = recyclerView?.adapter as? PdfListAdapter.ContentAdapter
            val previousPdfs = tmp?.getPdfs()?.toMutableList() ?: ArrayList()
            // The map key is ignored; only the filename value is checked for duplicates.
            var addFilename = { _: String, name: String ->
                var bool = false
                for (pdf in previousPdfs) {
                    if (pdf.filename == name) {
                        bool = true
                        break
                    }
                }
                if (!bool) {
                    // A new file gets the current time as its id and "0" as its third field; names
                    // already listed are skipped, so repeated uploads do not duplicate entries.
                    previousPdfs += PdfFile(System.currentTimeMillis(), name, "0")
                }
            }
            filenames.forEach(addFilename)
            (formBuilder.getElement(it) as FormUploadPDFElement).pdfs = previousPdfs.toMutableList()
        }
        // The loading view is hidden even when no PDF element index is set.
        loadingLayout?.setVisibleOrGone(false)

    }
}
