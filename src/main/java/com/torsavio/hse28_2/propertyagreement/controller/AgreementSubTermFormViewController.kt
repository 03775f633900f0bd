/*
 * A Fragment form that adds or edits the extra terms of an agreement and attaches documents,
 * driven by the arguments "action" ("add" or "edit"), agreement id, term id, detail flag and list
 * position. onViewCreated binds the toolbar, builds a FormBuilder list on the RecyclerView and,
 * when editing, fills the fields from a ContractSubTerm received as the "setContract" fragment
 * result. Picking images goes through a PickerFragment whose delegate callbacks rewrite the picker
 * element's maps. PhotoPicker_DataModel uploads the images, and the status strings "PROGRESS",
 * "DONE", "FAIL" and "EXIST" in imageNames track each Uri. Submit validates, collects key/value
 * pairs, blocks while uploads are pending or failed, then calls AgreementSubTermFormDataModel,
 * whose delegate callbacks close the screen or show errors.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobstat.StatService
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.AppUtils.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.AppUtils.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.ButtonFormItem
import com.torsavio.hse28_2.basic.model.buildMultiChoiceElement
import com.torsavio.hse28_2.basic.model.buildRequiredHeaderElement
import com.torsavio.hse28_2.basic.model.buildSectionElement
import com.torsavio.hse28_2.propertyagreement.model.AgreementSubTermFormDataModel
import com.torsavio.hse28_2.propertyagreement.model.AgreementSubTermFormDataModelDelegate
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import app.form2.BasicFormSection
import app.form2.BlockFormBuilder
import app.form2.CustomEditTextRenderer
import app.form2.PhotoPickerFormBuilder
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.swipe.ActionRunner
import formbuilder.FormBuilder
import formbuilder.FormBuilderFactory
import formbuilder.FormBuilderFactory.buildButtonElement
import app.search.AppNavigation
import app.agreement.AttachmentForm
import app.agreement.ContractSubTerm

class AgreementSubTermFormViewController :
    ErrorHandlingFragment(),
    AgreementSubTermFormDataModelDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate {
    /**
     * "add" or "edit" chooses the submit action, the header texts and which id pairs are sent; any
     * other value leaves the headers empty and makes submitTerms send nothing.
     */
    private var action: String? = null
    val logTag = "AgreementSubTermFormVC"


    /**
     * Sent as "term_agreement_id" on submit and echoed back as "agreementID" in the
     * "updateAgreementItem" result.
     */
    private var agreementId: String? = null
    /**
     * Sent as "term_id" only when action is "edit".
     */
    private var termId: String? = null
    /**
     * Chooses the fragment result key that onBackAction sends: "didSubmit" when true,
     * "updateAgreementItem" otherwise.
     */
    private var isDetail: Boolean = false
    /**
     * Echoed in the "updateAgreementItem" result, with 0 sent when null.
     */
    private var position: Int? = null
    /**
     * Rebuilt from scratch by every validateForm call and handed whole to dataModel.submitForm.
     */
    private val selectedTerms: MutableList<Pair<String, String>> = mutableListOf()

    // Inıtialed when view created
    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned in initForm; imagePicker, setPicForm, getAttachmentJson and validateForm all read
     * it, so none of them may run before initForm.
     */
    private lateinit var formBuilder: FormBuilder
    private var titleView: TextView? = null
    private var backView: RelativeLayout? = null
    private var subTitleView: TextView? = null

    /**
     * Filled by the "setContract" fragment result; when null, populateFromContract sets an empty
     * term list and calls setPicForm with null.
     */
    private var contractSubTerm: ContractSubTerm? = null

    /**
     * Lazy because requireContext only works once the fragment is attached; onViewCreated touches
     * it first when it sets the delegate.
     */
    val dataModel by lazy { createDataModel() }
    private val photoPickerModel by lazy { createPhotoPickerModel() }

    /**
     * The ordinals double as form element tags: AdditionalTerms is 0 and OtherDocument is 1, and
     * getElement looks elements up by these numbers.
     */
    enum class FormTag(val value: String) {
        AdditionalTerms("AdditionalTerms"),
        OtherDocument("OtherDocument")
    }

    /**
     * Tag of the image picker element that imagePicker() returns; it starts at OtherDocument (1)
     * and is replaced by the tapped element's tag in openPhotoPicker, so the picker callbacks
     * update that same element.
     */
    private var currentTagIndex = FormTag.OtherDocument.ordinal

    /**
     * Hands out a function reference so the same back logic can serve the toolbar button,
     * ActionRunner and the submit success dialog.
     */
    private fun createBackAction(): () -> Unit {
        return ::onBackAction
    }

    /**
     * Tells the caller to refresh, hides the keyboard and pops this fragment; the isAdded guard
     * stops parentFragmentManager and the result call from running on a detached fragment.
     */
    private fun onBackAction() {
        if (!isAdded) {
            return
        }
        // For a detail screen the result carries only status; otherwise it also carries position
        // (0 when null) and the agreement id so the list can update one row.
        if(isDetail){
            AppUtils.sendFragmentResult(
                this@AgreementSubTermFormViewController,
                "didSubmit",
                bundleOf(
                    "status" to true
                )
            )

        }else {
            AppUtils.sendFragmentResult(
                this@AgreementSubTermFormViewController,
                "updateAgreementItem",
                bundleOf(
                    "status" to true,
                    "position" to (position ?: 0),
                    "agreementID" to agreementId

                )
            )

        }
        AppUtils.hideKeyboardForFragment(this@AgreementSubTermFormViewController)
        // FragmentManager.popBackStack is asynchronous, so the pop happens after this method
        // returns.
        parentFragmentManager.popBackStack()
    }

    // Redirect action
    private fun createRedirectAction(
        redirectTo: AppNavigation
    ): () -> Unit {
        // Becomes retryAction in didFailWithError; invoking it only calls ignoreRedirect, which
        // does nothing.
        return {
            ignoreRedirect(redirectTo)
        }
    }

    // Ignore redirect action
    private fun ignoreRedirect(redirectTo: AppNavigation?) {
        // Do nothing, just ignore
    }

    /**
     * Bound to the negative button of the upload error dialog in didFailSubmitWithError.
     */
    private fun createResubmitAction(): () -> Unit {
        return {
            resubmitFailedImages()
        }
    }

    /**
     * Keeps only the imageCounts entries whose Uri also has an uploaded filename in imageUrls, and
     * keeps their order and numbers; e.g. counts {a:1, b:2, c:3} with urls for a and c gives {a:1,
     * c:3}, so images that never uploaded leave the picker.
     */
    private fun resubmitFailedImages() {
        val map2 = LinkedHashMap<Uri, Int>()
        val element = imagePicker()

        val urls = element.imageUrls
        for ((key, value) in element.imageCounts) {
            for ((k, i) in urls) {
                if (k == key) map2[key] = value
            }
        }
        // onAddImage runs before the trimmed counts are assigned.
        element.onAddImage?.invoke()
        element.imageCounts = map2

    }

    /**
     * Must run after bindViews, because it hands the lateinit recyclerView to the builder;
     * elements are added in the initialization callback, and four renderers are registered
     * afterwards.
     */
    private fun initForm() {
        val listener = ValueChangeListener()
        val onFormInitializedListener = { form: FormBuilder ->
            buildFormElements(form)
        }
        formBuilder = FormBuilderFactory.createFormBuilder(
            this.recyclerView,
            listener,
            true,
            onFormInitializedListener
        )
        formBuilder.addRenderer(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
        formBuilder.addRenderer(BasicFormSection(formBuilder, null).viewRenderer())
        formBuilder.addRenderer(BlockFormBuilder(requireContext(), formBuilder, null).build())
        formBuilder.addRenderer(
            PhotoPickerFormBuilder(
                requireContext(),
                formBuilder,
                R.layout.form_element_photo_picker_two
            ).renderer
        )
    }

    // MARK: - Form
    private fun buildFormElements(form: FormBuilder) {
        // Form
        buildRequiredHeaderElement(form, init = ::setupAdditionalTermsHeader)
        // Tagged with the AdditionalTerms ordinal so validateForm, the reset button and
        // populateFromContract can fetch it by tag.
        form.buildMultiChoiceElement(FormTag.AdditionalTerms.ordinal) { setupAdditionalTermsField(this) }
        // Elements appear in the order built here: header, terms field, header, document picker,
        // an empty header, submit, then reset.
        buildRequiredHeaderElement(form, init = ::setupDocumentHeader)
        // Tagged with the OtherDocument ordinal, which is the tag that imagePicker() uses by
        // default and that setPicForm and getAttachmentJson look up.
        form.buildSectionElement(FormTag.OtherDocument.ordinal) { setupOtherDocumentPicker(this) }
        buildRequiredHeaderElement(form, init = ::disableHeader)
        // Submit button
        buildButtonElement(form, init = ::setupSubmitButton)
        buildButtonElement(form) {
            setupResetButton(form, it)
        }
    }

    private fun setupAdditionalTermsHeader(element: TextViewFormField) {
        // The empty format argument fills the placeholder that headerSubTitle fills with an add or
        // edit word.
        element.title = getString(R.string.agreement_term, "")
        element.displayDivider = false
    }

    private fun setupAdditionalTermsField(element: ButtonFormItem) {
        element.title = getString(R.string.agreement_term_new)
        element.backgroundColor = ContextCompat.getColor(requireContext(), R.color.color_hse28green)
        element.displayDivider = false
        // This observer only logs the new value, with an empty string when it is null.
        element.valueObservers.add { value, _ ->
            Log.i("\u65b0\u589e\u689d\u6b3e", value ?: "")
        }
    }

    private fun setupDocumentHeader(element: TextViewFormField) {
        element.title = getString(R.string.agreement_term_doc)
        element.displayDivider = false
    }

    /**
     * Display only: adding and editing are off, and tapping an item fires the value observer that
     * opens the picker.
     */
    private fun setupOtherDocumentPicker(element: ImagePickerFormElement) {
        with(element) {
            enabled = false
            formDisplayTitle = false
            itemClickEnabled = true
            allowAdd = false
            maxImages = 4
            bindPhotoPicker()
        }
    }

    /**
     * Any value change on the picker element opens the photo picker.
     */
    private fun ImagePickerFormElement.bindPhotoPicker() {
        valueObservers.add { _, formElement ->
            openPhotoPicker(formElement)
        }
    }

    /**
     * Opens PickerFragment in single-select mode with this fragment as its delegate. The selection
     * cap comes from columnCount, which setPicForm takes from maxPic (0 without a form).
     * imageCountProvider must be set and must return a map, or the !! throws.
     */
    private fun ImagePickerFormElement.openPhotoPicker(formElement: BaseFormElement<String>) {
        AppUtils.hideKeyboardForFragment(this@AgreementSubTermFormViewController)
        val pickerFragment = PickerFragment()
        pickerFragment.setDelegate(this@AgreementSubTermFormViewController)
        pickerFragment.isMultiSelect = false
        pickerFragment.setMaxSelection(columnCount)
        pickerFragment.setSelectedItems(imageCountProvider?.invoke()!!)
        onAddImage?.invoke()

        // Stores the tapped element's tag so the delegate callbacks, which call imagePicker(),
        // reach this element.
        currentTagIndex = formElement.tag
        AppUtils.replaceFragment(
            R.id.agreement_sub_term_fragment_container,
            pickerFragment,
            parentFragmentManager
        )
    }

    private fun disableHeader(element: TextViewFormField) {
        element.displayDivider = false
    }

    /**
     * Styles the submit button and sends its clicks to onSubmitClicked.
     */
    private fun setupSubmitButton(element: FormButtonElement) {
        element.formValue = getString(R.string.common_submit)

        with(element) {
            valueTextColor = ContextCompat.getColor(requireContext(), R.color.colorWhite)
            backgroundColor = ContextCompat.getColor(
                requireContext(),
                R.color.color_hse28green
            )
            displayDivider = false
        }

        element.valueObservers.add { key, value ->
            onSubmitClicked(key, value)
        }
    }

    /**
     * Validation comes first because it rebuilds selectedTerms and may show the empty-form dialog.
     * The upload check runs next and may show its own dialog. Only when both pass is the loading
     * layer shown; didSubmit or didFailWithError hides it again.
     */
    private fun onSubmitClicked(key: String?, value: BaseFormElement<*>) {
        // Handle button click
        if (!validateForm()) {
            return
        }
        if (checkUploadsReady()) {
            loadingLayout?.setVisibleOrGone(true)
            submitTerms()
        }
    }

    /**
     * Reset does not clear fields itself; it invokes the terms element's onLongClick callback, if
     * one is set.
     */
    private fun setupResetButton(form: FormBuilder, element: FormButtonElement) {
        element.formValue = requireContext().getString(R.string.common_submit_reset)

        element.valueTextColor = ContextCompat.getColor(requireContext(), R.color.color_hse28green)
        // The key and value arguments are ignored; the terms element is looked up again on each
        // click.
        element.valueObservers.add { key, value ->
            val additionalTerms = form.getElement<ButtonFormItem>(FormTag.AdditionalTerms.ordinal)
            additionalTerms.onLongClick?.invoke()
        }
    }

    /**
     * Maps action to the data model's add or edit form action, with the pairs built by
     * validateForm.
     */
    private fun submitTerms() {
        if (action == "add") {
            dataModel.submitForm(
                AgreementSubTermFormDataModel.ACTION.newAddiontionalTermForm,
                selectedTerms
            )
        } else if (action == "edit") {
            dataModel.submitForm(
                AgreementSubTermFormDataModel.ACTION.editAddiontionalTermForm,
                selectedTerms
            )

        }

    }

    /**
     * Builds selectedTerms and returns false when there is nothing to send. E.g. edit with
     * agreement "A1", term "T9" and text "x, ,y": the ids are added, splitting gives "x", " ",
     * "y", the blank is dropped, and specificTerms becomes the JSON array of "x" and "y". Values
     * are not trimmed, so "x, y" keeps " y".
     */
    private fun validateForm(): Boolean {
        selectedTerms.clear()
        if (action == "add") {
            selectedTerms.add(Pair("term_agreement_id", agreementId ?: ""))

        } else if (action == "edit") {
            selectedTerms.add(Pair("term_agreement_id", agreementId ?: ""))
            selectedTerms.add(Pair("term_id", termId ?: ""))
        }

        val additionalTerms =
            formBuilder.getElement<ButtonFormItem>(FormTag.AdditionalTerms.ordinal)
        // Add the selected values to the list if there are any
        val text = additionalTerms.text
        var terms = false
        if (text.isNotEmpty()) {

            val values =
                additionalTerms.text.split(",").filter { it.trim().isNotEmpty() } // Ignore blank values

            if (values.isNotEmpty()) {
                selectedTerms.add(Pair("specificTerms", com.google.gson.GsonBuilder().serializeNulls().create().toJson(values)))
                terms = true
            }
        }
        // Starts true, so a null attachment result (a serialization error) still counts as having
        // pictures and adds no attachment pair.
        var pictures = true
        try {
            val attachmentForm = getAttachmentJson(FormTag.OtherDocument)
            if (attachmentForm != null) {
                // An empty string from getAttachmentJson means no images, so pictures becomes
                // false while an empty attachmentForm pair is still added.
                pictures = attachmentForm.isNotEmpty()
                selectedTerms.add(Pair("attachmentForm", attachmentForm))
            }
        } catch (e: Exception) {
            Log.e(logTag, "pics error - $e")
            return false
        }
        // Only when the form has neither terms nor pictures is the form_empty dialog shown.
        if (!terms && !pictures) {
            if (isAdded)
                AppUtils.showDialog(
                    this@AgreementSubTermFormViewController,
                    requireContext(),
                    resources.getString(R.string.form_empty),
                    positiveBtnText = resources.getString(R.string.common_confirm),
                )
            return false
        }
        return true
    }

    // Data model creation
    private fun createDataModel(): AgreementSubTermFormDataModel {
        return AgreementSubTermFormDataModel(requireContext())
    }

    private fun createPhotoPickerModel(): PhotoPicker_DataModel {
        return PhotoPicker_DataModel(requireContext())
    }

    /**
     * Applied from a delayed callback, hence the isAdded check; the map is copied into a mutable
     * one before assignment.
     */
    private fun updateImageNames(filenames: Map<Uri, String>) {
        if (isAdded) {
            val element = imagePicker()
            element.imageNames = filenames.toMutableMap()
        }
    }

    /**
     * Add shows the agreement label and id; edit formats agreement_term_id with termId. bindViews
     * puts this text into the subtitle view.
     */
    private fun headerTitle(): String {
        if (action == "add") {
            return "${getString(R.string.agreement_id)}: ${agreementId}"
        } else if (action == "edit") {
            return getString(R.string.agreement_term_id, termId)
        }
        return ""
    }

    private fun headerSubTitle(): String {
        if (action == "add") {
            return getString(R.string.agreement_term, getString(R.string.common_add))
        } else if (action == "edit") {
            return getString(R.string.agreement_term, getString(R.string.owner_edit))
        }
        return ""
    }

    /**
     * Used as the neutral button of the upload error dialog; the Boolean result is dropped, so its
     * only effect is the dialog and scroll from checkUploadsReady.
     */
    private fun createUploadCheckAction(): () -> Unit {
        return {
            checkUploadsReady()
        }
    }

    // Function to check if uploads are ready
    private fun checkUploadsReady(): Boolean {
        val imagePickerElement = imagePicker()
        var allUploadsReady = true
        // Added Alert dialog if images are still uploading error image
        val it1 = imagePickerElement.imageCounts.entries.iterator()
        loop@ while (it1.hasNext()) {
            val (key, value) = it1.next()
            when (imagePickerElement.imageNames[key]) {
                "FAIL" -> {
                    val title = requireContext().getString(R.string.photoPicker_upload_error)
                    val alertBuilder = AlertDialog.Builder(requireContext()).create()
                    alertBuilder.setTitle(title)
                    alertBuilder.setIcon(R.drawable.cloud_cross)
                    alertBuilder.setMessage(
                        "${resources.getString(R.string.furniture_form_picture_upload_again)} ?"
                    )
                    alertBuilder.setButton(
                        AlertDialog.BUTTON_NEGATIVE,
                        resources.getText(R.string.common_cancel)
                    ) { dialog, which ->
                        // empty implementation
                    }
                    alertBuilder.setButton(
                        AlertDialog.BUTTON_POSITIVE,
                        resources.getText(R.string.common_confirm)
                    ) { dialog, which ->
                        retryFailed(imagePickerElement)
                    }
                    alertBuilder.show()
                    allUploadsReady = false
                    break@loop
                }

                "PROGRESS" -> {
                    val title =
                        requireContext().getString(R.string.furniture_form_picture_not_ready)
                    val alertBuilder = AlertDialog.Builder(requireContext()).create()

                    alertBuilder.setTitle(title)
                    alertBuilder.setIcon(R.drawable.upload_to_cloud)

                    alertBuilder.setButton(
                        AlertDialog.BUTTON_POSITIVE,
                        resources.getText(R.string.common_confirm)
                    ) { dialog, which ->
                        // empty implementation
                    }
                    alertBuilder.show()
                    allUploadsReady = false
                    break@loop
                }

                else -> {
                }
            }
        }
        if (!allUploadsReady) {
            // Scrolls the list to the picker element so the user sees which images block the
            // submit.
            recyclerView.scrollToPosition(imagePicker().position)
        }
        return allUploadsReady
    }

    /**
     * Marks every FAIL entry as PROGRESS and keeps the others as they are, then sends all current
     * images to the uploader again; the result comes back through didSubmitPhotos or
     * didFailSubmitWithError.
     */
    private fun retryFailed(element: ImagePickerFormElement) {
        val map = LinkedHashMap<Uri, String>()
        for ((key, value) in element.imageNames) {
            if (value == "FAIL") {
                map[key] = "PROGRESS"
            } else {
                map[key] = value
            }
        }
        element.imageNames = map
        this@AgreementSubTermFormViewController.photoPickerModel.submitPhotosWithCoroutine(
            PhotoPicker_DataModel.ACTION.create,
            PhotoPicker_DataModel.APPLICATION.property_agreement,
            element.imageCounts,
            element.imageNames
        )
    }

    // Initiate Views action
    private fun bindViews() {
        // Runs before initForm, which needs recyclerView. The loading layer shown here is hidden
        // at the end of onViewCreated.
        titleView = requireView().findViewById<TextView?>(R.id.tv_tool_bar_title)
        backView = requireView().findViewById<RelativeLayout?>(R.id.rl_tool_bar_back)
        subTitleView = requireView().findViewById<TextView?>(R.id.tv_tool_bar_sub_title)
        loadingLayout = requireView().findViewById<FrameLayout?>(R.id.fl_loading_dialog)
        loadingLayout?.setVisibleOrGone(true)
        subTitleView?.visibility = View.VISIBLE
        // The toolbar's main title gets the add/edit wording, and the subtitle gets the id line.
        titleView?.text = headerSubTitle()
        subTitleView?.text = headerTitle()

        // The toolbar back button runs the same back logic as the system back callback.
        backView?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                createBackAction().invoke()
            }
        })

        recyclerView = requireView().findViewById(R.id.rv_item)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
    }

    /**
     * Kept as a field so the same instance added in onViewCreated can be removed in onDestroyView.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { backStackChanged() }

    /**
     * Runs the back action whenever the back stack count equals stateCode, the count recorded in
     * onViewCreated; e.g. recorded 3, another fragment pushed to 4, then popped to 3, and the back
     * action runs.
     */
    private fun backStackChanged() {
        if (isAdded) {
            if (parentFragmentManager.backStackEntryCount == stateCode) {
                ActionRunner().run(createBackAction())
            }
        }
    }

    /**
     * Casts the element tagged currentTagIndex; if that tag points to an element of another type,
     * the cast throws ClassCastException.
     */
    private fun imagePicker(): ImagePickerFormElement {
        return (formBuilder.getElement(this.currentTagIndex) as ImagePickerFormElement)
    }

    /**
     * Loads an AttachmentForm into the picker element: maxPic becomes columnCount, isAcceptPdf
     * becomes singleChoice, and isCoverPicNaming becomes allowAdd, with 0, false and false when
     * the form is null. Each item is keyed by the Uri of its uploadTempUrl and numbered from 1 in
     * list order.
     */
    fun setPicForm(tag: FormTag, picForm: AttachmentForm?) {
        val element = (formBuilder.getElement<ImagePickerFormElement>(tag.ordinal))
        element.columnCount = picForm?.maxPic ?: 0
        element.singleChoice = picForm?.isAcceptPdf ?: false
        element.allowAdd = picForm?.isCoverPicNaming ?: false
        // Only imageUrls is cleared here; the other maps are overwritten one Uri at a time in the
        // loop.
        element.imageUrls.clear()
        val imageCounts = LinkedHashMap<Uri, Int>()
        picForm?.picFormItems?.forEachIndexed { index, item ->
            imageCounts[Uri.parse(item.uploadTempUrl)] = index + 1
            // "EXIST" marks images already on the server, which checkUploadsReady treats as ready.
            element.imageNames[Uri.parse(item.uploadTempUrl)] = "EXIST"
            element.imageUrls[Uri.parse(item.uploadTempUrl)] = item.picFileName
            element.imageThumbnails[Uri.parse(item.uploadTempUrl)] = item.picId.toString()
            // A title entry, pairing the location id with the description, is stored only when the
            // description is non-empty.
            if (item.picDesc.isNotEmpty())
                element.imageTitles[Uri.parse(item.uploadTempUrl)] =
                    Pair(first = item.picLocId.toString(), second = item.picDesc)
        }
        element.imageCounts = imageCounts
    }

    /**
     * Serializes the picker's images into a JSON array in display order. Order numbers come from
     * imageIndices when it is non-empty and from imageCounts otherwise. For i from 1 to the entry
     * count, every entry numbered i is emitted, so {a:2, b:1} yields b then a. A number above the
     * count is skipped, and a duplicated number is emitted more than once. Returns "" when nothing
     * is emitted and null when Gson throws.
     */
    fun getAttachmentJson(tag: FormTag): String? {
        val map = mutableListOf<Map<String, String>>()
        val element = (formBuilder.getElement<ImagePickerFormElement>(tag.ordinal))
        val imageCounts = if (element.imageIndices.isEmpty()) {
            element.imageCounts
        } else {
            element.imageIndices
        }

        val imageWidths = element.imageWidths
        val uploadedImages = element.imageUrls
        val imageThumbnails = element.imageThumbnails
        element.singleChoice

        val max = imageCounts.count()
        for (i in 1..max) {
            for ((key, value) in imageCounts) {
                // Entries that have a width recorded in imageWidths are left out.
                if (value == i && imageWidths[key] == null) {
                    map.add(
                        mutableMapOf<String, String>().apply {
                            this["pic_id"] = imageThumbnails[key] ?: ""
                            this["pic_file_name"] = uploadedImages[key] ?: ""
                            // The extension is always "jpg"; PDF is signalled only by pic_is_pdf,
                            // set when the Uri string ends with ".pdf" in any letter case.
                            this["pic_file_extension"] = "jpg"
                            this["pic_loc_id"] = ""
                            this["pic_desc"] = ""
                            this["pic_is_pdf"] = if (key.toString()
                                    .endsWith(".pdf", true)
                            ) "1" else "0"
                        }
                    )
                }
            }
        }
        Log.i(logTag, "reOrderUploadedImage - $map")

        try {
            if (map.isNotEmpty()) {
                val flatten = com.google.gson.GsonBuilder().serializeNulls().create().toJson(map)
                return flatten
            }
            return ""
        } catch (e: java.lang.Exception) {
            Log.e(logTag, "Klaxon error - $e")

            return null

        }
    }
    /**
     * Fills the form from contractSubTerm: the term items get a mutable copy of specificTerms, or
     * an empty list, and the attachments go through setPicForm.
     */
    fun populateFromContract() {
        val additionalTerms =
            formBuilder.getElement<ButtonFormItem>(FormTag.AdditionalTerms.ordinal)
        val subterms = contractSubTerm?.specificTerms?.toMutableList() ?: mutableListOf<String>()
        additionalTerms.items = subterms
        setPicForm(FormTag.OtherDocument, contractSubTerm?.attachmentForm)

    }

    /**
     * A photo upload failed: every PROGRESS entry becomes FAIL and the element is told through
     * onImageNamesChanged. If still attached, a dialog offers a delete action, which drops images
     * without an uploaded filename through resubmitFailedImages, and an upload-again action, which
     * reruns checkUploadsReady and so reaches the retry prompt for FAIL entries.
     */
    override fun didFailSubmitWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        Log.e(logTag, "didFailSubmitWithError - $errorMsg")
        val element = imagePicker()
        val map = LinkedHashMap<Uri, String>()
        for ((key, value) in element.imageNames) {
            if (value == "PROGRESS") {
                map[key] = "FAIL"
            } else {
                map[key] = value
            }
        }
        element.imageNames = map
        element.onImageNamesChanged?.invoke()
        if (isAdded) {
            AppUtils.showDialog(
                this,
                requireContext(),
                getString(R.string.photoPicker_upload_error),
                errorMsg,
                R.drawable.cloud_cross,
                resources.getString(R.string.common_confirm),
                resources.getString(R.string.common_delete),
                resources.getString(R.string.furniture_form_picture_upload_again),
                negativeBtnAction = createResubmitAction(),
                neutralBtnAction = createUploadCheckAction()
            )
        }
    }

    /**
     * A form submit failed: the loading layer is hidden, a redirect target installs a no-op
     * retryAction, and the inherited showError displays the message; nothing happens when the
     * fragment is detached.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: AgreementSubTermFormDataModel.TAG?
    ) {
        if (isAdded) {
            loadingLayout?.setVisibleOrGone(false)
            Log.e(
                logTag, "didFailWithError code:${errorCode} msg:${errorMsg}"
            )
            redirectTo?.let {
                retryAction = createRedirectAction(it)
            }
            showError(errorMsg, errorCode)
        }
    }

    /**
     * When the picker is cancelled, the map it returns replaces imageCounts.
     */
    override fun didSelectCaneclPic(selectedItems: MutableMap<Uri, Int>) {
        selectedItems.forEach {
            Log.i(logTag, "didSelectCaneclPic key:${it.key} value:${it.value}")
        }
        imagePicker().imageCounts = selectedItems
    }

    /**
     * A Uri missing from imageUrls is new and is marked PROGRESS. Any selected item that is not
     * already "DONE" sets isNewPicExist. If that flag is set, the whole selection is uploaded, not
     * only the new items. E.g. selection {a, b}, where a is uploaded and DONE, marks b as PROGRESS
     * and sends both.
     */
    override fun didSelectPic(selectedItems: MutableMap<Uri, Int>) {
        Log.i(logTag, "didSelectPic :${selectedItems.count()}")
        selectedItems.forEach {
            Log.i(logTag, "didSelectPic key:${it.key} value:${it.value}")
        }
        val element = imagePicker()
        val imageNames = element.imageNames
        val imageUrls = element.imageUrls
        imageUrls.forEach {
            Log.i(logTag, "uploadedImageWithUri - key:${it.key}  value:${it.value}")
        }
        var isNewPicExist = false
        for ((key, value) in selectedItems) {
            if (!imageUrls.containsKey(key)) {
                imageNames[key] = "PROGRESS"
            } else if (imageNames[key].equals("DONE")) {
                continue
            }
            isNewPicExist = true
        }
        element.imageUrls = imageUrls
        element.imageCounts = selectedItems
        element.imageNames = imageNames
        if (isNewPicExist)
            photoPickerModel.submitPhotosWithCoroutine(
                PhotoPicker_DataModel.ACTION.create,
                PhotoPicker_DataModel.APPLICATION.property_agreement,
                selectedItems,
                imagePicker().imageNames
            )
    }

    /**
     * Success: the loading layer is hidden and the server message is shown; confirm runs the back
     * action, which sends the result and pops.
     */
    override fun didSubmit(msg: String) {
        loadingLayout?.setVisibleOrGone(false)
        AppUtils.showDialog(this, context, msg,
            positiveBtnText = context?.getString(R.string.common_confirm),
            positiveBtnAction = createBackAction(),
        )
    }

    /**
     * Adds the returned filename for each Uri not yet in imageUrls, leaving existing filenames
     * alone. PROGRESS entries become DONE in a new map, which updateImageNames applies on the main
     * looper after 2000 ms.
     */
    override fun didSubmitPhotos(filenames: MutableMap<Uri, String>) {
        val element = imagePicker()
        val images = element.imageUrls
        for ((k, v) in filenames) {
            if (!images.containsKey(k)) images[k] = v
        }
        element.imageUrls = images
        Log.i(logTag, "didSubmitPhotos done")
        val map: MutableMap<Uri, String> = mutableMapOf()
        element.imageNames.forEach { (key, value) ->
            if (value == "PROGRESS")
                map[key] = "DONE"
            else
                map[key] = value
        }

        Handler(Looper.getMainLooper()).postDelayed({
            // Update the state of the view with the new data
            updateImageNames(map)
        }, 2000)
    }


    /**
     * param1 is the action, param2 the agreement id and param3 the term id; position is stored
     * only when non-null.
     */
    companion object Factory2 {
        @JvmStatic
        fun newInstance(
            param1: String,
            param2: String,
            param3: String,
            isDetail: Boolean = false,
            position: Int? = null
        ): AgreementSubTermFormViewController {
            return AgreementSubTermFormViewController().apply {
                this.arguments = Bundle().apply {
                    putString("action", param1)
                    putString("agreementID", param2)
                    putString("termID", param3)
                    putBoolean("isDetail", isDetail)
                    position?.let { putInt("position", it) }
                }
            }
        }
    }

    /**
     * Reads the arguments and registers a back callback tied to this fragment's lifecycle, so
     * system back runs onBackAction.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            action = it.getString("action")
            agreementId = it.getString("agreementID")
            termId = it.getString("termID")
            isDetail = it.getBoolean("isDetail")
            // Bundle.getInt returns 0 for a missing key, so position is 0 rather than null
            // whenever arguments exist.
            position = it.getInt("position")
        }
        activity?.onBackPressedDispatcher?.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackAction()
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_agreement_sub_term_form_view_controller,
            container, false
        )
    }

    /**
     * Removes the listener added in onViewCreated and detaches the adapter from the list.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        recyclerView.adapter = null
    }

    /**
     * removeFragmentById runs before super.onDestroy.
     */
    override fun onDestroy() {
        AppUtils.removeFragmentById(
            this@AgreementSubTermFormViewController,
            this@AgreementSubTermFormViewController.id
        )
        super.onDestroy()
    }

    /**
     * Page timing is reported to StatService only while the "baiduAnalytics" preference is true;
     * onResume starts the page that this ends.
     */
    override fun onPause() {
        super.onPause()
        if (isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                val context: Context = requireContext()
                StatService.onPageEnd(context, logTag)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(this@AgreementSubTermFormViewController, logTag + "_onResume")

        if (isAdded) {
            if (AppPreferences.getBoolean("baiduAnalytics", false)) {
                var context: Context = requireContext()
                StatService.onPageStart(context, logTag)
            }
        }
    }

    /**
     * Dispatchers.Main.launch posts its block, so the delegates are set and the loading layer is
     * hidden before initForm and populateFromContract run. stateCode is read after the back stack
     * listener is added.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this@AgreementSubTermFormViewController, logTag)
        ActionRunner().run(createBackAction())
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        // The back stack count at view creation is the baseline that backStackChanged compares
        // against.
        stateCode = parentFragmentManager.backStackEntryCount
        bindViews()
        CoroutineScope(Dispatchers.Main).launch {
            this@AgreementSubTermFormViewController.initForm()

            // update UI
            withContext(Dispatchers.Main) {
                AppUtils.listenFragmentResult(
                    this@AgreementSubTermFormViewController, "setContract"
                ) { _, bundle ->
                    contractSubTerm = bundle.getParcelable("ContractSubTerm")
                    Log.i(logTag, "fromAgreementInfo done")

                }
                // Only the edit flow fills the form from contractSubTerm, using the value it holds
                // at this moment.
                if (action == "edit") {
                    populateFromContract()
                }
                Log.i(logTag, "withContext done")
            }
        }
        dataModel.delegate = this@AgreementSubTermFormViewController
        photoPickerModel.delegate = this@AgreementSubTermFormViewController
        loadingLayout?.setVisibleOrGone(false)

    }

    /**
     * Ignores every change; the elements' own valueObservers handle input instead.
     */
    class ValueChangeListener : OnFormElementValueChangedListener {
        override fun onValueChanged(formElement: BaseFormElement<*>) {
        }
    }
}
