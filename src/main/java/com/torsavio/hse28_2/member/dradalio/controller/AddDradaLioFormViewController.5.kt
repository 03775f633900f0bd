package com.torsavio.hse28_2.member.dradalio.controller

import android.net.Uri
import android.util.Log
import android.view.View
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopupController
import com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.customlinearlayout.CustomLinearLayoutManager
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.fragmentString
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showCustomDialog
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModel
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModel.SEARCHTYPE
import com.torsavio.hse28_2.member.dradalio.model.DradaLioActionDataModelDelegate
import com.torsavio.hse28_2.member.dradalio.model.DradaLioFormDataModelDelegate
import app.form.DataItem
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import app.search.AppNavigation

class AddDradaLioFormViewController : ErrorHandlingFragment(),
    DradaLioFormDataModelDelegate,
    DradaLioActionDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate,
    AutoTextPopup_ViewControllerDelegate,
    MemberLoginViewControllerDelegate {
    val logTag = AddDradaLioFormViewController::class.java.simpleName
    lateinit var formBuilder: FormBuilder
    var uploadIndex = 0

    /* approval PHOTO Choose here */
    var approvalPicFormTag = FormTag.approvalPicForm.ordinal

    var photoPickerModel: PhotoPicker_DataModel? = null
    var anchorView: View? = null
    var filterItems: List<FilterItem>? = null
    var selectedFilter: FilterItem? = null
    var actionDataModel: DradaLioActionDataModel? = null
    var autoTextPopup: AutoTextPopupController? = null
    var errorTitle: String? = null
    var lastErrorCode: String? = null
    var hasBlockFlag = false

    var photoSelections: MutableList<MutableMap<Uri, Int>> = mutableListOf()

    fun toUploadedImageJson(tag: FormTag): String? {
        val orderedList = mutableListOf<Map<String, String>>()
        val reOrderUploadedImage = mutableMapOf<Uri, Int>()
        val imagePickerElement =
            formBuilder.getElement(tag.ordinal) as ImagePickerFormElement
        // A non-empty imageIndices takes precedence over imageCounts. Both map each Uri to its
        // 1-based display position, and the chosen map sets both the order and how many positions
        // are scanned.
        val uploadedImages = when (imagePickerElement.imageIndices.size) {
            0 -> {
                imagePickerElement.imageCounts
            }
            else -> {
                imagePickerElement.imageIndices
            }
        }
        val uploadedImagesWidth = imagePickerElement.imageWidths
        val uploadedImagesUrl = imagePickerElement.imageUrls
        val uploadedImagesThumbnail = imagePickerElement.imageThumbnails
        val uploadedImagesTitle = imagePickerElement.imageTitles
        val uploadedImagesRoom = imagePickerElement.SingleChoice

        // Emit the images in their display order (1-based)
        (uploadedImages?.size ?: 0).let {
            // Scans positions 1..size and, for each one, walks every entry, so output follows
            // display order. An entry whose position falls outside 1..size is never emitted, and
            // two entries sharing a position are both emitted, in map iteration order.
            for (i in 1..it) {
                uploadedImages?.forEach { uploadedImage ->
                    if (uploadedImage.value == i && uploadedImagesWidth[uploadedImage.key] == null) {
                        val uploadImageJson = mutableMapOf<String, String>()
                        // A missing thumbnail, url or title becomes an empty string, so every
                        // emitted object always carries all five keys.
                        val photoId: String = uploadedImagesThumbnail[uploadedImage.key] ?: ""
                        val fileName: String = uploadedImagesUrl[uploadedImage.key] ?: ""
                        val titleId: String = uploadedImagesTitle[uploadedImage.key]?.first ?: ""
                        val titleDesc: String = uploadedImagesTitle[uploadedImage.key]?.second ?: ""
                        uploadImageJson["pic_id"] = photoId
                        uploadImageJson["pic_file_name"] = fileName
                        uploadImageJson["pic_loc_id"] = titleId
                        uploadImageJson["pic_desc"] = titleDesc
                        uploadImageJson["pic_is_pdf"] =
                            if (uploadedImage.key.toString()
                                    .endsWith(".pdf", true)
                            ) "1" else "0"
                        orderedList.add(uploadImageJson)
                    }
                }
            }
        }
        Log.i(logTag, "reOrderUploadedImage - $orderedList")

        // Any exception during serialization makes the method return null instead of a JSON
        // string.
        try {
            return com.google.gson.c_2().i().b().u(orderedList)
        } catch (e: Exception) {
            Log.e(logTag, "Klaxon error - $e")
            return null
        }
    }

    /**
     * Removes the delete entries from selectedItems in place and returns that same map, not a
     * copy.
     */
    fun mergeSelectedAndDeleted(
        selectedItems: MutableMap<Uri, Int>,
        deleteItems: MutableMap<Uri, Int>
    ): MutableMap<Uri, Int> = selectedItems.also {
        val function: (Uri, Int) -> Unit = { deleteuri, s ->
            removeUriEntry(selectedItems, deleteuri, s)
        }
        deleteItems.forEach(function)
    }

    fun retryUploadAction(): () -> Unit = fun() { retryUpload(this) }

    override fun didFailSubmitWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        Log.i(logTag, "didFailSubmitWithError")
        if (!isAdded) return
        val fragmentBinding = binding
        val flLoading = fragmentBinding.flLoading
        flLoading.setVisibleOrGone(false)
        Log.e(logTag, "didFailSubmitWithError - $errorMsg")
        val newPairMap = mutableMapOf<Uri, String>()
        // uploadIndex must index an existing batch here, or this lookup throws before any image
        // state is updated.
        val photoSelection = photoSelections[uploadIndex].toMap()
        // Images of the failed batch that are still uploading are marked as failed
        (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement)
            .imageNames.forEach {
                // Only images that belong to the failed batch and are still "PROGRESS" become
                // "FAIL". Images from other batches, or ones already finished, keep their current
                // status.
                if (it.value == "PROGRESS" && photoSelection.containsKey(it.key)) {
                    newPairMap[it.key] = "FAIL"
                } else {
                    newPairMap[it.key] = it.value
                }
            }

        (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageNames =
            newPairMap
        (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).onImageNamesChanged?.let { it() }
        // Batches are sent one after another. A failed batch still advances to the next one, so a
        // single failure does not stop the remaining uploads.
        uploadIndex++
        if (photoSelections.size > uploadIndex) {
            photoPickerModel?.submitPhotos(
                PhotoPicker_DataModel.ACTION.create,
                PhotoPicker_DataModel.APPLICATION.transNews,
                photoSelections[uploadIndex], (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).imageNames
            )
        } else {
            // After the last batch, the statuses are rebuilt keyed by imageCounts. Images absent
            // from newPairMap get a default value through copyWithEmptyDefaults.
            val originalImageMap = (formBuilder.getElement(approvalPicFormTag)
                    as ImagePickerFormElement).imageCounts
            val newPairImageMap = mutableMapOf<Uri, String>()
            val function: (Uri, Int) -> Unit = { uri, s ->
                copyWithEmptyDefaults(newPairImageMap, newPairMap, uri, s)
            }
            originalImageMap.forEach(function)

            val failList = mutableMapOf<Uri, String>()
            newPairImageMap.filter { it.value == "FAIL" }
                .forEach { failList.put(it.key, it.value) }
            // The dialog appears only when at least one image ended as "FAIL" and the fragment is
            // still attached. A run where every image succeeded shows nothing.
            if (isAdded && failList.isNotEmpty()) {
                val rvAttachment = binding.rvAttachment
                (rvAttachment.layoutManager as CustomLinearLayoutManager).scrollToPositionWithOffset(
                    (formBuilder.getElement(approvalPicFormTag) as ImagePickerFormElement).getPosition() - 1,
                    20
                )
                showCustomDialog(
                    context = requireContext(),
                    title = fragmentString(R.string.photoPicker_upload_part_error),
                    message = errorMsg,
                    showCloseBtn = R.drawable.cloud_cross,
                    confirmBtnTitle = fragmentString(R.string.common_confirm),
                    cancelBtnTitle = fragmentString(R.string.photoPicker_upload_error_delete),
                    cancelBtnTitle2 = fragmentString(R.string.furniture_form_picture_upload_again),
                    confirmAction = retryUploadAction(),
                    cancelAction = createApprovalAction(),
                )
            }
        }
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    ) {
        // Callbacks can arrive after the fragment is detached, and touching binding then would
        // fail, so such calls return early.
        if (!isAdded) return
        val fragmentBinding = binding
        val flLoading = fragmentBinding.flLoading
        flLoading.setVisibleOrGone(false)
        errorTitle = errorMsg
        lastErrorCode = errorCode
        // A retry action is installed only when a redirect target is supplied. Otherwise the error
        // is shown with whatever retry action was already set.
        redirectTo?.run { setRetryAction(createRedirectAction(this)) }
        showError(errorMsg, errorCode)
    }

    override fun didGetEstate(filterItemList: List<FilterItem>?) {
        if (!isAdded) return
        // An empty list is replaced by a single "no result" item with an empty key, so the popup
        // always shows something. A null list passes through as null.
        if (filterItemList != null && filterItemList.size == 0) {
            val noResult = fragmentString(R.string.property_form_no_result)
            filterItems = listOf(FilterItem("", noResult))
            autoTextPopup?.showItems(anchorView, listOf(FilterItem("", noResult)))
        } else {
            filterItems = filterItemList?.toMutableList()
            autoTextPopup?.showItems(anchorView, filterItemList)
        }
    }

    override fun didGetEstatenameBycatId(
        data: List<DataItem>,
        searchType: SEARCHTYPE
    ) {
        Log.i(logTag, "didGetEstatenameBycatId estate:$data")
        val categoryItems = mutableListOf<CategoryItem>()
        data.forEach {
            categoryItems.add(
                CategoryItem(
                    id = it.value,
                    display = it.name
                )
            )
        }
        // Each level feeds the next one. STATE with no options requests BLOCK, BLOCK with none
        // requests FLOOR, FLOOR with none requests UNIT, and UNIT with none enables free-text
        // rooms_at. A level with data stops the chain there.
        when (searchType) {
            SEARCHTYPE.STATE -> {
                if (categoryItems.size > 0) {
                    (formBuilder.getElement(FormTag.state_id.ordinal) as SingleSelectFormItem).apply {
                        this.isEnabled = true
                        this.options = categoryItems
                    }
                } else {
                    actionDataModel?.requestEstatenameByCatId(
                        catId = selectedFilter?.key ?: "0",
                        city = "0",
                        type = SEARCHTYPE.BLOCK
                    )
                }
            }
            SEARCHTYPE.BLOCK -> {
                if (data.size > 0) {
                    // Only the first item's isHouse decides hasBlockFlag for the whole block list.
                    hasBlockFlag = data[0].isHouse
                    (formBuilder.getElement(FormTag.block_no.ordinal) as SingleSelectFormItem).apply {
                        this.isEnabled = true
                        this.options = categoryItems
                    }
                } else {
                    // An empty state selection is sent as "0" rather than as an empty string.
                    val city = (formBuilder.getElement(FormTag.state_id.ordinal) as SingleSelectFormItem).value.let { if (it.isNotEmpty()) it else "0" }

                    actionDataModel?.requestEstatenameByCatId(
                        catId = selectedFilter?.key ?: "0",
                        city = city,
                        district = "0",
                        type = SEARCHTYPE.FLOOR
                    )
                    (formBuilder.getElement(FormTag.building_block.ordinal) as FormCustomEditTextElement).isEnabled = true
                }
            }
            SEARCHTYPE.FLOOR -> {
                if (data.size > 0) {
                    (formBuilder.getElement(FormTag.floor_no.ordinal) as SingleSelectFormItem).apply {
                        this.isEnabled = true
                        this.options = categoryItems
                    }
                } else {
                    val city = (formBuilder.getElement(FormTag.state_id.ordinal) as SingleSelectFormItem).value.let { if (it.isNotEmpty()) it else "0" }
                    val district = (formBuilder.getElement(FormTag.block_no.ordinal) as SingleSelectFormItem).value.let { if (it.isNotEmpty()) it else "0" }

                    actionDataModel?.requestEstatenameByCatId(
                        catId = selectedFilter?.key ?: "0",
                        city = city,
                        district = district,
                        estate = "0",
                        type = SEARCHTYPE.UNIT
                    )
                    (formBuilder.getElement(FormTag.floor.ordinal) as SingleSelectFormItem).apply {
                        this.isEnabled = true
                        this.options = lazyItems
                    }
                }
            }
            SEARCHTYPE.UNIT -> {
                if (data.size > 0) {
                    (formBuilder.getElement(FormTag.unit_no.ordinal) as SingleSelectFormItem).apply {
                        this.isEnabled = true
                        this.options = categoryItems
                    }
                } else {
                    (formBuilder.getElement(FormTag.rooms_at.ordinal) as FormCustomEditTextElement).isEnabled = true
                }
            }
        }
    }
}
