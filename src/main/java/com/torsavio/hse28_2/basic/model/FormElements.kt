package com.torsavio.hse28_2.basic.model

import android.view.View
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.thejuki.kformmaster.model.BaseFormElement

/**
 * A section header row (app.form2.BasicFormSection): title, a required star shown while isRequired
 * is set, or an "or" separator line instead of the title.
 */
open class TextViewFormField(tag: Int = -1) : BaseFormElement<String>(tag) {
    constructor(id: Int, title: CharSequence?) : this(id) { this.title = title?.toString() }
    open var textView: TextView? = null
        set(value) {
            field = value
            value?.visibility = if (isRequired) View.VISIBLE else View.GONE
        }
    var titleView: TextView?
        get() = formTitleView
        set(value) { formTitleView = value }
    open var textSize: Float? = null
    var isOrSeparator: Boolean = false
    var showAsterisk: Boolean
        get() = isRequired
        set(value) {
            isRequired = value
            textView?.visibility = if (value) View.VISIBLE else View.GONE
        }
    var isDivider: Boolean
        get() = isOrSeparator
        set(value) { isOrSeparator = value }
    var labelMaxLines: Int
        get() = maxLines
        set(value) { maxLines = value }
    var labelTextSize: Float?
        get() = textSize
        set(value) { textSize = value }

    @JvmName("setTitleFn") fun setTitle(value: String?) { title = value }
    @JvmName("setVisibleFn") fun setVisible(value: Boolean) { formVisible = value }
}

typealias FormHeaderElement = TextViewFormField
typealias FormRequiredHeaderElement = TextViewFormField
typealias RequiredHeaderFormElement = TextViewFormField
typealias RequiredHeaderFormItem = TextViewFormField

/**
 * A row of buttons (app.form2.EmailFormSection): options maps each button title to its action and
 * its colours (background, border, text[, font weight]); value is a count shown as a badge.
 */
class CallbackFormField(tag: Int = -1) : BaseFormElement<String>(tag) {
    var buttonContainer: FlexboxLayout? = null
    var onChange: (() -> Unit)? = null
    var options: Map<String, Pair<() -> Unit, List<Int>>>? = null
        set(value) {
            field = value
            onChange?.invoke()
        }
    /** FlexboxLayout justifyContent of the buttons. */
    var selection: Int = 0
        set(value) {
            field = value
            onChange?.invoke()
        }
    var value: Int = 0
        set(value) {
            field = value
            onChange?.invoke()
        }
    var textSize: Float = 14f
    var textStyle: Int? = null
    var description: String? = null
        set(value) {
            field = value
            formTitleView?.text = value
        }

    var buttons: Map<String, Pair<() -> Unit, List<Int>>>?
        get() = options
        set(value) { options = value }
    var callbacks: Map<String, Pair<() -> Unit, List<Int>>>?
        get() = options
        set(value) { options = value }
    var selectedIndex: Int
        get() = selection
        set(value) { selection = value }
    var buttonOrientation: Int
        get() = selection
        set(value) { selection = value }
    var displayMode: Int
        get() = selection
        set(value) { selection = value }

    fun setButtonMap(map: Map<String, Pair<() -> Unit, List<Int>>>?) { options = map }
    fun setBadgeCount(count: Int) { value = count }
    @JvmName("setTextSizeFn") fun setTextSize(size: Float) { textSize = size }
    fun setTextStyle(style: Int) { textStyle = style }
    @JvmName("setDescriptionFn") fun setDescription(text: String?) { description = text }
    @JvmName("setVisibleFn") fun setVisible(visible: Boolean) { formVisible = visible }
}

/**
 * One choice of a radio, segment or check list: id and name, whether it is picked (clicked) and
 * whether it can be picked (available). The other names are the callers' names for the same flags.
 */
class SelectableItem(
    val id: String? = null,
    val name: String? = null,
    clicked: Boolean = false,
    available: Boolean = true,
    isChecked: Boolean = false,
    isSelected: Boolean = false,
    isEnabled: Boolean = true
) {
    var clicked: Boolean = clicked || isChecked || isSelected
    var available: Boolean = available && isEnabled

    var isClicked: Boolean
        get() = clicked
        @JvmName("setIsClicked") set(value) { clicked = value }
    var isChecked: Boolean
        get() = clicked
        @JvmName("setIsChecked") set(value) { clicked = value }
    var isSelected: Boolean
        get() = clicked
        @JvmName("setIsSelected") set(value) { clicked = value }
    var isAvailable: Boolean
        get() = available
        @JvmName("setIsAvailable") set(value) { available = value }
    var isEnabled: Boolean
        get() = available
        @JvmName("setIsEnabled") set(value) { available = value }

    override fun toString(): String = name ?: ""

    fun copy() = SelectableItem(id, name, clicked, available)
}

typealias ModeItem = SelectableItem
typealias OptionsItem = SelectableItem
typealias SpinnerItem = SelectableItem

/** An id/name pair shown by name in drop-downs and spinners; extra is an optional payload. */
data class ListItem(val id: String? = null, val name: String? = null, val extra: Any? = null) {
    override fun toString(): String = name ?: ""
}


/** A text field with suggestions (app.form2.AutoCompleteFormElement); a picked suggestion becomes the value. */
class AutoCompleteFormField<T>(tag: Int = -1) : BaseFormElement<T>(tag) {
    /** Shown instead of the value when set. */
    var text: String? = null
    /** Width of the suggestion list in pixels. */
    var resourceId: Int? = null

    fun getStringValue(): String = valueAsString
    fun setError(error: String?) { formError = error }
    @Suppress("UNCHECKED_CAST")
    fun setValue(value: Any?) { formValue = value as T? }
}
