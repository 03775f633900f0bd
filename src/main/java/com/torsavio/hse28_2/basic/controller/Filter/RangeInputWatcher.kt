/*
 * Applies the same clamping as PriceRangeWatcher to another EditText: after each edit the number
 * is held within the Config's acceptRange, which defaults to 1 to 30.
 */
package com.torsavio.hse28_2.basic.controller.Filter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import app.menu.Config
import com.torsavio.hse28_2.basic.model.AppUtils

class RangeInputWatcher (
    private val config: Config,
    private val editText: EditText,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        s?.let {
            // An empty field is allowed, while text that does not parse counts as 0.
            if (it.toString().trim().isEmpty()) return
            val value = AppUtils.stringToIntOrNull(it.toString()) ?: 0

            // With minValue 5 and maxValue 100, entering 250 gives 100, entering 3 gives 5, and
            // entering 50 is left as it is.
            if(value > (config.acceptRange?.maxValue ?: 30)){
                // Removing the listener first stops setText from running this method again on the
                // text it writes.
                editText.removeTextChangedListener(this)
                editText.setText((config.acceptRange?.maxValue ?: 30).toString())
                editText.setSelection((config.acceptRange?.maxValue ?: 30).toString().length)
                editText.addTextChangedListener(this)
            }
            else if (value < (config.acceptRange?.minValue ?: 1)){
                editText.removeTextChangedListener(this)
                editText.setText((config.acceptRange?.minValue ?: 1).toString())
                editText.setSelection((config.acceptRange?.minValue ?: 1).toString().length)
                editText.addTextChangedListener(this)
            }
        }
    }

}
