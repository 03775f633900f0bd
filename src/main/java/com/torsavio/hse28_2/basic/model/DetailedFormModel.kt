/*
 * Form element for the kformmaster library that stores references to many TextViews and layouts,
 * plus four mortgage values: selection, validator, formatter and state. Setting a value calls a
 * paired callback. selection calls onValueChanged, validator calls onTextChanged, formatter calls
 * onValidate, and state calls onStateChanged. onValueChanged, onTextChanged and onStateChanged
 * also run once as soon as they are assigned. So a callback registered after its value is set
 * still sees that value at once.
 */
package com.torsavio.hse28_2.basic.model

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.thejuki.kformmaster.model.BaseFormElement
import mortgage.DsrResult
import mortgage.ResultInstruction
import mortgage.CalResultSqfoot
import mortgage.TablePairsArr

class DetailedFormModel(tag: Int) : BaseFormElement<String>(tag) {

    /**
     * The view fields are only stored here; nothing in this class creates them, and they stay null
     * until assigned.
     */
    var prefixView: TextView? = null
    var startView: TextView? = null
    var endView: TextView? = null
    var topContainer : FrameLayout? = null
    var iconContainer: FrameLayout? = null
    var bottomContainer: FrameLayout? = null

    /**
     * Invoking the new callback right away lets it render a selection that was set before the
     * callback existed.
     */
    var onValueChanged: (() -> Unit)? = null
        set(value) {
            field = value
            value?.invoke()
        }

    var onClick: (() -> Unit)? = null

    var placeholder : String? = null

    var selection: CalResultSqfoot? = null
        set(value) {
            field = value
            onValueChanged?.invoke()
        }

    var onTextChanged: (() -> Unit)? = null
        set(value) {
            field = value
            value?.invoke()
        }

    /**
     * Setting validator fires onTextChanged, not a callback of its own.
     */
    var validator: DsrResult? = null
        set(value) {
            field = value
            onTextChanged?.invoke()
        }

    /**
     * Unlike its siblings, assigning onValidate does not run it; it runs only when formatter is
     * set.
     */
    var onValidate : (() -> Unit)? = null


    var formatter: DsrResult? = null
        set(value) {
            field = value
            onValidate?.invoke()
        }

    var onStateChanged : (() -> Unit)? = null
        set(value) {
            field = value
            value?.invoke()
        }

    var state: ResultInstruction? = null
        set(value) {
            field = value
            onStateChanged?.invoke()
        }

    var options: List<TablePairsArr>? = null

    var items: List<TablePairsArr>? = null

    var rawValue : String? = null
    /** The app language the element was built in. */
    var appLang: String? = null

    //Main Views
    var mainTitleView: TextView? = null
    var subtitleView: TextView? = null
    var valueView: TextView? = null
    var hintView: TextView? = null
    var mainErrorView: TextView? = null
    var counterView: TextView? = null
    var priceView: TextView? = null
    var descriptionView: TextView? = null

    //Hybrid Views
    var labelView: TextView?= null
    var captionView: TextView?= null
    var actionView: TextView?= null
    var badgeView: TextView?= null
    var detailView: TextView?= null

    //Compact
    var topRow: LinearLayout?= null
    var middleRow: LinearLayout?= null
    var leftView: TextView?= null
    var rightView: TextView?= null
    var noteView: TextView?= null

    //Summary
    var bottomRow: LinearLayout?= null
    var sideRow: LinearLayout?= null
    var extraView: TextView?= null
    var trailingView: TextView?= null

    var infoView: TextView?= null
    var statusView: TextView?= null
    var tipView: TextView?= null
    var suffixView: TextView?= null
    var actionRow: LinearLayout? = null
}
