package com.torsavio.hse28_2.basic.model

import com.thejuki.kformmaster.helper.buildElement
import formbuilder.FormBuilder

/**
 * Adds the app's own form elements, the form passed first and the new
 * element handed to a plain lambda (as formbuilder.FormBuilderFactory does for the library's).
 */
object FormElementBinder {
    /** A coloured section title. */
    fun buildSpannableElement(form: FormBuilder, tag: Int, init: (SpannableFormElement) -> Unit): SpannableFormElement =
        form.buildElement(SpannableFormElement(tag)) { init(this) }

    /** A list of check or radio rows. */
    fun buildListElement(form: FormBuilder, tag: Int, init: (ListFormElement2) -> Unit): ListFormElement2 =
        form.buildElement(ListFormElement2(tag)) { init(this) }

    /** A section header. */
    fun buildTextViewElement(form: FormBuilder, tag: Int, init: (TextViewFormField) -> Unit): TextViewFormField =
        form.buildElement(TextViewFormField(tag)) { init(this) }

    /** An untagged header. */
    fun buildTextViewElement(form: FormBuilder, init: (TextViewFormField) -> Unit): TextViewFormField =
        form.buildElement(TextViewFormField(-1)) { init(this) }

    /** A photo picker. */
    fun buildImagePickerElement(form: FormBuilder, tag: Int, init: (ImagePickerFormElement) -> Unit): ImagePickerFormElement =
        form.buildElement(ImagePickerFormElement(tag)) { init(this) }

    /** A text field. */
    fun buildEditTextElement(form: FormBuilder, tag: Int, init: (FormCustomEditTextElement) -> Unit): FormCustomEditTextElement =
        form.buildElement(FormCustomEditTextElement(tag)) { init(this) }

    /** A choice picked from a dialog list. */
    fun buildSingleSelectElement(form: FormBuilder, tag: Int, init: (SingleSelectFormItem) -> Unit): SingleSelectFormItem =
        form.buildElement(SingleSelectFormItem(tag)) { init(this) }

    /** A row of choices side by side. */
    fun buildDropdownElement(form: FormBuilder, tag: Int, init: (DropdownFormElement) -> Unit): DropdownFormElement =
        form.buildElement(DropdownFormElement(tag)) { init(this) }
}
