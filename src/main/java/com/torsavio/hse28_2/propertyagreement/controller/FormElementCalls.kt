package com.torsavio.hse28_2.propertyagreement.controller

import android.graphics.Typeface
import com.thejuki.kformmaster.model.BaseFormElement
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.ImagePickerFormElement
import com.torsavio.hse28_2.basic.model.ModeItem
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.TextFormElement2
import com.torsavio.hse28_2.basic.model.TextViewFormField

// The agreement forms set their elements' settings through setters; these are the same settings
// of the elements here.

// ---- text fields ----
fun FormCustomEditTextElement.setErrorMessage(message: String?) { errorMessage = message }
fun FormCustomEditTextElement.setGravity(gravity: Int) = i0(gravity)
fun FormCustomEditTextElement.setFocusable(value: Boolean) { focusable = value }
fun FormCustomEditTextElement.setVisible(value: Boolean) { visible = value }
fun FormCustomEditTextElement.getVisible(): Boolean = visible
fun FormCustomEditTextElement.setMaxLength(length: Int) = w0(length)
fun FormCustomEditTextElement.setImeAction(action: Int) = q0(action)
fun FormCustomEditTextElement.setInputFlags(flags: Int) = s0(flags)
fun FormCustomEditTextElement.setContainerVisible(value: Boolean) { containerVisible = value }
fun FormCustomEditTextElement.setLabelVisible(value: Boolean) { labelVisible = value }
fun FormCustomEditTextElement.setType(value: FormCustomEditTextElement.TYPE?) { type = value }
fun FormCustomEditTextElement.setValueType(value: FormCustomEditTextElement.TYPE?) { type = value }
fun FormCustomEditTextElement.setLabel(value: String?) { label = value }
val FormCustomEditTextElement.formattedValue: String get() = getFormattedValue()
fun FormCustomEditTextElement.setSuffix(value: String?) = setLabel(value)
fun FormCustomEditTextElement.setPrefixVisible(value: Boolean) { prefixVisible = value }
fun FormCustomEditTextElement.setEditable(value: Boolean) { editable = value }
fun FormCustomEditTextElement.setClearable(value: Boolean) { clearable = value }
fun FormCustomEditTextElement.setClickable(value: Boolean) { clickable = value }
fun FormCustomEditTextElement.setMandatory(value: Boolean) = y0(value)
fun FormCustomEditTextElement.setHint(value: String?) = n0(value)
fun FormCustomEditTextElement.setDisplayText(value: String?) = n0(value)
fun FormCustomEditTextElement.setHintColor(color: Int) { hintColor = color }
fun FormCustomEditTextElement.setCollapsible(value: Boolean) { collapsible = value }
fun FormCustomEditTextElement.setMaxLines(lines: Int) = x0(lines)
fun FormCustomEditTextElement.setMinLines(lines: Int) { minLines = lines }
fun FormCustomEditTextElement.setAutoFormat(value: Boolean) { autoFormat = value }
fun FormCustomEditTextElement.setSeparator(value: String) { separator = value }
fun FormCustomEditTextElement.setSeparatorPositions(value: List<Int>) { separatorPositions = value }
fun FormCustomEditTextElement.isValueValid(): Boolean = isValid

// ---- labels and headers ----
fun SpannableFormElement.setTextColor(color: Int) = B0(color)
fun SpannableFormElement.setBold(value: Boolean) { textStyle = if (value) Typeface.BOLD else Typeface.NORMAL }
/** The required star shows after the header's title. */
fun TextViewFormField.setRequired(value: Boolean) { showAsterisk = value }

// ---- pickers ----
fun SingleSelectFormItem.setOptions(list: List<CategoryItem>) { options = list.toMutableList() }
fun SingleSelectFormItem.setVisible(value: Boolean) { visible = value }
fun SingleSelectFormItem.setSelectedKey(key: String?) { selectedKey = key }
fun PickerFormItem.setOptions(list: List<CategoryItem>) { options = list.toMutableList() }
fun PickerFormItem.getOptions(): MutableList<CategoryItem> = options
fun RadioButtonField.setOptions(list: List<ModeItem>) { options = list }
fun RadioButtonField.setItems(list: List<ModeItem>) = setOptions(list)

// ---- switches ----
fun TextFormElement2.setOnValue(value: String?) { onValue = value }
fun TextFormElement2.setOffValue(value: String?) { offValue = value }
fun TextFormElement2.setDefaultValue(value: String?) = E0(value)
fun TextFormElement2.setMaxLines(lines: Int) = x0(lines)

// ---- every element ----
fun BaseFormElement<*>.setMaxLines(lines: Int) = x0(lines)

// ---- photo pickers ----
@JvmName("setMultiSelectFn") fun ImagePickerFormElement.setMultiSelect(value: Boolean) { singleChoice = !value }
fun ImagePickerFormElement.setAllowAdd(value: Boolean) { allowAdd = value }
fun ImagePickerFormElement.setAllowDelete(value: Boolean) { allowDelete = value }
@JvmName("setMaxCountFn") fun ImagePickerFormElement.setMaxCount(count: Int) { maxImages = count }
@JvmName("setSpanCountFn") fun ImagePickerFormElement.setSpanCount(count: Int) { columnCount = count }
/** How many pictures the picker takes. */
var ImagePickerFormElement.maxCount: Int
    get() = maxImages
    set(v) { maxImages = v }
/** The picked pictures (uri to order) that the picker opens with. */
val ImagePickerFormElement.selectedImagesProvider: (() -> Map<android.net.Uri, Int>)? get() = imageCountProvider
val ImagePickerFormElement.onOpenPicker: (() -> Unit)? get() = onAddImage
/** The add button shows. */
var ImagePickerFormElement.pickerEnabled: Boolean
    get() = enabled
    set(value) { enabled = value }

// ---- the personal info form's names ----
/** The element's value. */
var <T> BaseFormElement<T>.value: T?
    get() = formValue
    set(v) { formValue = v }
var BaseFormElement<*>.gravity: Int?
    get() = formGravity
    set(v) { formGravity = v }
var BaseFormElement<*>.required: Boolean
    get() = formRequired
    set(v) { formRequired = v }
operator fun com.thejuki.kformmaster.helper.FormBuildHelper.get(tag: Int): BaseFormElement<*> = getFormElement(tag)
/** The field holds text: its clear button's container shows. */
var FormCustomEditTextElement.hasValue: Boolean
    get() = containerVisible
    set(v) { containerVisible = v }
fun FormCustomEditTextElement.setHasInput(value: Boolean) { containerVisible = value }
fun FormCustomEditTextElement.setIsRequired(value: Boolean) = y0(value)
fun FormCustomEditTextElement.setRequiredIndicator(value: Boolean) = y0(value)
fun FormCustomEditTextElement.setNeedsValidation(value: Boolean) = setLabelVisible(value)
var TextViewFormField.showRequiredMark: Boolean
    get() = showAsterisk
    set(v) { showAsterisk = v }
fun TextFormElement2.setOnText(value: String?) { onValue = value }
fun TextFormElement2.setOffText(value: String?) { offValue = value }
fun TextFormElement2.setSwitchVisible(value: Boolean) = j0(value)
/** The switch is shown (its changes count only then). */
fun TextFormElement2.isChecked(): Boolean = U()
/** The choice is shown (its changes count only then). */
val RadioButtonField.isEditable: Boolean get() = U()
// photo pickers
var ImagePickerFormElement.multiSelect: Boolean
    get() = !singleChoice
    set(v) { singleChoice = !v }
fun ImagePickerFormElement.setAutoUpload(value: Boolean) { multiSelect = value }
fun ImagePickerFormElement.setSingleChoice(value: Boolean) { singleChoice = value }
var ImagePickerFormElement.showCaption: Boolean
    get() = showPreview
    set(v) { showPreview = v }
@JvmName("setShowCaptionFn") fun ImagePickerFormElement.setShowCaption(value: Boolean) { showCaption = value }
/** The first picture is named the cover. */
var ImagePickerFormElement.showCamera: Boolean
    get() = allowAdd
    set(v) { allowAdd = v }
fun ImagePickerFormElement.setCoverMode(value: Boolean) { allowAdd = value }
var ImagePickerFormElement.showTitle: Boolean
    get() = formDisplayTitle
    set(v) { formDisplayTitle = v }
/** The picker's own title (the party form's privacy note); an empty one leaves the picker's "Add photos". */
var ImagePickerFormElement.pickerTitle: String?
    get() = labelText
    set(v) { labelText = v?.takeIf { it.isNotEmpty() } }
fun ImagePickerFormElement.setHeaderTitle(value: String?) { pickerTitle = value }
var ImagePickerFormElement.spanCount: Int
    get() = columnCount
    set(v) { columnCount = v }
fun ImagePickerFormElement.getColumnCount(): Int = columnCount
@JvmName("getMaxCountFn") fun ImagePickerFormElement.getMaxCount(): Int = maxImages
fun ImagePickerFormElement.getSelectedImages(): (() -> Map<android.net.Uri, Int>)? = imageCountProvider
fun ImagePickerFormElement.getUriIndicesProvider(): (() -> Map<android.net.Uri, Int>)? = imageCountProvider
fun ImagePickerFormElement.getOnAddImage(): (() -> Unit)? = onAddImage
@JvmName("getOnOpenPickerFn") fun ImagePickerFormElement.getOnOpenPicker(): (() -> Unit)? = onAddImage
fun ImagePickerFormElement.getImageCounts(): Map<android.net.Uri, Int> = imageCounts
fun ImagePickerFormElement.setImageCounts(value: Map<android.net.Uri, Int>) { imageCounts = value }
fun ImagePickerFormElement.getImageNames(): MutableMap<android.net.Uri, String> = imageNames
fun ImagePickerFormElement.setImageNames(value: MutableMap<android.net.Uri, String>) { imageNames = value }
/** Pictures are picked. */
val ImagePickerFormElement.selected: Boolean get() = imageCounts.isNotEmpty()
fun com.torsavio.hse28_2.basic.controller.Picker.PickerFragment.setUriIndices(items: Map<android.net.Uri, Int>) = setSelectedItems(items)
fun com.torsavio.hse28_2.basic.model.PhotoPicker_DataModel.setDelegate(delegate: com.torsavio.hse28_2.basic.model.PhotoPicker_DataModelDelegate?) { this.delegate = delegate }
