/*
 * Builds, validates and submits the furniture listing form in a fragment that talks to three data
 * models. onViewCreated sets this fragment as delegate of FurnitureForm_DataModel,
 * Member_DataModel and PhotoPicker_DataModel, then asks for the form data. The form is built only
 * when didRequestData arrives: it fills the category, district and ads type lists, runs buildForm
 * and configureForm, and then copies contacts, detail values and pictures into the elements. The
 * companion helpers and member configure* methods set up one element each and attach the handlers
 * that validate input and keep counters, translate buttons and hidden sections in step. On submit,
 * validateAndCollectParams rebuilds extraFields, checkPicturesUploaded blocks while photos are
 * still uploading, and submitForm sends the list through the data model. The shared state is
 * formBuilder, action, extraFields and focusedFieldTag, and any code that reads formBuilder needs
 * the form to have been built first.
 */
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
import android.content.DialogInterface
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import app.form2.BasicFormSection
import app.form2.BrandFormElements
import app.form2.CategoryFormElements
import app.form2.CustomEditTextRenderer
import app.form2.FormActiveLabelBinder
import app.form2.FormLabelBinder
import app.form2.FormNumberedHeaderBinder
import app.form2.PhotoPickerFormBuilder
import app.form2.PriceFormElements
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.buildCustomEditText
import com.torsavio.hse28_2.basic.model.buildEmailElement
import com.torsavio.hse28_2.basic.model.buildHeaderElement
import com.torsavio.hse28_2.basic.model.buildListElement
import com.torsavio.hse28_2.basic.model.buildNumberedHeaderElement
import com.torsavio.hse28_2.basic.model.buildPhoneElement
import com.torsavio.hse28_2.basic.model.buildRequiredHeaderElement
import com.torsavio.hse28_2.basic.model.buildSectionElement
import android.util.Log
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.FormCustomSwitchElement
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.FormNumberedHeaderElement
import com.torsavio.hse28_2.basic.model.ListFormElement2
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.thejuki.kformmaster.model.FormLabelElement
import com.thejuki.kformmaster.model.FormTextViewElement
import kotlin.Lazy
import kotlin.Pair
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.member.Model.Member_DataModel
import com.thejuki.kformmaster.model.FormHeader
import com.thejuki.kformmaster.model.FormSingleLineEditTextElement
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import android.os.Handler
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.Phonenumber
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.showLoadingDialog
import com.torsavio.hse28_2.furniture.Model.FurnitureForm_DataModel.ACTION
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.torsavio.hse28_2.basic.controller.Html.HtmlViewController
import app.swipe.ActionRunner
import android.content.Context
import android.text.InputType
import android.view.inputmethod.InputMethodManager
import app.login.LoginStatus
import app.member.MemberInfo
import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.formatAsPrice
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import com.torsavio.hse28_2.basic.model.showDialog
import com.torsavio.hse28_2.furniture.Model.FurnitureMenuAdsType
import com.torsavio.hse28_2.furniture.Model.FurnitureMenuCategory
import com.torsavio.hse28_2.furniture.Model.FurnitureMenuDistrict
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torsavio.hse28_2.basic.model.dismissDialogs
import com.torsavio.hse28_2.basic.model.logFragmentScreenView
import com.torsavio.hse28_2.basic.model.removeFragmentById
import com.torsavio.hse28_2.basic.model.removeFragmentByTag
import android.os.Build
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.buildQueryString
import org.json.JSONObject
import formbuilder.FormBuilderFactory

// Furniture listing form controller: configures the form's headers, fields,
// dropdowns and radio group, plus the handlers that react to user selections.
class FurnitureForm_ViewController : ErrorHandlingFragment(), FurnitureForm_DataModelDelegate
    , Member_DataModelDelegate
    , RealNameRegisFormViewControllerDelegate
    , Picker_ViewControllerDelegate
    , PhotoPicker_DataModelDelegate {
    // Helpers that take the controller as a parameter and work through its fields, its resources
    // and its formBuilder; most of them configure a single form element inside configureForm.
    companion object {
        /**
         * Has side effects despite its name: it runs validateAndCollectParams, which hides the
         * keyboard, clears and refills extraFields, and may scroll and show an alert. It returns
         * false before the form has been built.
         */
        fun isSubmitEnabled(controller: FurnitureForm_ViewController): Boolean {
            return controller.validateAndCollectParams()
        }

        /**
         * The sub-category dropdown starts on a placeholder item with id "ANY"; onCategorySelected
         * later swaps in the chosen category's sub-items or puts this placeholder back.
         */
        fun setupSubCategoryDropDown(
            controller: FurnitureForm_ViewController,
            dropdown: FormPickerDropDownElement<CategoryItem2>
        ) {
            dropdown.B0(controller.resources.getColor(R.color.color_Gray, null))
            dropdown.e0(false)
            dropdown.y0(true)
            dropdown.G0(false)
            // validateAndCollectParams leaves chair_catid out for this element while its selected
            // id is "ANY", so this placeholder sends nothing.
            dropdown.E0(
                CategoryItem2(
                    "ANY",
                    "(" + controller.resources.getString(R.string.common_any) + ")",
                    null
                )
            )
            dropdown.e0(true)
            // The handler only logs the selection; the value is read when the form is collected.
            dropdown.T().add { newValue: CategoryItem2?, element ->
                onSubCategorySelected(newValue, element)
            }
        }

        /**
         * The remove button and the add button both call updateContactFields, which flips the
         * second-contact block and swaps which of the two buttons is shown, so each button undoes
         * the other.
         */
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
            // For each selected uri, updatePhotoMappings copies its count only if photoUrlMap has
            // the same uri. Example: counts {a:1, b:2} and urls {a:"x"} give {a:1}, so b, which
            // never uploaded, is dropped. elementId must already have been set by openPhotoPicker,
            // or the !! throws.
            val updatedMap = mutableMapOf<Uri, Int>()
            val adapterImageCount =
                (controller.formBuilder.getElement(controller.elementId!!) as ImagePickerFormElement).imageCounts
            val photoUrlMap =
                (controller.formBuilder.getElement(controller.elementId!!) as ImagePickerFormElement).imageUrls
            adapterImageCount.forEach { uri, integer ->
                updatePhotoMappings(photoUrlMap, updatedMap, uri, integer)
            }
            (controller.formBuilder.getElement(controller.elementId!!) as ImagePickerFormElement).onAddImage
                ?.invoke()
            (controller.formBuilder.getElement(controller.elementId!!) as ImagePickerFormElement).imageCounts = updatedMap
        }

        /**
         * columnCount is set to maxPhotos (6), and openPhotoPicker later passes columnCount to the
         * picker as its selection limit. The handler opens the picker.
         */
        fun setupPhotoPicker(controller: FurnitureForm_ViewController, photoPicker: ImagePickerFormElement) {
            photoPicker.e0(false)
            photoPicker.y0(false)
            photoPicker.enabled = true
            photoPicker.allowAdd = true
            photoPicker.columnCount = controller.maxPhotos
            photoPicker.maxImages = 3
            photoPicker.T().add { text2: String?, element2: BaseFormElement<String> ->
                openPhotoPicker(controller, photoPicker, text2, element2)
            }
        }

        /**
         * Without the isAdded check, parentFragmentManager would throw IllegalStateException on a
         * detached fragment. The two entry preference keys are cleared before the form is popped
         * from the parent back stack.
         */
        fun exitForm(controller: FurnitureForm_ViewController) {
            if (controller.isAdded) {
                AppPreferences.putString("appEntry", "")
                AppPreferences.putString("appSubEntry", "")
                controller.parentFragmentManager.popBackStack()
            }
        }

        /**
         * This header and the other purchase headers below are set up with setVisible(false) from
         * the start.
         */
        fun setupBrandNewHeader(controller: FurnitureForm_ViewController, header: TextViewFormField) {
            header.z0(controller.resources.getString(R.string.furniture_form_brandnew))
            header.e0(false)
            header.isRequired = false
            header.setVisible(false)
        }

        fun setupPurchasedDateHeader(controller: FurnitureForm_ViewController, header: TextViewFormField) {
            header.z0(controller.getString(R.string.furniture_form_purchased_date))
            header.e0(false)
            header.isRequired = false
            header.setVisible(false)
        }

        /**
         * The ids are "0" and "1" in list order. didRequestData picks brandNewItems by the server
         * value as an index, so "1" selects brandNewItems[1], and any value outside 0..1 throws.
         */
        fun createBrandNewOptions(controller: FurnitureForm_ViewController): List<CategoryItem2> {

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

        /**
         * The handler calls updateContactFields, which shows or hides the second contact.
         */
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

        /**
         * TYPE.Price is set on this field; when the form is collected, commas and dollar signs are
         * stripped from its text before it is sent as chair_preprice.
         */
        fun setupPurchasedPriceField(
            controller: FurnitureForm_ViewController,
            purchasedPriceField: FormCustomEditTextElement
        ) {
            purchasedPriceField.i0(Gravity.START)
            purchasedPriceField.focusable = false
            purchasedPriceField.e0(false)
            purchasedPriceField.y0(false)
            purchasedPriceField.label = controller.getString(R.string.furniture_form_purchased_price)
            purchasedPriceField.y0(true)
            purchasedPriceField.w0(24)
            purchasedPriceField.x0(1)
            purchasedPriceField.type = FormCustomEditTextElement.TYPE.Price
            purchasedPriceField.q0(6)
            purchasedPriceField.x0(3)
            purchasedPriceField.T().add { text2, element ->
                updateRequiredState(purchasedPriceField, text2, element)
            }
        }

        fun setupPurchasedDateField(controller: FurnitureForm_ViewController, purchasedDateField: FormCustomEditTextElement) {
            purchasedDateField.i0(Gravity.START)
            purchasedDateField.focusable = false
            purchasedDateField.e0(false)
            purchasedDateField.y0(false)
            purchasedDateField.label = controller.getString(R.string.furniture_form_purchased_date)
            purchasedDateField.y0(false)
            purchasedDateField.q0(6)
            purchasedDateField.x0(1)
            purchasedDateField.T().add { text2, element ->
                updateHasTextState(purchasedDateField, text2, element)
            }
        }

        /**
         * A null text counts as length 0, so containerVisible is true only for at least one
         * character.
         */
        fun updateHasTextState(field: FormCustomEditTextElement, text: String?, element: BaseFormElement<String>) {
            field.containerVisible = (text?.length ?: 0) > 0
        }

        /**
         * The photo count "6" is passed as a literal, with an empty string as the second format
         * argument; maxPhotos is not read here.
         */
        fun setupPhotoReminderHeader(controller: FurnitureForm_ViewController, header: TextViewFormField) {
            val pickerTitle = controller.resources.getString(R.string.photoPicker_reminder)
            val maxPhotoText = String.format(pickerTitle, "6", "")
            header.z0(maxPhotoText)
            header.e0(false)
            header.isRequired = false
            header.textSize = 15f
        }

        /**
         * Only prints the choice; sub-category values are read when the form is collected.
         */
        fun onSubCategorySelected(category: CategoryItem2?, element: BaseFormElement<*>) {
            println("SubCategory:${category}")
        }

        /**
         * Returns the submit lambda from createSubmitAction, so confirming a dialog that uses this
         * callback submits the form.
         */
        fun getConfirmDiscardCallback(controller: FurnitureForm_ViewController): () -> Unit {
            return controller.createSubmitAction()

        }

        fun setupPurchasedPriceHeader(controller: FurnitureForm_ViewController, header: TextViewFormField) {
            header.z0(controller.getString(R.string.furniture_form_purchased_price))
            header.e0(false)
            header.isRequired = false
            header.setVisible(false)
        }

        /**
         * The ids "0" and "1" matter: validateElement requires the English contact names only
         * while the auto-translate segment's selected id is "1".
         */
        fun createAutoTranslateOptions(controller: FurnitureForm_ViewController): List<CategoryItem2> {
            return listOf(
                CategoryItem2("0", controller.resources.getString(R.string.furniture_form_auto_translate_off)),
                CategoryItem2("1", controller.resources.getString(R.string.furniture_form_auto_translate_on))
            )
        }

        /**
         * The brand-new segment starts on brandNewItems[0], id "0", which isFormComplete treats as
         * the blank state.
         */
        fun setupSegmentedControl(controller: FurnitureForm_ViewController, segmentedElement: FormSegmentedElement<CategoryItem2>) {
            segmentedElement.options = (
                controller.brandNewItems
            )
            segmentedElement.E0(controller.brandNewItems.get(0))
            segmentedElement.F0(
                ContextCompat.getColor(
                    controller.requireContext(),
                    R.color.color_hse28green
                )
            )
            segmentedElement.tintColor = (
                ContextCompat.getColor(
                    controller.requireContext(),
                    R.color.color_hse28green
                )
            )
            segmentedElement.fillSize = (true)
            segmentedElement.e0(false)
            segmentedElement.marginDp = (8f)
            segmentedElement.textSize = (12f)
            segmentedElement.v0(EdgeInsets(16, 0, 16, 0))
        }

        /**
         * The text and element are not used; every click just toggles the second-contact block.
         */
        fun onAddContactClicked(controller: FurnitureForm_ViewController, text2: String?, element: BaseFormElement<String>) {
            controller.updateContactFields()
        }

        /**
         * Compares the selected uri with every uploaded uri, so each call walks the whole url map.
         */
        private fun updatePhotoMappings(photoUrlMap: Map<Uri, String>, updatedMap: MutableMap<Uri, Int>, selecteduri: Uri, i: Int) {
            photoUrlMap.forEach { uploadeduri, s ->
                mapUploadedPhoto(selecteduri, updatedMap, i, uploadeduri, s)
            }
        }

        /**
         * Only an exact Uri match copies the count; the url string itself is not kept.
         */
        private fun mapUploadedPhoto(selecteduri: Uri, updatedMap: MutableMap<Uri, Int>, i: Int, uploadeduri: Uri, s: String) {
            if (uploadeduri == selecteduri) {
                updatedMap[selecteduri] = i
            }
        }

        /**
         * Section numbers run "1" for basic data, "2" for contacts, "3" for pictures and "4" for
         * the ads type; in Renew the ads type header is numbered "1", because only that section is
         * built.
         */
        fun setupPictureHeader(controller: FurnitureForm_ViewController, pictureHeader: LabeledTextFormElement) {
            pictureHeader.z0(controller.resources.getString(R.string.furniture_form_picture))
            pictureHeader.E0("3")
            pictureHeader.e0(false)
            pictureHeader.isRequired = false
        }

        /**
         * The controller becomes the picker's delegate, so the picker's results come back through
         * didSelectPic and didSelectCaneclPic. The current selection comes from
         * imageCountProvider, and the !! throws if the provider or its result is null. elementId
         * keeps the element's H() so that fillFormValues can find the picker again later.
         */
        fun openPhotoPicker(
            controller: FurnitureForm_ViewController,
            photoPicker: ImagePickerFormElement,
            text2: String?,
            element: BaseFormElement<String>
        ) {

            var picker = PickerFragment()
            picker.setDelegate(controller)
            picker.setMultiSelect(photoPicker.singleChoice)
            picker.setMaxSelection(photoPicker.columnCount)
            picker.setSelectedItems(photoPicker.imageCountProvider?.invoke()!!)
            photoPicker.onAddImage?.invoke()
            controller.elementId = element.H()

            showFragment(
                containerViewId = R.id.furniture_form_fragment_container,
                targetFragment = picker,
                fragmentManager = controller.parentFragmentManager,
                tag = picker.logTag
            )
        }

        fun handleBackPressed(controller: FurnitureForm_ViewController) {
            // For New, a form where isFormComplete finds nothing entered closes at once; any
            // entered value leads to a discard prompt. Edit, Copy and Renew always ask, using the
            // discard-changes message instead.
            when (controller.action) {
                FurnitureForm_DataModel.ACTION.New -> {
                    if (controller.isFormComplete()) {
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

        /**
         * Returns null when the fragment has no context. Because dataModel is a lazy property, a
         * null from the first access is cached, and every later dataModel?. call is then skipped.
         */
        fun createDataModel(controller: FurnitureForm_ViewController): FurnitureForm_DataModel? {
            return controller.context?.let {
                FurnitureForm_DataModel(it)
            }
        }

        /**
         * The options are the controller's districts list as it stands when the form is built, so
         * didRequestData must fill that list before buildForm. The initial "--" item has an empty
         * id, which the collector sends as an empty chair_district_id.
         */
        fun configureDistrictDropDown(controller: FurnitureForm_ViewController, formBuilder: FormBuilder, element: FormPickerDropDownElement<CategoryItem2>) {
            element.z0(controller.getString(R.string.furniture_form_meet_district))
            element.e0(false)
            element.dialogTitle = (controller.getString(R.string.furniture_form_meet_district))
            element.options = controller.districts
            element.E0(CategoryItem2("", "--", null))
            element.y0(true)
            element.G0(true)
            element.T().add { newValue, baseFormElement ->
                controller.onDistrictSelected(formBuilder, newValue, baseFormElement)
            }
        }

        /**
         * The segment handlers show the phone reminder only while the selected id is "0", and
         * didRequestData picks index 1 when a saved contact has its phone hidden.
         */
        fun contactHiddenOptions(controller: FurnitureForm_ViewController): List<CategoryItem2> {
            return listOf(
                CategoryItem2("0", controller.resources.getString(R.string.furniture_form_contact_hidden_off)),
                CategoryItem2("1", controller.resources.getString(R.string.furniture_form_contact_hidden_on))
            )
        }

        /**
         * Z(false) and setVisible(false) match the other hidden headers; the district dropdowns
         * that follow carry the visible label.
         */
        fun configureMeetDistrictHeader(controller: FurnitureForm_ViewController, element: TextViewFormField) {
            element.z0(controller.getString(R.string.furniture_form_meet_district))
            element.e0(false)
            element.Z(false)
            element.setVisible(false)
        }

        /**
         * onDealTypeSelected compares the chosen id with donateItems[1].id, so the message field
         * is tied to the second option, id "1".
         */
        fun donateOptions(controller: FurnitureForm_ViewController): List<CategoryItem2> {
            return listOf(
                CategoryItem2("0", controller.resources.getString(R.string.furniture_form_donate_off)),
                CategoryItem2("1", controller.resources.getString(R.string.furniture_form_donate_on))
            )
        }

        // Colours the last 10 characters of the label red
        fun highlightOverLimit(element: SpannableFormElement, newValue: String?, baseFormElement: BaseFormElement<String>) {
            val spannable = SpannableString(newValue)
            // The span starts at length minus 10, with a floor of 0. Example: a 25-character text
            // is coloured from 15 to 25, while a 6-character text is coloured in full from 0 to 6.
            spannable.setSpan(ForegroundColorSpan(Color.RED), if (((newValue?.length) ?: 0) - 10 > 0) ((newValue?.length) ?: 0) - 10 else 0, newValue?.length ?: 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            element.text = spannable
        }

        /**
         * Same rule as updateHasTextState: containerVisible is true only for non-empty text, and
         * null counts as empty.
         */
        fun updateRequiredState(element: FormCustomEditTextElement, newValue: String?, baseFormElement: BaseFormElement<String>) {
            element.containerVisible = (newValue?.length ?: 0) > 0
        }

        /**
         * The header is set up with setVisible(false), and then G0 receives true only in Renew.
         */
        fun configureExpiryDateHeader(controller: FurnitureForm_ViewController, element: TextViewFormField) {
            element.z0(controller.getString(R.string.furniture_form_expiryDate))
            element.e0(false)
            element.Z(false)
            element.setVisible(false)
            element.G0(controller.action == FurnitureForm_DataModel.ACTION.Renew)
        }

        /**
         * Each new value is wrapped in a SpannableString so that highlightOverLimit can colour its
         * tail.
         */
        fun configureExpiryDateLabel(controller: FurnitureForm_ViewController, element: SpannableFormElement) {
            element.e0(false)
            element.G0(controller.action == FurnitureForm_DataModel.ACTION.Renew)
            element.T().add { newValue, baseFormElement ->
                highlightOverLimit(element, newValue, baseFormElement)
            }
        }

        /**
         * Renew builds only the ads type section, so that section is numbered "1" there and "4"
         * everywhere else.
         */
        fun configureAdsTypeNumberedHeader(controller: FurnitureForm_ViewController, element: LabeledTextFormElement) {
            element.z0(controller.getString(R.string.furniture_form_ads_type))
            element.E0(if (controller.action == FurnitureForm_DataModel.ACTION.Renew) "1" else "4")
            element.e0(false)
            element.Z(false)
        }

        /**
         * Called from the success dialog in didSubmitFurnitureForm, where json is the chair id the
         * server returned. The delegate is optional, but the form is popped either way.
         */
        fun onUpdateConfirmed(controller: FurnitureForm_ViewController, json: String?, dialog: DialogInterface, which: Int) {
            controller.delegate?.didUpdateFurniture(json, controller.action)
            controller.parentFragmentManager.popBackStack()
        }

        /**
         * Whether the English contact names are required depends on the auto-translate id, so both
         * are validated again each time the segment changes.
         */
        fun onContactSegmentChanged(
            controler: FurnitureForm_ViewController,
            formBuilder: FormBuilder,
            item: CategoryItem2?,
            element: BaseFormElement<*>
        ) {
            controler.validateElement(formBuilder.getFormElement(FormTag.ContactNameEng_1.ordinal))
            controler.validateElement(formBuilder.getFormElement(FormTag.ContactNameEng_2.ordinal))
        }

        /**
         * Runs in two steps: validation and collection come first, then the photo upload check,
         * and each step shows its own dialog when it fails. New, Copy and Renew add the deduction
         * message to the confirm dialog, and Edit shows an empty message.
         */
        fun onNextAction(controler: FurnitureForm_ViewController, value: String?, element: BaseFormElement<*>) {
            Log.i(controler.logTag, "nextAction :")

            // validateAndCollectParams also rebuilds extraFields, so the logged form data and the
            // later submit both use the values collected here.
            if (!controler.validateAndCollectParams())
                return
            if (!controler.checkPicturesUploaded())
                return
            Log.i(controler.logTag, "formData :${AppUtils.buildQueryString(controler.extraFields)}")
            val message = if (controler.actionType == FurnitureForm_DataModel.ACTION.New || controler.actionType == FurnitureForm_DataModel.ACTION.Copy
                || controler.actionType == FurnitureForm_DataModel.ACTION.Renew
            )
                "${controler.context?.getString(R.string.form_confirm_deduct_garvinex_msg)}" else ""
            AppUtils.showConfirmDialog(
                controler,
                controler.requireContext(),
                controler.getString(R.string.common_confirm) + " " + controler.getString(R.string.common_submit) + "?",
                message,
                controler.createSubmitAction()
            )
        }

        /**
         * The counter starts at "0/100" from contactLimit, and onItemNameEngChanged keeps it
         * current.
         */
        fun buildEnglishTextCounter(controler: FurnitureForm_ViewController, element: FormTextViewElement) {
            element.i0(Gravity.END)
            element.e0(true)
            element.z0(controler.getString(R.string.form_translate_eng))
            element.B0((Color.GRAY))
            element.A0((Color.GRAY))
            element.E0(("0/" + controler.contactLimit))
            element.j0(false)
            element.y0(false)
            element.v0(EdgeInsets(16, 3, 16, 0))
            element.T().add { value, element ->
                onNoOpInput(value, element)
            }
        }

        /**
         * The counter shows "length/titleChiMaxLength"; for example, a four-character title gives
         * "4/20". After validation, the translate button colour is worked out from this title and
         * the English title.
         */
        fun onTitleChiChanged(
            element: FormCustomEditTextElement,
            formBuilder: FormBuilder,
            controler: FurnitureForm_ViewController,
            value: String?,
            element1: BaseFormElement<*>
        ) {
            element.containerVisible = (value?.length ?: 0) > 0
            val counter = formBuilder.getFormElement(FormTag.TitleChiCounter.ordinal) as FormTextViewElement
            counter.E0(((value?.length ?: 0).toString() + "/" + controler.titleChiMaxLength))
            controler.validateElement(element1)
            controler.updateButtonColor(
                value,
                (formBuilder.getFormElement(FormTag.TitleEng.ordinal) as FormCustomEditTextElement).R(),
                formBuilder.getFormElement(FormTag.TranslateTitle.ordinal) as FormButtonElement
            )
        }

        /**
         * The body is empty, so this required header keeps the builder's defaults; it is the last
         * element of the ads and terms block.
         */
        fun buildEmptyHeader(element: TextViewFormField) {
            //Empty header
        }

        fun buildTitleHeader(
            controller: FurnitureForm_ViewController,
            titleHeader: TextViewFormField
        ) {

            // Adding a Header
            titleHeader.z0(controller.resources.getString(R.string.furniture_form_title))
            titleHeader.e0(false)
            titleHeader.Z(false)
            titleHeader.setVisible(true)
        }

        fun buildAutoTranslateHeader(
            controller: FurnitureForm_ViewController,
            autoTranslateHeader: TextViewFormField
        ) {

            // Adding a Header
            autoTranslateHeader.z0(controller.getString(R.string.furniture_form_auto_translate))
            autoTranslateHeader.e0(false)
            autoTranslateHeader.Z(false)
            autoTranslateHeader.setVisible(false)
        }

        /**
         * The handler updates the title counter, the validation text and the translate title
         * button on every change.
         */
        fun buildTitleChiField(
            controler: FurnitureForm_ViewController,
            formBuilder: FormBuilder,
            textInput: FormCustomEditTextElement
        ) {


            textInput.i0(Gravity.START);
            textInput.f0(false);
            textInput.e0(false);
            textInput.Z(false);
            textInput.w0(100)
            textInput.n0(controler.getString(R.string.furniture_form_title) + "(" + controler.getString(R.string.form_translate_chi) + ")")
            textInput.y0(true);
            textInput.q0(6)
            textInput.s0(1)


            // Setting up the rules
            textInput.T().add { newValue, formElement ->
                onTitleChiChanged(
                    textInput,
                    formBuilder,
                    controler,
                    newValue,
                    formElement
                )
            }
        }

        /**
         * Text changes go to onDescriptionChanged, which validates through validateElement's
         * ContactNameChi_1 rule: it must not be blank and may be at most 8 characters.
         */
        fun buildContactNameChiField(
            controler: FurnitureForm_ViewController,
            textInput: FormCustomEditTextElement
        ) {

            textInput.i0(Gravity.START)
            textInput.f0(false)
            textInput.e0(false)
            textInput.Z(false)
            textInput.x0(1)
            textInput.n0(controler.getString(R.string.contactInfo_name) + "(" + controler.getString(R.string.form_translate_chi) + ")")
            textInput.y0(true)
            textInput.q0(6)
            textInput.s0(1)

            // Setting up the rules
            textInput.T().add { newValue, formElement ->
                onDescriptionChanged(
                    textInput,
                    controler,
                    newValue,
                    formElement
                )
            }
        }

        /**
         * The auto-translate segment starts on index 1, id "1", so by default the English contact
         * names are required whenever this segment exists.
         */
        fun buildFirstSegmented(controler: FurnitureForm_ViewController, formBuilder: FormBuilder, element: FormSegmentedElement<CategoryItem2>) {
            element.options = (controler.autoTranslateItems)
            element.E0(controler.autoTranslateItems[1])
            element.F0(ContextCompat.getColor(
                controler.requireContext(),
                R.color.color_hse28green
            ))
            element.tintColor = (ContextCompat.getColor(
                controler.requireContext(),
                R.color.color_hse28green
            ));
            element.fillSize = (true)
            element.e0(false)
            element.marginDp = (8f)
            element.textSize = (12f)
            element.v0(EdgeInsets(16, 0, 16, 0))
            element.T().add { item, formElement ->
                onContactSegmentChanged(
                    controler,formBuilder,item,formElement)
            }
        }

        /**
         * Starts on negotiableItems[0], id "0", the value isFormComplete treats as untouched.
         */
        fun buildSecondSegmented(controler: FurnitureForm_ViewController, segmented: FormSegmentedElement<CategoryItem2>) {
            segmented.options = (controler.negotiableItems)
            segmented.E0(controler.negotiableItems[0])
            segmented.F0(ContextCompat.getColor(
                controler.requireContext(),
                R.color.color_hse28green
            ))
            segmented.tintColor = (ContextCompat.getColor(
                controler.requireContext(),
                R.color.color_hse28green
            ))
            segmented.fillSize = (true)
            segmented.e0(true)
            segmented.marginDp = (8f)
            segmented.textSize = (12f)
            segmented.v0(EdgeInsets(16, 0, 16, 0))
        }

        /**
         * The button's handler runs onNextAction, the same validate, check pictures and confirm
         * path that the toolbar submit uses.
         */
        fun buildSubmitButton(controler: FurnitureForm_ViewController, button: FormButtonElement) {
            button.E0(controler.getString(R.string.common_submit))
            button.F0(
                controler.requireContext().getColor(
                    R.color.color_white
                )
            )
            button.Y(controler.requireContext().getColor(
                R.color.color_hse28green
            ))
            button.e0(false)
            button.T().add { value, element -> onNextAction(controler, value, element) }
        }

        /**
         * Empty handler used as a placeholder for counter elements.
         */
        private fun onNoOpInput(value: String?, formEement: BaseFormElement<*>) {
        }

        /**
         * Numbered "2", the contact section between basic data and pictures.
         */
        fun buildContactHeader(controller: FurnitureForm_ViewController, columnHeader: LabeledTextFormElement) {

            // Adding a Header
            columnHeader.z0(controller.getString(R.string.furniture_form_contact))
            columnHeader.E0( "2");
            columnHeader.e0(false)
            columnHeader.Z(false)
        }

        fun buildContactNameHeader(controller: FurnitureForm_ViewController, columnHeader: TextViewFormField) {

            // Adding a Header

            columnHeader.z0(controller.resources.getString(R.string.furniture_form_contact_1))
            columnHeader.e0(false)
            columnHeader.Z(false)
            columnHeader.setVisible(true)
        }

        /**
         * Unlike the other edit fields here, this one gets an explicit focusable = true.
         */
        fun buildPriceField(controler: FurnitureForm_ViewController, priceField: FormCustomEditTextElement) {


            priceField.i0(Gravity.START);
            priceField.f0(false)
            priceField.e0(false)
            priceField.Z(false)
            priceField.n0(controler.getString(R.string.furniture_form_price))
            priceField.y0(true)
            priceField.w0(24)
            priceField.x0(1)
            priceField.q0(6)
            priceField.s0(3)
            priceField.focusable = true
            priceField.type = FormCustomEditTextElement.TYPE.Price
            // Setting up the rules
            priceField.T().add { newValue, formElement ->
                validateRequiredField(
                    priceField,
                    controler,
                    newValue,
                    formElement
                )
            }
        }

        /**
         * Before the fragment has a context, light grey and grey are used in place of the resource
         * colours.
         */
        fun buildHeaderColors(controler: FurnitureForm_ViewController, section: FormHeader) {
            section.B0(controler.context?.let { ContextCompat.getColor(it, R.color.color_HeaderGary) } ?: Color.LTGRAY)
            section.Y(if (controler.context != null) ContextCompat.getColor(controler.requireContext(), R.color.color_HeaderBg) else Color.GRAY)
        }

        fun validateRequiredField(
            button: FormCustomEditTextElement,
            controler: FurnitureForm_ViewController,
            value: String?,
            formElement: BaseFormElement<*>
        ) {
            // Validating the field
            button.containerVisible = (value?.length ?: 0) > 0

            // A null value becomes the text "null" through toString(), so it passes this check;
            // only blank text gets the form_required message.
            if (value.toString().trim().isNotEmpty()) {
                formElement.k0(null)  // Field valid
            } else {
                // Field invalid
                formElement.k0(controler.getString(R.string.form_required))
            }
        }

        @JvmStatic
        fun onFormLoaded(controller: FurnitureForm_ViewController) {
            val selected = (controller.formBuilder.getFormElement(FormTag.Category.ordinal) as FormPickerDropDownElement<*>).R() as CategoryItem2?
            val size = selected?.subCategories?.size ?: 0
            if (size > 0 && controller.action == FurnitureForm_DataModel.ACTION.New) {
                Handler().postDelayed({ clickSubCategory(controller) }, 500)
            }
        }

        @JvmStatic
        fun onItemNameChanged(controller: FurnitureForm_ViewController, s: String?, element: BaseFormElement<*>) {
            controller.validateBilingualField(FormTag.ItemNameChi.ordinal, FormTag.ItemNameEng.ordinal, controller.defaultSpan, controller.contactLimit)
        }

        @JvmStatic
        fun onDescriptionChanged(element: FormCustomEditTextElement, controller: FurnitureForm_ViewController, s: String?, formElement: BaseFormElement<*> ) {
            element.containerVisible = (s?.length ?: 0) > 0
            controller.validateElement(formElement)
        }

        @JvmStatic
        fun configureTitleField(controller: FurnitureForm_ViewController, formBuilder: FormBuilder, element: FormCustomEditTextElement) {
            element.apply {
                i0(Gravity.START)
                f0(false)
                Z(false)
                k0(null)
                w0(300)
                x0(10)
                n0(controller.getString(R.string.furniture_form_title) + "(" + controller.getString(R.string.form_translate_eng) + ")")
                y0(true)
                q0(6)

                T().add { s, formElement ->
                    onTitleChanged(element, formBuilder, controller, s, formElement)
                }
            }
        }

        @JvmStatic
        fun onTitleChanged(element: FormCustomEditTextElement, formBuilder: FormBuilder, controller: FurnitureForm_ViewController, s: String?, formElement: BaseFormElement<*>) {
            element.containerVisible = (s?.length ?: 0) > 0
            (formBuilder.getFormElement(FormTag.TitleEngCounter.ordinal) as FormTextViewElement).E0("${s?.length ?: 0}/${controller.maxShortTextLength}")
            controller.validateElement(formElement)

            controller.updateButtonColor((formBuilder.getFormElement(FormTag.TitleChi.ordinal) as FormCustomEditTextElement).R(), s, formBuilder.getFormElement(FormTag.TranslateTitle.ordinal) as FormButtonElement)
        }

        @JvmStatic
        fun configureTranslateChiField(controller: FurnitureForm_ViewController, element: FormTextViewElement) {
            element.apply {
                i0(Gravity.END)
                e0(true)
                z0(controller.getString(R.string.form_translate_chi))
                B0(Color.GRAY)
                A0(Color.GRAY)
                E0("0/${controller.titleChiMaxLength}")
                j0(false)
                y0(false)
                v0(EdgeInsets(16, 3, 16, 0))
                T().add { s, formElement -> ignoreChange(s, formElement) }
            }
        }

        @JvmStatic
        fun configureTranslateButton(controller: FurnitureForm_ViewController, element: FormButtonElement) {
            element.apply {
                E0(controller.getString(R.string.form_translate))
                e0(false)
                val initialColor = ContextCompat.getColor(controller.requireContext(), R.color.color_LightGray)
                F0(initialColor)

                T().add { s, formElement ->
                    onItemNameChanged(controller, s, formElement)
                }
            }
        }

        @JvmStatic
        fun configureContactNameEngField(controller: FurnitureForm_ViewController, element: FormCustomEditTextElement) {
            element.apply {
                i0(Gravity.START)
                f0(false)
                e0(true)
                Z(false)
                x0(1)
                n0(controller.getString(R.string.contactInfo_name) + "(" + controller.getString(R.string.form_translate_eng) + ")")
                y0(true)
                q0(6)

                T().add { s, formElement ->
                    onContactNameChanged(element, controller, s, formElement)
                }
            }
        }

        @JvmStatic
        fun onContactNameChanged(element: FormCustomEditTextElement, controller: FurnitureForm_ViewController, s: String?, formElement: BaseFormElement<*>) {
            element.containerVisible = (s?.length ?: 0) > 0
            controller.validateElement(formElement)
        }

        @JvmStatic
        fun configurePhoneField(controller: FurnitureForm_ViewController, element: FormCustomEditTextElement) {
            element.apply {
                i0(Gravity.START)
                f0(false)
                e0(true)
                Z(false)
                x0(1)
                n0(controller.getString(R.string.contactInfo_phone))
                y0(true)
                q0(6)
                s0(3)

                T().add { s, formElement ->
                    onPhoneChanged(element, controller, s, formElement)
                }
            }
        }

        @JvmStatic
        fun ignoreChange(s: String?, element: BaseFormElement<*>) {
            // No action needed
        }

        /**
         * Handler for a button that only closes its dialog.
         */
        private fun ignoreDialogConfirm(di: DialogInterface, i: Int) {  }

        private fun ignoreDialogCancel(di: DialogInterface, i: Int) {  }

        /**
         * The switch values are "1" for on and "0" for off, starting at "0"; the same strings are
         * sent as chair_contact_whatsapp.
         */
        fun setupWhatsappSwitch(frag: FurnitureForm_ViewController, field: TextFormElement2)
        {
            val value = frag.getString(R.string.contactInfo_action_whatsapp)
            field.z0(String.format(value, ""))
            field.onValue = "1"
            field.offValue = "0"
            field.E0("0")
            field.e0(true)
            field.x0(1)
            field.j0(true)
        }

        /**
         * Every edit runs the phone rule in validateElement, which parses the number again.
         */
        fun onPhoneChanged(field: FormCustomEditTextElement, frag: FurnitureForm_ViewController, _value: String?, element: BaseFormElement<*>)
        {
            field.containerVisible = (_value?.length ?: 0) > 0
            frag.validateElement(element)
        }

        /**
         * If m() is not a TextView the cast gives null and no click happens.
         */
        fun clickSubCategory(frag: FurnitureForm_ViewController)
        {
            val element = frag.formBuilder.getFormElement(FormTag.SubCategory.ordinal) as FormPickerDropDownElement<CategoryItem2>
            val view = element.m() as? TextView
            view?.performClick()
        }

        /**
         * The Chinese item name's handler keeps its counter and the item-name translate button up
         * to date.
         */
        fun setupItemNameField(frag: FurnitureForm_ViewController, formBuilder: FormBuilder, field: FormCustomEditTextElement)
        {
            field.i0(Gravity.START)
            field.f0(false)
            field.e0(false)
            field.Z(false)
            field.w0(100)
            field.n0(frag.getString(R.string.furniture_form_item_name) + "(" + frag.getString(R.string.form_translate_chi) + ")")
            field.y0(true)
            field.q0(6)
            field.T().add { _value, element -> onItemNameChanged2(field, formBuilder, frag, _value, element) }
        }

        /**
         * The counter shows "length/maxItemNameLength"; for example, three characters give
         * "3/100". Once the element has been validated, the translate button colour is worked out
         * against the English item name.
         */
        fun onItemNameChanged2(field: FormCustomEditTextElement, formBuilder:FormBuilder, frag: FurnitureForm_ViewController, _value: String?, element: BaseFormElement<*>)
        {
            field.containerVisible = (_value?.length ?: 0) > 0
            val counter = formBuilder.getFormElement(FormTag.ItemNameChiCounter.ordinal) as FormTextViewElement
            counter.E0("${_value?.length ?: 0}/${frag.maxItemNameLength}")

            frag.validateElement(element)

            var engField = formBuilder.getFormElement(FormTag.ItemNameEng.ordinal) as FormCustomEditTextElement
            frag.updateButtonColor(_value, engField.R(), formBuilder.getFormElement(FormTag.TranslateItemName.ordinal) as FormButtonElement)

        }

        /**
         * This is the TitleEng counter; maxTranslationLength equals maxShortTextLength, so it
         * starts at "0/30".
         */
        fun setupTranslationField(frag: FurnitureForm_ViewController, field: FormTextViewElement)
        {
            field.i0(Gravity.END)
            field.e0(true)
            field.z0(frag.getString(R.string.form_translate_eng))
            field.B0(Color.GRAY)
            field.A0(Color.GRAY)
            field.E0("0/${frag.maxTranslationLength}")
            field.j0(false)
            field.y0(false)
            field.v0(EdgeInsets(16, 3, 16, 0))
            field.T().add { _value, element -> ignoreTranslationChange(_value, element) }
        }

        fun ignoreTranslationChange(_value: String?, element: BaseFormElement<*>) {}

        /**
         * The Boolean result is dropped; calling this only shows the upload dialogs when photos
         * are pending or have failed.
         */
        fun checkPicturesThenExit(frag: FurnitureForm_ViewController)
        {
            frag.checkPicturesUploaded()
        }

        /**
         * The options are the categories list as filled by didRequestData before the form is
         * built.
         */
        fun setupCategoryDropDown(frag: FurnitureForm_ViewController, formBuilder: FormBuilder, field: FormPickerDropDownElement<CategoryItem2>)
        {
            field.z0(frag.getString(R.string.furniture_form_category))
            field.e0(false)
            field.dialogTitle = (frag.getString(R.string.furniture_form_category))
            field.options = frag.categories
            field.E0(CategoryItem2("", "--", null))
            field.y0(true)
            field.G0(true)
            field.T().add { _value, element -> onCategorySelected(formBuilder, frag, _value, element) }
        }

        fun onCategorySelected(formBuilder: FormBuilder, frag: FurnitureForm_ViewController, _value: CategoryItem2?, element: BaseFormElement<*>)
        {
            println("Category: $_value  - isSub:${_value?.subCategories}")
            // A category whose sub-item list is null or empty takes the else branch.
            if ((_value?.subCategories?.size ?: 0) > 0)
            {
                val subCategoryFormElement = formBuilder.getFormElement(FormTag.SubCategory.ordinal) as FormPickerDropDownElement<CategoryItem2>
                subCategoryFormElement.G0(true)
                subCategoryFormElement.dialogTitle = (_value?.name)
                subCategoryFormElement.options = _value?.subCategories
                // Preselects the last sub-item. From didRequestData, that is the "ANY" entry,
                // because each child is inserted ahead of it: [ANY], then [A, ANY], then [A, B,
                // ANY].
                val preSelectedCategory = _value?.subCategories?.get(_value.subCategories!!.count() - 1)
                subCategoryFormElement.E0(preSelectedCategory)
                val textView = subCategoryFormElement.m() as? TextView
                textView?.setText(preSelectedCategory?.name)

                // Runs the same check as the initial load, so a new listing opens the sub-category
                // picker after the delay.
                onFormLoaded(frag)
            }
            else
            {
                val subCategoryFormElement = formBuilder.getFormElement(FormTag.SubCategory.ordinal) as FormPickerDropDownElement<CategoryItem2>
                subCategoryFormElement.G0(false)
                // The options are cleared and the "ANY" placeholder is put back, so no stale
                // sub-category id is collected.
                subCategoryFormElement.options = null
                subCategoryFormElement.E0(CategoryItem2("ANY", "(${frag.resources.getString(R.string.common_any)})", null))
            }
        }

        fun submitForm(frag: FurnitureForm_ViewController)
        {
            // Copy is switched to New before sending, and the field keeps that value, so back
            // handling afterwards behaves as for a new listing.
            if (frag.action == ACTION.Copy)
            {
                frag.action = ACTION.New
            }

            frag.showLoadingDialog()
            // Sends the extraFields built by the last validateAndCollectParams run; with no data
            // model nothing is sent, though the loading dialog has already been shown.
            frag.dataModel?.submitForm(frag.action, frag.extraFields)
        }

        // Shows the element's container only once some text has been entered.
        private fun setRequiredStateFromText(
            element1: FormCustomEditTextElement,
            s: String?,
            element: BaseFormElement<String>
        ) {
            // Used by the brand field; null text counts as empty.
            element1.containerVisible = (s?.length ?: 0) > 0
        }
    }

    // Each call makes a new lambda holding this fragment; the lambda goes through exitForm, which
    // checks isAdded.
    private fun createPopAction(): () -> Unit {
        return { exitForm(this) }
    }

    // Passed to the upload failure dialog in didFailSubmitWithError as one of its actions.
    private fun createFillAction(): () -> Unit {
        return { fillFormValues(this) }
    }

    // Handed to ActionRunner in onViewCreated and in handleBackStackChanged.
    private fun createBackAction(): () -> Unit {
        return { handleBackPressed(this) }
    }

    // Told about the result by onUpdateConfirmed after a submit succeeds; formDelegate and
    // setDelegate write the same field.
    var delegate: FurnitureForm_ViewControllerDelegate? = null

    // === Form builder ===
    lateinit var formBuilder: FormBuilder

    var formId: String? = null

    var formCode: String? = null

    lateinit var recyclerView: RecyclerView

    var selectedCategoryId: String? = null

    var selectedSubCategoryId: String? = null

    var selectedConditionId: String? = null

    var selectedPosition: Int? = null

    var contactName: String? = null

    var contactPhone: String? = null

    var contactEmail: String? = null

    var contactWhatsapp: String? = null

    var bottomLayout: RelativeLayout? = null

    var headerTextView: TextView? = null

    var subtitleTextView: TextView? = null

    var counterTextView: TextView? = null

    var hintTextView: TextView? = null

    // Set by openPhotoPicker to the picker element's H(); fillFormValues reads it with !!, so it
    // must be set before that action runs.
    var elementId: Int? = null

    val logTag: String = "FurnitureFormVC"

    val titleMaxLength: Int = 28

    // The limit for both Chinese contact names, on the first contact and the second.
    val contactNameChiMaxLength: Int = 8

    val contactNameEngMaxLength: Int = 30

    val brandMaxLength: Int = 35

    val shortDescMaxLength: Int = 250

    val descMaxLength: Int = 500

    val longDescMaxLength: Int = 3000

    val maxShortTextLength: Int = 30

    val contactValueMaxLength: Int = 30

    // Created on first use through requireContext(), which is the first phone validation after the
    // fragment is attached.
    private val phoneNumberUtil by lazy { PhoneNumberUtil.createInstance(requireContext()) }

    val maxPhotos: Int = 6

    // Lazy, so the first access fixes the value; createDataModel returns null if the fragment has
    // no context at that point.
    val dataModel by lazy { createDataModel(this) }

    // Delivers upload results to didSubmitPhotos and is used again by onRetryUploadClicked and
    // didSelectPic.
    private val photoPickerDataModel by lazy { context?.let { PhotoPicker_DataModel(it) } }

    // === Data Model ===
    private val memberDataModel by lazy { context?.let { Member_DataModel(it) } }

    var photoUrlMap: Map<Uri, String> = mutableMapOf<Uri, String>()

    // Read once when the fragment is constructed, so changing the app language afterwards does not
    // affect an open form.
    val formTitle: String =
        DefaultsKeys().appLang

    // True only for Simplified or Traditional Chinese. It decides whether the auto-translate
    // header and segment are built, and how validateElement treats the English contact names.
    val autoTranslateEnabled: Boolean =
        formTitle == APP_LANG.Simplified_Chi.app_lang || formTitle == APP_LANG.Traditional_Chi.app_lang

    // Set through setAction before the view is created; configureForm, validation and the toolbar
    // all branch on it.
    var action: FurnitureForm_DataModel.ACTION = FurnitureForm_DataModel.ACTION.New

    val imageUriCounts: MutableMap<Uri, Int> = mutableMapOf<Uri, Int>()

    var listItems: List<CategoryItem2> = mutableListOf<CategoryItem2>()

    var sectionOptions: List<FurniturePic> = mutableListOf<FurniturePic>()

    // Replaced by the server's contact list in didRequestData.
    var contacts: MutableList<FurnitureContact> = mutableListOf()

    // Cleared and refilled by validateAndCollectParams in form element order, with form_token and
    // chair_id first; submitForm sends it and getPairOptions returns this same list.
    var extraFields : MutableList<Pair<String, String>> = mutableListOf()

    // Lazy, so setHtmlVC must be called before onViewCreated first reads this value; after that
    // the first controller is kept.
    val htmlController by lazy { adapter ?: FurnitureDetailHtmlViewController.createController() }

    // Rebuilt in didRequestData; the category dropdown holds a reference to the list object built
    // before buildForm.
    var categories: MutableList<CategoryItem2> = mutableListOf()

    var subCategories: List<CategoryItem2> = mutableListOf<CategoryItem2>()

    // Lazy because the option labels need resources, which are available only once the fragment is
    // attached.
    val negotiableItems by lazy { createNegotiableOptions() }

    val donateItems by lazy { donateOptions(this) }

    val brandNewItems by lazy { createBrandNewOptions(this) }

    val autoTranslateItems by lazy { createAutoTranslateOptions(this) }

    val contactHiddenItems by lazy { contactHiddenOptions(this) }

    /**
     * A new lazy value is made on each access, so it always reflects the current form.
     */
    private val canSubmit: Lazy<Boolean> get() = lazy { isFormComplete() }

    // Used as the limit for the Chinese item name, both in validateElement and in its counter.
    private val defaultSpan = 1000

    // Used as the limit for the English item name and as the denominator of its counter.
    private val contactLimit = 100

    // === Character limits ===
    private val titleChiMaxLength = 20

    // Filled by didRequestData; the "(any)" entry added first ends up last after the server
    // districts are inserted ahead of it.
    var districts: MutableList<CategoryItem2> = mutableListOf()

    var hintLabel: TextView? = null

    // Holds the terms html from didRequestData; onTermsLabelClicked opens a dialog only when it is
    // set.
    var chiTitle: String? = null

    // === Content Views ===
    var titleView2: TextView? = null

    // Needs recyclerView, set in onViewCreated, and needs the category, district and ads type
    // lists already filled, because configureForm passes those lists to the elements. Any
    // exception thrown here is caught by didRequestData.
    private fun buildForm() {
        formBuilder = FormBuilderFactory.form(recyclerView, FurnitureFormValueChangedListener(), true) {
            configureForm(this)
        }

        // Each registered binder draws one kind of element; they are registered right after the
        // elements themselves are created.
        formBuilder.registerCustomViewBinder(CategoryFormElements(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(FormNumberedHeaderBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(BasicFormSection(formBuilder, null).viewRenderer())
        formBuilder.registerCustomViewBinder(FormActiveLabelBinder(requireContext(), formBuilder, parentFragmentManager, null).rendererAdapter)
        formBuilder.registerCustomViewBinder(PriceFormElements(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(BrandFormElements(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(CustomEditTextRenderer(requireContext(), formBuilder, null).viewBinder)
        formBuilder.registerCustomViewBinder(FormLabelBinder(requireContext(), formBuilder, null).renderer)
        formBuilder.registerCustomViewBinder(PhotoPickerFormBuilder(requireContext(), formBuilder, R.layout.form_element_photo_picker_two).renderer)
    }

    // The order of the calls below is the order of the form elements, which also sets the scroll
    // positions and the order of the values in extraFields. New, Copy and Edit build the listing
    // sections, New, Copy and Renew build the ads type and terms sections, and the submit button
    // and styled header are always added. Any tag left unbuilt for an action must not be looked
    // up.
    fun configureForm(formBuilder: FormBuilder) {
        if (action == FurnitureForm_DataModel.ACTION.New || action == FurnitureForm_DataModel.ACTION.Copy || action == FurnitureForm_DataModel.ACTION.Edit) {
            buildNumberedHeaderElement(formBuilder) {
                configureBasicHeader(it)
            }
            // 分類
            buildRequiredHeaderElement(formBuilder) {
                configureCategoryHeader(it)
            }
            // The dropdown is built with FormTag.Category.ordinal as its tag; every FormTag
            // element here is found again later by that ordinal.
            FormBuilderFactory.buildDropDownElement<CategoryItem2>(formBuilder, FormTag.Category.ordinal) {
                setupCategoryDropDown(this, formBuilder, it)
            }
            FormBuilderFactory.buildDropDownElement<CategoryItem2>(formBuilder, FormTag.SubCategory.ordinal) {
                setupSubCategoryDropDown(this, it)
            }
            // 傢俬名稱
            buildRequiredHeaderElement(formBuilder) {
                configureItemNameHeader(it)
            }
            buildCustomEditText(formBuilder, FormTag.ItemNameChi.ordinal) {
                setupItemNameField(this, formBuilder, it)
            }
            FormBuilderFactory.buildTextViewElement(formBuilder, FormTag.ItemNameChiCounter.ordinal) {
                configureDescriptionText(it)
            }
            // The English item name is set up by a member method and not a companion helper,
            // because its handler calls member methods directly.
            buildCustomEditText(formBuilder, FormTag.ItemNameEng.ordinal) {
                configureItemNameField(formBuilder, it)
            }
            FormBuilderFactory.buildTextViewElement(formBuilder, FormTag.ItemNameEngCounter.ordinal) {
                buildEnglishTextCounter(this, it)
            }
            FormBuilderFactory.buildButtonElement(formBuilder, FormTag.TranslateItemName.ordinal) {
                configureTranslateButton(this, it)
            }
            // 免費贈送
            buildHeaderElement(formBuilder) {
                configureDonateLabel(it)
            }
            // The donate segment's handler shows or hides the DonateMsg field built just after it.
            FormBuilderFactory.buildSegmentedElement<CategoryItem2>(formBuilder, FormTag.Donate.ordinal) {
                configureSegmentedControl(formBuilder, it)
            }
            buildCustomEditText(formBuilder, FormTag.DonateMsg.ordinal) {
                configureDonateMessageField(it)
            }
            // 售價
            buildRequiredHeaderElement(formBuilder) {
                configurePriceHeader(it)
            }
            buildCustomEditText(formBuilder, FormTag.Price.ordinal) {
                buildPriceField(this, it)
            }
            FormBuilderFactory.buildSegmentedElement<CategoryItem2>(formBuilder, FormTag.PriceNegotiable.ordinal) {
                buildSecondSegmented(this, it)
            }
            // 標題
            buildRequiredHeaderElement(formBuilder) {
                buildTitleHeader(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.TitleChi.ordinal) {
                buildTitleChiField(this, formBuilder, it)
            }
            FormBuilderFactory.buildTextViewElement(formBuilder, FormTag.TitleChiCounter.ordinal) {
                configureTranslateChiField(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.TitleEng.ordinal) {
                configureTitleField(this, formBuilder, it)
            }
            FormBuilderFactory.buildTextViewElement(formBuilder, FormTag.TitleEngCounter.ordinal) {
                setupTranslationField(this, it)
            }
            FormBuilderFactory.buildButtonElement(formBuilder, FormTag.TranslateTitle.ordinal) {
                configureTranslateTitleButton(it)
            }
            // 詳細描述
            buildRequiredHeaderElement(formBuilder) {
                configureFurnitureDescHeader(it)
            }
            buildCustomEditText(formBuilder, FormTag.DescChi.ordinal) {
                configureChiDescField(it)
            }
            FormBuilderFactory.buildTextViewElement(formBuilder, FormTag.DescChiCounter.ordinal) {
                configureChiDescCounter(it)
            }
            buildCustomEditText(formBuilder, FormTag.DescEng.ordinal) {
                configureEngDescField(it)
            }
            FormBuilderFactory.buildTextViewElement(formBuilder, FormTag.DescEngCounter.ordinal) {
                configureEngDescCounter(it)
            }
            FormBuilderFactory.buildButtonElement(formBuilder, FormTag.TranslateDesc.ordinal) {
                configureTranslateDescButton(it)
            }
            // 品牌
            buildRequiredHeaderElement(formBuilder) {
                configureBrandHeader(it)
            }
            buildCustomEditText(formBuilder, FormTag.Brand.ordinal) {
                configureBrandEditText(it)
            }
            // 新擺 / 二手
            buildRequiredHeaderElement(formBuilder) {
                setupBrandNewHeader(this, it)
            }
            FormBuilderFactory.buildSegmentedElement<CategoryItem2>(formBuilder, FormTag.Brandnew.ordinal) {
                setupSegmentedControl(this, it)
            }
            // 購買日
            buildRequiredHeaderElement(formBuilder) {
                setupPurchasedDateHeader(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.PurchasedDate.ordinal) {
                setupPurchasedDateField(this, it)
            }
            // 購買原價
            buildRequiredHeaderElement(formBuilder) {
                setupPurchasedPriceHeader(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.PurchasedPrice.ordinal) {
                setupPurchasedPriceField(this, it)
            }
            // 交收地區
            buildRequiredHeaderElement(formBuilder) {
                configureMeetDistrictHeader(this, it)
            }
            FormBuilderFactory.buildDropDownElement<CategoryItem2>(formBuilder, FormTag.District.ordinal) {
                configureDistrictDropDown(this, formBuilder, it)
            }
            FormBuilderFactory.buildDropDownElement<CategoryItem2>(formBuilder, FormTag.SubDistrict.ordinal) {
                configureDistrictDropDown(it)
            }
            // 交收方法
            buildRequiredHeaderElement(formBuilder) {
                configureWayToDealHeader(it)
            }
            buildCustomEditText(formBuilder, FormTag.WayToDeal.ordinal) {
                configureWayToDealField(it)
            }
            // 可交收日期
            buildRequiredHeaderElement(formBuilder) {
                configurePreferableDateHeader(it)
            }
            buildCustomEditText(formBuilder, FormTag.PreferableDate.ordinal) {
                configurePreferableDateField(it)
            }

            // Auto translate
            if (autoTranslateEnabled) {
                buildRequiredHeaderElement(formBuilder, FormTag.AutoTranslateHeader.ordinal) {
                    buildAutoTranslateHeader(this, it)
                }
                FormBuilderFactory.buildSegmentedElement<CategoryItem2>(formBuilder, FormTag.AutoTranslate.ordinal) {
                    buildFirstSegmented(this, formBuilder, it)
                }
            }

            // 聯絡資料
            buildNumberedHeaderElement(formBuilder) {
                buildContactHeader(this, it)
            }
            buildRequiredHeaderElement(formBuilder) {
                buildContactNameHeader(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.ContactNameChi_1.ordinal) {
                buildContactNameChiField(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.ContactNameEng_1.ordinal) {
                configureContactNameEngField(this, it)
            }
            buildCustomEditText(formBuilder, FormTag.ContactPhone_1.ordinal) {
                configurePhoneField(this, it)
            }
            buildListElement(formBuilder, FormTag.ContactWhatsapp_1.ordinal) {
                setupWhatsappSwitch(this, it)
            }
            FormBuilderFactory.buildSegmentedElement<CategoryItem2>(formBuilder, FormTag.ContactHidden_1.ordinal) {
                configureContactHidden1Segment(formBuilder, it)
            }
            buildEmailElement(formBuilder, FormTag.AdshowPhoneReminder_1.ordinal) {
                configureCustomLabel(it)
            }
            // The result of U() on this tagged header is what validateAndCollectParams and the
            // second-contact handlers use to decide whether the second contact counts.
            buildRequiredHeaderElement(formBuilder, FormTag.Contact_2.ordinal) {
                configureContactHeader(it)
            }
            buildCustomEditText(formBuilder, FormTag.ContactNameChi_2.ordinal) {
                configureChiContactNameField(it)
            }
            buildCustomEditText(formBuilder, FormTag.ContactNameEng_2.ordinal) {
                configureEngContactNameField(it)
            }
            buildCustomEditText(formBuilder, FormTag.ContactPhone_2.ordinal) {
                configureContactPhoneField(it)
            }
            buildListElement(formBuilder, FormTag.ContactWhatsapp_2.ordinal) {
                configureWhatsappSwitch(it)
            }
            FormBuilderFactory.buildSegmentedElement<CategoryItem2>(formBuilder, FormTag.ContactHidden_2.ordinal) {
                configureContactHiddenSegment2(formBuilder, it)
            }
            buildEmailElement(formBuilder, FormTag.AdshowPhoneReminder_2.ordinal) {
                configureCustomLabel2(it)
            }
            // The add and remove buttons are built after the second-contact fields, so both sit
            // below them in the form.
            FormBuilderFactory.buildButtonElement(formBuilder, FormTag.ContactAdd.ordinal) {
                setupAddContactButton(this, it)
            }
            FormBuilderFactory.buildButtonElement(formBuilder, FormTag.ContactRemove.ordinal) {
                setupRemoveContactButton(this, it)
            }

            // 傢俬相片
            buildNumberedHeaderElement(formBuilder) {
                setupPictureHeader(this, it)
            }
            buildRequiredHeaderElement(formBuilder) {
                setupPhotoReminderHeader(this, it)
            }
            // Its tag, FormTag.Pics.ordinal, is also held in backgroundColor, which the photo
            // callbacks use to find this element.
            buildSectionElement(formBuilder, FormTag.Pics.ordinal) {
                setupPhotoPicker(this, it)
            }
        }

        // Edit skips this block, so an edited listing has no ads type, expiry or terms elements,
        // and their validation never runs.
        if (action == FurnitureForm_DataModel.ACTION.New || action == FurnitureForm_DataModel.ACTION.Copy || action == FurnitureForm_DataModel.ACTION.Renew) {
            // 有效日期
            buildNumberedHeaderElement(formBuilder) {
                configureAdsTypeNumberedHeader(this, it)
            }
            buildRequiredHeaderElement(formBuilder) {
                configureExpiryDateHeader(this, it)
            }
            // The text of this element is written by onAdsTypeSelected and, for Renew, by
            // didRequestData.
            buildEmailElement(formBuilder, FormTag.ExpiryDate.ordinal) {
                configureExpiryDateLabel(this, it)
            }
            // 付款
            buildRequiredHeaderElement(formBuilder) {
                configureMoneyHeader(it)
            }
            FormBuilderFactory.buildLabelElement(formBuilder) {
                configureAdsTypeLabel(it)
            }
            buildRequiredHeaderElement(formBuilder) {
                configureAdsTypeHeader(it)
            }
            // The radio list takes its items from adsTypeItems, which didRequestData fills before
            // the form is built.
            buildPhoneElement(formBuilder, FormTag.AdsType.ordinal) {
                configureRadioGroup(formBuilder, it)
            }
            // 條款
            buildHeaderElement(formBuilder, FormTag.TermNotes.ordinal) {
                configureTermsLabel(it)
            }
            buildListElement(formBuilder, FormTag.TermAgree.ordinal) {
                configureTermsSwitch(it)
            }
            buildRequiredHeaderElement(formBuilder) {
                buildEmptyHeader(it)
            }
        }

    // 提交
        FormBuilderFactory.buildButton(formBuilder) {
            buildSubmitButton(this, it)
        }

        FormBuilderFactory.buildStyledHeader(formBuilder) {
            buildHeaderColors(this, it)
        }

    }

    var adsType: String? = null

    private val descEngMaxCount = 5000

    var dateValue: String? = null

    var contactNameEng: String? = null

    var infoLayout: RelativeLayout? = null

    var infoTitleView: TextView? = null

    var infoTextView: TextView? = null

    var infoActionView: TextView? = null

    // The asterisk is set here; the requirement itself is enforced by the Price rule in
    // validateElement.
    fun configurePriceHeader(header: TextViewFormField) {
        header.z0(resources.getString(R.string.furniture_form_price))
        header.e0(false)
        header.Z(false)
        header.showAsterisk = (true)
    }

    var adsTypeItems: MutableList<FormCustomeRadioItem> = mutableListOf()

    // adsType holds the chairGarvinex value from didRequestData; when it is null, format writes
    // "null" into the label.
    fun configureAdsTypeLabel(label: FormLabelElement) {
        val labelText = getString(R.string.furniture_form_ads_type_garvinex)
        label.z0(labelText.format(adsType))

        label.e0(false)
        label.i0(Gravity.START)
    }

    // The English item name has no explicit required rule here; validateElement gives it its rules
    // under the ItemNameEng tag.
    fun configureItemNameField(builder: FormBuilder, field: FormCustomEditTextElement) {
        field.i0(Gravity.START)
        field.f0(false)
        field.Z(false)
        field.k0(null)
        field.w0(100)
        field.n0(getString(R.string.furniture_form_item_name) + "(" + getString(R.string.form_translate_eng) + ")")

        field.y0(true)
        field.q0(6)

        field.T().add { value, element ->
            onItemNameEngChanged(field, builder, value, element)
        }
    }

    // Updates the character counter and the translate button whenever the English item name changes
    fun onItemNameEngChanged(
        field: FormCustomEditTextElement,
        builder: FormBuilder,
        value: String?,
        element: BaseFormElement<String>
    ) {
        field.containerVisible = (value?.length ?: 0) > 0

        val descriptionEngMaxCount = builder.getElement<FormTextViewElement>(FormTag.ItemNameEngCounter.ordinal)

        // Example: "Sofa" gives "4/100".
        descriptionEngMaxCount.E0("${value?.length ?: 0}/${contactLimit}")

        validateElement(element)

        val chi = builder.getElement<FormCustomEditTextElement>(FormTag.ItemNameChi.ordinal).R()
        val translateButton = builder.getElement<FormButtonElement>(FormTag.TranslateItemName.ordinal)
        // The Chinese item name is passed first, as chi, and this value second, as eng.
        updateButtonColor(chi, value, translateButton)
    }

    fun configureItemNameHeader(header: TextViewFormField) {
        header.z0(resources.getString(R.string.furniture_form_item_name))
        header.e0(false)
        header.Z(false)
        header.showAsterisk = (true)
    }

    fun configureMoneyHeader(header: TextViewFormField) {
        header.z0(getString(R.string.furniture_form_garvinex))
        header.e0(false)
        header.Z(false)
        header.showAsterisk = (false)

    }

    // Same text as logTag, under the name the collecting and dialog code uses.
    private val logTag19: String get() = logTag

    // Set by setHtmlVC; when it is null, htmlController creates its own controller.
    var adapter: FurnitureDetailHtmlViewController? = null

    fun configureSegmentedControl(builder: FormBuilder, segmented: FormSegmentedElement<CategoryItem2>) {
        segmented.options = (donateItems)
        // The first deal type is the default selection, so donateItems must hold at least
        // one entry; onDealTypeSelected also reads index 1.
        segmented.E0(donateItems[0])
        // The selected and tint colours both use the same green resource.
        segmented.F0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
        segmented.tintColor = (ContextCompat.getColor(requireContext(), R.color.color_hse28green))
        segmented.fillSize = (true)
        segmented.e0(false)
        segmented.marginDp = (8.0f)
        segmented.textSize = (12.0f)
        segmented.v0(EdgeInsets(16, 0, 16, 0))
        segmented.T().add { forName, element ->
            onDealTypeSelected(builder, forName, element)
        }
    }

    // The donate message is shown only when the second deal type is selected
    fun onDealTypeSelected(builder: FormBuilder, forName: CategoryItem2?, element: BaseFormElement<CategoryItem2>) {
        val donateMsg = builder.getElement<FormCustomEditTextElement>(FormTag.DonateMsg.ordinal)
        // The cast throws on a null selection; a null id gives false. Example: choosing id "1"
        // passes true to G0, and choosing "0" passes false.
        donateMsg.G0((forName as CategoryItem2).id?.equals(donateItems[1].id) ?: false)
    }

    // The radio holds the adsTypeItems list object itself, so the items must already be filled
    // when the form is built.
    fun configureRadioGroup(builder: FormBuilder, radio: ListFormElement2) {
        radio.i0(Gravity.END)
        radio.f0(false)
        radio.e0(true)
        radio.Z(false)
        radio.items = adsTypeItems
        radio.T().add { forName, element ->
            onAdsTypeSelected(builder, forName, element)
        }
    }

    // Shows the existing and the new expiry date for the selected ads type
    fun onAdsTypeSelected(builder: FormBuilder, forName: String?, element: BaseFormElement<String>) {
        println("adsType:${forName}")
        // The loop does not stop at the first match, so if two items share the id, the last one
        // decides the text.
        adsTypeItems.forEach {

            if (it.id.equals(forName)) {
                val expiryDateText = builder.getElement<SpannableFormElement>(FormTag.ExpiryDate.ordinal)
                val expiryDate_exist =
                    String.format(getString(R.string.furniture_form_expiryDate_existing), categoryValue)
                val expiryDate_new = String.format(getString(R.string.furniture_form_expiryDate_new), it.newExpiryDate)
                expiryDateText.E0("$expiryDate_exist\n$expiryDate_new")

            }
        }
    }

    fun configureAdsTypeHeader(header: TextViewFormField) {
        header.z0(resources.getString(R.string.furniture_form_ads_type))
        header.e0(false)
        header.Z(false)
        header.showAsterisk = (true)
    }

    // The asterisk is set here; validateElement flags a category whose id is empty.
    fun configureCategoryHeader(header: TextViewFormField) {
        header.z0(resources.getString(R.string.furniture_form_category))
        header.e0(false)
        header.Z(false)
        header.showAsterisk = (true)
    }

    // Starts with G0(false); onDealTypeSelected later passes true here once the second donate
    // option is chosen.
    fun configureDonateMessageField(field: FormCustomEditTextElement) {
        field.i0(Gravity.START)
        field.f0(false)
        field.e0(false)
        field.Z(false)
        field.G0(false)
        field.n0(getString(R.string.furniture_form_donate_msg))
        field.y0(false)
        field.q0(6)
        field.s0(1)

        field.T().add { value, element ->
            onDonateMessageChanged(field, value, element)
        }
    }

    fun onDonateMessageChanged(field: FormCustomEditTextElement, value: String?, element: BaseFormElement<String>) {
        field.containerVisible = (value?.length ?: 0) > 0
    }

    // === Form value cached ===
    var categoryValue: String? = null

    // Optional field: its header has no asterisk and no validateElement rule covers it.
    fun configurePreferableDateField(field: FormCustomEditTextElement) {
        field.i0(Gravity.START)
        field.f0(false)
        field.e0(false)
        field.Z(false)
        field.n0(getString(R.string.furniture_form_preferable_date))
        field.y0(false)
        field.q0(6)
        field.s0(1)

        field.T().add { value, element ->
            onPreferableDateChanged(field, value, element)
        }
    }

    fun onPreferableDateChanged(field: FormCustomEditTextElement, value: String?, element: BaseFormElement<String>) {
        field.containerVisible = (value?.length ?: 0) > 0
    }

    fun onTermsLabelClicked(label: PickerFormElement, text: String?, element: BaseFormElement<String>) {
        Log.i(logTag19, "TermNotes label")
        // The dialog opens only when chiTitle has been set; otherwise the tap is only
        // logged. Its content is chiTitle, which holds the terms html.
        chiTitle?.let {

            val dialog = WebViewFragment()
            // The dialog title comes from the label element's I().
            dialog.title = label.I()
            dialog.content = it

            showFragment(
                R.id.furniture_form_fragment_container,
                dialog, parentFragmentManager, dialog.logTag
            )
        }
    }

    fun configurePreferableDateHeader(header: TextViewFormField) {
        header.z0(getString(R.string.furniture_form_preferable_date))
        header.e0(false)
        header.Z(false)
        header.showAsterisk = (false)
    }

    // dateValue holds the donate reminder html; without it the tap is only logged.
    fun onDonateLabelClicked(label: PickerFormElement, text: String?, element: BaseFormElement<String>) {
        Log.i(logTag19, "DonateMsg label")
        dateValue?.let {

            val dialog = WebViewFragment()
            dialog.title = label.I()
            dialog.content = it

            showFragment(
                R.id.furniture_form_fragment_container,
                dialog, parentFragmentManager, dialog.logTag
            )
        }
    }

    // The label's handler opens the donate reminder html in a web view dialog.
    fun configureDonateLabel(label: PickerFormElement) {
        label.z0(resources.getString(R.string.furniture_form_donate))

        label.primarySelection = (
            Pair(
                getString(R.string.furniture_form_donate_reminder),
                Pair("", "")
            )
        )
        label.T().add { text, element ->
            onDonateLabelClicked(label, text, element)
        }
    }

    // Tapping the label opens the terms html stored in chiTitle.
    fun configureTermsLabel(label: PickerFormElement) {
        label.z0(resources.getString(R.string.furniture_form_tNc))

        label.primarySelection = (
            Pair(
                resources.getString(R.string.furniture_form_tNc_notes),
                Pair("", "")
            )
        )

        label.textSize = 18f
        label.T().add { text, element ->
            onTermsLabelClicked(label, text, element)
        }
    }

    // The switch sends "1" or "0", starting at "0"; validateElement requires "1" for New, Copy and
    // Renew.
    fun configureTermsSwitch(switch: FormCustomSwitchElement) {
        val text = getString(R.string.furniture_form_tNc_agree).format("")
        switch.z0(text)
        switch.E0("0")
        switch.onValue = "1"
        switch.offValue = "0"
        switch.e0(false)
        switch.x0(1)
        switch.j0(true)
    }

    fun configureWayToDealHeader(header: TextViewFormField) {
        header.z0(getString(R.string.furniture_form_way_to_deal))
        header.e0(false)
        header.Z(false)
        header.showAsterisk = (false)
    }

    fun configureWayToDealField(field: FormCustomEditTextElement) {
        field.i0(Gravity.START)
        field.f0(false)
        field.e0(false)
        field.Z(false)
        field.n0(getString(R.string.furniture_form_way_to_deal))
        field.y0(false)
        field.q0(6)
        field.s0(1)

        field.T().add { value, element ->
            onWayToDealChanged(field, value, element)
        }
    }

    private fun onWayToDealChanged(field: FormCustomEditTextElement, value: String?, element: BaseFormElement<String>) {
        field.containerVisible = (value?.length ?: 0) > 0
    }

    // Member overload used for the SubDistrict dropdown. It starts on the "ANY" placeholder, and
    // its handler only logs; onDistrictSelected replaces the options and the selection.
    fun configureDistrictDropDown(dropDown: FormPickerDropDownElement<CategoryItem2>) {
        dropDown.e0(false)

        dropDown.y0(true)
        dropDown.G0(false)
        dropDown.E0(
            CategoryItem2("ANY", "(" + getString(R.string.common_any) + ")", null)
        )

        dropDown.e0(true)
        dropDown.T().add { forName, element ->
            onSubDistrictSelected(forName, element)
        }
    }

    fun onSubDistrictSelected(forName: CategoryItem2?, element: BaseFormElement<CategoryItem2>) {
        println("SubDistrict:$forName")
    }

    // Shows the sub-district dropdown only for districts that have sub-districts,
    // preselecting the last one; otherwise hides it and resets it to "any"
    fun onDistrictSelected(builder: FormBuilder, forName: CategoryItem2?, element: BaseFormElement<CategoryItem2>) {
        println("District: $forName  - isSub:${forName?.subCategories}")
        if ((forName?.subCategories?.size ?: 0) > 0) {
            val subDistrict = builder.getElement<FormPickerDropDownElement<CategoryItem2>>(FormTag.SubDistrict.ordinal)
            subDistrict.G0(true)
            subDistrict.dialogTitle = (forName?.name)
            subDistrict.options = forName?.subCategories
            // lastIndex points at the "ANY" entry that didRequestData appends after the
            // sub-districts. The "(any)" district itself has null sub-items and takes the else
            // branch.
            subDistrict.E0(forName?.subCategories?.get(forName.subCategories!!.lastIndex))
            (subDistrict.m() as? TextView)?.setText(
                forName?.subCategories?.get(forName.subCategories!!.lastIndex)?.name
            )
        } else {
            val subDistrict = builder.getElement<FormPickerDropDownElement<CategoryItem2>>(FormTag.SubDistrict.ordinal)
            subDistrict.G0(false)
            // Clearing the options and putting back "ANY" means no chair_district_id is sent from
            // this dropdown.
            subDistrict.options = null
            subDistrict.E0(
                CategoryItem2("ANY", "(" + getString(R.string.common_any) + ")", null)
            )
        }
    }

    // Numbered "1"; the contact, picture and ads type sections follow as "2", "3" and "4".
    fun configureBasicHeader(header: FormNumberedHeaderElement) {
        header.z0(resources.getString(R.string.furniture_form_basic))
        header.E0("1")
        header.e0(false)
        header.Z(false)
    }

    // Read-only alias of action, used by onNextAction.
    val actionType: FurnitureForm_DataModel.ACTION get() = action

    var containerLayout: RelativeLayout? = null

    var priceLabel: TextView? = null

    var title: TextView? = null

    var subtitleLabel: TextView? = null

    // tag of the image picker element inside the form
    var backgroundColor: Int? = FormTag.Pics.ordinal

    private val numberUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.createInstance(requireContext()) }

    private val tagValueMap: Map<Int, Int> by lazy { mutableMapOf<Int, Int>() }

    private val descChiMaxCount = 5000

    // Language against which the required-field checks are made
    private val textTag: String = APP_LANG.Traditional_Chi.app_lang

    // Sets or clears the element's error text; returns an index when an error remains
    private fun validateElement(element: BaseFormElement<*>): Int? {
        var field = element
        when (field.H()) {
            FormTag.Category.ordinal -> {
                var cateItem = field.R() as CategoryItem2
                if (cateItem.id.isNullOrEmpty()) {
                    field.k0(getString(R.string.form_required))
                } else {
                    field.k0(null)
                }
            }
            FormTag.ItemNameChi.ordinal -> {
                // Because textTag is fixed to Traditional Chinese, an empty Chinese field gets
                // form_required here, while the English fields below only reach their length
                // check.
                if (field.S().length == 0 && textTag == APP_LANG.Traditional_Chi.app_lang) {
                    field.k0(getString(R.string.form_required))
                } else if (field.S().length > defaultSpan) {
                    field.k0(getString(R.string.form_invalid_lenght).format(defaultSpan))
                } else {
                    field.k0(null)
                }
                // Each text rule ends by updating the auto-translate section, so it reacts to
                // every edit of these fields.
                updateAutoTranslateState()
            }
            FormTag.ItemNameEng.ordinal -> {
                if (field.S().length == 0 && textTag == APP_LANG.English.app_lang) {
                    field.k0(getString(R.string.form_required))
                } else if (field.S().length > contactLimit) {
                    field.k0(getString(R.string.form_invalid_lenght).format(contactLimit))
                } else {
                    field.k0(null)
                }
                updateAutoTranslateState()
            }
            FormTag.DescChi.ordinal -> {
                if (field.S().length == 0 && textTag == APP_LANG.Traditional_Chi.app_lang) {
                    field.k0(getString(R.string.form_required))
                } else if (field.S().length > descChiMaxCount) {
                    field.k0(getString(R.string.form_invalid_lenght).format(descChiMaxCount))
                } else {
                    field.k0(null)
                }
                updateAutoTranslateState()
            }
            FormTag.DescEng.ordinal -> {
                if (field.S().length == 0 && textTag == APP_LANG.English.app_lang) {
                    field.k0(getString(R.string.form_required))
                } else if (field.S().length > descEngMaxCount) {
                    field.k0(getString(R.string.form_invalid_lenght).format(descEngMaxCount))
                } else {
                    field.k0(null)
                }
                updateAutoTranslateState()
            }
            FormTag.TitleChi.ordinal -> {
                if (field.S().length == 0 && textTag == APP_LANG.Traditional_Chi.app_lang) {
                    field.k0(getString(R.string.form_required))
                } else if (field.S().length > titleChiMaxLength) {
                    field.k0(getString(R.string.form_invalid_lenght).format(titleChiMaxLength))
                } else {
                    field.k0(null)
                }
                updateAutoTranslateState()
            }
            FormTag.TitleEng.ordinal -> {
                if (field.S().length == 0 && textTag == APP_LANG.English.app_lang) {
                    field.k0(getString(R.string.form_required))
                } else if (field.S().length > maxShortTextLength) {
                    field.k0(getString(R.string.form_invalid_lenght).format(maxShortTextLength))
                } else {
                    field.k0(null)
                }
                updateAutoTranslateState()
            }
            FormTag.Donate.ordinal -> {
                when {
                    field.S().length == 0 -> field.k0( getString(R.string.form_required))
                    else -> field.k0( null)
                }
            }
            FormTag.Price.ordinal -> {
                when {
                    field.S().length == 0 -> field.k0( getString(R.string.form_required))
                    else -> field.k0( null)
                }
            }
            FormTag.ContactNameEng_1.ordinal -> {
                // With auto-translate on and id "1" selected, the name is required and may be at
                // most 30 characters; with id "0" any error is cleared. Without auto-translate the
                // name is always required.
                if (autoTranslateEnabled) {
                    // The safe-call chain gives null when nothing is selected, and
                    // null.equals("1") is false, which clears the error.
                    if (((formBuilder.getFormElement(FormTag.AutoTranslate.ordinal) as FormSegmentedElement<*>).R() as CategoryItem2?)?.id.equals("1")) {
                        if (field.S().trim().length == 0) {
                            field.k0(getString(R.string.form_required))
                        } else if (field.S().length > contactNameEngMaxLength) {
                            field.k0(getString(R.string.form_invalid_lenght).format(contactNameEngMaxLength))
                        } else {
                            field.k0(null)
                        }
                    } else {
                        field.k0(null)
                    }
                } else {
                    if (field.S().trim().length == 0) {
                        field.k0(getString(R.string.form_required))
                    } else if (field.S().length > contactNameEngMaxLength) {
                        field.k0(getString(R.string.form_invalid_lenght).format(contactNameEngMaxLength))
                    } else {
                        field.k0(null)
                    }
                }

            }
            FormTag.ContactNameChi_1.ordinal -> {

                if (field.S().trim().length == 0) {
                    field.k0(getString(R.string.form_required))
                } else if (field.S().length > contactNameChiMaxLength) {
                    field.k0(getString(R.string.form_invalid_lenght).format(contactNameChiMaxLength))
                } else {
                    field.k0(null)
                }
            }
            FormTag.ContactPhone_1.ordinal, FormTag.ContactPhone_2.ordinal -> {
                // Numbers without a country code are read as Hong Kong numbers
                val str = if (field.S().startsWith("+")) field.S() else "+852"+field.S()
                var phoneNumber: Phonenumber.PhoneNumber? = null
                // A parse failure sets the invalid-phone message and leaves phoneNumber null. With
                // text present the message stays, while for blank text the branches below replace
                // it.
                phoneNumber = try {
                    phoneNumberUtil.parse(str,"HK")
                } catch (error: NumberParseException) {
                    Log.e(logTag,"error during parsing a number")
                    field.k0( getString(R.string.form_invalid_phone))
                    null
                }
                if (field.S().trim().length > 0) {
                    if (phoneNumber != null) {
                        if (phoneNumberUtil.isValidNumber(phoneNumber)) {
                            Log.i(logTag,"NumberType:"+phoneNumberUtil.getNumberType(phoneNumber))
                            field.k0( null)
                        } else {
                            // When the number is not valid and not a mobile number, j0(false) and
                            // b() are called on the matching WhatsApp switch from
                            // phoneWhatsappTags.
                            phoneWhatsappTags.get(field.H())?.also {
                                var element: TextFormElement2 = formBuilder.getFormElement(it) as TextFormElement2
                                if (phoneNumberUtil.getNumberType(phoneNumber) != PhoneNumberUtil.PhoneNumberType.MOBILE) {
                                    element.j0(false)
                                    element.b()
                                }
                            }
                            field.k0(getString(R.string.form_invalid_phone))
                        }
                    }
                } else if (field.S().trim().length == 0 && field.isRequired) {
                    field.k0( getString(R.string.form_required))
                } else if (field.S().trim().length == 0 && !field.isRequired) {
                    field.k0( null)
                } else {
                    field.k0( null)
                }

            }
            FormTag.ContactNameChi_2.ordinal -> {
                var section1 = formBuilder.getFormElement(FormTag.Contact_2.ordinal) as TextViewFormField
                // The second Chinese name is checked only while U() on the Contact_2 header is
                // true; otherwise E0(null) is called on the field.
                if (section1.U() == true) {
                    if (field.S().trim().length == 0) {
                        field.k0(getString(R.string.form_required))
                    } else if (field.S().length > contactNameChiMaxLength) {
                        field.k0(getString(R.string.form_invalid_lenght).format(contactNameChiMaxLength))
                    } else {
                        field.k0(null)
                    }
                } else {
                    field.E0(null)
                }
            }
            FormTag.ContactNameEng_2.ordinal -> {
                if (autoTranslateEnabled) {
                    if (((formBuilder.getFormElement(FormTag.AutoTranslate.ordinal) as FormSegmentedElement<*>).R() as CategoryItem2?)?.id.equals("1")) {
                        if (field.S().trim().length == 0) {
                            field.k0(getString(R.string.form_required))
                        } else if (field.S().length > contactNameEngMaxLength) {
                            field.k0(getString(R.string.form_invalid_lenght).format(contactNameEngMaxLength))
                        } else {
                            field.k0(null)
                        }
                    } else {
                        field.k0(null)
                    }

                } else {
                    // Without auto-translate, only emptiness is checked here, with no length limit
                    // and no trim, so a name of spaces passes.
                    if (field.S().length == 0 ) {
                        field.k0(getString(R.string.form_required))
                    } else {
                        field.k0(null)
                    }
                }
            }
            FormTag.TermAgree.ordinal -> {
                // Agreement is required only for the actions that build the terms block; in any
                // other case "0" is accepted.
                if (field.S() == "0") {
                    if (action == FurnitureForm_DataModel.ACTION.New || action == FurnitureForm_DataModel.ACTION.Copy || action == FurnitureForm_DataModel.ACTION.Renew) {
                        field.k0( getString(R.string.form_required))
                    } else {
                        field.k0( null)
                    }
                } else {
                    field.k0( null)
                }
            }
            FormTag.AdsType.ordinal -> {
                // An ads type must be chosen for New, Copy and Renew.
                if (field.S().length == 0) {
                    if (action == FurnitureForm_DataModel.ACTION.New || action == FurnitureForm_DataModel.ACTION.Copy || action == FurnitureForm_DataModel.ACTION.Renew) {
                        field.k0( getString(R.string.form_required))
                    } else {
                        field.k0( null)
                    }
                } else {
                    field.k0( null)
                }
            }
        }
        // When q() is non-null, u() - 1 is returned, and the caller uses it as a RecyclerView
        // position to scroll to; a null return means no error to scroll to.
        return if (field?.q() != null) field!!.u() - 1 else null
    }

    private var titleView: TextView? = null

    var selectedIndex: Int? = null

    // Wraps checkPicturesThenExit so that the upload check can be passed as a callback.
    private fun getLazyCallback() : () -> Unit = {
        checkPicturesThenExit(this)
    }

    // Used as an action of the upload failure dialog; it reruns onFormLoaded, which may reopen the
    // sub-category picker.
    private fun createCategoryPickerCallback(): () -> Unit = { onFormLoaded(this) }

    var chairId: String? = null

    var formToken: String? = null

    // Same value as maxShortTextLength (30); the TitleEng counter starts from it.
    private val maxTranslationLength: Int = maxShortTextLength

    private val maxItemNameLength: Int = 100

    // Confirming the submit dialog runs this lambda, which calls submitForm.
    private fun createSubmitAction(): () -> Unit
    {
        return { submitForm(this) }
    }

    private fun checkPicturesUploaded() : Boolean
    {
        var isUploadFinished = true
        // Renew builds no picture element, so the check is skipped and the method reports uploads
        // as finished.
        if (action == ACTION.Renew) {}
        else {
            val imageElement =
                formBuilder.getFormElement(FormTag.Pics.ordinal) as ImagePickerFormElement
            // Entries are scanned in map order, and the first "PROGRESS" or "FAIL" name stops the
            // scan, so only one dialog appears. A missing name becomes "" and counts as finished.
            for (each in imageElement.imageCounts.entries) {
                val tag = each.key
                val name = imageElement.imageNames[tag] ?: ""
                if (name == "PROGRESS") {
                    isUploadFinished = false
                    val message = requireContext().getString(R.string.furniture_form_picture_not_ready)
                    val alertDialogBuilder = AlertDialog.Builder(requireContext())
                    val alertDialog = alertDialogBuilder.create()
                    alertDialog.setTitle(message)
                    alertDialog.setIcon(R.drawable.upload_to_cloud)

                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        resources.getText(R.string.common_confirm)) { di, i -> ignoreDialogConfirm(di, i) }
                    alertDialog.show()
                    break
                }
                else if (name == "FAIL") {
                    isUploadFinished = false
                    val message = requireContext().getString(R.string.photoPicker_upload_error)
                    val alertDialogBuilder = AlertDialog.Builder(requireContext())
                    val alertDialog = alertDialogBuilder.create()
                    alertDialog.setTitle(message)
                    alertDialog.setIcon(R.drawable.cloud_cross)
                    alertDialog.setMessage(resources.getString(R.string.furniture_form_picture_upload_again) + " ?")

                    alertDialog.setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        resources.getText(R.string.common_cancel)
                    ) { di, i -> ignoreDialogCancel(di, i) }
                    // On a failed upload, confirming this dialog runs onRetryUploadClicked, which
                    // marks the failed images "PROGRESS" again and uploads once more.
                    alertDialog.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        resources.getText(R.string.common_confirm)
                    ) { di, i -> onRetryUploadClicked(imageElement, di, i)
                    }
                    alertDialog.show()
                    break
                }
            }
        }

        if (isUploadFinished) {
        } else {
            val item = formBuilder.getFormElement(FormTag.Pics.ordinal) as ImagePickerFormElement
            // Scrolls to the picker using the same u() - 1 position rule as validateElement.
            recyclerView.scrollToPosition(item.u() - 1)
        }
        return isUploadFinished
    }

    private fun validateAndCollectParams() : Boolean
    {
        // The keyboard is hidden first so that pending edits are not covering the alert that may
        // follow.
        hideKeyboard()
        if (!hasFormBuilder()) return false

        // Cleared on every run, so a failed run leaves only the token, chair id and values
        // collected before the loop ended.
        extraFields.clear()

        val contacts = mutableListOf<Map<String, String>>()
        val contact1 = mutableMapOf<String, String>()
        val contact2 = mutableMapOf<String, String>()
        // The action check runs first, and && stops there for Renew, where no Contact_2 header is
        // built.
        val isSecondContatInfoVisible = (action == ACTION.New || action == ACTION.Copy || action == ACTION.Edit) && (formBuilder.getFormElement(FormTag.Contact_2.ordinal) as TextViewFormField).U()

        var errorEncountered = false
        var errorScrollPosition = mutableListOf<Int>()

        // form_token and chair_id go first, ahead of the element values.
        if (formToken != null) {
            extraFields.add(Pair("form_token", formToken!!))
        }
        if (chairId != null) {
            val tagString = FormTag.ChairID.value
            extraFields.add(Pair(tagString, chairId!!))
        }

        for (element in formBuilder.elements) // for loop iterates on the Arraylist list
        {
            // Only elements whose H() is above -1 are processed; configureForm builds headers and
            // buttons without tags.
            if (element.H() > -1) {
                // Elements whose U() is false are neither validated nor collected.
                if (!element.U()) { continue }

                // Validation runs before q() is read, so the error checked below is the one set
                // just now.
                val result = validateElement(element)
                result?.let {
                    errorScrollPosition.add(it)
                }

                val validateError = element.q()
                if (validateError != null) {
                    errorEncountered = true
                    continue
                }

                // getTagValue gives "" for counters, buttons and untagged values, which the final
                // else branch leaves out.
                val tagString = getTagValue(element.H())

                // Special Logic:
                // 1. Price: Remove ,$
                // 2. Category / District: send "0" when the item has no id

                if (element.H() == FormTag.Category.ordinal
                    || element.H() == FormTag.District.ordinal
                    || element.H() == FormTag.AutoTranslate.ordinal
                    || element.H() == FormTag.Brandnew.ordinal
                    || element.H() == FormTag.PriceNegotiable.ordinal
                    || element.H() == FormTag.Donate.ordinal
                ) {
                    // A null id is sent as "0", but an empty id such as the District "--"
                    // placeholder is sent as "". An empty Category id never reaches this point,
                    // because validateElement flags it and the element is skipped.
                    val value : String? = (element.R() as CategoryItem2).id ?: "0"
                    extraFields.add(Pair(tagString, value!!))

                    Log.i(logTag19, "form_key:${tagString} value:${(element.R() as CategoryItem2).id ?: "0"}")
                }
                else if (element.H() == FormTag.DonateMsg.ordinal)
                {
                    extraFields.add(Pair(tagString, element.S()))
                }
                else if (element.H() == FormTag.SubCategory.ordinal)
                {
                    val cat = element.R() as CategoryItem2
                    Log.i(logTag19, "chair_catid :${cat.name} id:${cat.id}")
                    // "ANY" adds nothing. Any other sub-category id adds a second chair_catid pair
                    // after the main category's pair, so the key appears twice in extraFields.
                    if (cat.id.equals("ANY") == false) {
                        extraFields.add(Pair("chair_catid", cat.id!!))
                    }
                }
                else if (element.H() == FormTag.SubDistrict.ordinal)
                {
                    val dis = element.R() as CategoryItem2
                    Log.i(logTag19, "chair_catid :${dis.name} id:${dis.id}")
                    if (dis.id.equals("ANY") == false) {
                        // The same "ANY" rule gives a second chair_district_id pair for a chosen
                        // sub-district.
                        extraFields.add(Pair("chair_district_id", dis.id!!))
                    }
                }
                else if (element.H() == FormTag.Price.ordinal)
                {
                    // Strips commas and dollar signs; for example, " $3,574 " becomes "3574".
                    val price = element.S().trim().replace("([,$])".toRegex(), "")
                    extraFields.add(Pair(tagString, price))
                }
                else if (element.H() == FormTag.PurchasedPrice.ordinal)
                {
                    val price = element.S().trim().replace("([,$])".toRegex(), "")
                    extraFields.add(Pair(tagString, price))
                }
                else if (element.H() == FormTag.ContactNameChi_1.ordinal)
                {

                    // The contact fields go into contact maps, not extraFields; they are sent
                    // together as one contacts JSON value.
                    contact1["chair_contact_name"] = element.S().trim()
                }
                else if (element.H() == FormTag.ContactNameEng_1.ordinal)
                {
                    contact1["chair_contact_name_eng"] = element.S().trim()
                }
                else if (element.H() == FormTag.ContactPhone_1.ordinal)
                {
                    contact1["chair_contact_phone"] = element.S().trim()
                }
                else if (element.H() == FormTag.ContactHidden_1.ordinal)
                {
                    val hiddenCatItem = element.R() as CategoryItem2
                    contact1["chair_contact_phone_hidden"] = hiddenCatItem.id ?: "0"
                }
                else if (element.H() == FormTag.ContactWhatsapp_1.ordinal)
                {
                    contact1["chair_contact_whatsapp"] = element.S().trim()
                }
                else if (element.H() == FormTag.ContactNameChi_2.ordinal)
                {
                    // Second-contact values are kept only when the second contact is shown, so
                    // hidden fields do not leak stale text.
                    if (isSecondContatInfoVisible) {
                        contact2["chair_contact_name"] = element.S().trim()
                    }
                }
                else if (element.H() == FormTag.ContactNameEng_2.ordinal)
                {
                    if (isSecondContatInfoVisible) {
                        contact2["chair_contact_name_eng"] = element.S().trim()
                    }
                }
                else if (element.H() == FormTag.ContactPhone_2.ordinal)
                {
                    if (isSecondContatInfoVisible) {
                        contact2["chair_contact_phone"] = element.S().trim()
                    }
                }
                else if (element.H() == FormTag.ContactHidden_2.ordinal)
                {
                    if (isSecondContatInfoVisible) {
                        val hiddenCatItem = element.R() as CategoryItem2
                        contact2["chair_contact_phone_hidden"] = hiddenCatItem.id ?: "0"
                    }
                }
                else if (element.H() == FormTag.ContactWhatsapp_2.ordinal)
                {
                    if (isSecondContatInfoVisible) {
                        contact2["chair_contact_whatsapp"] = element.S().trim()
                    }
                }
                else
                {
                    // Every other tagged element whose FormTag value is not empty is sent with its
                    // S() text under that value, for example TitleChi as chair_title. This
                    // includes Pics, whose text is sent under "pics" ahead of the pics JSON added
                    // below.
                    if (getTagValue(element.H()) != "") {
                        Log.i(logTag19, "FormElement.tag :${getTagValue(element.H())}  value: ${element.S()}")
                        extraFields.add(Pair(tagString, element.S()))
                    }
                }
            }
        }
        if (!errorEncountered)
        {
            // Create contacts JSON
            contacts.add(0, contact1)
            // Contact 1 is always listed first, and contact 2 only when it is shown.
            if (isSecondContatInfoVisible) contacts.add(1, contact2)
            try
            // here serialize
            {
                // disableHtmlEscaping keeps characters such as < and & as they are in the JSON
                // string.
                val jsonString = com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(contacts)
                extraFields.add(Pair("contacts", jsonString))

                // Create pics JSON
                val picString = buildUploadedPicsJson(FormTag.Pics)
                picString?.let {
                    extraFields.add(Pair("pics", it))
                }
            }
            catch (e: Exception)
            {
                Log.e(logTag19, "Klaxon error - $e")
            }
        }
        else
        {
            Log.i(logTag19, "scrollToRequireElement - ${errorScrollPosition.minOrNull()}")
            // Scrolls to the highest erroneous element, the smallest recorded position, or to 0
            // when no position was recorded.
            recyclerView.scrollToPosition(errorScrollPosition.minOrNull()?:0)
            showAlertDialog(context, context?.getString(R.string.form_invalid_msg), positiveButtonText = context?.getString(R.string.common_confirm))
        }

        // True only when no element had an error; both submit paths stop when it is false.
        return !errorEncountered
    }

    // Phone field tag -> matching WhatsApp switch tag
    private val phoneWhatsappTags by lazy {
      mapOf(
        FormTag.ContactPhone_1.ordinal to FormTag.ContactWhatsapp_1.ordinal,
        FormTag.ContactPhone_2.ordinal to FormTag.ContactWhatsapp_2.ordinal
      )
    }

    private val popAction by lazy { createPopAction() }

    // Lazy, so the action is read on first access; lazyFlag reads it in didRequestData, after
    // setAction has been applied.
    private val isEditOrCopy by lazy {
      action == FurnitureForm_DataModel.ACTION.Edit || action == FurnitureForm_DataModel.ACTION.Copy
    }

    private fun configureChiDescCounter(text: FormTextViewElement) {
      text.i0(Gravity.END)
      text.e0(true)
      text.z0(getString(R.string.form_translate_chi))
      text.B0(Color.GRAY)
      text.A0(Color.GRAY)
      // The Chinese description counter starts at "0/5000".
      text.E0("0/$descChiMaxCount")
      text.j0(false)
      text.y0(false)
      text.v0(EdgeInsets(16, 3, 16, 0))
      // Ignore value change
      text.T().add{ _, _ -> }
    }

    private fun configureChiContactNameField(customEditText: FormCustomEditTextElement) {
      customEditText.i0(Gravity.START)
      customEditText.f0(false)
      customEditText.e0(false)
      customEditText.Z(false)
      customEditText.x0(1)
      // The second-contact fields start with G0(false), and updateContactFields flips them in step
      // with the Contact_2 header.
      customEditText.G0(false)
      customEditText.n0(getString(R.string.contactInfo_name) + "(" + getString(R.string.form_translate_chi) + ")")
      customEditText.y0(true)
      customEditText.q0(6)
      customEditText.s0(1)



      customEditText.T().add { text, element ->
        val length = text?.length ?: 0
        customEditText.containerVisible = length > 0
        // The field is validated only while U() on the Contact_2 header is true, so a hidden
        // second contact never shows errors.
        if ((formBuilder.getElement(FormTag.Contact_2.ordinal) as TextViewFormField).U()) {
          validateElement(element)
        }
      }
    }

    private fun configureContactHiddenSegment2(formBuilder: FormBuilder,segmented: FormSegmentedElement<CategoryItem2>) {
      // The local name holds contactHiddenItems: the phone-hidden options with ids "0" and "1".
      val districts = contactHiddenItems
      segmented.options = (districts)
      segmented.E0(districts[0])

      // Segment field config
      segmented.F0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
      segmented.tintColor = (ContextCompat.getColor(requireContext(), R.color.color_hse28green))
      segmented.fillSize = (true)
      segmented.e0(true)
      segmented.G0(false)
      segmented.marginDp = (8f)
      segmented.textSize = (12f)
      segmented.v0(EdgeInsets(16, 0, 16, 0))

      // The second phone reminder gets G0(true) only while id "0" is selected.
      segmented.T().add { value, _ ->
        Log.i(logTag19, "ContactHidden_2 - " + value?.id)
        (formBuilder.getElement(FormTag.AdshowPhoneReminder_2.ordinal) as SpannableFormElement).G0(value?.id == "0")
      }
    }

    private fun configureContactHidden1Segment(formBuilder: FormBuilder,segmented: FormSegmentedElement<CategoryItem2>) {
      val districts = contactHiddenItems
      segmented.options = (districts)
      segmented.E0(districts[0])
      segmented.F0(ContextCompat.getColor(requireContext(), R.color.color_hse28green))
      segmented.tintColor = (ContextCompat.getColor(requireContext(), R.color.color_hse28green))
      segmented.fillSize = (true)
      segmented.e0(true)
      segmented.marginDp = (8f)
      segmented.textSize = (12f)
      segmented.v0(EdgeInsets(16, 0, 16, 0))

      // The same rule for the first contact's reminder: only id "0" passes true to G0.
      segmented.T().add { value, _ ->
        Log.i(logTag19, "ContactHidden_1 - " + value)
        (formBuilder.getElement(FormTag.AdshowPhoneReminder_1.ordinal) as SpannableFormElement).G0(value?.id == "0")
      }
    }

    private fun configureCustomLabel(customLabel: SpannableFormElement) {
      customLabel.e0(false)
      customLabel.G0(false)
      // The reminder text itself is set in didRequestData from show_phone_no_hints_reminder.
      customLabel.B0(requireContext().getColor(R.color.color_golden))
    }

    private fun configureWhatsappSwitch(customSwitch: TextFormElement2) {
      customSwitch.z0(String.format(getString(R.string.contactInfo_action_whatsapp), ""))
      customSwitch.E0("0")
      customSwitch.onValue = "1"
      customSwitch.offValue = "0"
      customSwitch.e0(true)
      customSwitch.x0(1)
      customSwitch.j0(true)
      // Starts with G0(false) like the other second-contact elements.
      customSwitch.G0(false)
    }

    private fun configureContactHeader(header: TextViewFormField) {
      header.z0(resources.getString(R.string.furniture_form_contact_2))
      header.e0(false)
      header.Z(false)
      header.showAsterisk = (true)
      // The header of the second contact block; the U() result on this header is what marks the
      // block as in use.
      header.G0(false)
    }

    private fun configureContactPhoneField(customEditText: FormCustomEditTextElement) {
      customEditText.i0(Gravity.START)
      customEditText.f0(false)
      customEditText.e0(true)
      customEditText.Z(false)
      customEditText.x0(1)
      customEditText.G0(false)
      customEditText.n0(getString(R.string.contactInfo_phone))
      customEditText.y0(true)
      customEditText.q0(6)
      customEditText.s0(3)
      // Unlike the second-contact names, the phone is validated on every change, whether or not
      // U() on the Contact_2 header is true.
      customEditText.T().add { text, element ->
        val length = text?.length ?: 0
        customEditText.containerVisible = length > 0
        validateElement(element)
      }
    }

    private fun configureEngContactNameField(customEditText: FormCustomEditTextElement) {
      customEditText.i0(Gravity.START)
      customEditText.f0(false)
      customEditText.e0(true)
      customEditText.Z(false)
      customEditText.x0(1)
      customEditText.G0(false)
      customEditText.n0(getString(R.string.contactInfo_name) + "(" + getString(R.string.form_translate_eng) + ")")
      customEditText.y0(true)
      customEditText.q0(6)

      customEditText.T().add { text, element ->
        val length = text?.length ?: 0
        customEditText.containerVisible = length > 0
        if ((formBuilder.getElement(FormTag.Contact_2.ordinal) as TextViewFormField).U()) {
          validateElement(element)
        }
      }
    }

    private fun configureEngDescCounter(text: FormTextViewElement) {
      text.i0(Gravity.END)
      text.e0(true)
      text.z0(getString(R.string.form_translate_eng))
      text.B0(Color.GRAY)
      text.A0(Color.GRAY)
      // The English description counter starts at "0/5000".
      text.E0("0/$descEngMaxCount")
      text.j0(false)
      text.y0(false)
      text.v0(EdgeInsets(16, 3, 16, 0))
      // Ignore value change
      text.T().add { _, _ -> }
    }

    private fun configureEngDescField(customEditText: FormCustomEditTextElement) {
      customEditText.i0(Gravity.START)
      customEditText.f0(false)
      customEditText.Z(false)
      customEditText.k0(null)
      customEditText.w0(5000)
      customEditText.x0(80)
      customEditText.n0(getString(R.string.furniture_form_desc) + "(" + getString(R.string.form_translate_eng) + ")")
      customEditText.y0(true)
      customEditText.q0(6)
      // Each edit updates the counter, validates against descEngMaxCount and recolours the
      // description translate button.
      customEditText.T().add { text, element ->
        val length = text?.length ?: 0
        customEditText.containerVisible = length > 0
        (formBuilder.getElement(FormTag.DescEngCounter.ordinal) as FormTextViewElement)
          .E0("${length}/$descEngMaxCount")
        validateElement(element)
        updateButtonColor(
          chi = (formBuilder.getElement(FormTag.DescChi.ordinal) as FormCustomEditTextElement).R(),
          eng = text,
          buttonElement = formBuilder.getElement(FormTag.TranslateDesc.ordinal) as FormButtonElement
        )
      }
    }

    private fun configureFurnitureDescHeader(header: TextViewFormField) {
      header.z0(resources.getString(R.string.furniture_form_desc))
      header.e0(false)
      header.Z(false)
      header.showAsterisk = (true)
    }

    private fun configureChiDescField(customEditText: FormCustomEditTextElement) {
      customEditText.i0(Gravity.START)
      customEditText.f0(false)
      customEditText.e0(false)
      customEditText.Z(false)
      customEditText.w0(1000)
      customEditText.x0(40)
      customEditText.n0(getString(R.string.furniture_form_desc)+ "(" + getString(R.string.form_translate_chi) + ")")
      customEditText.y0(true)
      customEditText.q0(6)
      customEditText.s0(1)
      // Each edit updates the "length/5000" counter, validates the field and recolours the
      // translate button against the English description.
      customEditText.T().add { text, element ->
        val length = text?.length ?: 0
        customEditText.containerVisible = length > 0
        (formBuilder.getElement(FormTag.DescChiCounter.ordinal) as FormTextViewElement)
          .E0("${length}/$descChiMaxCount")
        validateElement(element)
        // Update translate button color
        updateButtonColor(
          chi = text,
          eng = (formBuilder.getElement(FormTag.DescEng.ordinal) as FormCustomEditTextElement).R(),
          buttonElement = formBuilder.getElement(FormTag.TranslateDesc.ordinal) as FormButtonElement
        )
      }
    }

    private fun configureTranslateDescButton(buttonElement: FormButtonElement) {
      buttonElement.E0(getString(R.string.form_translate))
      buttonElement.F0(ContextCompat.getColor(requireContext(), R.color.color_LightGray))
      buttonElement.T().add { _, _ ->
        System.out.println("TranslateDesc click")
        // Fills the empty side of the description pair, with limits of 5000 for Chinese and for
        // English.
        validateBilingualField(FormTag.DescChi.ordinal, FormTag.DescEng.ordinal, descChiMaxCount, descEngMaxCount)
      }
    }

    private fun onTranslateTitleClicked() {
      System.out.println("TranslateTitle click")
      // Limits are 20 for the Chinese title and 30 for the English title.
      validateBilingualField(FormTag.TitleChi.ordinal, FormTag.TitleEng.ordinal, titleChiMaxLength, maxShortTextLength)
    }

    private fun configureTranslateTitleButton(buttonElement: FormButtonElement) {
      buttonElement.E0(getString(R.string.form_translate))
      buttonElement.m()?.isClickable = false
      buttonElement.F0(ContextCompat.getColor(requireContext(), R.color.color_LightGray))
      buttonElement.T().add { _, _ -> onTranslateTitleClicked()}
    }

    // Bound to the toolbar title in onViewCreated only when DefaultsKeys().isInSafeIP is true.
    fun onSubmitClicked(view: View) {
      fillSampleData()
    }

    // === Retry actions for fail to upload image ===
    private fun onRetryUploadClicked(photoElement: ImagePickerFormElement, dialog: DialogInterface, which: Int) {
      // Mark failed uploads as in progress again, then upload them once more
      val imageNames = LinkedHashMap<Uri, String>()
      for ((key, value) in photoElement.imageNames) {
        if (value == "FAIL") {
          imageNames[key] = "PROGRESS"
          continue
        }
        imageNames[key] = value
      }
      // Example: {a:"DONE", b:"FAIL"} becomes {a:"DONE", b:"PROGRESS"}; LinkedHashMap keeps the
      // original order.
      photoElement.imageNames = imageNames
      // Sends every counted image with the updated names; the result comes back through
      // didSubmitPhotos.
      photoPickerDataModel?.submitPhotos(
        PhotoPicker_DataModel.ACTION.create,
        PhotoPicker_DataModel.APPLICATION.furniture,
        photoElement.imageCounts,
        photoElement.imageNames
      )
    }

    // Registered in onViewCreated and removed in onDestroyView.
    private val backStackListener = FragmentManager.OnBackStackChangedListener { handleBackStackChanged() }

    private fun handleBackStackChanged() {
      // Run the back action once the parent back stack count matches this form's
      if (isAdded && parentFragmentManager.backStackEntryCount == stateCode) {
        // stateCode is the back stack count that onViewCreated stores right after registering this
        // listener.
        ActionRunner().run(createBackAction())
      }
    }

    // Adds the fragment without a back stack entry; a null manager is ignored.
    private fun addFragment(id: Int, vc: Fragment, fragmentManager: FragmentManager?, tag: String?) {
      if (fragmentManager != null) {
        fragmentManager.beginTransaction().add(id, vc, tag).commit()
      }
    }

    var addressValue: String? = null

    var contactValue: String? = null

    // Member_DataModelDelegate callbacks this form does not act on.
    override fun didLogout() {

    }

    override fun didGetLoginStatus(msg: String?, status: LoginStatus?) {
    }

    override fun didGetMemberInfo(memberInfo: MemberInfo?) {
    }

    override fun didLogin(msg: String?, result: String?) {
    }

    // "APPROVED" makes the form request its data again; any other status closes the form.
    override fun didDataUpdate(contactStatus: String) {

        // check response and decide action
        if (contactStatus == "APPROVED") {
            dataModel?.requestData(action, chairId)

        } else {
            createPopAction()?.invoke()
        }
    }

    override fun didFailSubmitWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?, dismissVCOnCancel: Boolean?
    ) {
        // Dialogs are dismissed first, so the failure dialog is not stacked on the loading one.
        AppUtils.dismissFragmentDialogs(this)
        val formElement = formBuilder.getFormElement(backgroundColor!!) as ImagePickerFormElement
        val mutableMap: MutableMap<Uri, String> = mutableMapOf()
        // Every image still "PROGRESS" becomes "FAIL", so the upload check and the retry path
        // treat it as failed.
        for ((key, value) in formElement.imageNames) {
            when {
                value.equals("PROGRESS") -> mutableMap[key] = "FAIL"
                else -> mutableMap[key] = value
            }
        }
        formElement.imageNames = mutableMap
        // onImageNamesChanged is optional; when set, it is invoked once the new names are stored.
        formElement.onImageNamesChanged?.invoke()
        if (isAdded) {
            this.requireContext().let {

                // The dialog's actions include the fill action, which keeps only uploaded images,
                // and the category picker callback.
                AppUtils.showActionDialog(
                    this, it,
                    getString(R.string.photoPicker_upload_error),
                    errorMsg,
                    R.drawable.cloud_cross,
                    resources.getString(R.string.common_confirm),
                    resources.getString(R.string.common_delete),
                    resources.getString(R.string.furniture_form_picture_upload_again),
                    null,
                    null,
                    null,
                    null,
                    createFillAction(),
                    createCategoryPickerCallback(), false, false
                )
            }
        }
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?, tag: FurnitureForm_DataModel.TAG?
    ) {
        // The values are stored only when attached: the message in contactNameEng, the code in
        // addressValue and the redirect target in contactValue, and then passed to showError.
        if (isAdded) {
            this.requireContext().let { context ->
                AppUtils.dismissDialogs(context)
                contactNameEng = errorMsg
                addressValue = errorCode
                contactValue = redirectTo
                Log.e(logTag19, "didSvrReqFailWithError code:$errorCode msg:$errorMsg")
                showError(errorMsg, errorCode, redirectTo)
            }

        }
    }

    // An optional free-text field whose header has no asterisk; it has no validateElement rule.
    private fun configureBrandEditText(customEditText: FormCustomEditTextElement) {

        customEditText.i0(Gravity.START)
        customEditText.f0(false)
        customEditText.e0(false)

        customEditText.Z(false)
        customEditText.n0(getString(R.string.furniture_form_brand))
        customEditText.y0(false)
        customEditText.q0(6)
        customEditText.s0(InputType.TYPE_CLASS_TEXT)

        customEditText.T().add { newValue: String?, element: BaseFormElement<String> ->
            setRequiredStateFromText(customEditText, newValue, element)
        }
    }

    private fun configureBrandHeader(requiredHeader: TextViewFormField) {
        requiredHeader.z0(resources.getString(R.string.furniture_form_brand))
        requiredHeader.e0(false)
        requiredHeader.Z(false)
        requiredHeader.showAsterisk = (false)
    }

    private fun configureCustomLabel2(customLabel: SpannableFormElement) {
        customLabel.e0(false)
        customLabel.G0(false)
        customLabel.B0(requireContext().getColor(R.color.color_golden))
    }

    // The Chinese item name counter starts at "0/1000", from defaultSpan.
    private fun configureDescriptionText(text: FormTextViewElement) {
        text.i0(Gravity.END)
        text.e0(true)
        text.z0(getString(R.string.form_translate_chi))
        text.B0(Color.GRAY)
        text.A0(Color.GRAY)
        text.E0("0/$defaultSpan")
        text.j0(false)
        text.y0(false)
        text.v0(EdgeInsets(16, 3, 16, 0))

        text.T().add { newValue: String?, element: BaseFormElement<String> ->
            ignoreTextChange(newValue, element)
        }
    }

    private fun ignoreTextChange(
        newValue: String?, element: BaseFormElement<String>
    ) {

    }

    // Returns extraFields itself, so the values come from the latest validateAndCollectParams run.
    private fun getPairOptions(): List<Pair<String, String>> {
        return extraFields
    }

    // Ids "0", "1" and "2" follow list order, because didRequestData picks the selected option by
    // the server value as an index.
    private fun createNegotiableOptions(): List<CategoryItem2> {
        return listOf(
            CategoryItem2("0", resources.getString(R.string.furniture_form_price_negotiable_na)),
            CategoryItem2("1", resources.getString(R.string.furniture_form_price_negotiable_yes)),
            CategoryItem2("2", resources.getString(R.string.furniture_form_price_negotiable_no))
        )
    }

    // Only the photo upload state is checked here; the field checks happen in isSubmitEnabled.
    private fun isValidForm(): Boolean {
        return checkPicturesUploaded()
    }

    // Returns true only when the form is built and every checked element is still at its starting
    // state; the first filled value returns false. An unbuilt form also returns false.
    fun isFormComplete(): Boolean {
        if (hasFormBuilder()) {
            for (element in formBuilder.elements) {
                if (element.H() > -1) {
                    Log.i(
                        logTag19,
                        "FormElement key:" + getTagValue(element.H()) + " FormElement value:" + element.R()
                    )

                    when (element.H()) {
                        FormTag.Category.ordinal, FormTag.District.ordinal -> {
                            // A non-empty id counts as filled; the "--" placeholder has an empty
                            // id.
                            if (!(element.R() as CategoryItem2).id.isNullOrEmpty()) {
                                return false
                            }
                        }
                        FormTag.Donate.ordinal, FormTag.Brandnew.ordinal, FormTag.PriceNegotiable.ordinal ->
                        {
                            // Ids starting with "0" count as untouched; for example, choosing
                            // negotiable "2" returns false.
                            if (!(element.R() as CategoryItem2).id.orEmpty().startsWith("0")) {
                                return false
                            }
                        }
                        // Any text in these fields, even spaces, counts as filled.
                        FormTag.TitleChi.ordinal, FormTag.TitleEng.ordinal, FormTag.DescChi.ordinal, FormTag.Brand.ordinal
                        , FormTag.DescEng.ordinal -> {
                            if (element.S().isNotEmpty()) {
                                return false
                            }
                        }
                        FormTag.Price.ordinal, FormTag.PreferableDate.ordinal
                        , FormTag.WayToDeal.ordinal, FormTag.PurchasedDate.ordinal
                        , FormTag.ItemNameChi.ordinal, FormTag.ItemNameEng.ordinal ->
                            if (element.S().isNotEmpty()) {
                                return false
                            }
                        // A ticked terms switch counts as input only for the actions that build
                        // it.
                        FormTag.TermAgree.ordinal -> if (element.S().equals("1") && (action == FurnitureForm_DataModel.ACTION.New || action == FurnitureForm_DataModel.ACTION.Copy || action == FurnitureForm_DataModel.ACTION.Renew)) {
                            return false
                        }
                        FormTag.AdsType.ordinal -> if (element.S().isNotEmpty() && (action == FurnitureForm_DataModel.ACTION.New || action == FurnitureForm_DataModel.ACTION.Copy || action == FurnitureForm_DataModel.ACTION.Renew)) {
                            return false
                        }
                    }
                }
            }
            return true
        }

        return false
    }

    fun hideKeyboard() {
        val inputMethodManager =
            getContext()?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    // The sub dropdown is written on every match, so when both a main id and a sub id match
    // categoryID, whichever comes later in options decides the sub selection.
    fun applyCategorySelection(
        categoryID: String,
        main: Int,
        sub: Int,
        options: List<CategoryItem2>
    ) {
        // Every option is scanned and none stops the loop, so the last match wins. A main option
        // whose id equals categoryID selects that main category and resets the sub picker to
        // the "ANY" item. Otherwise a matching sub-category selects both its parent and itself.
        // Ids must match exactly, so "1" does not match "10" or "12".
        for (option in options) {
            if (option.id.orEmpty() == categoryID) {
                val mainElement = formBuilder.getFormElement(main) as FormPickerDropDownElement<CategoryItem2>
                mainElement.E0(option)
                mainElement.m()?.let { textView ->
                    (textView as? TextView)?.setText(option.name)
                }
                val subElement = formBuilder.getFormElement(sub) as FormPickerDropDownElement<CategoryItem2>
                // A new "ANY" item is made here; it is not taken from the option's sub-items.
                val subItem =
                    CategoryItem2("ANY", "(${resources.getString(R.string.common_any)})", null)

                subElement.E0(subItem)
                subElement.m()?.let { textView ->
                    (textView as? TextView)?.setText(resources.getString(R.string.common_any))
                }
            } else {
                option.subCategories?.let { subCats ->
                    for (subCat in subCats) {
                        if (subCat.id.orEmpty() == categoryID) {
                            val mainElement = formBuilder.getFormElement(main) as FormPickerDropDownElement<CategoryItem2>
                            mainElement.E0(option)
                            mainElement.m()?.let { textView ->
                                (textView as? TextView)?.setText(option.name)
                            }
                            val subElement = formBuilder.getFormElement(sub) as FormPickerDropDownElement<CategoryItem2>
                            subElement.E0(subCat)
                            subElement.m()?.let { textView ->
                                (textView as? TextView)?.setText(subCat.name)
                            }

                        }
                    }

                }
            }
        }
    }

    // Fills fixed sample values into several fields. It needs at least one category and one
    // district, and districts[0] is the first server district, because the "(any)" entry ends up
    // last.
    fun fillSampleData() {
        (formBuilder.getFormElement(FormTag.ItemNameEng.ordinal) as FormCustomEditTextElement).E0("Samsung TV")

        (formBuilder.getFormElement(FormTag.Price.ordinal) as FormCustomEditTextElement).E0("3574")

        (formBuilder.getFormElement(FormTag.TitleChi.ordinal) as FormCustomEditTextElement).E0("Samsung Flat 4K 黑色LED 電視")

        (formBuilder.getFormElement(FormTag.DescEng.ordinal) as FormCustomEditTextElement).E0(
            "* 4K UHD PROCESSOR: Powerful 4K UHD processor optimizes your TV’s performance by upscaling every show, season, and scene with 4K picture quality\n" +
                    "* ENHANCED DETAIL WITH HDR: 4K depth of detail with high dynamic range lets you see shades of color that reveal more detail than HDTV can deliver\n" +
                    "* PURCOLOR REVEALS SPECTRUMS OF COLOR: Millions of shades of color reveal a vibrant, lifelike picture that conventional HDTV can’t create\n" +
                    "* SMART TV FEATURES: Simple on screen universal guide to find streaming content and live TV shows, OneRemote to control all compatible devices, smart speaker expandability with Alexa and Google Assistant compatibility, and more\n" +
                    "* SLEEK, SLIM DESIGN: Modern and polished, the sleek design naturally fills the contours of your space with refined design"
        )

        (formBuilder.getFormElement(FormTag.Brand.ordinal) as FormCustomEditTextElement).E0(
            "Samsung"
        )

        (formBuilder.getFormElement(FormTag.PreferableDate.ordinal) as FormCustomEditTextElement).E0(
            "2019-11-21"
        )

        (formBuilder.getFormElement(FormTag.WayToDeal.ordinal) as FormCustomEditTextElement).E0(
            "面交"
        )


        (formBuilder.getFormElement(FormTag.Category.ordinal) as FormPickerDropDownElement<CategoryItem2>).let {
            it.E0(categories[0])
            it.m()?.let { textView ->
                (textView as? TextView)?.setText(categories[0].name)
            }
        }
        (formBuilder.getFormElement(FormTag.District.ordinal) as FormPickerDropDownElement<CategoryItem2>).let {
            it.E0(districts[0])
            it.m()?.let { textView ->
                (textView as? TextView)?.setText(districts[0].name)
            }
        }

    }

    // Searches FormTag by ordinal. Example: the Price ordinal gives "chair_price"; counter tags
    // and unknown numbers give "".
    fun getTagValue(tag: Int): String {
        return FormTag.values().find { it.ordinal == tag }?.value ?: ""
    }

    // The when covers every action, so adding an action requires adding a title here.
    fun actionTitleRes(): Int {
        return when (action) {
            FurnitureForm_DataModel.ACTION.New -> R.string.owner_create
            FurnitureForm_DataModel.ACTION.Edit -> R.string.owner_edit
            FurnitureForm_DataModel.ACTION.Renew -> R.string.owner_renew
            FurnitureForm_DataModel.ACTION.Copy -> R.string.owner_copy
        }
    }

    val className: String = "FurnitureForm_ViewController"

    /**
     * Fills the form once the furniture data has arrived: builds the category, district and ads type
     * options, builds the form, fills the contact fields and the detail values, and adds a scroll
     * listener that clears focus and hides the keyboard.
     */
    override fun didRequestData(form_token: String,
                                category_data: MutableList<FurnitureMenuCategory>,
                                district_data: MutableList<FurnitureMenuDistrict>,
                                contact_data: MutableList<FurnitureContact>,
                                picture_data: MutableList<FurniturePic>,
                                adsType_data: MutableList<FurnitureMenuAdsType>,
                                tNc_html: String,
                                donate_reminder_html: String,
                                chairGarvinex: String,
                                isEnoughGarvinex: Boolean,
                                detailJSON: JsonObject?,
                                show_phone_no_hints_reminder: String) {
        println(form_token)
        // For New, Copy and Renew the dialog's only button closes the form, but the method goes on
        // and builds the form underneath.
        if(!isEnoughGarvinex && isAdded) {
            when(action) {
                FurnitureForm_DataModel.ACTION.New      ,
                FurnitureForm_DataModel.ACTION.Copy     ,
                FurnitureForm_DataModel.ACTION.Renew    -> {
                    showDialog(context,
                            null,
                            resources.getString(R.string.furniture_form_garvinex_not_enough),
                            null,
                            resources.getString(R.string.common_confirm),
                            null,
                            null,
                            null,
                            null,
                            null,
                            createPopAction())
                }
                else -> {}
            }
        }
        formToken = form_token
        chiTitle = tNc_html
        dateValue = donate_reminder_html
        adsType = chairGarvinex
        // Null when there is no detail JSON; Renew and onAdsTypeSelected show it as the existing
        // expiry date.
        categoryValue = detailJSON?.let { jsonValueAsString(it, "expiredtime_date") }
        contacts = contact_data
        categories.clear()
        for (category in category_data.withIndex()) {
            val menuItemDesc: MutableList<CategoryItem2> = mutableListOf()
            // A null child list makes isNotEmpty() null, and null != false is true, so a category
            // without children still gets a list holding only "ANY". An empty list gets no
            // sub-items, and the sub dropdown stays hidden for it.
            if (category.value.getChildren()?.isNotEmpty() != false) {
                menuItemDesc.add(CategoryItem2("ANY", "(${resources.getString(R.string.common_any)})", null))
                // sub-items are inserted ahead of the (any) entry
                for (item in category.value.getChildren()?.withIndex() ?: emptyList()) {
                    // Inserting at each child's index keeps the children in server order ahead of
                    // "ANY": [ANY], then [A, ANY], then [A, B, ANY].
                    menuItemDesc.add(item.index, item.value.let {
                        CategoryItem2(it.getCatid(), it.getCatname(), null)
                    })
                }
            }
            // Inserting at category.index keeps the server order, since categories is cleared
            // before the loop, so a repeated callback replaces the old entries.
            categories.add(category.index, category.value.let {
                CategoryItem2(it.getCatid(), it.getCatname(), menuItemDesc)
            })
        }

        districts.clear()
        // The "(any)" entry has an empty id and no sub-items; each server district is then
        // inserted at its own index ahead of it, so [ANY] becomes [D0, ANY] and then [D0, D1,
        // ANY].
        districts.add(CategoryItem2(
            "",
            "(${resources.getString(R.string.common_any)})",
            null
        ))
        for (district in district_data.withIndex()) {

            val menuItemDesc: MutableList<CategoryItem2> = mutableListOf()
            // The same null-versus-empty rule as for categories decides whether a district gets a
            // sub-district list.
            if (district.value.children?.isNotEmpty() != false) {
                menuItemDesc.add(CategoryItem2("ANY", "(${resources.getString(R.string.common_any)})", null))
                for (subDistrict in district.value.children?.withIndex() ?: emptyList()) {
                    menuItemDesc.add(subDistrict.index, subDistrict.value.let {
                        CategoryItem2(it.did, it.name, null)
                    })
                }
            }
            districts.add(district.index, district.value.let {
                CategoryItem2(it.did, it.name, menuItemDesc)
            })
        }

        // adsTypeItems is cleared first, so a second call does not add duplicate radio items.
        adsTypeItems.clear()
        for (adsTypeItem in adsType_data.withIndex()) {
            // Each radio item gets the formatted cost and duration texts, the company-only and
            // enabled flags (false when null), and the new expiry date that onAdsTypeSelected
            // shows.
            adsTypeItems.add(
                FormCustomeRadioItem(
                    adsTypeItem.value.getId(),
                    adsTypeItem.value.getTitle(),
                    String.format(resources.getString(R.string.furniture_form_ads_type_garvinex),adsTypeItem.value.getGarviNex()),
                    String.format(resources.getString(R.string.furniture_form_ads_type_effective_date),adsTypeItem.value.getDuration()),
                    resources.getString(R.string.furniture_form_ads_type_member_only),
                    null,
                    null,
                    adsTypeItem.value.getRegCompanyOnly() ?: false,
                    false,
                    false,
                    false,
                    adsTypeItem.value.getNoteTitle(),
                    adsTypeItem.value.getNoteDesc(),
                    adsTypeItem.value.getEnabled() ?: false,
                    adsTypeItem.value.getNewExpiryDate()
                )
            )
        }


        //創建Form
        try {
            // Every element lookup below needs the form that this call builds.
            buildForm()
        } catch (e:Exception) {
            if(isAdded) {
                showDialog(context, resources.getString(R.string.error), e.message, R.drawable.error)
            }
        }

        // Renew builds no contact section, so the phone reminders are only touched for the other
        // actions.
        if(action != FurnitureForm_DataModel.ACTION.Renew) {
            /* 教学提示 */
            (formBuilder.getFormElement(FormTag.AdshowPhoneReminder_1.ordinal) as SpannableFormElement).z0(show_phone_no_hints_reminder)
            (formBuilder.getFormElement(FormTag.AdshowPhoneReminder_1.ordinal) as SpannableFormElement).G0(action == FurnitureForm_DataModel.ACTION.New) /* 新貼才有教学提示*/
            (formBuilder.getFormElement(FormTag.AdshowPhoneReminder_2.ordinal) as SpannableFormElement).z0(show_phone_no_hints_reminder)
        }

        /* 聯絡人1 */
        if (contact_data.size > 0 && action!=FurnitureForm_DataModel.ACTION.Renew){
            /* 名 */
            (formBuilder.getFormElement(FormTag.ContactNameChi_1.ordinal) as FormCustomEditTextElement).formValue = contact_data[0].name
            (formBuilder.getFormElement(FormTag.ContactNameEng_1.ordinal) as FormCustomEditTextElement).formValue = contact_data[0].nameEng
            /* 電話 */
            (formBuilder.getFormElement(FormTag.ContactPhone_1.ordinal) as FormCustomEditTextElement).formValue = contact_data[0].phone
            /* 是否有Whatsapp */
            (formBuilder.getFormElement(FormTag.ContactWhatsapp_1.ordinal) as TextFormElement2).formValue = if(contact_data[0].whatsapp ?: false) "1" else "0"

            (formBuilder.getFormElement(FormTag.ContactHidden_1.ordinal) as FormSegmentedElement<CategoryItem2>).formValue =
                if (contact_data[0].phoneHidden ?: false) contactHiddenItems[1] else contactHiddenItems[0]
            (formBuilder.getFormElement(FormTag.AdshowPhoneReminder_1.ordinal) as SpannableFormElement).G0(!(contact_data[0].phoneHidden ?: false))
        }
        // Filling the second contact also calls updateContactFields once, which flips the hidden
        // second-contact block to shown.
        if (contact_data.size > 1 && action!=FurnitureForm_DataModel.ACTION.Renew) {
            /* 联络2 */
            /* 名 */
            (formBuilder.getFormElement(FormTag.ContactNameChi_2.ordinal) as FormCustomEditTextElement).formValue = contact_data[1].name
            (formBuilder.getFormElement(FormTag.ContactNameEng_2.ordinal) as FormCustomEditTextElement).formValue = contact_data[1].nameEng
            /* 電話 */
            (formBuilder.getFormElement(FormTag.ContactPhone_2.ordinal) as FormCustomEditTextElement).formValue = contact_data[1].phone
            /* 是否有Whatsapp */
            (formBuilder.getFormElement(FormTag.ContactWhatsapp_2.ordinal) as TextFormElement2).formValue = if(contact_data[1].whatsapp ?: false) "1" else "0"

            (formBuilder.getFormElement(FormTag.ContactHidden_2.ordinal) as FormSegmentedElement<CategoryItem2>).formValue = if (contact_data[1].phoneHidden ?: false) contactHiddenItems[1] else contactHiddenItems[0]
            // Called once here, this toggle takes the block from hidden to shown and the add
            // button from shown to hidden.
            updateContactFields()
        }

        // Only Edit and Copy fill in the saved values, through the cached lazyFlag; New starts
        // blank, and Renew takes the else branch.
        if (detailJSON != null && !detailJSON.isEmpty() && isLazyFlagSet()){
            for(entry in detailJSON.entries) {
                when(entry.key) {
                    FormTag.Price.value ->
                        (formBuilder.getFormElement(FormTag.Price.ordinal) as FormCustomEditTextElement).formValue = formatAsPrice(entry.value.toString())
                    FormTag.PurchasedPrice.value ->
                        (formBuilder.getFormElement(FormTag.PurchasedPrice.ordinal) as FormCustomEditTextElement).formValue = formatAsPrice(entry.value.toString())
                    FormTag.PurchasedDate.value ->
                        (formBuilder.getFormElement(FormTag.PurchasedDate.ordinal) as FormCustomEditTextElement).formValue = entry.value.toString()
                    FormTag.ItemNameEng.value ->
                        (formBuilder.getFormElement(FormTag.ItemNameEng.ordinal) as FormCustomEditTextElement).formValue = entry.value.toString()
                    FormTag.ItemNameChi.value ->
                        (formBuilder.getFormElement(FormTag.ItemNameChi.ordinal) as FormCustomEditTextElement).formValue = entry.value.toString()
                    FormTag.TitleEng.value ->
                        (formBuilder.getFormElement(FormTag.TitleEng.ordinal) as FormCustomEditTextElement).formValue = entry.value.toString()
                    FormTag.TitleChi.value ->
                        (formBuilder.getFormElement(FormTag.TitleChi.ordinal) as FormCustomEditTextElement).formValue = entry.value.toString()
                    FormTag.DescEng.value ->
                        (formBuilder.getFormElement(FormTag.DescEng.ordinal) as FormCustomEditTextElement).formValue = entry.value.toString()
                    FormTag.DescChi.value ->
                        (formBuilder.getFormElement(FormTag.DescChi.ordinal) as FormCustomEditTextElement).formValue = entry.value.toString()
                    FormTag.Brand.value ->
                        (formBuilder.getFormElement(FormTag.Brand.ordinal) as FormCustomEditTextElement).formValue = entry.value.toString()
                    FormTag.PreferableDate.value ->
                        (formBuilder.getFormElement(FormTag.PreferableDate.ordinal) as FormCustomEditTextElement).formValue = entry.value.toString()
                    FormTag.WayToDeal.value ->
                        (formBuilder.getFormElement(FormTag.WayToDeal.ordinal) as FormCustomEditTextElement).formValue = entry.value.toString()
                    FormTag.Brandnew.value ->
                        (formBuilder.getFormElement(FormTag.Brandnew.ordinal) as FormSegmentedElement<CategoryItem2>).formValue = brandNewItems[entry.value.toString().toInt()]
                    FormTag.Donate.value ->
                        (formBuilder.getFormElement(FormTag.Donate.ordinal) as FormSegmentedElement<CategoryItem2>).formValue = donateItems[entry.value.toString().toInt()]
                    FormTag.PriceNegotiable.value ->
                        (formBuilder.getFormElement(FormTag.PriceNegotiable.ordinal) as FormSegmentedElement<CategoryItem2>).formValue = negotiableItems[entry.value.toString().toInt()]
                    FormTag.Category.value ->{
                        // Selects the main and sub category from the saved id, whether the id
                        // belongs to a main category or to one of its sub-items.
                        applyCategorySelection(entry.value.toString(), FormTag.Category.ordinal, FormTag.SubCategory.ordinal, categories)

                    }
                    FormTag.District.value -> {
                        applyCategorySelection(entry.value.toString(), FormTag.District.ordinal, FormTag.SubDistrict.ordinal, districts)
                    }
                    // The saved auto-translate value is applied only when the segment was built.
                    FormTag.AutoTranslate.value -> if(autoTranslateEnabled) {
                        (formBuilder.getFormElement(FormTag.AutoTranslate.ordinal) as FormSegmentedElement<CategoryItem2>).formValue = autoTranslateItems[entry.value.toString().toInt()]
                    }
                }
            }

            // Each saved picture is keyed by the Uri of its uploadTempUrl. Its count is its
            // 1-based position, its name "EXIST", its url the file name, and its thumbnail the pic
            // id; buildUploadedPicsJson reads these back as pic_file_name and pic_id.
            val pictureFormItem= formBuilder.getFormElement(FormTag.Pics.ordinal) as ImagePickerFormElement
            val imageUrls = mutableMapOf<Uri, String>()
            val imageNames = pictureFormItem.imageNames.toMutableMap()
            val imageThumbnails = pictureFormItem.imageThumbnails.toMutableMap()
            val imageCounts=mutableMapOf<Uri,Int>()
            for (pic_url in picture_data.withIndex()) {
                imageCounts[
                Uri.parse(pic_url.value.uploadTempUrl)]=pic_url.index+1
                imageNames[Uri.parse(pic_url.value.uploadTempUrl)] = "EXIST"
                imageUrls[Uri.parse(pic_url.value.uploadTempUrl)] = pic_url.value.picFilename ?: ""
                imageThumbnails[Uri.parse(pic_url.value.uploadTempUrl)] = pic_url.value.picId.toString()
            }
            pictureFormItem.imageUrls = imageUrls
            pictureFormItem.imageNames = imageNames
            pictureFormItem.imageThumbnails = imageThumbnails
            pictureFormItem.imageCounts = imageCounts
        }
        else if (action == FurnitureForm_DataModel.ACTION.Renew) {
            (formBuilder.getFormElement(FormTag.ExpiryDate.ordinal) as SpannableFormElement).z0(
                    String.format(getString(R.string.furniture_form_expiryDate_existing),categoryValue ) + "\n" +
                    String.format(getString(R.string.furniture_form_expiryDate_new),"--"))
        }

        //Clear form focus and hide keyboard when scrolling at any page
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only real scroll movement counts; any change in dy clears focus and hides the
                // keyboard.
                if (dy != 0){
                    //clear focus from EditText
                    requireView().clearFocus()
                    hideKeyboard()
                }
            }
        })
    }

    // Set by validateBilingualField to the tag of the field that should receive the translation,
    // and read by didSubmitMember.
    private var focusedFieldTag: Int? = null

    // True for Edit and Copy; the value is worked out once, on first access.
    private val lazyFlag: Lazy<Boolean> = lazy { isEditOrCopy }

    // Replaces the picker's counts with what the user left selected, with no upload call.
    override fun didSelectCaneclPic(selectedItems: MutableMap<Uri, Int>) {
        selectedItems.forEach { key, value ->  Log.i(logTag, "didSelectCaneclPic key:$key value:$value") }
        val picker = formBuilder.getElement<ImagePickerFormElement>(backgroundColor!!)
        picker.imageCounts = selectedItems
    }

    override fun didSelectPic(selectedItems: MutableMap<Uri, Int>) {
        Log.i(logTag, "didSelectPic :${selectedItems.count()}")

        selectedItems.forEach { key, value ->  Log.i(logTag, "didSelectPic key:$key value:$value") }
        val picker = formBuilder.getElement<ImagePickerFormElement>(backgroundColor!!)
        val imageNamesMap = picker.imageNames.toMutableMap()
        val uploadedImageMap = picker.imageUrls
        uploadedImageMap.forEach { key, value ->  Log.i(logTag, "uploadedImageWithUri - key:$key  value:$value") }
        var needUpdateName = false;
        // A uri with no uploaded url is marked "PROGRESS" and needs an upload. An uploaded uri
        // whose name does not contain "DONE", such as "EXIST", also triggers a submit. Example: {a
        // uploaded and DONE, b new} marks b and uploads.
        selectedItems.forEach{ (key, _) ->
            if (!uploadedImageMap.containsKey(key)) {
                imageNamesMap[key] = "PROGRESS"
                needUpdateName = true;
            } else {
                if (!(imageNamesMap[key].toString().contains("DONE"))) {
                    needUpdateName = true;
                }
            }
        }
        picker.imageUrls = uploadedImageMap
        picker.imageCounts = selectedItems
        picker.imageNames = imageNamesMap
        if (needUpdateName) {
            // The names passed are read back from the element, so they include the "PROGRESS"
            // marks just stored.
            photoPickerDataModel?.submitPhotos(
                PhotoPicker_DataModel.ACTION.create,
                PhotoPicker_DataModel.APPLICATION.furniture,
                selectedItems,
                formBuilder.getElement<ImagePickerFormElement>(backgroundColor!!).imageNames
            )
        }
    }

    // The dialog cannot be closed by tapping outside it but can be cancelled; only its confirm
    // button runs onUpdateConfirmed, which tells the delegate and closes the form.
    override fun didSubmitFurnitureForm(chairID: String?, result: String?) {
        dismissDialogs(requireContext())

        val builder = AlertDialog.Builder(requireContext())
        var alertDialog = builder.create()
        alertDialog.setMessage(result)

        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(true)
        alertDialog.setButton(
            AlertDialog.BUTTON_POSITIVE, resources.getText(
                R.string.common_confirm)) { dialog, which ->
            onUpdateConfirmed(this, chairID, dialog, which)
        }
        alertDialog.show()
    }

    override fun didSubmitMember(tag: Member_DataModel.TAG, result: String?) {
        Log.i(logTag, "didSubmitMember ${result}")
        hideKeyboard()
        // Writes the translation into the field chosen by validateBilingualField; any other tag,
        // or null, ignores the result.
        when (focusedFieldTag) {
            FormTag.TitleChi.ordinal,
            FormTag.TitleEng.ordinal,
            FormTag.ItemNameChi.ordinal,
            FormTag.ItemNameEng.ordinal -> {
                formBuilder.getElement<FormCustomEditTextElement>(focusedFieldTag!!)
                    .E0(result)
            }
            FormTag.DescChi.ordinal,
            FormTag.DescEng.ordinal -> {
                formBuilder.getElement<FormCustomEditTextElement>(focusedFieldTag!!)
                    .E0(result)
            }
        }
    }

    override fun didSubmitPhotos(filenames: MutableMap<Uri, String>) {
        val uploadedImageMap = formBuilder.getElement<ImagePickerFormElement>(backgroundColor!!).imageUrls.toMutableMap()
        // Known uris keep their existing url; only new ones take the returned file name.
        filenames.forEach{ (key, value) ->
            if (!uploadedImageMap.containsKey(key)) {
                uploadedImageMap[key] = value
            }
        }
        formBuilder.getElement<ImagePickerFormElement>(backgroundColor!!).imageUrls = uploadedImageMap
        Log.i(logTag, "didSubmitPhotos done")
        // Mark images still in progress as done
        val imgNameMap :MutableMap<Uri, String> = mutableMapOf()
        // Every image still "PROGRESS" is marked "DONE" when the upload reply arrives.
        formBuilder.getElement<ImagePickerFormElement>(backgroundColor!!).imageNames.forEach{ (key, value) ->
            if (value == "PROGRESS") {
                imgNameMap[key] = "DONE"
            } else {
                imgNameMap[key] = value
            }
        }
        formBuilder.getElement<ImagePickerFormElement>(backgroundColor!!).imageNames = imgNameMap
    }

    fun validateBilingualField(
        chiTag: Int,
        engTag: Int,
        chiMaxCount: Int,
        engMaxCount: Int
    ) {
        val sourceElement: String?
        val targetElement: String?
        var text: String?
        var translate: Boolean = true
        // The title and item name pairs, and the description pair below, read the Chinese and
        // English values the same way; any other tag leaves both null, so nothing is translated.
        if (chiTag == FormTag.TitleChi.ordinal || chiTag == FormTag.ItemNameChi.ordinal) {
            sourceElement = formBuilder.getElement<FormCustomEditTextElement>(chiTag).formValue
            targetElement = formBuilder.getElement<FormCustomEditTextElement>(engTag).formValue
        } else if (chiTag == FormTag.DescChi.ordinal) {
            sourceElement = formBuilder.getElement<FormCustomEditTextElement>(chiTag).formValue
            targetElement = formBuilder.getElement<FormCustomEditTextElement>(engTag).formValue
        } else {
            sourceElement = null
            targetElement = null
        }

        // Only translate when exactly one of the two fields is filled in
        if (sourceElement != null &&
            sourceElement.length != 0 && targetElement != null && targetElement.length !=0){
            return
        } else if (sourceElement != null &&
            sourceElement.length != 0 &&
            (targetElement == null || targetElement.length ==0)) {
            //translate from source
            focusedFieldTag = engTag
            text = sourceElement
            translate = true
        } else if ((sourceElement == null || sourceElement.length ==0) &&
            targetElement != null &&  targetElement.length !=0) {
            //translate from target
            focusedFieldTag = chiTag
            text = targetElement
            translate = false
        } else {
            return
        }
        if (text == null) {
            text = ""
        }
        // translate is true for Chinese to English and chooses which limit is sent; with no member
        // data model nothing is requested.
        memberDataModel?.googleTranslate(translate, text, if (translate) engMaxCount else chiMaxCount)
    }

    // Every call flips each second-contact element and clears its error, so two calls bring the
    // block back to where it started. The add and remove buttons are set from the header's new
    // state, so exactly one of them is shown.
    fun updateContactFields() {
        val contactSegment2 = formBuilder.getElement<TextViewFormField>(FormTag.Contact_2.ordinal)
        contactSegment2.formVisible = !contactSegment2.formVisible
        formBuilder.getElement<FormButtonElement>(FormTag.ContactRemove.ordinal)
            .formVisible = contactSegment2.formVisible
        formBuilder.getElement<FormButtonElement>(FormTag.ContactAdd.ordinal)
            .formVisible = !contactSegment2.formVisible

        val NameChi = formBuilder.getElement<FormCustomEditTextElement>(FormTag.ContactNameChi_2.ordinal)
        NameChi.formVisible = !NameChi.formVisible
        NameChi.k0(null)
        val NameEng = formBuilder.getElement<FormCustomEditTextElement>(FormTag.ContactNameEng_2.ordinal)
        NameEng.formVisible = !NameEng.formVisible
        NameEng.k0(null)
        val Phone = formBuilder.getElement<FormCustomEditTextElement>(FormTag.ContactPhone_2.ordinal)
        Phone.formVisible = !Phone.formVisible
        Phone.k0(null)
        val Whatsapp = formBuilder.getElement<TextFormElement2>(FormTag.ContactWhatsapp_2.ordinal)
        Whatsapp.formVisible = !Whatsapp.formVisible
        Whatsapp.k0(null)
        val Phonehidden = formBuilder.getElement<FormSegmentedElement<CategoryItem2>>(FormTag.ContactHidden_2.ordinal)
        Phonehidden.formVisible = !Phonehidden.formVisible
        Phonehidden.k0(null)
        val reminder = formBuilder.getElement<SpannableFormElement>(FormTag.AdshowPhoneReminder_2.ordinal)
        // The reminder is shown only when the second contact is visible and its phone-hidden id is
        // "0".
        val isReminder = (Phonehidden.formValue as CategoryItem2).id.orEmpty() == "0" && Phonehidden.formVisible

        reminder.formVisible = isReminder

    }

    fun updateAutoTranslateState() {
        if (autoTranslateEnabled) {
            // The header and segment stay visible while any of the three English fields is blank,
            // and hide once all three have text.
            val clearTranslateState = (
                    formBuilder.getElement<FormCustomEditTextElement>(FormTag.ItemNameEng.ordinal).
                        valueAsString.trim().isEmpty() ||
                            formBuilder.getElement<FormCustomEditTextElement>(FormTag.TitleEng.ordinal).
                                valueAsString.trim().isEmpty() ||
                            formBuilder.getElement<FormCustomEditTextElement>(FormTag.DescEng.ordinal).
                                valueAsString.trim().isEmpty())
            formBuilder.getElement<TextViewFormField>(FormTag.AutoTranslateHeader.ordinal).
                formVisible = clearTranslateState
            formBuilder.getElement<FormSegmentedElement<CategoryItem2>>(FormTag.AutoTranslate.ordinal).
                formVisible = clearTranslateState
        }
    }

    fun updateButtonColor(
        chi: String?,
        eng: String?,
        buttonElement: FormButtonElement
    ) {
        // canUpdate is true when both values are empty or both are filled, which gives light grey.
        // Exactly one filled gives green, the same case in which validateBilingualField
        // translates. Example: chi "椅", eng "" gives green.
        val canUpdate = ((!chi.isNullOrEmpty() || eng.isNullOrEmpty()) && (chi.isNullOrEmpty() || !eng.isNullOrEmpty()))
        val color = if (canUpdate) {
            ContextCompat.getColor(requireContext(), R.color.color_LightGray)
        } else {
            ContextCompat.getColor(requireContext(), R.color.color_green_2)
        }
        buttonElement.F0(color)

    }

    // Reading the lazy value fixes it at the action in effect on first call.
    fun isLazyFlagSet(): Boolean {
        return lazyFlag.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is tied to this fragment's lifecycle, so it stops once the fragment is
        // destroyed.
        activity?.onBackPressedDispatcher?.addCallback(
                this, object : OnBackPressedCallback(
                true
        ) {
            override fun handleOnBackPressed() {
                when (action) {
                    FurnitureForm_DataModel.ACTION.New -> {
                        // canSubmit builds a new Lazy on each read, so isFormComplete runs again
                        // with the current form every time back is pressed.
                        if (canSubmit.value) {
                            createPopAction().invoke()
                        } else {
                            this@FurnitureForm_ViewController.showConfirmDialog(
                                this@FurnitureForm_ViewController.context,
                                this@FurnitureForm_ViewController.resources.getString(R.string.furniture_form_donate_reminder),
                                this@FurnitureForm_ViewController.resources.getString(R.string.form_confirm_discard_msg),
                                positiveButtonText = this@FurnitureForm_ViewController.resources.getString(R.string.common_confirm),
                                negativeButtonText = this@FurnitureForm_ViewController.resources.getString(R.string.common_cancel),
                                positiveAction = createPopAction()
                            )
                        }
                    }
                    FurnitureForm_DataModel.ACTION.Edit,
                    FurnitureForm_DataModel.ACTION.Renew,
                    FurnitureForm_DataModel.ACTION.Copy -> {
                        this@FurnitureForm_ViewController.showConfirmDialog(
                            this@FurnitureForm_ViewController.context,
                            this@FurnitureForm_ViewController.resources.getString(R.string.furniture_form_donate_reminder),
                            this@FurnitureForm_ViewController.resources.getString(R.string.form_confirm_discard_changes_msg),
                            positiveButtonText = this@FurnitureForm_ViewController.resources.getString(R.string.common_confirm),
                            negativeButtonText = this@FurnitureForm_ViewController.resources.getString(R.string.common_cancel),
                            positiveAction = createPopAction()
                        )
                    }
                }
            }
        })
        // The bottom navigation is hidden while the form is open; this code does not show it
        // again.
        requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation)?.visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_furniture_form_view_controller, container, false)
    }

    override fun onDestroy() {
        // Removes the HTML fragment added under the "HtmlVC" tag, and the fragment with this
        // form's id.
        removeFragmentByTag(this, "HtmlVC")
        removeFragmentById(this, id)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Removed here to match the registration in onViewCreated, so the listener does not fire
        // after the view is gone.
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Page timing is sent to StatService only when the baiduAnalytics preference is true.
        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageEnd(requireContext(), logTag)
        }
    }

    override fun onResume() {
        super.onResume()
        logFragmentScreenView(this, logTag +"_onResume")

        if (isAdded && AppPreferences.getBoolean("baiduAnalytics", false)) {
            StatService.onPageStart(requireContext(), logTag)
        }
    }

    fun hasFormBuilder(): Boolean {
        // Needed because formBuilder is lateinit and is set only once didRequestData has built the
        // form.
        return this::formBuilder.isInitialized
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The saved action and chairId are not read back here; a recreated view pops itself in
        // onViewCreated.
        action?.let { outState.putString("action", it.name) }
        chairId?.let { outState.putString("chairId", it) }
    }

    override fun onStart() {
        super.onStart()
        Log.i(logTag, "onStart")
    }

    // Hide the keyboard on stop for API levels below 28
    override fun onStop() {
        super.onStop()
        // Build.VERSION_CODES.P is API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            hideKeyboard()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logFragmentScreenView(this, logTag)

        // Any "HtmlVC" fragment left over is removed before a new one may be added below.
        removeFragmentByTag(this, "HtmlVC")

        // A form recreated from saved state closes itself at once, without requesting data again.
        if (savedInstanceState != null) {
            parentFragmentManager.popBackStack()
            return

        }

        ActionRunner().run(createBackAction())
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)

        // The count is recorded after the listener is registered and before other fragments are
        // added, so handleBackStackChanged can tell when the stack is back to this level.
        stateCode = parentFragmentManager.backStackEntryCount

        containerLayout = requireView().findViewById(R.id.rl_tool_bar_back)
        priceLabel = requireView().findViewById(R.id.tv_tool_bar_title)
        titleView2 = requireView().findViewById(R.id.tv_tool_bar_sub_title)
        hintLabel =  requireView().findViewById(R.id.tv_tool_bar_submit)
        titleView = requireView().findViewById(R.id.tv_tool_bar_cancel)
        recyclerView = view.findViewById(R.id.furniture_form_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        containerLayout?.visibility = View.GONE

        hintLabel?.visibility=View.VISIBLE

        // Throttled so that rapid taps do not open several dialogs.
        val cancelListener = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                Log.i(logTag, "checkFormIsEmpty :" + canSubmit())
                when (action) {
                    FurnitureForm_DataModel.ACTION.New   ->
                    {
                        // canSubmit() reads canSubmit.value, so a fresh isFormComplete decides
                        // whether to close at once or ask first.
                        if (canSubmit()) {
                            createPopAction().invoke()
                        }
                        else{
                            val controller = this@FurnitureForm_ViewController
                                controller.showAlertDialog(context, getString(R.string.furniture_form_donate_reminder), resources.getString(R.string.form_confirm_discard_msg), confirmText = getString(R.string.common_confirm), cancelText = resources.getString(R.string.common_cancel), onConfirm = createPopAction())
                            }
                    }

                    FurnitureForm_DataModel.ACTION.Edit    ,

                    FurnitureForm_DataModel.ACTION.Renew   ,

                    FurnitureForm_DataModel.ACTION.Copy    ->
                        {
                            val controller = this@FurnitureForm_ViewController

                            controller.showAlertDialog(context, getString(R.string.furniture_form_donate_reminder), resources.getString(R.string.form_confirm_discard_changes_msg), confirmText = getString(R.string.common_confirm), cancelText = resources.getString(R.string.common_cancel), onConfirm = createPopAction())
                        }
                    }
                }
        }

        val submitListener = object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // The && means pictures are checked only after validation passes, and both calls
                // may show their own dialog.
                if (isSubmitEnabled(this@FurnitureForm_ViewController) && isValidForm()) {
                    val formDataList = getPairOptions()
                    Log.i(logTag, ("formData :" + buildQueryString(formDataList)))
                    val formSubmitMsg: String = when (action) {
                        FurnitureForm_DataModel.ACTION.New, FurnitureForm_DataModel.ACTION.Copy, FurnitureForm_DataModel.ACTION.Renew -> context?.getString(R.string.form_confirm_deduct_garvinex_msg).toString()
                        else -> ""
                    }
                    val controller = this@FurnitureForm_ViewController
                    // Confirming runs the lambda from getConfirmDiscardCallback, which submits the
                    // form.
                    controller.showConfirmDialog(requireContext(), getString(R.string.common_confirm) + " " + getString(R.string.common_submit) + "?", formSubmitMsg, getConfirmDiscardCallback(this@FurnitureForm_ViewController))
                }
            }
        }

        when (action) {
            FurnitureForm_DataModel.ACTION.New    -> {
                titleView?.visibility = View.VISIBLE
                titleView2?.visibility = View.VISIBLE

                priceLabel?.text = String.format(resources.getText(R.string.furniture).toString(), resources.getText(actionTitleRes()))
                val obj2 : JSONObject?
                obj2 = AppConfig.getConfig().optJSONObject("user_info")
                // The balance text comes from user_chairmoney_render in the app config's user_info
                // object; if either is missing, the formatted text gets "null".
                titleView2?.text = resources.getString(R.string.furniture_current_money,obj2?.optString("user_chairmoney_render"))

                titleView?.setOnClickListener(cancelListener)
                hintLabel?.setOnClickListener(submitListener)

            }
            FurnitureForm_DataModel.ACTION.Renew   ,

            FurnitureForm_DataModel.ACTION.Edit    ,

            FurnitureForm_DataModel.ACTION.Copy    -> {

                titleView?.visibility = View.VISIBLE
                titleView2?.visibility = View.VISIBLE

                priceLabel?.text = String.format(resources.getText(R.string.furniture).toString(), resources.getText(actionTitleRes()))
                // Edit, Copy and Renew show the chair id in the subtitle; New shows the balance.
                titleView2?.text = resources.getString(R.string.furniture_id) +": "+ chairId

                titleView?.setOnClickListener(cancelListener)
                hintLabel?.setOnClickListener(submitListener)
            }
            else -> Log.e(logTag, "no action")
        }

    val createdFragment = parentFragmentManager.findFragmentById(R.id.furnitureHTML)
            Log.i(logTag, "isCreatedFragmemt :" + createdFragment?.isAdded)

            // Only add the HTML fragment when it is missing or not attached yet
            if (createdFragment?.isAdded == null ||
            createdFragment?.isAdded == false) {
                // Added with the tag "HtmlVC", the tag that onDestroy and onViewCreated use to
                // remove it.
                addFragment(R.id.furnitureHTML, htmlController, parentFragmentManager, "HtmlVC")
            }
        if(DefaultsKeys().isInSafeIP) {
            priceLabel?.setOnClickListener { view -> onSubmitClicked(view) }
        }

        // The delegates are set before requestData, so the reply reaches this fragment.
        dataModel?.delegate = this
        memberDataModel?.delegate = this
        photoPickerDataModel?.delegate = this
        dataModel?.requestData(action,chairId)

    }

    // Builds the JSON list of uploaded pictures in their display order
    fun buildUploadedPicsJson(tag: FormTag): String? {
        val pics: MutableList<Map<String, String>> = ArrayList()
        var newPic: MutableMap<String, String> = LinkedHashMap()
        // imageIndices is used when it has entries; otherwise the counts from selection or loading
        // give the order.
        val reIndexedLookup = if (formBuilder.getElement<ImagePickerFormElement>(tag.ordinal).imageIndices.size == 0)
            formBuilder.getElement<ImagePickerFormElement>(tag.ordinal).imageCounts
        else
            formBuilder.getElement<ImagePickerFormElement>(tag.ordinal).imageIndices
        val widthsLookup = formBuilder.getElement<ImagePickerFormElement>(tag.ordinal).imageWidths
        val hashesLookup = formBuilder.getElement<ImagePickerFormElement>(tag.ordinal).imageUrls
        val thumbnailsLookup = formBuilder.getElement<ImagePickerFormElement>(tag.ordinal).imageThumbnails
        val titlesLookup = formBuilder.getElement<ImagePickerFormElement>(tag.ordinal).imageTitles
        val basedOn = formBuilder.getElement<ImagePickerFormElement>(tag.ordinal).singleChoice
        val imageCount = reIndexedLookup?.size ?: 0
        // Positions 1 to the entry count are visited in order, and each one scans all keys for
        // that index. Example: {a:2, b:1} gives b then a. An index above the entry count is never
        // reached, so {a:1, b:3} lists only a.
        for (otherIdx in 1..imageCount) {
            val keys: Set<Uri> = reIndexedLookup?.keys ?: emptySet()
            for (k in keys) {
                if (reIndexedLookup?.get(k) == otherIdx) {
                    val wiotherIdx = widthsLookup[k]
                    // Pictures that still have an entry in widthsLookup are skipped
                    if (wiotherIdx == null) {
                        newPic = LinkedHashMap()
                        newPic["pic_id"] = thumbnailsLookup[k]
                                ?: ""
                        newPic["pic_file_name"] = hashesLookup[k] ?: ""
                        val title = titlesLookup[k]?.first
                                ?: ""
                        newPic["pic_loc_id"] = title
                        newPic["pic_desc"] = titlesLookup[k]?.second
                                ?: ""
                        // A uri ending in ".pdf", in any letter case, is flagged "1".
                        newPic["pic_is_pdf"] = if (k.toString().endsWith(".pdf", ignoreCase = true)) "1" else "0"
                        pics.add(newPic)
                    }
                }
            }
        }
        Log.i(logTag, "reOrderUploadedImage - $pics")
        try {
            // On a serialization error the error is logged and null is returned, so the caller
            // leaves out the pics pair.
            return com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(pics)

        } catch (e: Exception) {
            Log.e(logTag,"Klaxon error - $e")
        }

        return null
    }

    // Member data model failures close any dialogs and show the message in an error alert.
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        if (isAdded) {
            dismissDialogs(requireContext())
            showAlertDialog(context, resources.getString(R.string.error), errorMsg,
                    iconId = R.drawable.error, iconColourId = R.color.color_red)
        }
    }

    // Each ordinal is the form element's tag, and value is the key sent to the server. An empty
    // value marks an element that the generic branch of validateAndCollectParams does not send.
    enum class FormTag(val value: String) {
        FormToken("form_token"),
        ChairID("chair_id"),
        Category("chair_catid"),
        SubCategory("_subCategory"),
        District("chair_district_id"),
        SubDistrict("_subDistrict"),
        ItemNameChi("chair_catname"),
        ItemNameChiCounter(""),
        ItemNameEng("chair_catname_eng"),
        ItemNameEngCounter(""),
        TranslateItemName(""),
        TranslateDesc(""),
        TranslateTitle(""),
        Donate("chair_kind"),
        DonateMsg("chair_kind_desc"),
        Price("chair_price"),
        PriceNegotiable("chair_priceneg"),
        TitleChi("chair_title"),
        TitleEng("chair_title_eng"),
        TitleChiCounter(""),
        TitleEngCounter(""),
        DescChi("chair_desc"),
        DescEng("chair_desc_eng"),
        DescEngCounter(""),
        DescChiCounter(""),
        Brand("chair_brand"),
        Brandnew("chair_brandnew"),
        PurchasedDate("chair_buydate"),
        PurchasedPrice("chair_preprice"),
        WayToDeal("chair_getlocation"),
        PreferableDate("chair_gettime"),
        AutoTranslateHeader(""),
        AutoTranslate("chair_auto_translate"),
        Contacts("contacts"),
        Contact_1(""),
        ContactNameChi_1("contact_name_chi_1"),
        ContactNameEng_1("contact_name_eng_1"),
        ContactPhone_1("contact_name_phone_1"),
        ContactWhatsapp_1("contact_name_whatsapp_1"),
        ContactHidden_1("contact_name_hidden_1"),
        Contact_2(""),
        ContactNameChi_2("contact_name_chi_2"),
        ContactNameEng_2("contact_name_eng_2"),
        ContactPhone_2("contact_name_phone_2"),
        ContactWhatsapp_2("contact_name_whatsapp_2"),
        ContactHidden_2("contact_name_hidden_2"),
        ContactAdd(""),
        ContactRemove(""),
        AdshowPhoneReminder_1(""),
        AdshowPhoneReminder_2(""),
        Pics("pics"),
        AdsType("chair_list_type"),
        ExpiryDate("expiredtime_date"),
        TermAgree("term_agree"),
        TermNotes(""),
        TestField("")

    }

    // The members the furniture list and detail screens use to open this form.
    var photoData: String? by this::chairId
    // Reads and writes delegate.
    var formDelegate: FurnitureForm_ViewControllerDelegate? by this::delegate

    // @JvmName is needed because the JVM setter of the action property already has the name
    // setAction.
    @JvmName("applyAction")
    fun setAction(action: FurnitureForm_DataModel.ACTION) {
        this.action = action
    }

    @JvmName("applyDelegate")
    fun setDelegate(delegate: FurnitureForm_ViewControllerDelegate?) {
        this.delegate = delegate
    }

    // Must be called before htmlController is first read, or the lazy property keeps a controller
    // of its own.
    fun setHtmlVC(htmlVC: FurnitureDetailHtmlViewController?) {
        adapter = htmlVC
    }

    @JvmName("applyChairId")
    fun setChairId(chairId: String?) {
        this.chairId = chairId
    }

    fun getFragmentTag() = logTag

    // Runs isFormComplete again on every call.
    fun canSubmit() = canSubmit.value
}

/** The categories' and districts' sub-items (CategoryItem2 keeps them as subCat). */
private val CategoryItem2.subCategories: MutableList<CategoryItem2>? get() = subCat
