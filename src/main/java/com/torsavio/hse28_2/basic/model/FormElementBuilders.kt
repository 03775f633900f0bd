package com.torsavio.hse28_2.basic.model

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.thejuki.kformmaster.helper.buildElement
import formbuilder.FormBuilder

// The form DSL for the app's own element kinds: each builds the element, runs init on it and adds
// it to the form, returning the element.

fun FormBuilder.customLabel(tag: Int = -1, init: SpannableFormElement.() -> Unit): SpannableFormElement =
    buildElement(SpannableFormElement(tag), init)

fun FormBuilder.requiredHeader(tag: Int = -1, init: TextViewFormField.() -> Unit): TextViewFormField =
    buildElement(TextViewFormField(tag), init)

fun FormBuilder.cusButton(tag: Int = -1, init: CallbackFormField.() -> Unit): CallbackFormField =
    buildElement(CallbackFormField(tag), init)

fun FormBuilder.cusWebView(tag: Int = -1, init: FormWebElement.() -> Unit): FormWebElement =
    buildElement(FormWebElement(tag), init)

fun FormBuilder.dateRangePicker(tag: Int = -1, init: TextFormElement.() -> Unit): TextFormElement =
    buildElement(TextFormElement(tag), init)

fun FormBuilder.customEditText(tag: Int = -1, init: FormCustomEditTextElement.() -> Unit): FormCustomEditTextElement =
    buildElement(FormCustomEditTextElement(tag), init)

fun FormBuilder.customEditTextAbjust(tag: Int = -1, init: FormCustomEditTextAbjustElement.() -> Unit): FormCustomEditTextAbjustElement =
    buildElement(FormCustomEditTextAbjustElement(tag), init)

fun FormBuilder.textInputEditText(tag: Int = -1, init: FormCustomTextInputEditTextElement.() -> Unit): FormCustomTextInputEditTextElement =
    buildElement(FormCustomTextInputEditTextElement(tag), init)

fun FormBuilder.cusRangeEditText(tag: Int = -1, init: FormCustomRangeEditTextElement.() -> Unit): FormCustomRangeEditTextElement =
    buildElement(FormCustomRangeEditTextElement(tag), init)

fun FormBuilder.customSwitch(tag: Int = -1, init: FormCustomSwitchElement.() -> Unit): FormCustomSwitchElement =
    buildElement(FormCustomSwitchElement(tag), init)

fun FormBuilder.activeLabel(tag: Int = -1, init: PickerFormElement.() -> Unit): PickerFormElement =
    buildElement(PickerFormElement(tag), init)

fun FormBuilder.horizontalRadio(tag: Int = -1, init: DropdownFormElement.() -> Unit): DropdownFormElement =
    buildElement(DropdownFormElement(tag), init)

fun FormBuilder.customRadio(tag: Int = -1, init: ListFormElement2.() -> Unit): ListFormElement2 =
    buildElement(ListFormElement2(tag), init)

fun FormBuilder.customPhone(tag: Int = -1, init: ListFormElement.() -> Unit): ListFormElement =
    buildElement(ListFormElement(tag), init)

fun FormBuilder.customEx(tag: Int = -1, init: FrameFormItem.() -> Unit): FrameFormItem =
    buildElement(FrameFormItem(tag), init)

fun FormBuilder.cusSlider(tag: Int = -1, init: SliderFormField.() -> Unit): SliderFormField =
    buildElement(SliderFormField(tag), init)

fun FormBuilder.cusMultiCheckBox(tag: Int = -1, init: SelectFormItem.() -> Unit): SelectFormItem =
    buildElement(SelectFormItem(tag), init)

fun FormBuilder.cusDropDown(tag: Int = -1, init: ChoiceFormElement<String>.() -> Unit): ChoiceFormElement<String> =
    buildElement(ChoiceFormElement<String>(tag), init)

fun FormBuilder.cusChart(tag: Int = -1, init: ContainerFormElement.() -> Unit): ContainerFormElement =
    buildElement(ContainerFormElement(tag), init)

fun FormBuilder.newPhotoPicker(tag: Int = -1, init: ImagePickerFormElement.() -> Unit): ImagePickerFormElement =
    buildElement(ImagePickerFormElement(tag), init)

fun FormBuilder.uploadPDF(tag: Int = -1, init: FormUploadPDFElement.() -> Unit): FormUploadPDFElement =
    buildElement(FormUploadPDFElement(tag), init)

fun FormBuilder.mortgageResult(tag: Int = -1, init: DetailedFormModel.() -> Unit): DetailedFormModel =
    buildElement(DetailedFormModel(tag), init)

fun FormBuilder.buildPickerLabelElement(tag: Int = -1, init: PickerFormElement.() -> Unit): PickerFormElement =
    buildElement(PickerFormElement(tag), init)

fun FormBuilder.navigateTo(tag: Int = -1, init: IconFormModel.() -> Unit): IconFormModel =
    buildElement(IconFormModel(tag), init)


// The same with the form passed first and the element handed to a plain lambda.
fun buildRequiredHeaderElement(form: FormBuilder, tag: Int = -1, init: (TextViewFormField) -> Unit): TextViewFormField =
    form.buildElement(TextViewFormField(tag)) { init(this) }

fun buildNumberedHeaderElement(form: FormBuilder, tag: Int = -1, init: (LabeledTextFormElement) -> Unit): LabeledTextFormElement =
    form.buildElement(LabeledTextFormElement(tag)) { init(this) }

fun buildPickerElement(form: FormBuilder, tag: Int = -1, init: (PickerFormElement) -> Unit): PickerFormElement =
    form.buildElement(PickerFormElement(tag), { init(this) })

/** A label row with notes/tips links (an active label). */
fun buildHeaderElement(form: FormBuilder, tag: Int = -1, init: (PickerFormElement) -> Unit): PickerFormElement =
    form.buildElement(PickerFormElement(tag)) { init(this) }

/** A segmented choice (radio buttons side by side). */
fun buildLabelElement(form: FormBuilder, tag: Int = -1, init: (RadioButtonField) -> Unit): RadioButtonField =
    form.buildElement(RadioButtonField(tag)) { init(this) }

/** A photo picker. */
fun buildSectionElement(form: FormBuilder, tag: Int = -1, init: (ImagePickerFormElement) -> Unit): ImagePickerFormElement =
    form.buildElement(ImagePickerFormElement(tag)) { init(this) }

/** A list of uploaded PDF files. */
fun buildUploadPdf(form: FormBuilder, tag: Int = -1, init: (FormUploadPDFElement) -> Unit): FormUploadPDFElement =
    form.buildElement(FormUploadPDFElement(tag)) { init(this) }

/** A list of radio rows with titles and subtitles (plans, packages, agreement). */
fun buildPhoneElement(form: FormBuilder, tag: Int = -1, init: (ListFormElement2) -> Unit): ListFormElement2 =
    form.buildElement(ListFormElement2(tag)) { init(this) }

/** A table of name/value pairs. */
fun buildTextElement(form: FormBuilder, tag: Int = -1, init: (ContainerFormItem) -> Unit): ContainerFormItem =
    form.buildElement(ContainerFormItem(tag)) { init(this) }

/** A text field. */
fun buildCustomEditText(form: FormBuilder, tag: Int = -1, init: (FormCustomEditTextElement) -> Unit): FormCustomEditTextElement =
    form.buildElement(FormCustomEditTextElement(tag)) { init(this) }

fun buildEmailElement(form: FormBuilder, tag: Int = -1, init: (SpannableFormElement) -> Unit): SpannableFormElement =
    form.buildElement(SpannableFormElement(tag)) { init(this) }

fun buildListElement(form: FormBuilder, tag: Int = -1, init: (TextFormElement2) -> Unit): TextFormElement2 =
    form.buildElement(TextFormElement2(tag)) { init(this) }

/** A field's title in the app's language. */
fun buildFieldLabel(fragment: Fragment, @StringRes resId: Int): String = AppUtils.localizedString(fragment, resId)
