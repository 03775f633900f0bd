package com.torsavio.hse28_2.member.listingAuthorization.controller

import android.net.Uri
import android.text.InputType
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.form3.Contact
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber

// The listing authorisation forms set their elements' settings through these names (the names of
// the library copy they were built against); these are the same settings of the elements here.
// The agreement forms' names (propertyagreement/controller/FormElementCalls) are shared.

// ---- every element ----
val <T> BaseFormElement<T>.valueChangedListeners: MutableList<(T?, BaseFormElement<T>) -> Unit> get() = valueObservers
val BaseFormElement<*>.elementId: Int get() = tag
var BaseFormElement<*>.editViewGravity: Int?
    get() = formGravity
    set(v) { formGravity = v }
var BaseFormElement<*>.displayTitle: Boolean
    get() = formDisplayTitle
    set(v) { formDisplayTitle = v }

// ---- text fields ----
fun FormCustomEditTextElement.setHasText(value: Boolean) { containerVisible = value }
fun FormCustomEditTextElement.setHasValue(value: Boolean) { containerVisible = value }
fun FormCustomEditTextElement.setClearButtonVisible(value: Boolean) { containerVisible = value }
var FormCustomEditTextElement.isClearable: Boolean
    get() = containerVisible
    set(v) { containerVisible = v }
fun FormCustomEditTextElement.setLabelText(value: String?) { title = value }
/** The row shows: the party setups call it where their sibling setups call G0 (a further party's rows start hidden). */
fun FormCustomEditTextElement.setInputEnabled(value: Boolean) = G0(value)
fun FormCustomEditTextElement.setAllowEmpty(value: Boolean) = y0(!value)
fun FormCustomEditTextElement.setShowLabel(value: Boolean) { labelVisible = value }
fun FormCustomEditTextElement.setAllCaps(value: Boolean) {
    if (value) s0(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
}
fun FormCustomEditTextElement.setAutoCorrect(value: Boolean) {
    if (!value) s0(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
}
/** Spaces may be typed (an ID number's field takes none). */
var FormCustomEditTextElement.allowSpace: Boolean
    get() = separator.isEmpty()
    set(v) { if (!v) separator = "" }
fun FormCustomEditTextElement.reValidate() { valueChanged() }

// ---- switches, headers, labels ----
fun TextFormElement2.setLabelText(value: String?) { title = value }
fun TextFormElement2.setEditable(value: Boolean) { editable = value }
/** The switch shows, as the text fields' setInputEnabled. */
fun TextFormElement2.setInputEnabled(value: Boolean) = G0(value)
fun TextFormElement2.setShowLabel(value: Boolean) = f0(value)
fun TextFormElement2.isEditable(): Boolean = U()
var TextFormElement2.visible: Boolean
    get() = formVisible
    set(v) { formVisible = v }
var TextFormElement2.enabled: Boolean
    get() = formEnabled
    set(v) { formEnabled = v }
fun TextViewFormField.setEditable(value: Boolean) = j0(value)
var TextViewFormField.visible: Boolean
    get() = formVisible
    set(v) { formVisible = v }
var TextViewFormField.showRequired: Boolean
    get() = showAsterisk
    set(v) { showAsterisk = v }
var SpannableFormElement.textColor: Int?
    get() = titleTextColor
    set(v) { titleTextColor = v }
fun RadioButtonField.isEditable(): Boolean = U()
var RadioButtonField.visible: Boolean
    get() = formVisible
    set(v) { formVisible = v }

// ---- pickers and buttons ----
fun SingleSelectFormItem.setActiveOption(option: CategoryItem?) { activeOption = option }
fun SingleSelectFormItem.setEditable(value: Boolean) = j0(value)
var FormButtonElement.buttonText: String?
    get() = formValue
    set(v) { formValue = v }
fun FormButtonElement.setBackgroundColor(color: Int) = Y(color)
fun FormButtonElement.setTextColor(color: Int) = F0(color)
fun FormButtonElement.setEditable(value: Boolean) = j0(value)
fun FormButtonElement.setVisible(value: Boolean) = G0(value)

// ---- photo pickers ----
fun ImagePickerFormElement.setShowAddButton(value: Boolean) { allowAdd = value }
/** Pictures only (the ID pickers take no video). */
fun ImagePickerFormElement.setAllowVideo(value: Boolean) { documentMode = !value }
fun ImagePickerFormElement.setAllowReorder(value: Boolean) { itemClickEnabled = value }
/** The pickers of one form share the request code; results are told apart by the element. */
fun ImagePickerFormElement.setRequestCode(code: Int) {}
fun ImagePickerFormElement.getPhotoItems(): List<CategoryItem2> = selectedImages ?: emptyList()
fun ImagePickerFormElement.setScanLabel(value: String?) { hintText = value }
val ImagePickerFormElement.imagePositions: Map<Uri, Int> get() = imageCounts
fun ImagePickerFormElement.getImageUrls(): MutableMap<Uri, String> = imageUrls
fun ImagePickerFormElement.setImageUrls(value: MutableMap<Uri, String>) { imageUrls = value }
fun ImagePickerFormElement.getOnImageNamesChanged(): (() -> Unit)? = onImageNamesChanged
fun ImagePickerFormElement.setShowTitles(value: Boolean) = f0(value)
fun ImagePickerFormElement.setEnabled(value: Boolean) { enabled = value }
fun ImagePickerFormElement.setEditable(value: Boolean) { allowDelete = value }
fun ImagePickerFormElement.setInputEnabled(value: Boolean) = j0(value)
fun ImagePickerFormElement.setColumnCount(count: Int) { columnCount = count }
fun ImagePickerFormElement.setMaxImages(count: Int) { maxImages = count }
fun ImagePickerFormElement.setCaptionEnabled(value: Boolean) { showPreview = value }
fun ImagePickerFormElement.setVisible(value: Boolean) = G0(value)
fun ImagePickerFormElement.getSelectedPhotosProvider(): (() -> Map<Uri, Int>)? = imageCountProvider
fun ImagePickerFormElement.getSelectedImagesProvider(): (() -> Map<Uri, Int>)? = imageCountProvider
fun ImagePickerFormElement.getOnPickerOpened(): (() -> Unit)? = onAddImage

// ---- a party's fields ----
fun Contact.hkidPassportnoOrEmpty(): String = hkidPassportno ?: ""
var Contact.propertyCompanyId: String?
    get() = companyID
    set(v) { companyID = v }
var Contact.propertyContactId: String?
    get() = contactID
    set(v) { contactID = v }
var Contact.isCompany: String?
    get() = iscompany
    set(v) { iscompany = v }
val Contact.hkidPassportNo: String? get() = hkidPassportno
val Contact.passportNo: String? get() = passportno
val Contact.companyNo: String? get() = companyno
val Contact.idDocPicForm: String? get() = uploadIdDocPicForm

// ---- the fragment manager ----
fun FragmentManager.addBackStackChangedListener(listener: () -> Unit) = FragmentManager.OnBackStackChangedListener { listener() }.also { addOnBackStackChangedListener(it) }
