package com.torsavio.hse28_2.basic.model

import com.thejuki.kformmaster.helper.buildElement
import formbuilder.FormBuilder

// The picker and segment kinds: their names and builders (kept apart from FormElementBuilders.kt
// and FormElementAliases.kt because these element classes need more of the app to compile).

/** The single-choice dialog picker (app.form2.DialogPickerElement). */
typealias DropDownFormElement = SingleSelectFormItem
typealias FormCustomPickerDropDownElement = SingleSelectFormItem
typealias FormCustomSegmentedElement = RadioButtonField
typealias SegmentedInputFormElement = RadioButtonField
typealias FormMultiPickerDropDownElement = PickerFormItem
typealias MultiPickerFormItem = PickerFormItem

fun FormBuilder.cusPickerDropDown(tag: Int = -1, init: DropDownFormElement.() -> Unit): DropDownFormElement =
    buildElement(DropDownFormElement(tag), init)

fun FormBuilder.cusMultiPickerDropDown(tag: Int = -1, init: PickerFormItem.() -> Unit): PickerFormItem =
    buildElement(PickerFormItem(tag), init)

fun FormBuilder.cusSegmented(tag: Int = -1, init: RadioButtonField.() -> Unit): RadioButtonField =
    buildElement(RadioButtonField(tag), init)
