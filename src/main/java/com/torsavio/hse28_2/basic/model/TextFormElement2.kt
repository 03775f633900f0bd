/*
 * A switch form element with an optional caption. Setting checked passes onValue or offValue to E0
 * and mirrors the flag onto m() when that is a SwitchCompat. The caption's text and visibility are
 * applied both when text changes and when a textView is attached, so either order of setting them
 * works.
 */
package com.torsavio.hse28_2.basic.model

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.thejuki.kformmaster.model.FormSwitchElement

class TextFormElement2(tag: Int) : FormSwitchElement<String>(tag) {

    var checked: Boolean = false
        set(value) {
            field = value
            // true passes onValue to E0 and false passes offValue; if m() is not a SwitchCompat,
            // the safe cast yields null and the switch is left alone.
            if (value) {
                E0(onValue)
            } else {
                E0(offValue)
            }
            (m() as? SwitchCompat)?.isChecked = value
        }

    var editable = false
    /** The app language the switch's labels are shown in (the auction form sets it). */
    var appLang: String? = null
    var text: String? = null
        set(value) {
            field = value
            textView?.let {
                it.text = value
                // Null and "" both hide the caption with GONE; any other text shows it.
                it.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }
    override var hint: String? = null
    var textView: TextView? = null
        set(it) {
            field = it
            it?.let { view ->
                view.text = text ?: ""
                view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }
    var lines = 1
    var textSize: Float = 16f
        set(value) {
            field = value
            // COMPLEX_UNIT_SP makes the default 16f mean 16 sp.
            O()?.setTextSize(TypedValue.COMPLEX_UNIT_SP, value)
        }
}
