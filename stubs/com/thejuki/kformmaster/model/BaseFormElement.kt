// Stand-in for k-form-master (not served here): only the members this app calls.
package com.thejuki.kformmaster.model

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import insets.EdgeInsets

/**
 * One form row: its tag, value and display settings. Setting a value updates the bound edit view
 * and notifies the value observers and the form. The one-letter members are the names under which
 * the app calls the same members (the app was built against a shrunk copy of the library).
 */
open class BaseFormElement<T>(var tag: Int = -1) : ViewModel {
    /** Set by the form when the element is added; tells the form a value changed. */
    var onFormValueChanged: ((BaseFormElement<*>) -> Unit)? = null
    /** Index of the element in its form. */
    var position: Int = -1

    var title: String? = null
        set(v) { field = v; formTitleView?.text = v }
    var formHint: String? = null
        set(v) { field = v; (formEditView as? TextView)?.hint = v }
    var formValue: T? = null
        set(v) {
            val changed = field != v
            field = v
            if (changed) {
                showValue()
                valueChanged()
            }
        }
    val valueObservers: MutableList<(T?, BaseFormElement<T>) -> Unit> = ArrayList()
    open val valueAsString: String get() = formValue?.toString() ?: ""
    var formError: String? = null
        set(v) {
            field = v
            formErrorView?.let { it.text = v; it.visibility = if (v.isNullOrEmpty()) View.GONE else View.VISIBLE }
        }
    var formVisible: Boolean = true
        set(v) { field = v; applyVisibility() }
    var formEnabled: Boolean = true
        set(v) { field = v; formEditView?.isEnabled = v; formItemView?.isEnabled = v }
    var formRequired: Boolean = false
    var displayDivider: Boolean = true
        set(v) { field = v; formDividerView?.visibility = if (v) View.VISIBLE else View.GONE }
    var formDisplayTitle: Boolean = true
    var formClearable: Boolean = false
    var clearOnFocus: Boolean = false
    var centerText: Boolean = false
    var rightToLeft: Boolean = false
    /** A button shows a colour set after it was drawn at once (the forms enable theirs so once a check passes). */
    var backgroundColor: Int? = null
        set(value) { field = value; if (this is FormButtonElement) value?.let { formEditView?.setBackgroundColor(it); showButtonWord() } }
    var titleTextColor: Int? = null
    var titleFocusedTextColor: Int? = null
    /** A button's word too (the delete-account form recolours its Send code once the code is sent). */
    var valueTextColor: Int? = null
        set(value) { field = value; if (this is FormButtonElement) showButtonWord() }
    var errorTextColor: Int? = null
    var maxLines: Int = 1
    var formMaxLength: Int? = null
    var formInputType: Int? = null
    var imeOptions: Int? = null
    var formGravity: Int? = null
    var margins: EdgeInsets? = null

    var formEditView: View? = null
    var formTitleView: TextView? = null
    var formErrorView: TextView? = null
    var formDividerView: View? = null
    var formItemView: View? = null
    var formMainLayoutView: View? = null
    /** The value is taken from the edit view when it loses focus instead of on every keystroke. */
    var updateOnFocusChange: Boolean = false
    /** Run when the element's row is tapped. */
    var onItemClick: (() -> Unit)? = null

    // The app's plain names for the views and flags (accessors renamed so that subclasses' own
    // required/enabled properties don't clash with them)
    var editView: View?
        get() = formEditView
        set(v) { formEditView = v }
    var editText: View?
        get() = formEditView
        set(v) { formEditView = v }
    var elementView: View?
        get() = formEditView
        set(v) { formEditView = v }
    var isRequired: Boolean
        @JvmName("isFormRequired") get() = formRequired
        @JvmName("setFormRequiredFlag") set(v) { formRequired = v }
    var isEnabled: Boolean
        @JvmName("isFormEnabled") get() = formEnabled
        @JvmName("setFormEnabledFlag") set(v) { formEnabled = v }
    var isVisible: Boolean
        @JvmName("isFormVisible") get() = formVisible
        @JvmName("setFormVisibleFlag") set(v) { formVisible = v }
    open var hint: String?
        get() = formHint
        set(v) { formHint = v }
    open var inputType: Int?
        get() = formInputType
        set(v) { formInputType = v }
    open var clickListener: (() -> Unit)?
        get() = onItemClick
        set(v) { onItemClick = v }
    var onFocus: (() -> Unit)?
        get() = onItemClick
        set(v) { onItemClick = v }
    var fieldClickCallback: (() -> Unit)?
        get() = onItemClick
        set(v) { onItemClick = v }

    /** A required element is valid only with a non-empty value. */
    open val isValid: Boolean get() = !formRequired || valueAsString.isNotEmpty()

    /** Empties the value (observers and form are told). */
    open fun clear() { formValue = null }

    /** Tells the value observers and the form the current value, also when it was set again. */
    fun valueChanged() {
        @Suppress("UNCHECKED_CAST")
        for (o in valueObservers.toList()) o(formValue, this)
        onFormValueChanged?.invoke(this)
    }

    /** Shows the value in the bound edit view, when the view does not show it already (a switch shows its state, not its value). */
    open fun showValue() {
        val v = formEditView as? TextView ?: return
        if (v is android.widget.CompoundButton) return
        if (v.text.toString() != valueAsString) v.text = valueAsString
    }

    /** Shows a button's word in its colour, or in white where white reads better on the button's face (the contact form's Translate sets a grey word on a grey or green face). */
    fun showButtonWord() {
        val color = valueTextColor ?: return
        val face = backgroundColor
        val white = face != null && ColorUtils.calculateContrast(android.graphics.Color.WHITE, face) > ColorUtils.calculateContrast(color, face)
        (formEditView as? TextView)?.setTextColor(if (white) android.graphics.Color.WHITE else color)
    }

    fun applyVisibility() {
        val row = formItemView ?: return
        row.visibility = if (formVisible) View.VISIBLE else View.GONE
        row.layoutParams?.let {
            it.height = if (formVisible) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            row.layoutParams = it
        }
    }

    // The app's names for the same members
    fun H(): Int = tag
    fun t(): String? = formHint
    fun I(): String? = title
    fun J(): Int? = titleFocusedTextColor
    fun N(): Int? = titleTextColor
    fun C0(v: TextView?) { formTitleView = v }
    fun h0(v: View?) { formEditView = v }
    fun z0(v: String?) { title = v }
    fun n0(v: String?) { formHint = v }
    fun R(): T? = formValue
    fun E0(v: T?) { formValue = v }
    @Suppress("UNCHECKED_CAST")
    fun D0(v: Any?) { formValue = v as T? }
    fun S(): String = valueAsString
    fun T(): MutableList<(T?, BaseFormElement<T>) -> Unit> = valueObservers
    fun q(): String? = formError
    fun k0(v: String?) { formError = v }
    fun U(): Boolean = formVisible
    fun G0(v: Boolean) { formVisible = v }
    fun p(): Boolean = formEnabled
    fun j0(v: Boolean) { formEnabled = v }
    fun y0(v: Boolean) { formRequired = v }
    fun e0(v: Boolean) { displayDivider = v }
    fun f0(v: Boolean) { formDisplayTitle = v }
    fun a0(v: Boolean) { formClearable = v }
    fun Z(v: Boolean) { clearOnFocus = v }
    fun Y(v: Int) { backgroundColor = v }
    fun B0(v: Int) { titleTextColor = v }
    fun A0(v: Int) { titleFocusedTextColor = v }
    fun F0(v: Int) { valueTextColor = v }
    fun l0(v: Int) { errorTextColor = v }
    fun i0(v: Int) { formGravity = v }
    fun x0(v: Int) { maxLines = v }
    fun w0(v: Int?) { formMaxLength = v }
    fun s0(v: Int?) { formInputType = v }
    fun q0(v: Int?) { imeOptions = v }
    fun v0(v: EdgeInsets?) { margins = v }
    fun m(): View? = formEditView
    fun O(): TextView? = formTitleView
    fun e(): Boolean = clearOnFocus
    fun l(): Boolean = formDisplayTitle
    fun A(): Int = maxLines
    fun x(): Int? = formInputType
    fun v(): Int? = imeOptions
    fun B(): (() -> Unit)? = onItemClick
    fun d(): Int? = backgroundColor
    fun z(): View? = formItemView
    fun u0(v: View?) { formMainLayoutView = v }
    fun P(): Boolean = updateOnFocusChange
    fun u(): Int = position
    fun b() = clear()
}
