package com.torsavio.hse28_2.basic.model

import formbuilder.FormBuilder

/**
 * Builds a new [IconFormModel] and adds it to the current [FormBuilder]
 */
inline fun FormBuilder.buildGroupElement(tag: Int,init: IconFormModel.() -> Unit) =
    addFormElement(IconFormModel(tag).apply(init))
/**
 * Builds an ImagePickerFormElement, whatever the function name says. The init block runs inside
 * apply before addFormElement, so the element is fully configured when it is added.
 */
inline fun FormBuilder.buildSectionElement(tag: Int,init: ImagePickerFormElement.() -> Unit) =
    addFormElement(ImagePickerFormElement(tag).apply(init))

/**
 * Builds a new [LabeledTextFormElement] and adds it to the current [FormBuilder]
 */
inline fun FormBuilder.buildCheckboxElement(tag: Int = -1,init: LabeledTextFormElement.() -> Unit) =
    addFormElement(LabeledTextFormElement(tag).apply(init))

/**
 * Builds a new [TextViewFormField] and adds it to the current [FormBuilder]
 */
inline fun FormBuilder.buildDropdownElement(tag: Int = -1,init: TextViewFormField.() -> Unit) =
    addFormElement(TextViewFormField(tag).apply(init))

/**
 * Builds a new [ContainerFormItem] and adds it to the current [FormBuilder]
 */
inline fun FormBuilder.buildTextElement(tag: Int,init: ContainerFormItem.() -> Unit) =
    addFormElement(ContainerFormItem(tag).apply(init))

/**
 * Builds a FormCustomTextInputEditTextElement with the given tag and adds it once init has run.
 */
inline fun FormBuilder.buildCustomTextInputEditText(tag: Int,init: FormCustomTextInputEditTextElement.() -> Unit) =
    addFormElement(FormCustomTextInputEditTextElement(tag).apply(init))

/**
 * Builds a FormUploadPDFElement. Init runs first, so the builder receives the configured element.
 */
inline fun FormBuilder.buildUploadPdf(tag: Int,init: FormUploadPDFElement.() -> Unit) =
    addFormElement(FormUploadPDFElement(tag).apply(init))


/**
 * Builds a PickerFormElement. When no tag is passed, it defaults to -1, like the other builders
 * that declare a default.
 */
inline fun FormBuilder.buildHeaderElement(tag: Int = -1,init: PickerFormElement.() -> Unit) =
    addFormElement(PickerFormElement(tag).apply(init))


/**
 * Builds a new [CheckBoxFormElement] and adds it to the current [FormBuilder]
 */
inline fun FormBuilder.buildSwitchElement(tag:Int,init: CheckBoxFormElement.() -> Unit) =
    addFormElement(CheckBoxFormElement(tag).apply(init))

/**
 * Builds a new [CallbackFormField] and adds it to the current [FormBuilder]
 */
inline fun FormBuilder.buildDatePickerElement(tag:Int,init: CallbackFormField.() -> Unit) =
    addFormElement(CallbackFormField(tag).apply(init))


/**
 * Builds a new [ContainerFormElement] and adds it to the current [FormBuilder]
 */
inline fun FormBuilder.buildTimePickerElement(tag:Int,init: ContainerFormElement.() -> Unit) =
    addFormElement(ContainerFormElement(tag).apply(init))


/**
 * Builds a new [DragDropFormElement] and adds it to the current [FormBuilder]
 */
inline fun FormBuilder.buildSliderElement(tag:Int,init: DragDropFormElement.() -> Unit) =
    addFormElement(DragDropFormElement(tag).apply(init))


/**
 * Builds a new [ChoiceFormElement] with the generic type [T]
 * and adds it to the current [FormBuilder]
 */
inline fun <T> FormBuilder.buildGenericElement(tag: Int,init: ChoiceFormElement<T>.() -> Unit) =
    addFormElement(ChoiceFormElement<T>(tag).apply(init))

/**
 * Builds a SelectFormItem, not a radio-specific type.
 */
inline fun FormBuilder.buildRadioElement(tag: Int,init: SelectFormItem.() -> Unit) =
    addFormElement(SelectFormItem(tag).apply(init))

/**
 * Builds a new [ButtonFormItem]
 */
inline fun FormBuilder.buildMultiChoiceElement(tag: Int,init: ButtonFormItem.() -> Unit) =
    addFormElement(ButtonFormItem(tag).apply(init))

/**
 * Builds a PickerFormItem.
 */
inline fun FormBuilder.buildImagePickerElement(tag: Int,init: PickerFormItem.() -> Unit) =
    addFormElement(PickerFormItem(tag).apply(init))


/**
 * Builds a SingleSelectFormItem.
 */
inline fun FormBuilder.buildButtonElement(tag:Int,init: SingleSelectFormItem.() -> Unit) =
    addFormElement(SingleSelectFormItem(tag).apply(init))

/**
 * Builds a FormCustomRangeEditTextElement.
 */
inline fun FormBuilder.buildCustomRangeEditText(tag:Int,init: FormCustomRangeEditTextElement.() -> Unit) =
    addFormElement(FormCustomRangeEditTextElement(tag).apply(init))

/**
 * Builds a RadioButtonField.
 */
inline fun FormBuilder.buildLabelElement(tag:Int,init: RadioButtonField.() -> Unit) =
    addFormElement(RadioButtonField(tag).apply(init))

/**
 * Builds a SliderFormField.
 */
inline fun FormBuilder.buildSpinnerElement(tag:Int,init: SliderFormField.() -> Unit) =
    addFormElement(SliderFormField(tag).apply(init))

/**
 * Builds a FormWebElement, which holds a WebView, a label and a string value.
 */
inline fun FormBuilder.buildWebViewElement(tag:Int,init: FormWebElement.() -> Unit) =
    addFormElement(FormWebElement(tag).apply(init))



/**
 * Builds a FormCustomEditTextElement.
 */
inline fun FormBuilder.buildCustomEditText(tag: Int,init: FormCustomEditTextElement.() -> Unit) =
    addFormElement(FormCustomEditTextElement(tag).apply(init))

/**
 * Builds a FormCustomEditTextAbjustElement.
 */
inline fun FormBuilder.buildCustomEditTextAdjust(tag: Int,init: FormCustomEditTextAbjustElement.() -> Unit) =
    addFormElement(FormCustomEditTextAbjustElement(tag).apply(init))

/**
 * Builds a FrameFormItem.
 */
inline fun FormBuilder.buildTextAreaElement(tag: Int,init: FrameFormItem.() -> Unit) =
    addFormElement(FrameFormItem(tag).apply(init))

/**
 * Builds a SpannableFormElement. The tag defaults to -1 when omitted.
 */
inline fun FormBuilder.buildEmailElement(tag: Int = -1,init: SpannableFormElement.() -> Unit) =
    addFormElement(SpannableFormElement(tag).apply(init))

/**
 * Builds a ListFormElement.
 */
inline fun FormBuilder.buildPasswordElement(tag: Int,init: ListFormElement.() -> Unit) =
    addFormElement(ListFormElement(tag).apply(init))

/**
 * Builds a ListFormElement2.
 */
inline fun FormBuilder.buildPhoneElement(tag: Int,init: ListFormElement2.() -> Unit) =
    addFormElement(ListFormElement2(tag).apply(init))

/**
 * Builds a TextFormElement2.
 */
inline fun FormBuilder.buildListElement(tag: Int,init: TextFormElement2.() -> Unit) =
    addFormElement(TextFormElement2(tag).apply(init))

/**
 * Builds a TextFormElement.
 */
inline fun FormBuilder.buildNumberElement(tag: Int,init: TextFormElement.() -> Unit) =
    addFormElement(TextFormElement(tag).apply(init))

/**
 * Builds a DropdownFormElement.
 */
inline fun FormBuilder.buildUrlElement(tag: Int,init: DropdownFormElement.() -> Unit) =
    addFormElement(DropdownFormElement(tag).apply(init))

/**
 * Builds a DetailedFormModel.
 */
inline fun FormBuilder.buildSearchElement(tag: Int,init: DetailedFormModel.() -> Unit) =
    addFormElement(DetailedFormModel(tag).apply(init))
