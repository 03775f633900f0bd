/*
 * Binds a form element model to an editable text row and reformats the typed value whenever the
 * field loses focus. The viewBinder lambda finds the row's views, copies display settings from the
 * model, and stores views and callbacks back on the model. The type chooses the next step: with no
 * type the builder is applied again; with a type, applyFocusColors sets a title colour list and a
 * focus listener. That listener calls onFocusChanged, which strips formatting when focus arrives
 * and, when focus leaves, cleans and formats the text per type, may ask for confirmation of large
 * or small amounts, then notifies the form builder.
 */
package app.form2

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.FormCustomEditTextElement
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.torsavio.hse28_2.basic.model.stringToIntOrNull
import com.torsavio.hse28_2.basic.model.wrapWithChars
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.MessageFormat
import java.util.Locale

/**
 * When layoutID is null the default edit-text layout is used; the context is also used for
 * strings, colours, dialogs and the input method service.
 */
class CustomEditTextRenderer(private val context: Context,
                             private val formBuilder: FormBuilder,
                             @LayoutRes private val layoutID: Int?
) : BaseFormViewBinder() {

    /**
     * The renderer maps FormCustomEditTextElement models to this layout, and the lambda runs on
     * each bind. The order matters: views must be stored on the model before onTypeCleared or
     * onTypeSet runs, because applyFocusColors reads the value view back through m().
     */
    val viewBinder = ViewRenderer<FormCustomEditTextElement, ViewFinder>(layoutID?:R.layout.form_element_edit_text, FormCustomEditTextElement::class.java, {
        model, finder, _ ->

        val txtTitle = finder.find<View>(R.id.formElementTitle) as? AppCompatTextView
        val layMain = finder.find<View>(R.id.formElementMainLayout) as? LinearLayout
        val txtError = finder.find<View>(R.id.formElementError) as? AppCompatTextView
        val btnPlus = finder.find<TextView>(R.id.formElementBtnPlus)
        val divider = finder.find<View>(R.id.formElementDivider)
        val layClear = finder.find<View>(R.id.formElementClear) as? FrameLayout
        val hintView = finder.find<TextView>(R.id.formElementRequiredStar)
        val labelView = finder.find<TextView>(R.id.formElementUnit)
        val linearLayout_formElementTitle = finder.find<View>(R.id.ll_formElementTitle) as? LinearLayout
        val fl_info = finder.find<View>(R.id.fl_info) as? FrameLayout
        val itemView = finder.rootView
        // The value view is cast without a safe cast, so the layout must supply a
        // ClearableEditText under this id; the other lookups use safe casts and may be null.
        val editTextValue = finder.find<View>(R.id.formElementValue) as ClearableEditText
        baseSetup(model, divider, txtTitle, txtError, itemView, layMain, editTextValue)

        editTextValue.setText(model.S())
        editTextValue.setHint(model.t() ?: "")
        // The clear container is marked visible only when the string form of R() is non-empty
        // (null counts as empty) and p() is true.
        model.containerVisible = (model.R() ?: "").toString().isNotEmpty() && model.p()
        model.h0(editTextValue)
        model.container = layClear
        model.hintView = hintView
        model.labelView = labelView

        fun onInfoClick(view: View)
        {
            model.onInfoClick?.invoke()
        }

        // The plus button gets a fixed label and style, and a click runs the model's onInfoClick
        // callback if one is set.
        btnPlus.text = context.getString(R.string.member_form_get_verif_code)
        btnPlus.applyTextViewStyleDefaults(context,bgColor= R.color.color_white, textColor= R.color.color_black, drawable= R.drawable.add,
            padding= 12, padPosition=1)
        btnPlus.setOnClickListener {
            onInfoClick(it)
        }

        // The same button is stored as the model's errorView.
        model.errorView = btnPlus


        if (model.l())
            linearLayout_formElementTitle?.visibility = View.VISIBLE
        else
            linearLayout_formElementTitle?.visibility = View.GONE
        if (model.A() == 1) {
            editTextValue.setMaxLines(1)
        }

        // Raw input type and IME options are applied only when the model supplies them; otherwise
        // the layout's values stay in place.
        model.x()?.let { editTextValue.setRawInputType(it) }
        model.v()?.let { editTextValue.setImeOptions(it) }


        // Both callbacks are stored on the model, so code holding the model can run them later.
        // Only the branch below runs at bind time.
        model.onTypeCleared = model.createRefreshAction()
        model.onTypeSet = model.createApplyStyleAction()

        // With no type, the builder is applied again and no focus listener is set here. With a
        // type, the title colours and the reformatting focus listener are set.
        if (model.type == null){
            model.onTypeCleared?.invoke()
        } else{
            model.onTypeSet?.invoke()
        }
        fl_info?.setOnClickListener(ConfirmInfoClickListener(model))

        // The elvis binds before the comparison, so a null text counts as length 0 and hides the
        // info icon. A click on it shows the text in a dialog.
        fl_info?.visibility = if (model.text?.length ?: 0 > 0) View.VISIBLE else View.GONE

        model.clearContainer = fl_info
        // A click on the clear container sets the text of the view returned by m() to an empty
        // string.
        model.container?.setOnClickListener {
            clearText(model.m())
        }

        // A tap anywhere on the row focuses the field and opens the keyboard.
        model.bindKeyboardClick(editTextValue, itemView)

        applyBuilderDefaults(model, formBuilder)

        applyLayoutRules(model, formBuilder)

        applyPostBinding(model)

        // A tap on the field itself only runs the B() callback; focus and the keyboard are left to
        // the view's default handling.
        editTextValue.setOnClickListener {
            onTextClick(model)
        }
    })

    /**
     * The closure uses the model it was created from as its receiver. When run, it hands that
     * model to the renderer's applyBuilder.
     */
    fun FormCustomEditTextElement.createRefreshAction(): () -> Unit {
        return {
            val element = this
            this@CustomEditTextRenderer.applyBuilder(element, formBuilder)
        }
    }

    /**
     * The closure installs the focus colours and the reformatting focus listener for the model it
     * was created from.
     */
    fun FormCustomEditTextElement.createApplyStyleAction(): () -> Unit {
        return {
            val element = this
            applyFocusColors(context, element, formBuilder)
        }
    }

    /**
     * The row's click sets the focus and moves the caret after the last character, with 0 used for
     * a null text, before it asks for the keyboard. This puts new input at the end of the existing
     * value.
     */
    fun FormCustomEditTextElement.bindKeyboardClick(editText: AppCompatEditText, itemView: View) {
        itemView.setOnClickListener {
            this.B()?.invoke()
            editText.requestFocus()
            val imm = itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            editText.setSelection(editText.text?.length ?: 0)
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    companion object {

        /**
         * The cast is not a safe cast, so the container's click needs m() to return a
         * ClearableEditText.
         */
        private fun clearText(view: View?){
            (view as ClearableEditText).setText("")
        }

        private fun onTextClick(element: FormCustomEditTextElement) {
            element.B()?.invoke()
        }

        /**
         * Updates the title colour and reformats the element value when the value view gains or loses focus.
         */
        private fun onFocusChanged(formElement: BaseFormElement<*>, context: Context, formBuilder: FormBuilder, view: View?, hasFocus: Boolean) {
            val element = formElement as FormCustomEditTextElement
            // The visible flag follows focus only for editable elements whose value view is an
            // AppCompatEditText.
            if(element.editable && element.m() is AppCompatEditText) {
                element.visible = hasFocus
            }
            var tmp = ""
            // When focus arrives, the formatting added on the last focus loss is removed so the
            // user edits the bare value. The method returns early, so the builder is not notified
            // on focus gain.
            if (hasFocus) {
                //change title color
                if (element.e()) {
                    element.E0(null)
                }

                element.O()?.setTextColor(element.J()
                        ?: ContextCompat.getColor(context, R.color.colorFormMasterElementFocusedTitle))


                when(element.type) {
                    FormCustomEditTextElement.TYPE.STRING -> {
                        (element.m() as? AppCompatEditText)?.apply {
                            element.D0("${text}")
                        }
                    }
                    FormCustomEditTextElement.TYPE.HKID -> {
                        (element.m() as? AppCompatEditText)?.apply {
                            // Removing both parentheses undoes the wrapping done on focus loss;
                            // for example "A123456(7)" goes back to "A1234567".
                            element.D0("${text}".replace("(","").replace(")",""))
                        }
                    }
                    FormCustomEditTextElement.TYPE.MessageFormat -> {
                        (element.m() as? AppCompatEditText)?.apply {
                            // The secondaryText separator is removed everywhere, so "12-34" with
                            // separator "-" becomes "1234" for editing.
                            element.D0("${text}".replace(element.secondaryText ?: "",""))
                        }
                    }
                    else -> {}
                }

                return
            }

            //not focused now, change the title colour
            element.O()?.setTextColor(element.N() ?: ContextCompat.getColor(context, R.color.colorFormMasterElementTextTitle))

            (element.m() as? AppCompatEditText)?.apply {
                //set model values based on current value of view
                element.type?.let {
                    // Each branch hands the cleaned or formatted text to D0. Int and Double can
                    // prompt only while required is true, and PriceFullValue prompts only while
                    // required is true and the value reaches 100,000,000. Each prompt sets
                    // required to false.
                    when(it) {
                        FormCustomEditTextElement.TYPE.STRING -> {
                            element.D0("${text}")
                        }
                        FormCustomEditTextElement.TYPE.HKID -> {
                            // The check runs on trimmed, uppercased text, so "a1234567 "
                            // qualifies: one letter, six digits, then a digit or A.
                            val pattern = """[A-Z]\d{6}[\d|A]""".toRegex()
                            val isHK = pattern.matches("${text}".trim().uppercase(Locale.ROOT))
                            if (isHK) {
                                // A value that matches is wrapped with '(' and ')' using positions
                                // 7 and 9, then uppercased. Focus gain strips these characters
                                // again.
                                val tmp = "${text}".trim().wrapWithChars('(',')', 7, 9).uppercase(Locale.ROOT)
                                element.D0("$tmp")
                            }
                            else {
                                // A value that does not match is kept as typed, after k0(null) is
                                // called.
                                element.k0(null)
                                element.D0("${text}")
                            }
                        }
                        FormCustomEditTextElement.TYPE.MessageFormat -> {
                            val items = element.items
                            // The pattern gets one "{i}" placeholder per character, with the
                            // separator written before the indexes in items. For "1234", separator
                            // "-" and items holding 2, the pattern is "{0}{1}-{2}{3}".
                            val format = (element.secondaryText ?: "").let { s ->

                                "${text}".replace(s,"").toCharArray().foldIndexed("") { index, acc, _ ->
                                    if (items.contains(index)) (acc + s + "{$index}") else "$acc{$index}"
                                }
                            }
                            // MessageFormat fills each placeholder with the character at that
                            // index, so the example above gives "12-34".
                            element.D0(MessageFormat.format(format, *"${text}".replace(element.secondaryText ?: "","").toCharArray().toTypedArray()))
                        }
                        FormCustomEditTextElement.TYPE.Int -> {
                            //clean up any non-digit chars
                            val tmp = Regex("\\d+").findAll("${text}").map { it.value }.joinToString("")
                            element.D0(tmp)

                            try {
                            	// An empty digit string or one outside Int range makes toInt
                            	// throw; the catch logs it, and the digit-only text has already
                            	// been stored. For "12a3" the value is 123, which is below 1000,
                            	// so a required field asks for confirmation.
                            	if (tmp.toInt() < 1000 && element.required) {
                                    // Required is cleared before the dialog is shown, so a later
                                    // focus loss does not prompt again whichever button is chosen.
                                    element.required = false

                                    val alertDialog = AlertDialog.Builder(context).create()
                                    alertDialog.setTitle(context.getString(R.string.common_rental_price, tmp))
                                    alertDialog.setMessage(context.getString(R.string.common_confirm_proceed))
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.common_proceed),
                                        DialogInterface.OnClickListener { dialog, which ->
                                            element.required = false
                                        })
                                    // Cancel passes an empty string to D0, and Proceed leaves the
                                    // stored digits in place.
                                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.common_cancel),
                                        DialogInterface.OnClickListener { dialog, which ->
                                            element.D0("")
                                        })

                                    alertDialog.show()
                                }
                            }
                            catch (numFormatException: NumberFormatException) {
                                Log.e("", "NumberFormatException - " + numFormatException.message)
                            }
                        }
                        FormCustomEditTextElement.TYPE.Double -> {
                            //clean up any non-digit chars except the decimal point (only one allowed)
                            var decimalUsed = false
                            val one = "${text}"
                                    .split(Regex("[^\\d.{1}]")).joinToString("")
                            // Only the first decimal point is kept, so "1.2.3" becomes "1.23".
                            val rep = one.toCharArray().fold("") { acc, c ->
                                if (c == '.') {
                                    if (!decimalUsed) {
                                        decimalUsed = true
                                        acc + c
                                    }
                                    else {
                                        acc
                                    }
                                }
                                else {
                                    acc + c
                                }
                            }

                            if (rep.toDoubleOrNull() != null) {

                                // Rounding happens twice: first to one decimal place with
                                // HALF_EVEN, then the FLOOR format of that result. For example
                                // 2.25 becomes 2.2, and 12345.67 becomes "12,345.7".
                                val bigDecimal = BigDecimal(rep.toDouble()).setScale(1, RoundingMode.HALF_EVEN)
                                val decimalFormat = DecimalFormat("###,###,###,###,###,###.#")
                                decimalFormat.roundingMode = RoundingMode.FLOOR


                                element.D0(decimalFormat.format(bigDecimal.toDouble()))

                                try {
                                    //check if >= 1.0 (万) to prompt!
                                    if (rep.toDouble() / 10000 >= 1 && element.required) {
                                        element.required = false
                                        val alertDialog = AlertDialog.Builder(context).create()
                                        alertDialog.setTitle(context.getString(R.string.common_selling_price, (bigDecimal.toDouble() / 10000).toString()))
                                        alertDialog.setMessage(context.getString(R.string.common_confirm_proceed))
                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.common_proceed),
                                            DialogInterface.OnClickListener { dialog, which ->
                                                element.required = false
                                            })
                                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.common_cancel),
                                            DialogInterface.OnClickListener { dialog, which ->
                                                element.D0("")
                                            })

                                        alertDialog.show()
                                    }
                                } catch (numFormatException: NumberFormatException) {
                                    Log.e("", "NumberFormatException - " + numFormatException.message)
                                }
                            } else {
                                element.D0("")
                            }
                        }

                        FormCustomEditTextElement.TYPE.DoublePrice -> {
                            //clean up any non-digit chars except the decimal point (only one allowed)
                            var decimalUsed = false
                            val one = "${text}"
                                .split(Regex("[^\\d.{1}]")).joinToString("")
                            val rep = one.toCharArray().fold("") { acc, c ->
                                if (c == '.') {
                                    if (!decimalUsed) {
                                        decimalUsed = true
                                        acc + c
                                    }
                                    else {
                                        acc
                                    }
                                }
                                else {
                                    acc + c
                                }
                            }

                            // As in the Double branch, only text that reads as a number is kept,
                            // so "5" stays and a lone "." gives an empty value.
                            if (rep.toDoubleOrNull() != null) {

                                // Same cleaning and rounding as the Double branch, but with no
                                // prompt and no use of required.
                                val bigDecimal = BigDecimal(rep.toDouble()).setScale(1, RoundingMode.HALF_EVEN)
                                val decimalFormat = DecimalFormat("###,###,###,###,###,###.#")
                                decimalFormat.roundingMode = RoundingMode.FLOOR


                                element.D0(decimalFormat.format(bigDecimal.toDouble()))
                            } else {
                                element.D0("")
                            }
                        }

                        // Same cleaning as the Double branch. The value is then rounded down to
                        // whole thousands.
                        FormCustomEditTextElement.TYPE.PriceFullValue -> {
                            var decimalUsed = false
                            val one = "${text}"
                                .split(Regex("[^\\d.{1}]")).joinToString("")
                            val rep = one.toCharArray().fold("") { acc, c ->
                                if (c == '.') {
                                    if (!decimalUsed) {
                                        decimalUsed = true
                                        acc + c
                                    }
                                    else {
                                        acc
                                    }
                                }
                                else {
                                    acc + c
                                }
                            }

                            // Text of one character or less, such as "7" or a lone ".", gives an
                            // empty value. "5." passes and gives "0".
                            if (rep.length > 1) {
                                // The value is divided by 1000 and floored, then multiplied back,
                                // so 1234567 becomes 1234000 and shows as "1,234,000".
                                val bigDecimal = BigDecimal(rep.toDouble().div(1000)).setScale(0, RoundingMode.FLOOR)
                                val decimalFormat = DecimalFormat("###,###,###,###,###,###")

                                element.D0(decimalFormat.format(bigDecimal.toDouble().times(1000)))

                                try {
                                    // 10000 * 10000 is 100,000,000 and still fits in an Int, so
                                    // the prompt appears only from that amount up. 150,000,000
                                    // gives a title value of 150.0.
                                    if (((bigDecimal.toDouble().times(1000)).div(10000 * 10000)).toInt() > 0 && element.required) {
                                        element.required = false

                                        val alertDialog = AlertDialog.Builder(context).create()
                                        alertDialog.setTitle(context.getString(R.string.common_selling_price, (bigDecimal.toDouble().times(1000).div(1000000)).toString()))
                                        alertDialog.setMessage(context.getString(R.string.common_confirm_proceed))
                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.common_proceed),
                                            DialogInterface.OnClickListener { dialog, _ ->
                                                element.required = false
                                            })
                                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.common_cancel),
                                            DialogInterface.OnClickListener { dialog, _ ->
                                                element.D0("")
                                            })

                                        alertDialog.show()
                                    }
                                }
                                catch (numFormatException: NumberFormatException) {
                                    Log.e("", "NumberFormatException - " + numFormatException.message)
                                }
                            } else {
                                element.D0("")
                            }
                        }
                        FormCustomEditTextElement.TYPE.Price -> {
                            // tmp here is the method-level variable declared at the top. All digit
                            // runs are joined, so "1a234" becomes "$1,234". Empty input stays
                            // empty, and toBigInteger allows any number of digits.
                            tmp = Regex("\\d+").findAll("${text}").map { it.value }.joinToString("")
                            if (tmp.isNotEmpty()) {
                                tmp="\$"+DecimalFormat("###,###,###,###,###,###").format(tmp.toBigInteger())
                            }
                            element.D0(tmp)
                        }
                        FormCustomEditTextElement.TYPE.Percentage -> {
                            tmp = Regex("\\d+").findAll("${text}").map { it.value }.joinToString("")
                            // When stringToIntOrNull gives null, D0 is not called. Values above
                            // 100 are capped, so "150%" gives "100".
                            tmp.stringToIntOrNull()?.apply {
                                if (this > 100) {
                                    element.D0("100")
                                }
                                else {
                                    element.D0(tmp)
                                }
                            }
                        }
                    }
                }

                // Runs after every focus-loss branch, including branches that stored nothing, so
                // the form builder sees the reformatted model.
                formBuilder.notifyElementChanged(element)
            }
        }

        private fun applyFocusColors(context: Context, formElement: BaseFormElement<*>, formBuilder: FormBuilder) {
            // If the user has specified focus colours for the title, use those specific colours when focusing
            val states = arrayOf(intArrayOf(android.R.attr.state_focused), IntArray(0))
            // Focused state uses J() or the focused title colour. Any other state uses N(), else
            // the current default colour of O(), else white.
            val colours = intArrayOf(formElement.J() ?: ContextCompat.getColor(context, R.color.colorFormMasterElementFocusedTitle),
                    formElement.N() ?: formElement.O()?.textColors?.getColorForState(IntArray(0), ContextCompat.getColor(context, R.color.colorFormMasterElementTextTitle)) ?: Color.WHITE)
            formElement.O()?.setTextColor(ColorStateList(states, colours))
            // This listener is what connects onFocusChanged to the value view. Binding without a
            // type never installs it here.
            formElement.m()?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChanged(formElement, context, formBuilder, v, hasFocus) }
        }
    }

    /**
     * The inner class reads the renderer's context to build the dialog.
     */
    inner class ConfirmInfoClickListener(val field: FormCustomEditTextElement): ThrottledClickListener()
    {
        /**
         * The dialog shows the field's current text with a confirm button; nothing is shown when
         * the text is null.
         */
        override fun onThrottledClick(v: View) {
            field.text?.apply {
                context.showAlertDialog(message = this,
                    positiveText = context.getString(R.string.common_confirm))
            }
        }

    }

}
