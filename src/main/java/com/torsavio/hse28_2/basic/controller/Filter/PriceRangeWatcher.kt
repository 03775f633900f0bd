/*
 * Clamps whole-number input in an EditText to the Config's accepted range after every edit. A
 * value above the range is replaced by the maximum and a value below it by the minimum, and the
 * cursor is moved to the end of the new text.
 */
package com.torsavio.hse28_2.basic.controller.Filter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import app.menu.Config
import com.torsavio.hse28_2.basic.model.AppUtils

class PriceRangeWatcher(
    private val config: Config,
    private val editText: EditText,
) : TextWatcher{
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        s?.let {
            // Blank or whitespace-only text is left unchanged; text that does not parse is treated
            // as 0.
            if (it.toString().trim().isEmpty()) return
            val value = AppUtils.stringToIntOrNull(it.toString()) ?: 0

            // When acceptRange is null the bounds are 1 to 30, so typing 45 becomes 30 and typing
            // 0 becomes 1.
            if(value > (config.acceptRange?.maxValue ?: 30)){
                // The watcher is detached while setText runs, so replacing the text does not call
                // afterTextChanged again.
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
