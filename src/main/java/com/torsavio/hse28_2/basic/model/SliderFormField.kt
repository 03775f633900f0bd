/*
 * Keeps a seek bar, a text view and the form's edit text in step with the values set on it. Each
 * setter stores its value and pushes it to whichever views are attached.
 */
package com.torsavio.hse28_2.basic.model

import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.thejuki.kformmaster.model.FormSliderElement
import com.thejuki.kformmaster.widget.ClearableEditText

class SliderFormField(tag: Int) : FormSliderElement(tag) {

    var seekBar: AppCompatSeekBar? = null

    var progress: Int = 0
    set(value) {
        field = value
        seekBar?.progress = value
    }

    var value: Double = 0.0
        set(value) {
            field = value
            (m() as? ClearableEditText)?.setText(value.toString())
            // The seek bar holds thousandths, truncated: 0.2505 becomes progress 250.
            seekBar?.progress = (value * 1000).toInt()
        }

    var textView: TextView? = null
        set(value) {
            field = value
            // A view attached after text was set shows that text at once.
            value?.text = text
        }

    var labelView: TextView? = null

    var text: String? = null
        set(value) {
            field = value
            textView?.text = value
        }

    var editable: Boolean = false

    var readOnly: Boolean = false

    override var hint: String? = null
}
