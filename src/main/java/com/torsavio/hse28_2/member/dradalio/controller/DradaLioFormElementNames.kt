package com.torsavio.hse28_2.member.dradalio.controller

import com.thejuki.kformmaster.model.BaseFormElement
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ListFormElement2
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment

// The names under which the transaction-record form (AddDradaLioFormViewController) sets up its
// form elements; each stands for the element's own member. The text field's names that the agreement
// forms share are imported from propertyagreement.controller (FormElementCalls).

fun BaseFormElement<*>.setTitle(value: String?) { title = value }
fun BaseFormElement<*>.setGravity(value: Int) { formGravity = value }
fun BaseFormElement<*>.setVisible(value: Boolean) { formVisible = value }
fun BaseFormElement<*>.setMaxLines(value: Int) { maxLines = value }
fun BaseFormElement<*>.setMaxLength(value: Int) { formMaxLength = value }
fun BaseFormElement<*>.setClearable(value: Boolean) { formClearable = value }
fun BaseFormElement<*>.setEnabled(value: Boolean) { formEnabled = value }
fun BaseFormElement<*>.setRequired(value: Boolean) { formRequired = value }
val <T> BaseFormElement<T>.onValueChanged: MutableList<(T?, BaseFormElement<T>) -> Unit> get() = valueObservers
val BaseFormElement<*>.visible: Boolean get() = formVisible
val BaseFormElement<*>.error: String? get() = formError
val <T> BaseFormElement<T>.value: T? get() = formValue
val BaseFormElement<*>.id: Int get() = position

fun ListFormElement2.setEditable(value: Boolean) { formEnabled = value }
fun ListFormElement2.setSearchable(value: Boolean) { clearOnFocus = value }

fun SingleSelectFormItem.setSearchable(value: Boolean) { searchable = value }

fun FormCustomEditTextElement.setSecondaryText(value: String?) { secondaryText = value }
fun FormCustomEditTextElement.setMinLength(value: Int) { minLength = value }
fun FormCustomEditTextElement.setLabelRequired(value: Boolean) { formRequired = value }
fun FormCustomEditTextElement.setClearContainer(value: Int) { clearContainerMode = value }
fun FormCustomEditTextElement.setTooltip(value: String?) { tooltip = value }

/** A section header of the form's first version: a title row (BasicFormSection draws it). */
typealias FormSectionHeader = com.torsavio.hse28_2.basic.model.TextViewFormField

var com.torsavio.hse28_2.basic.model.TextViewFormField.containerVisible: Boolean
    get() = formVisible
    set(value) { formVisible = value }
fun com.torsavio.hse28_2.basic.model.TextViewFormField.setValue(value: String?) { formValue = value }
fun com.torsavio.hse28_2.basic.model.TextViewFormField.setTextColor(color: Int) { titleTextColor = color }

/** How a field of the form's first version is filled in: picked from a list, or typed with suggestions. */
enum class Widget_Type { selection, autotext }

/** The currency sign and the date pattern the form shows. */
object SingleLanguageStorage {
    fun getCurrencySymbol(context: android.content.Context): String = "$"
    fun getDateFormate(context: android.content.Context): String = "yyyy-MM-dd"
}

object Utils {
    fun getScreenWidth(activity: android.app.Activity): Int = activity.resources.displayMetrics.widthPixels
}

/** An agreement check box row (drawn as a title row): its left padding, tick colour and the texts and links of its label. */
class AgreementCheckBoxElement(tag: Int) : com.torsavio.hse28_2.basic.model.TextViewFormField(tag) {
    var paddingLeft: Int = 0
    var tint: Int = 0
    var styles: List<Any?> = emptyList()
    /** The member login screen the label's links lead through (none from this form). */
    val loginAgreementController: Any? = null
    fun setTintResId(resId: Int) { tint = resId }
}

fun android.content.Context?.prepareWithCompletion(context: android.content.Context?, fragment: androidx.fragment.app.Fragment,
                                                   requestCode: Int, init: AgreementCheckBoxElement.() -> Unit): AgreementCheckBoxElement =
    AgreementCheckBoxElement(requestCode).apply(init).apply { title = styles.filterIsInstance<String>().joinToString(" ") }

/**
 * Adds an element under its field name: it takes the tag of that field (the FormTag entry of that
 * name; the untitled headers take theirs in order).
 */
fun formbuilder.FormBuilder.addElement(key: String, element: BaseFormElement<*>) {
    val used = elements.map { it.tag }.toSet()
    AddDradaLioFormViewController.FormTag.values().firstOrNull { it.value == key && it.ordinal !in used }?.let { element.tag = it.ordinal }
    addFormElement(element)
}
fun formbuilder.FormBuilder.lastIndex(): Int = elements.maxOfOrNull { it.tag } ?: -1
/** Shows the form's rows on this list: its elements and the filler rows between them (fillers take no field's tag). */
fun androidx.recyclerview.widget.RecyclerView.setupWithFormBuilder(form: formbuilder.FormBuilder, elements: List<BaseFormElement<*>>) {
    val fields = form.elements.toSet()
    elements.filter { it !in fields }.forEach { it.tag = -1 }
    form.elements.clear()
    // An agreement check box shows as a title row with its label.
    form.addFormElements(elements.map { e ->
        if (e is AgreementCheckBoxElement) com.torsavio.hse28_2.basic.model.TextViewFormField(e.tag).apply { title = e.title } else e
    })
    // The rows of the app's own kinds: headers, the photo picker, choice lists and text fields.
    form.registerCustomViewBinder(app.form2.BasicFormSection(form, null).viewRenderer())
    form.registerCustomViewBinder(app.form2.PhotoPickerFormBuilder(context, form, hk.com.squarefoot.app.R.layout.form_element_photo_picker_two).renderer)
    form.registerCustomViewBinder(app.form2.AreaFormSection(context, form, null).binder)
    form.registerCustomViewBinder(app.form2.CustomEditTextRenderer(context, form, null).viewBinder)
    form.attachRecyclerView(this)
}
val AddDradaLioFormViewController.formAdapter: formbuilder.FormBuilder get() = formBuilder

fun AddDradaLioFormViewController.dismissController() {
    if (isAdded) {
        hideKeyboardForFragment()
        parentFragmentManager.popBackStack()
    }
}
fun com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopupController.showAtView(view: android.view.View?, items: List<com.torsavio.hse28_2.basic.controller.Filter.FilterItem>?) {
    // The suggestions show under the field once it is on screen; none is marked chosen before a choice.
    if (selectedTitle == null) selectedTitle = ""
    if (view != null) showPopup(view, items)
}
fun com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopupController.showItems(view: android.view.View?, items: List<com.torsavio.hse28_2.basic.controller.Filter.FilterItem>?) {
    // The suggestions show under the field once it is on screen; none is marked chosen before a choice.
    if (selectedTitle == null) selectedTitle = ""
    if (view != null) showPopup(view, items)
}
fun com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopupController.setDelegate(delegate: com.torsavio.hse28_2.basic.controller.Filter.AutoTextPopup_ViewControllerDelegate?) { this.delegate = delegate }

// The photo picker's names
val com.torsavio.hse28_2.basic.model.ImagePickerFormElement.selectedPhotos: MutableMap<android.net.Uri, Int> get() = imageCounts.toMutableMap()
val com.torsavio.hse28_2.basic.model.ImagePickerFormElement.deletedPhotos: MutableMap<android.net.Uri, Int> get() = removedImages.toMutableMap()
val com.torsavio.hse28_2.basic.model.ImagePickerFormElement.imageIndexes: MutableMap<android.net.Uri, Int> get() = imageIndices
val com.torsavio.hse28_2.basic.model.ImagePickerFormElement.SingleChoice: Boolean get() = singleChoice
fun com.torsavio.hse28_2.basic.model.ImagePickerFormElement.setImageCounts(value: Map<android.net.Uri, Int>) { imageCounts = value }
fun com.torsavio.hse28_2.basic.model.ImagePickerFormElement.setImageUrls(value: Map<android.net.Uri, String>) { imageUrls = value.toMutableMap() }
fun com.torsavio.hse28_2.basic.model.ImagePickerFormElement.setImageNames(value: Map<android.net.Uri, String>) { imageNames = value.toMutableMap() }
fun com.torsavio.hse28_2.basic.model.ImagePickerFormElement.getPosition(): Int = position
fun com.torsavio.hse28_2.basic.model.ImagePickerFormElement.setColumnCount(value: Int) { columnCount = value }
fun com.torsavio.hse28_2.basic.model.ImagePickerFormElement.setSingleChoice(value: Boolean) { singleChoice = value }
fun com.torsavio.hse28_2.basic.model.ImagePickerFormElement.setAllowAdd(value: Boolean) { allowAdd = value }

// The header's and the check list's names

// The text field's names
var FormCustomEditTextElement.gravity: Int?
    get() = formGravity
    set(value) { formGravity = value }
var FormCustomEditTextElement.isEditable: Boolean
    @JvmName("isEditableField") get() = editable
    @JvmName("setEditableField") set(value) { editable = value }
var FormCustomEditTextElement.maxLength: Int?
    get() = formMaxLength
    set(value) { formMaxLength = value }
var FormCustomEditTextElement.showDivider: Boolean
    get() = displayDivider
    set(value) { displayDivider = value }
var FormCustomEditTextElement.unit: String?
    get() = label
    set(value) { label = value }
var FormCustomEditTextElement.hasInput: Boolean
    get() = containerVisible
    set(value) { containerVisible = value }
var FormCustomEditTextElement.isFocusable: Boolean
    get() = focusable
    set(value) { focusable = value }

var com.torsavio.hse28_2.basic.model.DropdownFormElement.selectedValue: String?
    get() = formValue
    set(value) { formValue = value }
val com.torsavio.hse28_2.basic.controller.Filter.FilterItem.id: String? get() = key

// The list's, the layout manager's and the fragment manager's names

fun TransactionDateTextUpdater.setCurrentTimeTextToAllTextFieldFound() = start()

/** The toolbar's back button closes the form. */
fun getCompletionCallback(controller: AddDradaLioFormViewController): () -> Unit = { controller.dismissController() }
/** A record opened by its id is shown as it was sent; the toolbar's button reloads it. */
fun isReadOnly(controller: AddDradaLioFormViewController): Boolean = !controller.adId.isNullOrEmpty()
fun canSubmit(controller: AddDradaLioFormViewController): Boolean = controller.isAdded
fun getNewsItem(controller: AddDradaLioFormViewController) = controller.binding
fun refreshPanel(controller: AddDradaLioFormViewController) { controller.formDataModel?.requestForm(controller.adId) }
fun reloadForm(controller: AddDradaLioFormViewController) = controller.setupFormBuilder()

val app.form.FormInfo.approvalPic: app.form.ApprovalPicForm? get() = approvalPicForm
/** 1 when the form needs at least one picture. */
val app.form.ApprovalPicForm.required: Int? get() = minPic
val app.form.DataItem.isHouse: Boolean get() = is_house
val SingleSelectFormItem.value: String get() = valueAsString
fun com.torsavio.hse28_2.basic.View.ErrorHandlingFragment.setRetryAction(action: (() -> Unit)?) { retryAction = action }
fun com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel.uploadPhotos(
    action: com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel.ACTION?, application: com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel.APPLICATION?,
    images: Map<android.net.Uri, Int>, uploadStatus: Map<android.net.Uri, String>?) = submitPhotos(action, application, images, uploadStatus)
