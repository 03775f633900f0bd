package formbuilder

import androidx.recyclerview.widget.RecyclerView
import com.thejuki.kformmaster.helper.FormBuildHelper
import com.thejuki.kformmaster.helper.button
import com.thejuki.kformmaster.helper.buildElement
import com.thejuki.kformmaster.helper.date
import com.thejuki.kformmaster.helper.dropDown
import com.thejuki.kformmaster.helper.header
import com.thejuki.kformmaster.helper.textArea
import com.thejuki.kformmaster.helper.segmented
import com.thejuki.kformmaster.helper.textView
import com.thejuki.kformmaster.listener.OnFormElementValueChangedListener
import com.thejuki.kformmaster.model.FormButtonElement
import com.thejuki.kformmaster.model.FormHeader
import com.thejuki.kformmaster.model.FormMultiLineEditTextElement
import com.thejuki.kformmaster.model.FormPickerDateElement
import com.thejuki.kformmaster.model.FormLabelElement
import com.thejuki.kformmaster.model.FormPickerDropDownElement
import com.thejuki.kformmaster.model.FormSegmentedElement
import com.thejuki.kformmaster.model.FormTextViewElement

/** The app's name for k-form-master's form helper. */
typealias FormBuilder = FormBuildHelper

/** The app's name for the renderer adapter's view finder. */
typealias ViewFinder = com.github.vivchar.rendererrecyclerviewadapter.ViewFinder

/** The form DSL called with the form passed first (its callers pass the element to a plain lambda). */
object FormBuilderFactory {
    fun form(recyclerView: RecyclerView, listener: OnFormElementValueChangedListener?, cacheForm: Boolean,
             init: FormBuilder.() -> Unit): FormBuilder = com.thejuki.kformmaster.helper.form(recyclerView, listener, cacheForm, init)
    fun createFormBuilder(recyclerView: RecyclerView, valueListener: OnFormElementValueChangedListener?, hasFixedSize: Boolean,
                          init: (FormBuilder) -> Unit): FormBuilder =
        com.thejuki.kformmaster.helper.form(recyclerView, valueListener, hasFixedSize) { init(this) }

    fun button(form: FormBuilder, tag: Int = -1, init: FormButtonElement.() -> Unit): FormButtonElement = form.button(tag, init)
    fun buildButton(form: FormBuilder, init: (FormButtonElement) -> Unit): FormButtonElement = form.button(-1) { init(this) }
    fun buildButtonElement(form: FormBuilder, tag: Int = -1, init: (FormButtonElement) -> Unit): FormButtonElement = form.button(tag) { init(this) }
    fun buildActionButton(form: FormBuilder, tag: Int, init: (FormButtonElement) -> Unit): FormButtonElement = form.button(tag) { init(this) }
    fun buildStyledHeader(form: FormBuilder, init: (FormHeader) -> Unit): FormHeader = form.header { init(this) }
    fun buildDateElement(form: FormBuilder, tag: Int, init: (FormPickerDateElement) -> Unit): FormPickerDateElement = form.date(tag) { init(this) }
    fun buildTextAreaElement(form: FormBuilder, tag: Int, init: (FormMultiLineEditTextElement) -> Unit): FormMultiLineEditTextElement = form.textArea(tag) { init(this) }
    fun buildTextViewElement(form: FormBuilder, tag: Int, init: (FormTextViewElement) -> Unit): FormTextViewElement = form.textView(tag) { init(this) }
    fun <T> buildDropDownElement(form: FormBuilder, tag: Int, init: (FormPickerDropDownElement<T>) -> Unit): FormPickerDropDownElement<T> =
        form.dropDown(tag) { init(this) }
    fun <T> buildSegmentedElement(form: FormBuilder, tag: Int, init: (FormSegmentedElement<T>) -> Unit): FormSegmentedElement<T> =
        form.segmented(tag) { init(this) }
    fun buildLabelElement(form: FormBuilder, init: (FormLabelElement) -> Unit): FormLabelElement =
        form.buildElement(FormLabelElement()) { init(this) }
}

/** Adds an auto-complete text field (app.form2.AutoCompleteFormElement renders it). */
fun FormBuilder.buildAutoCompleteElement(tag: Int = -1,
    init: com.torsavio.hse28_2.basic.model.AutoCompleteFormField<app.form2.AutoCompleteItem>.() -> Unit) =
    buildElement(com.torsavio.hse28_2.basic.model.AutoCompleteFormField<app.form2.AutoCompleteItem>(tag), init)

/** The form DSL under the name the member forms call it; rendererSections is the cacheForm flag. */
fun createBuilder(recyclerView: RecyclerView, listener: OnFormElementValueChangedListener?, rendererSections: Boolean = true,
                  init: FormBuilder.() -> Unit): FormBuilder = com.thejuki.kformmaster.helper.form(recyclerView, listener, rendererSections, init)
