package com.torsavio.hse28_2.basic.model

import com.thejuki.kformmaster.helper.buildElement
import formbuilder.FormBuilder

/**
 * The app's one-letter names for adding its own form elements, the form passed first and the new
 * element handed to a plain lambda (as formbuilder.FormBuilderFactory does for the library's).
 */
object FormElementBinder {
    /** A coloured section title. */
    fun s(form: FormBuilder, tag: Int, init: (SpannableFormElement) -> Unit): SpannableFormElement =
        form.buildElement(SpannableFormElement(tag)) { init(this) }

    /** A list of check or radio rows. */
    fun v(form: FormBuilder, tag: Int, init: (ListFormElement2) -> Unit): ListFormElement2 =
        form.buildElement(ListFormElement2(tag)) { init(this) }

    /** A section header. */
    fun E(form: FormBuilder, tag: Int, init: (TextViewFormField) -> Unit): TextViewFormField =
        form.buildElement(TextViewFormField(tag)) { init(this) }

    /** An untagged header. */
    fun F(form: FormBuilder, init: (TextViewFormField) -> Unit): TextViewFormField =
        form.buildElement(TextViewFormField(-1)) { init(this) }

    /** A photo picker. */
    fun B(form: FormBuilder, tag: Int, init: (ImagePickerFormElement) -> Unit): ImagePickerFormElement =
        form.buildElement(ImagePickerFormElement(tag)) { init(this) }

    /** A text field. */
    fun p(form: FormBuilder, tag: Int, init: (FormCustomEditTextElement) -> Unit): FormCustomEditTextElement =
        form.buildElement(FormCustomEditTextElement(tag)) { init(this) }

    /** A choice picked from a dialog list. */
    fun k(form: FormBuilder, tag: Int, init: (SingleSelectFormItem) -> Unit): SingleSelectFormItem =
        form.buildElement(SingleSelectFormItem(tag)) { init(this) }

    /** A row of choices side by side. */
    fun y(form: FormBuilder, tag: Int, init: (DropdownFormElement) -> Unit): DropdownFormElement =
        form.buildElement(DropdownFormElement(tag)) { init(this) }
}
