package com.torsavio.hse28_2.furniture.Controller

import android.net.Uri
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.LabeledTextFormElement
import com.torsavio.hse28_2.basic.model.ListItem
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.torsavio.hse28_2.basic.model.showConfirmDialog
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.furniture.Model.FurnitureContact
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModelDelegate
import com.torsavio.hse28_2.furniture.Model.FurniturePic
import com.torsavio.hse28_2.member.Model.Member_DataModelDelegate
import com.torsavio.hse28_2.member.realnameregistration.viewcontroller.RealNameRegisFormViewControllerDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormPickerDropDownElement
import com.thejuki.kformmaster.model.FormSegmentedElement
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import insets.EdgeInsets
import prefs.AppPreferences

class FurnitureForm_ViewController : ErrorHandlingFragment(), FurnitureForm_DataModelDelegate,
    Member_DataModelDelegate,
    RealNameRegisFormViewControllerDelegate,
    Picker_ViewControllerDelegate,
    PhotoPicker_DataModelDelegate {

    companion object {

        /**
         * Submit is enabled exactly when validateAndCollectParams returns true, so validation and
         * parameter collection run on every check.
         */
        fun isSubmitEnabled(controller: FurnitureForm_ViewController): Boolean {
            return controller.validateAndCollectParams()
        }

        fun setupSubCategoryDropDown(
            controller: FurnitureForm_ViewController,
            dropdown: FormPickerDropDownElement<CategoryItem2>
        ) {
            // The gray color and the flags are set before the "ANY" placeholder value, and e0 is
            // set to false and then back to true around it.
            dropdown.B0(controller.resources.getColor(R.color.color_Gray, null))
            dropdown.e0(false)
            dropdown.y0(true)
            dropdown.G0(false)
            // The placeholder's id is "ANY" and its label is the localized "any" text wrapped in
            // parentheses, for example "(Any)".
            dropdown.E0(
                CategoryItem2(
                    "ANY",
                    "(" + controller.resources.getString(R.string.common_any) + ")",
                    null
                )
            )
            dropdown.e0(true)
            dropdown.T().add { newValue: CategoryItem2?, element ->
                onSubCategorySelected(newValue, element)
            }
        }

        fun setupRemoveContactButton(controller: FurnitureForm_ViewController, removeBtn: FormButtonElement) {
            removeBtn.E0(controller.getString(R.string.furniture_form_contact_btn_remove))
            removeBtn.F0(
                ContextCompat.getColor(
                    controller.requireContext(),
                    R.color.color_green_2
                )
            )
            removeBtn.G0(false)
            removeBtn.T().add { text2, element ->
                onRemoveContactClicked(controller, text2, element)
            }
        }

        // Keeps only the image counts whose uri also has an uploaded url
        fun fillFormValues(controller: FurnitureForm_ViewController) {
            val updatedMap = mutableMapOf<Uri, Int>()
            // Each lookup casts the element at elementId to ImagePickerFormElement; a null
            // elementId or an element of another type throws, so this must only run after
            // openPhotoPicker has stored the id.
            val adapterImageCount =
                (controller.formBuilder.getElement(controller.elementId!!) as ImagePickerFormElement).getImageCounts()
            val photoUrlMap =
                (controller.formBuilder.getElement(controller.elementId!!) as ImagePickerFormElement).getImageUrls()
            // For every selected uri, scans all uploaded uris; a count survives only when the same
            // uri appears in photoUrlMap. Example: counts {a:1, b:2} with urls {a:"x"} give {a:1}.
            adapterImageCount.forEach { uri, integer ->
                updatePhotoMappings(photoUrlMap, updatedMap, uri, integer)
            }
            (controller.formBuilder.getElement(controller.elementId!!) as ImagePickerFormElement).getOnAddImage()
                ?.invoke()
            (controller.formBuilder.getElement(controller.elementId!!) as ImagePickerFormElement).setImageCounts(updatedMap)
        }

        fun setupPhotoPicker(controller: FurnitureForm_ViewController, photoPicker: ImagePickerFormElement) {
            photoPicker.e0(false)
            photoPicker.setRequired(false)
            photoPicker.setEnabled(true)
            photoPicker.setAllowAdd(true)
            // The column count is set from maxPhotos (6) while the max image count is 3;
            // openPhotoPicker later reads the column count as the picker's selection limit, so the
            // picker allows 6.
            photoPicker.setColumnCount(controller.maxPhotos)
            photoPicker.setMaxImages(3)
            photoPicker.T().add { text2: String?, element2: BaseFormElement<String> ->
                openPhotoPicker(controller, photoPicker, text2, element2)
            }
        }

        fun exitForm(controller: FurnitureForm_ViewController) {
            // Skips everything when the fragment is no longer attached, since
            // parentFragmentManager would throw then.
            if (controller.isAdded) {
                // Both entry markers are cleared before popping so the next screen does not see
                // this form's entry point.
                AppPreferences.putString("appEntry", "")
                AppPreferences.putString("appSubEntry", "")
                controller.parentFragmentManager.g1()
            }
        }

        fun setupBrandNewHeader(controller: FurnitureForm_ViewController, header: TextViewFormField) {
            header.setTitleText(controller.resources.getString(R.string.furniture_form_brandnew))
            header.e0(false)
            header.setRequired(false)
            header.setVisible(false)
        }


        fun setupPurchasedDateHeader(controller: FurnitureForm_ViewController, header: TextViewFormField) {
            header.setTitleText(controller.getString(R.string.furniture_form_purchased_date))
            header.e0(false)
            header.setRequired(false)
            header.setVisible(false)
        }

        fun createBrandNewOptions(controller: FurnitureForm_ViewController): List<CategoryItem2> {

            // Option ids are "0" for off and "1" for on; code reading the selection compares these
            // ids.
            return listOf(
                CategoryItem2(
                    id = "0",
                    name = controller.resources.getString(R.string.furniture_form_brandnew_off)
                ),
                CategoryItem2(
                    id = "1",
                    name = controller.resources.getString(R.string.furniture_form_brandnew_on)
                )
            )
        }

        fun setupAddContactButton(controller: FurnitureForm_ViewController, addBtn: FormButtonElement) {

            addBtn.E0(controller.getString(R.string.furniture_form_contact_btn_add))
            addBtn.F0(
                ContextCompat.getColor(
                    controller.requireContext(),
                    R.color.color_green_2
                )
            )

            addBtn.T().add { text2, element ->
                onAddContactClicked(controller, text2, element)
            }


        }

        fun setupPurchasedPriceField(
            controller: FurnitureForm_ViewController,
            purchasedPriceField: FormCustomEditTextElement
        ) {
            purchasedPriceField.setGravity(Gravity.START)
            purchasedPriceField.setFocusable(false)
            purchasedPriceField.e0(false)
            purchasedPriceField.setRequired(false)
            purchasedPriceField.setLabel(controller.getString(R.string.furniture_form_purchased_price))
            purchasedPriceField.y0(true)
            purchasedPriceField.setMaxLength(24)
            purchasedPriceField.setLines(1)
            purchasedPriceField.setType(FormCustomEditTextElement.TYPE.Price)
            purchasedPriceField.setMaxWidth(6)
            purchasedPriceField.setMaxLines(3)
            purchasedPriceField.T().add { text2, element ->
                updateRequiredState(purchasedPriceField, text2, element)
            }
        }


        fun setupPurchasedDateField(controller: FurnitureForm_ViewController, purchasedDateField: FormCustomEditTextElement) {
            purchasedDateField.setGravity(Gravity.START)
            purchasedDateField.setFocusable(false)
            purchasedDateField.e0(false)
            purchasedDateField.setRequired(false)
            purchasedDateField.setLabel(controller.getString(R.string.furniture_form_purchased_date))
            purchasedDateField.y0(false)
            purchasedDateField.setMaxWidth(6)
            purchasedDateField.setMaxLines(1)
            purchasedDateField.T().add { text2, element ->
                updateHasTextState(purchasedDateField, text2, element)
            }
        }

        fun updateHasTextState(field: FormCustomEditTextElement, text: String?, element: BaseFormElement<String>) {
            // A null text counts as length 0, so the field is marked as having text only for one
            // or more characters.
            field.setHasText((text?.length ?: 0) > 0)
        }

        fun setupPhotoReminderHeader(controller: FurnitureForm_ViewController, header: TextViewFormField) {
            val pickerTitle = controller.resources.getString(R.string.photoPicker_reminder)
            // The reminder format string gets "6" and an empty string; the "6" is literal text and
            // does not follow maxPhotos.
            val maxPhotoText = String.format(pickerTitle, "6", "")
            header.setTitleText(maxPhotoText)
            header.e0(false)
            header.setRequired(false)
            header.setTextSize(15f)
        }

        fun onSubCategorySelected(category: CategoryItem2?, element: BaseFormElement<*>) {
            println("SubCategory:${category}")
        }

        fun getConfirmDiscardCallback(controller: FurnitureForm_ViewController): () -> Unit {
            // Despite the name, this returns the submit action, not a discard or pop action.
            return controller.createSubmitAction()

        }

        fun setupPurchasedPriceHeader(controller: FurnitureForm_ViewController, header: TextViewFormField) {
            header.setTitleText(controller.getString(R.string.furniture_form_purchased_price))
            header.e0(false)
            header.setRequired(false)
            header.setVisible(false)
        }

        fun createAutoTranslateOptions(controller: FurnitureForm_ViewController): List<CategoryItem2> {
            // Same "0" off and "1" on id scheme as the brand-new options.
            return listOf(
                CategoryItem2("0", controller.resources.getString(R.string.furniture_form_auto_translate_off)),
                CategoryItem2("1", controller.resources.getString(R.string.furniture_form_auto_translate_on))
            )
        }

        fun setupSegmentedControl(controller: FurnitureForm_ViewController, segmentedElement: FormSegmentedElement) {
            segmentedElement.S0(
                controller.getSubCategoryOptions()
            )
            // Takes the first sub-category option as the default; an empty option list throws
            // here.
            segmentedElement.E0(controller.getSubCategoryOptions().get(0))
            segmentedElement.F0(
                ContextCompat.getColor(
                    controller.requireContext(),
                    R.color.color_hse28green
                )
            )
            segmentedElement.U0(
                ContextCompat.getColor(
                    controller.requireContext(),
                    R.color.color_hse28green
                )
            )
            segmentedElement.R0(true)
            segmentedElement.e0(false)
            segmentedElement.Q0(8f)
            segmentedElement.T0(12f)
            // Insets are 16 on left and right and 0 on top and bottom, in the EdgeInsets argument
            // order.
            segmentedElement.v0(EdgeInsets(16, 0, 16, 0))
        }

        fun onAddContactClicked(controller: FurnitureForm_ViewController, text2: String?, element: BaseFormElement<String>) {
            controller.updateContactFields()
        }

        /**
         * Cost is selected count times uploaded count; with at most a few photos this stays small.
         */
        private fun updatePhotoMappings(photoUrlMap: Map<Uri, String>, updatedMap: MutableMap<Uri, Int>, selecteduri: Uri, i: Int) {
            photoUrlMap.forEach { uploadeduri, s ->
                mapUploadedPhoto(selecteduri, updatedMap, i, uploadeduri, s)
            }
        }

        private fun mapUploadedPhoto(selecteduri: Uri, updatedMap: MutableMap<Uri, Int>, i: Int, uploadeduri: Uri, s: String) {
            // Matching is by Uri equality, so the same image under a different uri string is
            // treated as not uploaded.
            if (uploadeduri == selecteduri) {
                updatedMap[selecteduri] = i
            }
        }

        fun setupPictureHeader(controller: FurnitureForm_ViewController, pictureHeader: LabeledTextFormElement) {
            pictureHeader.setTitleText(controller.resources.getString(R.string.furniture_form_picture))
            // The header shows "3" as literal text, matching setMaxImages(3) in setupPhotoPicker.
            pictureHeader.E0("3")
            pictureHeader.e0(false)
            pictureHeader.setRequired(false)
        }

        fun openPhotoPicker(
            controller: FurnitureForm_ViewController,
            photoPicker: ImagePickerFormElement,
            text2: String?,
            element: BaseFormElement<String>
        ) {

            var picker = PickerFragment()
            picker.setDelegate(controller)
            // The single-choice flag of the element is passed as the multi-select setting as it
            // stands.
            picker.setMultiSelect(photoPicker.getSingleChoice())
            // Selection limit comes from the column count, which setupPhotoPicker set to
            // maxPhotos.
            picker.setMaxSelection(photoPicker.getColumnCount())
            // The non-null assertion throws if the element has no image count provider, so
            // setupPhotoPicker's element must have one before the picker is opened.
            picker.setSelectedItems(photoPicker.getImageCountProvider()?.invoke()!!)
            photoPicker.getOnAddImage()?.invoke()
            // Stores which form element opened the picker; fillFormValues later looks the element
            // up by this id.
            controller.elementId = element.H()

            // The picker is placed in the furniture form container through the parent fragment
            // manager, tagged with its own log tag.
            showFragment(
                containerViewId = R.id.furniture_form_fragment_container,
                targetFragment = picker,
                fragmentManager = controller.parentFragmentManager,
                tag = picker.getLogTag()
            )
        }

        fun handleBackPressed(controller: FurnitureForm_ViewController) {
            // New forms leave at once when complete and ask to discard otherwise; Edit, Copy and
            // Renew always ask, with the message about discarding changes.
            when (controller.action) {
                FurnitureForm_DataModel.ACTION.New -> {
                    if (controller.isFormComplete()) {
                        // The pop action is invoked immediately here, while the dialog branches
                        // only hand it over as the confirm callback.
                        controller.createPopAction().invoke()
                    } else {
                        showConfirmDialog(
                            controller,
                            controller.context,
                            title = controller.resources.getString(
                                R.string.furniture_form_donate_reminder
                            ),
                            message = controller.resources.getString(R.string.form_confirm_discard_msg),
                            confirmText = controller.resources.getString(R.string.common_confirm),
                            cancelText = controller.resources.getString(R.string.common_cancel),
                            confirmCallback = controller.createPopAction()
                        )
                    }
                }

                FurnitureForm_DataModel.ACTION.Edit, FurnitureForm_DataModel.ACTION.Copy, FurnitureForm_DataModel.ACTION.Renew -> {
                    showConfirmDialog(
                        controller,
                        controller.context,
                        title = controller.resources.getString(
                            R.string.furniture_form_donate_reminder
                        ),
                        message = controller.resources.getString(R.string.form_confirm_discard_changes_msg),
                        confirmText = controller.resources.getString(R.string.common_confirm),
                        cancelText = controller.resources.getString(R.string.common_cancel),
                        confirmCallback = controller.createPopAction()
                    )
                }
            }
        }

        fun onRemoveContactClicked(controller: FurnitureForm_ViewController, text2: String?, element: BaseFormElement<String>) {
            controller.updateContactFields()
        }
    }

    /**
     * Each of these wraps a companion function in a lambda bound to this instance, so dialogs and
     * callbacks can hold it without taking the controller as a parameter.
     */
    private fun createPopAction(): () -> Unit {
        return { exitForm(this) }
    }

    private fun createFillAction(): () -> Unit {
        return { fillFormValues(this) }
    }

    private fun createBackAction(): () -> Unit {
        return { handleBackPressed(this) }
    }

    var delegate: FurnitureForm_ViewControllerDelegate? = null
    lateinit var formBuilder: FormBuilder
    var formId: String? = null
    var formCode: String? = null
    lateinit var recyclerView: RecyclerView
    var selectedCategoryId: String? = null
    var selectedSubCategoryId: String? = null
    var selectedConditionId: String? = null
    var selectedPosition: Int? = null
    var formHelper: FurnitureFormHelper? = null
    var contactName: String? = null
    var contactPhone: String? = null
    var contactEmail: String? = null
    var contactWhatsapp: String? = null
    var bottomLayout: RelativeLayout? = null
    var headerTextView: TextView? = null
    var subtitleTextView: TextView? = null
    var counterTextView: TextView? = null
    var hintTextView: TextView? = null
    /**
     * Null until a photo picker is opened; fillFormValues asserts it is set.
     */
    var elementId: Int? = null

    val logTag: String = "FurnitureFormVC"
    val titleMaxLength: Int = 28
    /**
     * Lazy values are built on first access, so anything needing resources or context must not be
     * touched before the fragment is attached.
     */
    val contactTagPairs by lazy { getContactWhatsappTagPairs() }
    val contactNameChiMaxLength: Int = 8
    val contactNameEngMaxLength: Int = 30
    val brandMaxLength: Int = 35
    val shortDescMaxLength: Int = 250
    val descMaxLength: Int = 500
    val longDescMaxLength: Int = 3000
    val maxShortTextLength: Int = 30
    val contactValueMaxLength: Int = 30
    val phoneNumberUtil by lazy { getPhoneNumberUtil(this) }
    val maxPhotos: Int = 6
    val dataModel by lazy { createDataModel(this) }
    val photoPickerDataModel by lazy { createPhotoPickerDataModel(this) }
    val memberDataModel by lazy { createMemberDataModel(this) }

    var photoUrlMap: Map<Uri, String> = mutableMapOf<Uri, String>()
    /**
     * Read once at construction; a language change after that is not reflected in this instance.
     */
    val formTitle: String =
        DefaultsKeys().appLang
    /**
     * Auto-translate is offered only when the app language is Simplified or Traditional Chinese.
     */
    val autoTranslateEnabled: Boolean =
        formTitle == APP_LANG.Simplified_Chi.app_lang || formTitle == APP_LANG.Traditional_Chi.app_lang
    /**
     * Defaults to New; handleBackPressed branches on this, so it must be set before the user can
     * press back.
     */
    var action: FurnitureForm_DataModel.ACTION = FurnitureForm_DataModel.ACTION.New

    /**
     * Kept mutable so picker selections can be counted per uri.
     */
    val imageUriCounts: MutableMap<Uri, Int> = mutableMapOf<Uri, Int>()
    var listItems: List<ListItem> = mutableListOf<ListItem>()
    var sectionOptions: List<FurniturePic> = mutableListOf<FurniturePic>()
    var contacts: List<FurnitureContact> = mutableListOf<FurnitureContact>()
    var extraFields: List<Pair<String, String>> = mutableListOf<Pair<String, String>>()
    val htmlController by lazy { getHtmlController2() }
    var categories: List<CategoryItem2> = mutableListOf<CategoryItem2>()
    var subCategories: List<CategoryItem2> = mutableListOf<CategoryItem2>()
    val negotiableItems by lazy { createNegotiableOptions(this) }
    val donateItems by lazy { donateOptions(this) }
    val brandNewItems by lazy { createBrandNewOptions(this) }
    val autoTranslateItems by lazy { createAutoTranslateOptions(this) }
    val contactHiddenItems by lazy { contactHiddenOptions(this) }
    val canSubmit by lazy { isEditOrCopy(this) }


}
