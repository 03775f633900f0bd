package com.torsavio.hse28_2.basic.model

import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView

import com.thejuki.kformmaster.model.BaseFormElement

class FormWebElement(tag: Int) : BaseFormElement<String>(tag) {
    var valueChangeListener: (() -> Unit)? = null
    var labelView: TextView? = null
        set(value) {
            field = value
            // A null label leaves whatever text the view already shows.
            if (label != null) {
                field?.text = label
            }
        }
    var label: String? = null
        set(value) {
            field = value
            // A null label clears the attached view's text.
            labelView?.text = field
        }
    var value: String? = null
        set(value) {
            // The field is stored before the listener runs, so the listener reads the new value.
            // It fires on every assignment, even an unchanged one.
            field = value
            valueChangeListener?.invoke()
        }
    var container: RelativeLayout? = null
    var webView: WebView? = null
    var collapsed = false
    /** The page is loaded as soon as the row is shown. */
    var autoLoad = false

    // The forms' other names for the container, the label and attaching a web view
    var webViewContainer: RelativeLayout?
        get() = container
        set(value) { container = value }
    var webTitle: String?
        get() = label
        set(value) { label = value }
    var source: String?
        get() = label
        set(value) { label = value }
    fun attachWebView(view: WebView?) { webView = view }
    /** The page's HTML: the value the renderer loads into the web view. */
    var html: String?
        get() = value
        set(v) { value = v }
}
