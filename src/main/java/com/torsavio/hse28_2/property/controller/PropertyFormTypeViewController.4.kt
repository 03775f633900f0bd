package com.torsavio.hse28_2.property.controller

import app.swipe.ActionRunner
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.torsavio.hse28_2.UserDefaults.DefaultsKeys
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Html.HtmlViewController
import com.torsavio.hse28_2.basic.controller.Picker.Picker_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.ActiveLabelFormElement
import com.torsavio.hse28_2.basic.model.Category
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.CustomRadioFormElement
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.PDFUploadDataModel
import com.torsavio.hse28_2.basic.model.PDFUploadDataModelDelegate
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel
import com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.RequiredHeaderFormElement
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.getLocalizedString
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment
import com.torsavio.hse28_2.basic.model.navigateToPage
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.basic.model.setVisibleOrGone
import com.torsavio.hse28_2.basic.model.showConfirmDialog
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.member.ViewController.MemberLoginViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewControllerDelegate
import com.torsavio.hse28_2.member.ViewController.ShoppingCartViewControllerDelegate
import com.torsavio.hse28_2.property.model.PropertyDataModelDelegate
import com.torsavio.hse28_2.property.model.PropertyFormDataModel
import com.torsavio.hse28_2.property.model.PropertyFormInfo
import com.torsavio.hse28_2.property.model.PropertyFormTypeNotes
import com.torsavio.hse28_2.property.model.PropertyPackage
import com.torsavio.hse28_2.property.model.PropertyTemplate_DataModelDelegate
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormHeader
import contact.ContactInfo
import edit.PropertyEditInfo
import formbuilder.FormBuilder
import hk.com.squarefoot.app.R
import redirect.RedirectTarget
import renew.RenewPayInfo
import model.status.FormStatus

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
    ShoppingCartViewControllerDelegate{

    companion object {

        fun configureCouponLabel(controller: PropertyFormTypeViewController, label: ActiveLabelFormElement) {
            label.title = controller.getLocalizedString(R.string.property_form_ad_user_coupon)
            label.G0(false)
        }

        fun showCompanyList(controller: PropertyFormTypeViewController) {
            val companyFormViewController = PropertyCompanyFormViewController.newInstance("companys_list")
            companyFormViewController.setDelegate(controller)
            // The company list replaces the current content in the form container, using the
            // child's own tag for later lookup.
            replaceFragment(R.id.property_form_fragment_container, companyFormViewController,
                controller.parentFragmentManager, companyFormViewController.getFragmentTag())
        }

        /**
         * Called from the back handler. The action runs only while this fragment is attached and
         * the back stack depth equals its own level, so a press meant for a fragment pushed above
         * it does not also discard this form.
         */
        fun runBackPressedAction(controller: PropertyFormTypeViewController) {
            // Only the fragment on top of the back stack handles the back action
            if (controller.isAdded && controller.parentFragmentManager.backStackEntryCount == controller.getBackStackLevel()) {
                ActionRunner().run(controller.createBackPressedAction())
            }
        }

        fun configureRadio(radio: CustomRadioFormElement) {
            radio.i0(Gravity.END)
            radio.f0(false)
            radio.e0(false)
            radio.Z(false)
            radio.G0(false)
            // The radio needs an observer even though changes are ignored here; the no-op keeps
            // the observer list non-empty without side effects.
            radio.valueObservers.add { value, element -> ignoreElementChange(value, element) }
        }

        /**
         * requireContext throws if the fragment is not attached. The lazy properties that call
         * this must first be read after attachment.
         */
        fun createPdfUploadDataModel(controller: PropertyFormTypeViewController): PDFUploadDataModel {
            val context = controller.requireContext()
            return PDFUploadDataModel(context)
        }

        fun ignoreElementChange(value: String?, formElement: BaseFormElement<String>) {
            // Do nothing
        }

        /**
         * Builds the two options for the landlord/agency field. When the data marks the ad as
         * agency, the landlord choice is disabled and agency is checked. With no data, both
         * default to false, so landlord stays enabled and nothing is checked.
         */
        fun updateLandlordOrAgencyOptions(controller: PropertyFormTypeViewController) {
            val tag = FormTag.LandlordOrAgency
            // The element is looked up by the tag's ordinal, so FormTag order must match the
            // element ids used when the form was built. The cast fails if that element is not a
            // RadioButtonField.
            val radioButtonField = controller.formBuilder.getFormElement(tag.ordinal) as RadioButtonField
            val landlordTitle = controller.resources.getString(R.string.property_list_landlord)
            val landlordItem = SelectableItem("LANDLORD", landlordTitle,
                isEnabled = !(controller.propertyData?.isAgency ?: false))
            val agencyTitle = controller.resources.getString(R.string.property_list_agency)
            val isAgency = controller.propertyData?.isAgency ?: false
            // The options list is replaced as a whole and the element is fetched again before b()
            // is called, so the new options are applied after assignment.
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
            header.K0(false)
        }

        fun createLandlordUploadDocTags(): List<Int> = listOf(FormTag.LandlordUploadDoc.ordinal)

        /**
         * The delete checkbox always starts checked. Its single option uses the same "checked"
         * value so the initial value matches an existing option.
         */
        fun configureViewRecordDeleteRadio(controller: PropertyFormTypeViewController, radio: CustomRadioFormElement) {
            radio.i0(Gravity.END)
            radio.f0(false)
            radio.e0(false)
            radio.Z(false)
            radio.M0(true)
            radio.value = "checked"
            val deleteTitle = controller.getString(R.string.property_form_view_record_delete)
            radio.options = listOf(FormCustomeRadioItem("checked", deleteTitle, isCheckbox = true))
            radio.valueObservers.add { value, element -> onViewRecordDeleteChanged(controller, value, element) }
        }

        /**
         * Skips the pop when detached or when the activity is finishing, avoiding back stack
         * changes on a dying host.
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
         * The link content pairs the notes title with a pair of terms title and notes HTML. If no
         * stored notes exist, an empty body is shown.
         */
        fun configureTermsLabel(controller: PropertyFormTypeViewController, label: ActiveLabelFormElement) {
            label.title = controller.getString(R.string.property_form_tNc)
            val notesTitle = controller.getString(R.string.property_form_tNc_notes)
            val termsTitle = controller.getString(R.string.property_form_tNc)
            val propertyFormTypeNotes: PropertyFormTypeNotes? = DefaultsKeys().propertyFormTypeNotes
            val notes = propertyFormTypeNotes?.notes ?: ""
            label.linkContent = Pair(notesTitle, Pair(termsTitle, notes))
            label.u1(true)
            label.valueObservers.add { value, element -> onTermsLabelClicked(controller, label, value, element) }
        }

        /**
         * On the "type" and "main_content" pages the form pops at once. On every other page, and
         * also when formStatus or currentPage is null (the equals checks are then false), the user
         * must confirm before the pop.
         */
        fun confirmDiscard(controller: PropertyFormTypeViewController) {
            // Outside the type and main content pages, ask before discarding the form
            if (!controller.formStatus?.currentPage.equals("type")
                && !controller.formStatus?.currentPage.equals("main_content")) {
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
            // createPopAction may return null. The safe call then makes the back press do nothing
            // instead of failing.
            controller.createPopAction()?.invoke()
        }

        /**
         * Opens the terms HTML with the inner pair as page title and content. Nothing happens when
         * linkContent is null.
         */
        fun onTermsLabelClicked(controller: PropertyFormTypeViewController, label: ActiveLabelFormElement,
                                value: String?, element: BaseFormElement<String>) {
            Log.i(controller.logTag, "property_form_tNc label")
            val linkContent = label.linkContent
            if (linkContent != null) {
                val htmlViewController = HtmlViewController()
                htmlViewController.pageTitle = linkContent.second.first
                htmlViewController.htmlContent = linkContent.second.second
                // The HTML page is shown over the form container, not replacing it, so going back
                // returns to the form.
                showFragment(R.id.property_form_fragment_container, htmlViewController,
                    controller.parentFragmentManager)
            }
        }

        /**
         * Pre-checks the box only when formStatus says the ad type was agreed. A null status
         * leaves it unchecked ("").
         */
        fun configureAdTypeAgreeRadio(controller: PropertyFormTypeViewController, radio: CustomRadioFormElement) {
            radio.i0(Gravity.END)
            radio.f0(false)
            radio.e0(false)
            radio.Z(false)
            radio.M0(true)
            radio.value = if (controller.formStatus?.isAdTypeAgreed ?: false) "checked" else ""
            radio.options = controller.selectedRadioItems
            radio.valueObservers.add { value, element -> onAdTypeAgreeChanged(controller, value, element) }
        }

        /**
         * The controller is passed as delegate so the target page can report back to this form.
         */
        fun redirect(redirectTo: RedirectTarget, controller: PropertyFormTypeViewController) {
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

        /**
         * A null property record or company list counts as zero companies.
         */
        fun hasCompanies(controller: PropertyFormTypeViewController): Boolean {
            val size = controller.propertyData?.companies?.size ?: 0
            return size > 0
        }

        /**
         * The loading layout is shown before the reload. Only Edit, New and Copy reload from the
         * data model. Any other action leaves the loading layout visible with no request made.
         */
        fun resetForm(controller: PropertyFormTypeViewController) {
            controller.getLoadingLayout()?.setVisibleOrGone(true)
            Log.i(controller.logTag, "resetAction")
            val action = controller.action
            if (action == PropertyFormDataModel.ACTION.Edit || action == PropertyFormDataModel.ACTION.New
                || action == PropertyFormDataModel.ACTION.Copy) {
                // getDataModel may return null, in which case no reload happens and the loading
                // layout stays visible.
                controller.getDataModel()?.loadFormData(controller.action, controller.adId)
            }
        }

        fun configureLandlordOrAgencyHeader(controller: PropertyFormTypeViewController,
                                            header: RequiredHeaderFormElement) {
            header.title = controller.resources.getString(R.string.property_list_landlord_agency)
            header.e0(false)
            header.Z(false)
            header.K0(false)
        }

        /**
         * Uses the nullable context instead of requireContext, so calling this while detached
         * returns null instead of throwing.
         */
        fun createPropertyFormDataModel(controller: PropertyFormTypeViewController): PropertyFormDataModel? {
            val context = controller.context
            if (context != null) {
                return PropertyFormDataModel(context)
            }
            return null
        }

        fun configureNextButton(controller: PropertyFormTypeViewController, context: Context,
                                button: FormButtonElement) {
            button.value = controller.getString(R.string.member_form_next)
            button.valueTextColor = ContextCompat.getColor(controller.requireContext(), R.color.colorWhite)
            button.backgroundColor = ContextCompat.getColor(controller.requireContext(), R.color.color_hse28green)
            button.e0(false)
            button.valueObservers.add { value, element -> onNextClicked(controller, context, value, element) }
        }

        /**
         * Proceed and cancel are routed to separate handlers. The dialog is created from
         * requireContext, so this must run while attached.
         */
        fun showResetConfirmDialog(controller: PropertyFormTypeViewController) {
            val alertDialog = AlertDialog.Builder(controller.requireContext()).create()
            alertDialog.setMessage(controller.getString(R.string.form_confirm_reset_msg))
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, controller.getString(R.string.common_proceed)) { dialog, which ->
                confirmResetClick(controller, dialog, which)
            }
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, controller.getString(R.string.common_cancel)) { dialog, which ->
                cancelResetClick(dialog, which)
            }
            alertDialog.show()
        }

        fun onNextClicked(controller: PropertyFormTypeViewController, context: Context, value: String?,
                          element: BaseFormElement<String>) {
            Log.i(controller.logTag, "nextAction :")
            controller.hideKeyboardForFragment()
            // New and Copy take the same path: validate, check uploads, then submit with no ad id.
            // Any other action does nothing when Next is pressed.
            when (controller.action) {
                PropertyFormDataModel.ACTION.New -> {
                    // The && short-circuits, so checkUploadStatus runs only after the form
                    // validates.
                    if (controller.validateForm() && controller.checkUploadStatus()) {
                        controller.createEditSubmitAction()?.invoke()
                    }
                }
                PropertyFormDataModel.ACTION.Copy -> {
                    if (controller.validateForm() && controller.checkUploadStatus()) {
                        controller.createEditSubmitAction()?.invoke()
                    }
                }
                // Edit validates with isValidForm and submits with editInfo's adId. If editInfo is
                // null, toString() yields the text "null" rather than throwing.
                PropertyFormDataModel.ACTION.Edit -> {
                    if (controller.isValidForm() && controller.checkUploadStatus()) {
                        controller.createEditSubmitAction(controller.editInfo?.adId.toString())?.invoke()
                    }
                }
                // Renew uses validateForm2 and skips checkUploadStatus, unlike the other actions.
                // Submission is always deferred behind a confirmation dialog.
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
    }

    val logTag: String = "PropertyFormTypeViewController"

    var action = PropertyFormDataModel.ACTION.New

    var adId : String? = null

    var errorTextView: TextView? = null
    var headerLayout: LinearLayout? = null
    var errorLabel : TextView? = null

    var propertyData : PropertyFormInfo? =null
    var formStatus : FormStatus? = null
    var editInfo : PropertyEditInfo? = null
    var renewPayInfo : RenewPayInfo? = null

    lateinit var formBuilder: FormBuilder

    /**
     * minPhotoCount may be null, while maxPhotoCount is fixed at 1.
     */
    var minPhotoCount : Int? = 1
    var adPackages : List<PropertyPackage>? = null
    var homeadsPackages : List<PropertyPackage>? = null
    var optionItems : List<CategoryItem2>? = null

    var appLanguage : String? = null

    var editableTypeLayout :  LinearLayout? = null
    var dateTextView: TextView? = null

    var photoFilenames : Map<Uri, String> = mapOf()
    var pdfFilenames : Map<Uri, String> = mapOf()
    /**
     * Uri keys are distinct, so selecting the same Uri twice overwrites its index rather than
     * adding a second entry.
     */
    val uriIndexMap: MutableMap<Uri, Int> = mutableMapOf()

    var formItems: List<FormCustomeRadioItem> = listOf()
    var selectedRadioItems: List<FormCustomeRadioItem> = listOf()

    /**
     * Both models are built lazily on first access, which keeps creation out of construction,
     * where no context exists yet.
     */
    val pdfUploadDataModel: PDFUploadDataModel by lazy { createPdfUploadDataModel(this) }
    val photoPickerDataModel: PhotoPicker_DataModel by lazy { createPhotoPickerDataModel(this) }

    var buyOverseaTypes : List<Category> = listOf()

    val maxPhotoCount : Int = 1

    private fun createBackPressedAction(): () -> Unit = { confirmDiscard(this) }

    private fun createRedirectAction(redirectTo: RedirectTarget): () -> Unit = { redirect(redirectTo, this) }
}
