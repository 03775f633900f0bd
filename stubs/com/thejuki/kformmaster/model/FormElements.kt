// Stand-in for k-form-master (not served here): only the members this app calls.
package com.thejuki.kformmaster.model

/** Section title row; a collapsible header hides the elements below it up to the next header. */
class FormHeader(title: String? = null) : BaseFormElement<String>() {
    var collapsible: Boolean = false
    var collapsed: Boolean = false
    init { this.title = title }
}

class FormSingleLineEditTextElement(tag: Int = -1) : BaseFormElement<String>(tag)

class FormMultiLineEditTextElement(tag: Int = -1) : BaseFormElement<String>(tag) {
    /** The most characters the text takes; the listener hears how many are left after each change. */
    var maxCharCount: Int = 0
    private var charCountListener: ((Int) -> Unit)? = null
    constructor(id: Int, value: String?, maxCharCount: Int) : this(id) {
        formValue = value
        this.maxCharCount = maxCharCount
        valueObservers.add { v, _ -> charCountListener?.invoke(this.maxCharCount - (v?.length ?: 0)) }
    }
    fun setCharCountListener(listener: (Int) -> Unit) { charCountListener = listener }
}

class FormEmailEditTextElement(tag: Int = -1) : BaseFormElement<String>(tag)

class FormPhoneEditTextElement(tag: Int = -1) : BaseFormElement<String>(tag)

/** Read-only text row. */
class FormTextViewElement(tag: Int = -1) : BaseFormElement<String>(tag) {
    constructor(id: Int, value: String?, hint: String?, isSingleLine: Boolean) : this(id) {
        formValue = value
        formHint = hint
        maxLines = if (isSingleLine) 1 else maxLines
    }
    fun visible(show: Boolean) { formVisible = show }
    fun setValue(value: String?) { formValue = value }
}

/** Tapping the button tells its value observers. */
class FormButtonElement(tag: Int = -1) : BaseFormElement<String>(tag)

/** On/off switch whose value is onValue or offValue. */
open class FormSwitchElement<T>(tag: Int = -1) : BaseFormElement<T>(tag) {
    var onValue: T? = null
    var offValue: T? = null
    fun isOn(): Boolean = formValue != null && formValue == onValue
}

/** One choice among options, picked from a dialog. */
open class FormPickerDropDownElement<T>(tag: Int = -1) : BaseFormElement<T>(tag) {
    var options: List<T>? = null
    var dialogTitle: String? = null
}

/** One choice among options shown side by side. */
open class FormSegmentedElement<T>(tag: Int = -1) : BaseFormElement<T>(tag) {
    var options: List<T>? = null
    /** Colour of the segments' buttons. */
    var tintColor: Int? = null
    /** The segments share the row's width equally. */
    var fillSize: Boolean = false
    /** Space between the segments, in dp. */
    var marginDp: Float = 0f
    /** Text size of the segments, in sp. */
    var textSize: Float? = null
}

/** A date, picked from a date dialog and shown in dateFormat. */
open class FormPickerDateElement(tag: Int = -1) : BaseFormElement<FormPickerDateElement.DateHolder>(tag) {
    var dateFormat: java.text.DateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)

    /** A day; toString gives it in the element's format, or "" when empty. */
    class DateHolder(var date: java.util.Date?, val dateFormat: java.text.DateFormat) {
        override fun toString(): String = date?.let { dateFormat.format(it) } ?: ""
        override fun equals(other: Any?): Boolean = other is DateHolder && other.toString() == toString()
        override fun hashCode(): Int = toString().hashCode()
    }

    fun setDateValue(v: java.util.Date?) { formValue = DateHolder(v, dateFormat) }
}

/** A date and time, picked from a date dialog and then a time dialog, not before minimumDate. */
open class FormPickerDateTimeElement(tag: Int = -1) : FormPickerDateElement(tag) {
    var minimumDate: java.util.Date? = null
    var use24HourView: Boolean = true

}

/** Value picked with a seek bar between min and max. */
open class FormSliderElement(tag: Int = -1) : BaseFormElement<Int>(tag) {
    var min: Int = 0
    var max: Int = 100
    /** Snaps the value to this many equal steps, or to multiples of stepSize. */
    var steps: Int? = null
    var stepSize: Int? = null
    var minValue: Int
        get() = min
        set(v) { min = v }
    var maxValue: Int
        get() = max
        set(v) { max = v }
}

/** Plain label row. */
open class FormLabelElement(tag: Int = -1) : BaseFormElement<String>(tag)
