// Stand-in for k-form-master (not served here): only the members this app calls.
package com.thejuki.kformmaster.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.thejuki.kformmaster.helper.FormBuildHelper
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.widget.ClearableEditText

/**
 * Base of the views that bind one kind of element: hands the element its views and applies its
 * settings to them.
 */
open class BaseFormViewBinder {
    private val valueWatchers = java.util.WeakHashMap<TextView, ValueWatcher>()

    /** Gives the element its views and shows its title, value, error, colours and visibility. */
    fun baseSetup(formElement: BaseFormElement<*>, dividerView: View?, itemTitle: TextView?, itemError: TextView?,
                  itemView: View?, mainViewLayout: View?, editView: View?) {
        formElement.formDividerView = dividerView
        formElement.formTitleView = itemTitle
        formElement.formErrorView = itemError
        formElement.formItemView = itemView
        formElement.formEditView = editView

        itemTitle?.let { t ->
            t.text = formElement.title
            t.visibility = if (formElement.formDisplayTitle) View.VISIBLE else View.GONE
            formElement.titleTextColor?.let { t.setTextColor(it) }
        }
        itemError?.let { e ->
            e.text = formElement.formError
            e.visibility = if (formElement.formError.isNullOrEmpty()) View.GONE else View.VISIBLE
            formElement.errorTextColor?.let { e.setTextColor(it) }
        }
        dividerView?.visibility = if (formElement.displayDivider) View.VISIBLE else View.GONE
        formElement.backgroundColor?.let { (mainViewLayout ?: itemView)?.setBackgroundColor(it) }
        formElement.margins?.let { m -> (mainViewLayout ?: itemView)?.setPadding(m.left, m.top, m.right, m.bottom) }
        (editView as? TextView)?.let { v ->
            v.hint = formElement.formHint
            formElement.formGravity?.let { v.gravity = it }
            formElement.valueTextColor?.let { v.setTextColor(it) }
            if (v is EditText) {
                formElement.formInputType?.let { v.inputType = it }
                formElement.imeOptions?.let { v.imeOptions = it }
                if (formElement.maxLines > 1) { v.isSingleLine = false; v.maxLines = formElement.maxLines }
                // A reused row's view keeps no limit of the element it showed before.
                v.filters = formElement.formMaxLength?.let { arrayOf<InputFilter>(InputFilter.LengthFilter(it)) } ?: arrayOf()
            }
            // A reused row's view shows this element now: its watchers write to it, not to the element it showed before.
            valueWatchers[v]?.element = formElement
            if (v is EditText && boundElements.containsKey(v)) boundElements[v] = formElement
            // A switch or check box shows its value by being checked, not as its text.
            if (v !is android.widget.CompoundButton && v.text.toString() != formElement.valueAsString) v.text = formElement.valueAsString
        }
        editView?.isEnabled = formElement.formEnabled
        formElement.applyVisibility()
    }

    /**
     * Done or next on the keyboard moves focus on; done also hides the keyboard. The text put into a
     * text element's edit view on the screen (typed, or set by the row's own buttons) becomes the
     * element's value (the form hears of it).
     */
    fun applyBuilder(formElement: BaseFormElement<*>, formBuilder: FormBuildHelper) {
        (formElement.formEditView as? TextView)?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                v.clearFocus()
                (v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.hideSoftInputFromWindow(v.windowToken, 0)
            }
            false
        }
        val edit = formElement.formEditView as? EditText ?: return
        // A row's view is reused for other elements: it always writes to the element bound last.
        val watched = boundElements.containsKey(edit)
        boundElements[edit] = formElement
        if (watched) return
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A row being bound to another element is off the screen: showing that element's value
                // must not change the element the row showed before.
                if (!edit.isAttachedToWindow) return
                @Suppress("UNCHECKED_CAST")
                val element = boundElements[edit] as? BaseFormElement<Any?> ?: return
                val text = s?.toString() ?: ""
                if ((element.formValue == null || element.formValue is String) && element.valueAsString != text) element.formValue = text
            }
        }
        edit.addTextChangedListener(watcher)
    }

    /** The title takes the focused colour while the edit view has focus (after the view's own focus listener runs). */
    fun applyBuilderDefaults(formElement: BaseFormElement<*>, formBuilder: FormBuildHelper) {
        val edit = formElement.formEditView ?: return
        edit.onFocusChangeListener = TitleColourListener(edit.onFocusChangeListener.let { if (it is TitleColourListener) it.previous else it }, formElement)
    }

    private class TitleColourListener(val previous: View.OnFocusChangeListener?, val formElement: BaseFormElement<*>) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            previous?.onFocusChange(v, hasFocus)
            val color = if (hasFocus) formElement.titleFocusedTextColor else formElement.titleTextColor
            color?.let { formElement.formTitleView?.setTextColor(it) }
        }
    }

    /**
     * What is typed into (or set on) the element's edit view becomes the element's value, as the
     * library's text-changed listener does; an element set to clear on focus empties its value when
     * its edit view gets focus.
     */
    fun applyLayoutRules(formElement: BaseFormElement<*>, formBuilder: FormBuildHelper) {
        (formElement.formEditView as? TextView)?.let { view ->
            val watcher = valueWatchers.getOrPut(view) { ValueWatcher().also { view.addTextChangedListener(it) } }
            watcher.element = formElement
        }
        if (!formElement.clearOnFocus) return
        val edit = formElement.formEditView ?: return
        val previous = edit.onFocusChangeListener
        edit.setOnFocusChangeListener { v, hasFocus ->
            previous?.onFocusChange(v, hasFocus)
            if (hasFocus) formElement.clear()
        }
    }

    /** Writes an edit view's text into the element bound to it last (text values only). */
    private class ValueWatcher : TextWatcher {
        var element: BaseFormElement<*>? = null
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            val e = element ?: return
            // The view's own text: a watcher before this one may have changed it again within this change.
            val text = (e.formEditView as? TextView)?.text?.toString() ?: s?.toString() ?: return
            val current = e.formValue
            // Elements holding other kinds of values (a picked category, a date) show them as text
            // but are not set from it.
            if (current != null && current !is String) return
            if (current == null && e.formEditView !is EditText) return
            if (e.valueAsString == text) return
            @Suppress("UNCHECKED_CAST")
            (e as BaseFormElement<Any?>).formValue = text
            e.formError = null
        }
    }

    /** A clearable element's clear action empties its value. */
    fun applyPostBinding(formElement: BaseFormElement<*>) {
        (formElement.formEditView as? ClearableEditText)?.onClearListener =
            if (formElement.formClearable) ({ formElement.clear() }) else null
    }
}

/** Same base for the views that bind a whole custom element. */
open class BaseFormViewRenderer : BaseFormViewBinder()

/** The element each typed-into edit view writes to (the one bound to it last). */
private val boundElements = java.util.WeakHashMap<EditText, BaseFormElement<*>>()
