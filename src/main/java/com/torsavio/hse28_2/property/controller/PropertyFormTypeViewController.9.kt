package com.torsavio.hse28_2.property.controller

import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.FormListItem
import com.torsavio.hse28_2.basic.model.FormUploadPDFElement
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.OptionsItem
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.ListFormElement2
import com.torsavio.hse28_2.basic.model.isNetworkAvailable
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyType
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import app.search.AppNavigation
import upload.PdfUploadAdapter

class PropertyFormTypeViewController : ErrorHandlingFragment(), PropertyDataModelDelegate, Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate, PropertyTemplate_DataModelDelegate, PropertyFormTypeViewControllerDelegte, PropertyCompanyFormViewControllerDelegte, PropertyContactFormViewControllerDelegte, MemberLoginViewControllerDelegate, MemberProfileViewControllerDelegate, PDFUploadDataModelDelegate,
    ShoppingCartViewControllerDelegate {

    var dismissCallback: (() -> Unit)? = null

    var lastErrorCode: String? = null

    lateinit var formBuilder : FormBuilder

    val logTag: String =
        javaClass.simpleName

    /**
     * Both maps are LinkedHashMap, so iteration follows insertion order.
     */
    var imageUriNames: MutableMap<Uri, String> = LinkedHashMap()

    val imageUriPositions: MutableMap<Uri, Int> = LinkedHashMap()

    var formListItems: List<FormListItem> = ArrayList()

    var optionsItems: List<OptionsItem> = ArrayList()

    fun createShowContactsListAction(): () -> Unit {
        val controller = this
        return {
            showContactsList(controller)
        }
    }

    fun handleError(errorMsg: String?, code: String?, redirectTo: AppNavigation?) {
        // Code 10003: retry runs performRetry; cancel runs performCancel once the form exists,
        // otherwise it pops the screen.
        if (code == "10003") {
            retryAction = createRetryAction()
            if (hasFormBuilder())
                cancelAction = createCancelAction()
            else
                cancelAction = createPopAction()
            showErrorDialog(errorMsg, "10003")
        } else if (code == "10004") {
            retryAction = createShowContactsListAction()
            cancelAction = createPopAction()
            showErrorDialog(errorMsg, "10004")
        } else {
            // For any other code the form is rebuilt only while the network is up, and the dialog
            // shows lastErrorCode rather than the code passed in.
            if (requireContext().isNetworkAvailable()) {
                dismissCallback?.invoke()
                buildForm()
            }
            // With a redirect target, retry navigates there; without one, both buttons pop the
            // screen.
            if (redirectTo != null)
                retryAction = createRedirectAction(redirectTo)
            else
                retryAction = createPopAction()
            cancelAction = createPopAction()
            showErrorDialog(errorMsg, lastErrorCode)
        }
    }

    fun createRetryAction(): () -> Unit {
        val controller = this
        return {
            performRetry(controller)
        }
    }

    fun createCancelAction(): () -> Unit {
        val controller = this
        return {
            performCancel(controller)
        }
    }

    // True while the uploaded images and PDFs together stay below the element's maximum.
    fun canUploadMore(imgTag: Int, pdfTag: Int): Boolean {
        val imageListFormElement =
            formBuilder.getFormElement(imgTag) as ImagePickerFormElement
        val photoMaxCount = imageListFormElement.columnCount
        val uploadPdfListFormElement =
            formBuilder.getFormElement(pdfTag) as FormUploadPDFElement
        val pdfAdapter = uploadPdfListFormElement.recyclerView?.adapter as? PdfUploadAdapter.PdfAdapter
        // The PDF count and the image count share one limit, the image element's columnCount; for
        // example, 3 PDFs and 4 images with a limit of 8 give 7 < 8, so one more may be added. A
        // missing adapter or provider counts as 0.
        return ((pdfAdapter?.items?.size ?: 0) + (imageListFormElement.imageCountProvider?.invoke()?.size ?: 0)) < photoMaxCount
    }

    fun buildOptionsItems(typeList: List<PropertyType>) : MutableList<OptionsItem> {
        val results = mutableListOf<OptionsItem>()
        // Top level items keep the order of typeList, and each carries its children as sub items;
        // the children themselves get a null sub list, so the tree is at most two levels deep.
        typeList.forEachIndexed { index, mainItem ->
            var subItems: MutableList<OptionsItem> = mutableListOf()
            // The guard is true for a null children list and for any non-empty one, so only an
            // explicitly empty list skips the loop; the null case adds nothing because of the safe
            // call.
            if (mainItem.children == null || mainItem.children?.size != 0)
                mainItem.children?.forEachIndexed { indexLevel, subItem ->
                    subItems.add(indexLevel, OptionsItem(
                        subItem.id,
                        subItem.name,
                        subItem.maintype,
                        subItem.isMustSinglelots,
                        subItem.isMustNewlots,
                        null))
                }
            results.add(index, OptionsItem(
                mainItem.id,
                mainItem.name,
                mainItem.maintype,
                mainItem.isMustSinglelots,
                mainItem.isMustNewlots,
                subItems))
        }
        return results
    }

    fun reOrderUploadedImage(tag: FormTag, pdfTag: FormTag?) : String? {
        val newUploadImages = mutableListOf<Map<String, String>>()
        val uploadedImages = mutableMapOf<Int, Int>()
        val imageListFormElement =
            formBuilder.getFormElement(tag.ordinal) as ImagePickerFormElement
        // An empty imageIndices map falls back to imageCounts; both map an element index to a
        // display position starting at 1.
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
                        // Only entries with no width recorded are written out; entries that have a
                        // width are left out of the uploaded list.
                        if (imageSizes[index] == null) {
                            val map = mutableMapOf<String, String>()
                            map.put("pic_id", imageThumbnails[index] ?: "")
                            map.put("pic_file_name", imageUrls[index] ?: "")
                            map.put("pic_loc_id", imageTitles[index]?.first ?: "")
                            map.put("pic_desc", imageTitles[index]?.second ?: "")
                            // Every image entry is marked as a jpg and not a PDF, whatever the
                            // source file was.
                            map.put("pic_file_extension", "jpg")
                            map.put("pic_is_pdf", "0")
                            newUploadImages.add(map)
                        }
                    }
                }
            }
        }
        // PDFs are appended after all images and only when the image element's singleChoice flag
        // is set and a PDF tag was given.
        if (allowsStoringPdf && pdfTag != null) {
            val uploadPdfListFormElement =
                formBuilder.getFormElement(pdfTag.ordinal) as FormUploadPDFElement
            val pdfAdapter = uploadPdfListFormElement.recyclerView?.adapter as? PdfUploadAdapter.PdfAdapter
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
        // Returns null when serialisation throws, so callers must treat null as "nothing to send".
        return try {
            com.google.gson.c_2().i().b().u(newUploadImages)
        } catch (e: Exception) {
            Log.e(logTag,"Klaxon error - $e")
            null
        }
    }

    // False while any required picture is still uploading.
    fun checkPicturesReady(): Boolean {
        var pass = true
        val requiredImageIndexes = getRequiredIndexes()
        // The labelled break leaves both loops at the first image still marked PROGRESS in any
        // required element.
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
        // The alert is shown here, so callers only need the returned flag.
        if (!pass) {
            showAlertDialog(context, context?.getString(R.string.furniture_form_picture_not_ready), null, null, context?.getString(R.string.common_confirm))
        }
        return pass
    }

    fun checkForPackage() {
        val prefixValueMap = mutableListOf<Pair<String, String?>>()
        // Set when the chosen property type has sub types, so the sub type must be filled in too.
        var needsSubPropertyType = false
        var allowRequest = true
        // Stops at the first required field that is blank or has no id, so prefixValueMap holds
        // only the fields before it and no package request is sent.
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
                        val category = formElement.R() as OptionsItem
                        Log.i("checkForPackage", "PropertyType: maintype:${category.mainType} id:${category.id}")
                        Log.i("checkForPackage", "PropertyType: valueAsString:${formElement.S()}")
                        // A null subCategories list also compares unequal to 0, so a type without
                        // a sub type list is treated as needing a sub type and its own id is never
                        // added here.
                        if (category.subCategories?.size != 0) {
                            needsSubPropertyType = true
                        } else {
                            if (category.id.isNullOrEmpty()) {
                                Log.i("checkForPackage", "PropertyType: FormElement.tag:${formElement.H()}")
                                allowRequest = false
                                break@loop
                            } else
                                prefixValueMap.add(Pair(getFormKey(formElement.H()), category.id))
                        }
                    }
                    FormTag.SubPropertyType.ordinal -> {
                        // Relies on PropertyType coming before SubPropertyType in getElements();
                        // if the order were reversed the sub type would be skipped even when
                        // required.
                        if (needsSubPropertyType) {
                            val category = formElement.R() as OptionsItem
                            Log.i("checkForPackage", "SubPropertyType: maintype:${category.mainType} id:${category.id}")
                            if (category.id.isNullOrEmpty()) {
                                Log.i("checkForPackage", "SubPropertyType: FormElement.tag:${formElement.H()}")
                                allowRequest = false
                                break@loop
                            } else
                                prefixValueMap.add(Pair(getFormKey(formElement.H()), category.id))
                        }
                    }
                }
            }
        }
        // Both package lists are cleared before the request so that packages from an earlier
        // selection are not shown next to the new response.
        if (allowRequest) {
            Log.i("checkForPackage", "formData :${prefixValueMap.buildQueryString()}")
            val packageListElement = formBuilder.getFormElement(FormTag.AdPackage.ordinal) as ListFormElement2<*, *>
            packageListElement.k0(null)
            packageListElement.b()
            val packageHomeAdListElement = formBuilder.getFormElement(FormTag.AdHomeadsPackage.ordinal) as ListFormElement2<*, *>
            packageHomeAdListElement.k0(null)
            packageHomeAdListElement.b()
            getDataModel()?.requestPackage(PropertyFormDataModel.ACTION.RequestPackage, prefixValueMap)
        }
        (formBuilder.getFormElement(FormTag.AdPackageHeader.ordinal) as PickerFormElement<*>).G0(false)
        (formBuilder.getFormElement(FormTag.AdPackage.ordinal) as ListFormElement2<*, *>).G0(false)
        (formBuilder.getFormElement(FormTag.AdHomeadsPackageHeader.ordinal) as PickerFormElement<*>).G0(false)
        (formBuilder.getFormElement(FormTag.AdHomeadsPackage.ordinal) as ListFormElement2<*, *>).G0(false)
    }

    fun createRetryRequestAction(): () -> Unit {
        val controller = this
        return {
            retryRequest(controller)
        }
    }

    fun createCancelRequestAction(): () -> Unit {
        val controller = this
        return {
            cancelRequest(controller)
        }
    }

    fun confirmDelete() {
        context?.let { context ->
            val controller = this
            AlertDialog.Builder(context)
                .f(String.format(getString(R.string.common_confirmation), getString(R.string.owner_delete)))
                .m(getString(R.string.common_confirm)) { di, i1 ->
                    onDeleteConfirmed(controller, di, i1)
                }
                .h(getString(R.string.common_cancel)) { di, i1 ->
                    onDeleteCancelled(di, i1)
                }
                .b(false)
                .create()
                .show()
        }
    }

    /**
     * The isAdded checks skip UI work when the callback arrives after the fragment has left its
     * activity, where requireContext() would throw.
     */
    override fun didAddCompany() {
        if (isAdded) {
            getLoadingLayout()?.setVisibleOrGone(false)
            // After a company is added, the 10003 dialog is reused so the user is offered retry or
            // cancel.
            showErrorDialog("", "10003")
        }
    }

    override fun didAddContact() {
        if (isAdded) {
            getLoadingLayout()?.setVisibleOrGone(false)
            // Its confirm action pops the screen, and the two trailing false flags are passed
            // alongside it.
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
}
