/*
 * Binds a range form element into a row through a ViewRenderer: a ClearableEditText plus a min
 * input and a max input, whose texts are kept in step. Typing in either input makes a watcher
 * write "min,max" into the ClearableEditText that the element's m() returns. Focus changes on the
 * inputs strip formatting for editing and put it back when focus leaves, following the element's
 * TYPE (Int, Double, Percentage or Price). bindElement runs on every bind. It stores the views on
 * the model, swaps out old watchers and installs onValuesChanged and onClear lambdas that fill or
 * empty the inputs. The per-type formatting is written twice: formatValue serves the min and max
 * inputs, and onFormattedFocusChanged serves m()'s view.
 */
package app.form2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.model.FormCustomRangeEditTextElement
import com.torsavio.hse28_2.basic.model.doubleToIntOrNull
import com.torsavio.hse28_2.basic.model.parseDoubleOrNull
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import hk.com.squarefoot.app.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import formbuilder.FormBuilder
import formbuilder.ViewFinder

class RangeEditTextRenderer(
    val context: Context,
    val formBuilder: FormBuilder,
    @param:LayoutRes
    val layoutID: Int?
) : BaseFormViewBinder() {
    /**
     * When layoutID is null the default range layout is used; every bind goes through bindElement.
     */
    val renderer = ViewRenderer<FormCustomRangeEditTextElement, ViewFinder>(
        layoutID ?: R.layout.form_element_range_edit_text,
        FormCustomRangeEditTextElement::class.java
    ) { model, finder, payloads ->
        bindElement(model, finder, payloads)
    }
    /**
     * A tap anywhere on the row focuses the value field and raises the keyboard, through
     * focusAndShowKeyboard.
     */
    private fun attachFocusOnClick(editTextValue: AppCompatEditText, itemView: View) {
        itemView.setOnClickListener { view ->
            focusAndShowKeyboard(editTextValue, view)
        }
    }

    /**
     * The min and max inputs share this handler, so onRangeFocusChanged receives whichever input
     * changed focus as editTextValueMin.
     */
    private fun attachFocusListener(editTextValue: EditText, model: FormCustomRangeEditTextElement) {
        editTextValue.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            onRangeFocusChanged(editTextValue, model, view, hasFocus)
        }
    }

    private fun applyFocusColors(context: Context, formElement: BaseFormElement<*>, formBuilder: FormBuilder) {
        // The order of states matters: ColorStateList uses the first entry that matches, and the
        // empty array matches every state, so it has to stay last as the fallback.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_focused),
            IntArray(0)
        )
        // The focused color falls back to a resource color. The default color tries N() first,
        // then the current default color of O()'s text (with the resource color when that lookup
        // finds none), and then white.
        val colors = intArrayOf(
            formElement.J() ?: ContextCompat.getColor(context,R.color.colorFormMasterElementFocusedTitle), // focused

            formElement.N() ?: formElement.O()?.textColors?.getColorForState(
                IntArray(0),
                ContextCompat.getColor(context,R.color.colorFormMasterElementTextTitle))
            ?: Color.WHITE // default

        )

        formElement.O()?.setTextColor(ColorStateList(states, colors))
        // This replaces any earlier focus listener on m()'s view, so losing focus always reaches
        // onFormattedFocusChanged.
        formElement.m()?.setOnFocusChangeListener { view, isFocused ->
            onFormattedFocusChanged(formElement, context, formBuilder, view, isFocused)
        }
    }

    /**
     * Used for the min and max inputs; the value comes back unchanged when the type is null or
     * Percentage.
     */
    private fun formatValue(value: String, valueType: FormCustomRangeEditTextElement.TYPE?): String {
        when (valueType) {
            FormCustomRangeEditTextElement.TYPE.Int -> {
                // Only the digit runs are kept and joined, so "1a2b3" becomes "123" and text with
                // no digits becomes "".
                return Regex("\\d+")
                    .findAll(value)
                    .map { it.value }
                    .joinToString("")

            }
            FormCustomRangeEditTextElement.TYPE.Double -> {
                // The regex removes letters, spaces and other symbols outside its class. The fold
                // below then keeps only the first dot, so "12.3.4" becomes "12.34".
                val numericPart = Regex("[^\\d.{1}]")
                    .replace(value, "")
                val cleaned = numericPart
                    .toCharArray()
                    .fold(Pair("", false)) { (acc, dotUsed), c ->
                        when {
                            c == '.' && !dotUsed -> Pair(acc + c, true)
                            c == '.' -> Pair(acc, true)
                            else -> Pair(acc + c, dotUsed)
                        }
                    }
                    .first
                // A number needs at least one digit. "12.34" becomes a BigDecimal of the double
                // 12.34, which is slightly below 12.34, and rounds to one place as "12.3". "5"
                // gives "5.0", and a lone "." gives "".
                if (cleaned.any { it.isDigit() }){
                    return BigDecimal(cleaned.toDouble()).setScale(1, RoundingMode.HALF_EVEN).toString()
                }
                else return ""
            }
            FormCustomRangeEditTextElement.TYPE.Percentage -> {
                val digitsAndNonDigits = value.partition { it.isDigit() }
                // Percentage text is returned exactly as typed.
                return value

            }
            FormCustomRangeEditTextElement.TYPE.Price -> {
                // Only when both conversions give a value is the number grouped; in every other
                // case "" is returned.
                value.parseDoubleOrNull()?.doubleToIntOrNull()?.let {
                    val digitsOnly = Regex("\\d+")
                        .findAll(it.toInt().toString())
                        .map { it.value }
                        .joinToString("")
                    if (digitsOnly.length>0){
                        // Groups digits in threes, so 1234567 becomes "1,234,567" in a locale that
                        // groups with commas.
                        val formatter = DecimalFormat("###,###,###,###,###,###")
                        return formatter.format(digitsOnly.toLong())
                    }
                    else return digitsOnly
                }
                return ""
            }
            null -> {}
        }

        return value
    }

    /**
     * On gaining focus, O()'s text takes the focused color. On losing focus it takes the default
     * color back. A changed text is passed through k0(null) and D0, then the value is rewritten by
     * type and the element is refreshed.
     */
    private fun onFormattedFocusChanged(formElement: BaseFormElement<*>, context: Context, formBuilder: FormBuilder, view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            if (formElement.e()) {
                formElement.E0(null)
            }
            formElement.O()?.setTextColor(
                formElement.J()
                    ?: ContextCompat.getColor(context, R.color.colorFormMasterElementFocusedTitle))
        } else {
            formElement.O()?.setTextColor(
                formElement.N()
                    ?: ContextCompat.getColor(context, R.color.colorFormMasterElementTextTitle))
            (formElement.m() as? AppCompatEditText)?.let { editText ->
                if (editText.text.toString() != formElement.S()) {
                    // Runs only when the text differs from S(), so an unchanged value skips this
                    // first refresh.
                    formElement.k0(null)
                    formElement.D0(editText.text.toString())
                    formBuilder.refreshElement(formElement)
                }
                val item = (formElement as FormCustomRangeEditTextElement)
                when (item.type) {
                    FormCustomRangeEditTextElement.TYPE.Price -> {
                        // For example "$1,234x" gives the digits "1234" and then "$1,234"; text
                        // with no digits gives "".
                        val digitsOnly = Regex("\\d+")
                            .findAll(editText.text.toString())
                            .map { it.value }
                            .joinToString("")
                        item.D0(if (digitsOnly.length>0){
                            val formatter = DecimalFormat("###,###,###,###,###,###")
                            "$" + formatter.format(digitsOnly.toBigInteger())
                        } else{
                            digitsOnly
                        })
                    }
                    FormCustomRangeEditTextElement.TYPE.Int -> {
                        item.D0(Regex("\\d+")
                            .findAll(editText.text.toString())
                            .map { it.value }
                            .joinToString(""))
                    }
                    FormCustomRangeEditTextElement.TYPE.Double -> {
                        // Same cleanup and one-place rounding as the Double case of formatValue.
                        val cleaned = editText.text.toString().replace("[^\\d.{1}]".toRegex(), "").toCharArray()
                            .fold(Pair("", false)) { (acc, dotUsed), c ->
                                when {
                                    c == '.' && !dotUsed -> Pair(acc + c, true)
                                    c == '.' -> Pair(acc, true)
                                    else -> Pair(acc + c, dotUsed)
                                }

                            }
                            .let { it.first }
                        if (cleaned.any { it.isDigit() })
                            item.D0(BigDecimal(cleaned.toDouble()).setScale(1, RoundingMode.HALF_EVEN).toString());
                        else
                            item.D0("");

                    }
                    FormCustomRangeEditTextElement.TYPE.Percentage -> {
                        // Keeps digits only, so "12%" becomes "12".
                        item.D0(editText.text.toString().filter { it.isDigit() })
                    }
                    null ->{
                    }
                }
                // Runs on every loss of focus, even when the text was unchanged, so the rewritten
                // value is shown.
                formBuilder.refreshElement(formElement)

            }
        }
    }
    /**
     * Setting TYPE_CLASS_NUMBER removes any decimal flag, which is why onRangeFocusChanged adds it
     * back after this call for Double.
     */
    fun showKeyboard(context: Context, view: EditText?) {
        view?.requestFocus()
        view?.setInputType(InputType.TYPE_CLASS_NUMBER);
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
    fun bindElement(
        model: FormCustomRangeEditTextElement, finder: ViewFinder, payloads: List<Any>) {

        val mainLayout = finder.find<View>(R.id.formElementMainLayout) as? LinearLayout
        val errorView =
            finder.find<View>(R.id.formElementError) as? AppCompatTextView
        val divider = finder.find<View>(R.id.formElementDivider)
        val container = finder.find<View>(R.id.formElementClear) as? FrameLayout
        val helperView =
            finder.find<TextView>(R.id.formElementRequiredStar)
        val itemView = finder.rootView
        // These use a hard cast, unlike the optional views above, so any layout passed in has to
        // provide these ids with these types.
        val editTextValue =
            finder.find<View>(R.id.formElementValue) as ClearableEditText
        val editTextValueMin =
            finder.find<View>(R.id.edt_menu_min) as EditText
        val editTextValueMax =
            finder.find<View>(R.id.edt_menu_max) as EditText

        editTextValue.setText(model.S())

        baseSetup(model, divider, null, errorView, itemView, mainLayout, editTextValue)
        model.h0(editTextValue)
        // Keeping the views on the model lets onValuesChanged, onClear and the clear button reach
        // the inputs of the current row.
        model.maxEditText = editTextValueMax
        model.minEditText = editTextValueMin
        model.container = container
        model.helperView = helperView
        attachFocusListener(editTextValueMin,model)

        attachFocusListener(editTextValueMax,model)

        (editTextValueMin.getTag(R.id.edt_menu_min) as? android.text.TextWatcher)?.let { editTextValueMin.removeTextChangedListener(it) }
        val minWatcher = MinTextWatcher(editTextValueMax,model)
        editTextValueMin.setTag(R.id.edt_menu_min, minWatcher)
        editTextValueMin.addTextChangedListener(minWatcher)

        (editTextValueMax.getTag(R.id.edt_menu_max) as? android.text.TextWatcher)?.let { editTextValueMax.removeTextChangedListener(it) }
        val maxWatcher = MaxTextWatcher(editTextValueMin,model)
        editTextValueMax.setTag(R.id.edt_menu_max, maxWatcher)
        editTextValueMax.addTextChangedListener(maxWatcher)

        // let returns Unit, so applyBuilder runs only when type is null.
        model.type?.let {
            applyFocusColors(context, model, formBuilder)
        } ?: applyBuilder(model, formBuilder)
        model.container?.setOnClickListener { view ->
            onClearClicked(model, editTextValueMax, editTextValueMin, view)
        }

        // These lambdas capture this bind's inputs, and each new bind replaces them.
        model.onValuesChanged = createFillAction(editTextValueMin, editTextValueMax, model)
        model.onClear = createClearAction(editTextValueMin, editTextValueMax, model)

        // fillRangeTexts reads values[0] and values[1], so values needs two entries.
        if (model.values.isNotEmpty()){
            model.onValuesChanged?.invoke()
        }

        attachFocusOnClick(editTextValue, itemView)

        applyBuilderDefaults(model, formBuilder)
        applyLayoutRules(model, formBuilder)
        applyPostBinding(model)

        // A tap on the value field itself runs onValueClicked rather than the row-level focus
        // handler.
        editTextValue?.let {
            it.setOnClickListener { view ->
                onValueClicked(model, view)
            }
        }
    }

    fun createClearAction(
        editTextValueMin: EditText?,
        editTextValueMax: EditText?,
        model: FormCustomRangeEditTextElement
    ): () -> Unit = {
        clearAll(model, editTextValueMax, editTextValueMin)
    }

    fun createFillAction(
        editTextValueMin: EditText?,
        editTextValueMax: EditText?,
        model: FormCustomRangeEditTextElement
    ): () -> Unit = {
        fillRangeTexts(editTextValueMin, model, editTextValueMax)
    }

    /**
     * On each change it writes min and max with their commas removed, so min "1,000" and max
     * "2000" give "1000,2000". Both fields blank gives "". Every occurrence of element.text is
     * then removed.
     */
    class MinTextWatcher(
        private val otherText: EditText,
        private val element: FormCustomRangeEditTextElement
    ) : android.text.TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            Log.i("onTextChanged", s.toString())
            // The result is empty only when both fields are blank; one filled side still gives,
            // for example, "1000,".
            val value = if (s.toString().trim().length <= 0 && otherText.text.trim().length <= 0) {
                ""
            } else {
                s.toString().replace(",", "")+","+otherText.text.toString().replace(",","")
            }
            (element.m() as ClearableEditText).setText(value.replace(element.text ?: "", ""))

        }

        override fun afterTextChanged(s: Editable?) = Unit

    }

    /**
     * Mirror of MinTextWatcher: s is the max text and otherText is the min, so the order stays
     * "min,max".
     */
    class MaxTextWatcher(
        private val otherText: EditText,
        private val element: FormCustomRangeEditTextElement
    ) : android.text.TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            Log.i("onTextChanged", s.toString())
            val value = if (s.toString().trim().length > 0 || otherText.text.trim().length > 0) {
                otherText.text.toString().replace(",","")+","+s.toString().replace(",","")
            } else {
                ""
            }
            (element.m() as ClearableEditText).setText(value.replace(element.text ?: "", ""))
        }

        override fun afterTextChanged(s: Editable?) = Unit

    }

    /**
     * Empties m()'s text and both inputs, but leaves the container's visibility as it is, unlike
     * onClearClicked.
     */
    private fun clearAll(
        element: FormCustomRangeEditTextElement,
        editTextValueMin: EditText?,
        editTextValueMax: EditText?
    ) {
        (element.m() as ClearableEditText).setText("")
        editTextValueMin?.setText("")
        editTextValueMax?.setText("")
    }
    /**
     * Formats values[0] into the min input and values[1] into the max input by type and appends
     * element.text. With type Int and no text, "10" and "20a" become "10" and "20". Each setText
     * also fires the watchers, which rewrite m()'s text.
     */
    private fun fillRangeTexts(
        editTextValueMin: EditText?,
        element: FormCustomRangeEditTextElement,
        editTextValueMax: EditText?
    ) {
        editTextValueMin?.setText(
            formatValue(
                element.values[0],
                element.type
            ) +(element.text?:""))
        editTextValueMax?.setText(
            formatValue(
                element.values[1],
                element.type
            ) +(element.text?:""))
    }

    private fun onRangeFocusChanged(
        editTextValueMin: EditText,
        element: FormCustomRangeEditTextElement,
        view: View,
        hasFocus: Boolean
    ) {
        if (hasFocus) {
            // Removes the suffix and the commas so the user edits a plain number, so "1,500"
            // becomes "1500".
            editTextValueMin.setText(Editable.Factory.getInstance().newEditable("${editTextValueMin.text.toString().replace(element.text ?: "", "").replace(",","")}"))
            // The keyboard is raised only when the element has a popupWindow. The window is made
            // focusable, and update() applies that change to the popup while it is showing.
            element.popupWindow?.let { window ->
                window.setFocusable(true)
                window.update();
                // Runs on the main thread 50 ms after the popup update.
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    showKeyboard(view.context,editTextValueMin)
                    if (element.type == FormCustomRangeEditTextElement.TYPE.Double) {
                        editTextValueMin.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    }
                }, 50)
            }
        } else {
            // When focus leaves, non-empty text is formatted and the suffix is added again; empty
            // text stays empty, so no lone suffix appears.
            val value = editTextValueMin.text.toString()
            if (value.isNotEmpty()){
                val formatted = formatValue(value, element.type)
                editTextValueMin.setText(Editable.Factory.getInstance().newEditable("${formatted}${element.text?:""}"))
            }
        }
    }
    /**
     * The cursor moves to the end of any existing text before the keyboard shows.
     */
    fun focusAndShowKeyboard(editTextValue: AppCompatEditText, view: View?) {
        editTextValue.requestFocus()
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        editTextValue.setSelection(editTextValue?.text?.length ?: 0);
        inputMethodManager.showSoftInput(editTextValue, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun onClearClicked(
        element: FormCustomRangeEditTextElement,
        editTextValueMin: EditText?,
        editTextValueMax: EditText?,
        view: View?
    ) {
        (element.m() as ClearableEditText).setText("")
        editTextValueMin?.setText("")
        editTextValueMax?.setText("")
        // INVISIBLE hides the container but keeps its space in the layout.
        element.container?.visibility = View.INVISIBLE
    }

    private fun onValueClicked(element: FormCustomRangeEditTextElement, view: View?) {
        // Calls the function that B() returns; nothing happens when it is null.
        element.B()?.invoke()
    }
}
