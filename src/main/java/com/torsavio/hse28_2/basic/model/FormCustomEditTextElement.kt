package com.torsavio.hse28_2.basic.model

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.thejuki.kformmaster.model.BaseFormElement

/**
 * Element holding form state and late-bound views; setters mirror values onto any views already
 * attached.
 */
class FormCustomEditTextElement(tag: Int) : BaseFormElement<String>(tag) {
    /**
     * The transaction-record form's fields: a number-only field takes whole numbers, a currency
     * one shows its sign before the value and groups the digits.
     */
    constructor(id: Int, title: CharSequence?, requestedDropdownWidgetType: Any? = null, isNumberOnly: Boolean = false,
                currencyPrefix: String? = null, applyCurrencyFormatting: Boolean = false, maxIntegerDigits: Int? = null,
                dropdownFormData: List<Any>? = null) : this(id) {
        this.title = title?.toString()
        if (isNumberOnly) type = TYPE.Int else if (applyCurrencyFormatting) type = TYPE.Price
        label = currencyPrefix
        maxIntegerDigits?.let { formMaxLength = it }
    }
    var visible: Boolean = false
    var editable: Boolean = false
    var containerVisible: Boolean = false
        set(value) {
            field = value
            container?.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }
    var container: FrameLayout? = null

        set( value) {
            field = value
            // Reapplies the current visibility when a new container is attached, so the order of
            // the two assignments doesn't matter.
            field?.visibility = if (containerVisible) View.VISIBLE else View.INVISIBLE
        }
    var focusable: Boolean = false
    var clearable: Boolean = false
    var type: TYPE? = null
        set(value) {
            field = value
            // Setting any non-null type fires onTypeSet, even when it equals the current type;
            // null fires onTypeCleared instead.
            if (value != null) {
                onTypeSet?.invoke()
            } else {
                onTypeCleared?.invoke()
            }
        }
    var onTypeCleared: (() -> Unit)? = null
    var onTypeSet: (() -> Unit)? = null
    var required: Boolean = false
    var label: String? = null
        set(value) {
            field = value
            labelView?.setText(value)
        }
    var labelView: TextView? = null
        set(value) {
            field = value
            value?.setText(label)
        }
    var labelVisible: Boolean = false
        set(value) {
            field = value
            // labelVisible controls hintView, not labelView.
            hintView?.visibility = if(value) View.VISIBLE else View.GONE
        }
    var hintView: TextView? = null
        set(value) {
            field = value
            value?.visibility = if (labelVisible) View.VISIBLE else View.GONE
        }
    var enabled: Boolean = true
    var clickable: Boolean = true
    var errorView: TextView? = null
        set(value) {
            field = value
            value?.visibility = if(errorVisible) View.VISIBLE else View.GONE
        }
    var errorVisible: Boolean = false

    var onInfoClick: (() -> Unit)? = null

    var clearContainer: FrameLayout? = null



    var text: String? = null
        set(value) {
            field = value
            // Clear button shows only for non-empty text; null counts as length 0, so it hides.
            clearContainer?.visibility = if (value?.length?:0 > 0) View.VISIBLE else View.GONE
        }
    var secondaryText: String? = null

    var items: List<Int> = ArrayList()
    /** The message shown when the field is required and empty. */
    var errorMessage: String? = null
    /** Whether the value's prefix (a currency sign) shows before it. */
    var prefixVisible: Boolean = true
    /** A multi-line field that folds to one line while it has no focus. */
    var collapsible: Boolean = false
    var minLines: Int = 1
    var hintColor: Int? = null
    /** Typed text is grouped with separator at separatorPositions (the assessment number's dashes). */
    var autoFormat: Boolean = false
    var separator: String = ""
    var separatorPositions: List<Int> = emptyList()
    var tooltip: String? = null
    /** The app language the element was built in. */
    var appLang: String? = null
    /** The fewest characters the field takes. */
    var minLength: Int = 0
    /** How the clear button's container is laid out (the transaction-record form's fields). */
    var clearContainerMode: Int = 0

    enum class TYPE {
        Int, Double, Price, DoublePrice, Percentage, HKID, STRING, PriceFullValue, MessageFormat
    }

    // Returns the current value with the formatting characters of its type removed
    fun getFormattedValue(): String {

        // Empty string when the value is null, so callers never see null.
        val value = R()
        return when (type) {
            TYPE.Price, TYPE.Double, TYPE.DoublePrice, TYPE.PriceFullValue -> {
                // Strips thousands separators, e.g. "1,234,567" becomes "1234567".
                value?.replace(",", "") ?: ""
            }
            // Removes the parentheses around the check character, e.g. "A123456(7)" becomes
            // "A1234567".
            TYPE.HKID -> value?.replace("(", "")?.replace(")", "") ?: ""
            else -> value ?: ""
        }
    }

}
