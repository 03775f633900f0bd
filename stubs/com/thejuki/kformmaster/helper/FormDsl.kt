// Stand-in for k-form-master (not served here): only the members this app calls.
package com.thejuki.kformmaster.helper

import androidx.recyclerview.widget.RecyclerView
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormEmailEditTextElement
import com.thejuki.kformmaster.model.FormHeader
import com.thejuki.kformmaster.model.FormMultiLineEditTextElement
import com.thejuki.kformmaster.model.FormPhoneEditTextElement
import com.thejuki.kformmaster.model.FormPickerDateElement
import com.thejuki.kformmaster.model.FormPickerDateTimeElement
import com.thejuki.kformmaster.model.FormPickerDropDownElement
import com.thejuki.kformmaster.model.FormSegmentedElement
import com.thejuki.kformmaster.model.FormSingleLineEditTextElement
import com.thejuki.kformmaster.model.FormSwitchElement
import com.thejuki.kformmaster.model.FormTextViewElement

/** Builds a form on the recycler view: init adds the elements in order. */
fun form(recyclerView: RecyclerView, listener: OnFormElementValueChangedListener? = null, cacheForm: Boolean = true,
         init: FormBuildHelper.() -> Unit): FormBuildHelper =
    FormBuildHelper(recyclerView.context, listener, null, cacheForm).apply {
        init()
        attachRecyclerView(recyclerView)
    }

fun <E : BaseFormElement<*>> FormBuildHelper.buildElement(element: E, init: E.() -> Unit): E {
    element.init()
    addFormElement(element)
    return element
}

fun FormBuildHelper.header(init: FormHeader.() -> Unit): FormHeader = buildElement(FormHeader(), init)
fun FormBuildHelper.text(tag: Int = -1, init: FormSingleLineEditTextElement.() -> Unit): FormSingleLineEditTextElement =
    buildElement(FormSingleLineEditTextElement(tag), init)
fun FormBuildHelper.textArea(tag: Int = -1, init: FormMultiLineEditTextElement.() -> Unit): FormMultiLineEditTextElement =
    buildElement(FormMultiLineEditTextElement(tag), init)
fun FormBuildHelper.email(tag: Int = -1, init: FormEmailEditTextElement.() -> Unit): FormEmailEditTextElement =
    buildElement(FormEmailEditTextElement(tag), init)
fun FormBuildHelper.phone(tag: Int = -1, init: FormPhoneEditTextElement.() -> Unit): FormPhoneEditTextElement =
    buildElement(FormPhoneEditTextElement(tag), init)
fun FormBuildHelper.textView(tag: Int = -1, init: FormTextViewElement.() -> Unit): FormTextViewElement =
    buildElement(FormTextViewElement(tag), init)
fun <T> FormBuildHelper.switch(tag: Int = -1, init: FormSwitchElement<T>.() -> Unit): FormSwitchElement<T> =
    buildElement(FormSwitchElement<T>(tag), init)
fun FormBuildHelper.button(tag: Int = -1, init: FormButtonElement.() -> Unit): FormButtonElement =
    buildElement(FormButtonElement(tag), init)
fun <T> FormBuildHelper.dropDown(tag: Int = -1, init: FormPickerDropDownElement<T>.() -> Unit): FormPickerDropDownElement<T> =
    buildElement(FormPickerDropDownElement<T>(tag), init)
fun <T> FormBuildHelper.segmented(tag: Int = -1, init: FormSegmentedElement<T>.() -> Unit): FormSegmentedElement<T> =
    buildElement(FormSegmentedElement<T>(tag), init)
fun FormBuildHelper.date(tag: Int = -1, init: FormPickerDateElement.() -> Unit): FormPickerDateElement =
    buildElement(FormPickerDateElement(tag), init)
fun FormBuildHelper.dateTime(tag: Int = -1, init: FormPickerDateTimeElement.() -> Unit): FormPickerDateTimeElement =
    buildElement(FormPickerDateTimeElement(tag), init)
