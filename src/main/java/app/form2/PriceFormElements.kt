/*
 * Binds a price row: the renderer fills a single-line edit text from the element's formValue and
 * attaches a PriceTextWatcher. That watcher strips everything but digits and rewrites the text as
 * "$" plus a comma-grouped amount. Watchers are tracked per edit text in a weak map, so a rebind
 * removes the old watcher before setText. Tapping the row focuses the field, moves the cursor to
 * the end and asks for the soft keyboard.
 */
package app.form2

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.AppCompatEditText
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.model.PlaceholderFormElement
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import hk.com.squarefoot.app.R
import java.text.DecimalFormat
import java.text.NumberFormat
import android.text.Editable
import android.text.TextWatcher
import formbuilder.FormBuilder
import formbuilder.ViewFinder

class PriceFormElements(val context: Context, val formBuilder: FormBuilder, @LayoutRes val layoutId: Int?) : BaseFormViewBinder() {

    val renderer = ViewRenderer<PlaceholderFormElement, ViewFinder>(
        layoutId ?: R.layout.form_element,
        PlaceholderFormElement::class.java,
        { placeholderFormElement, finder, payload ->
            val title = finder.find<View>(R.id.formElementTitle) as? AppCompatTextView
            val mainLayout = finder.find<View>(R.id.formElementMainLayout) as? LinearLayout
            val error = finder.find<View>(R.id.formElementError) as? AppCompatTextView
            val divider = finder.find<View>(R.id.formElementDivider)
            val view = finder.rootView
            val editText = finder.find<View>(R.id.formElementValue) as ClearableEditText
            // The edit text is hard-cast, so the layout must provide a ClearableEditText with id
            // formElementValue.
            baseSetup(placeholderFormElement,divider,title,error,view,mainLayout,editText)
            // The lambda reads priceWatchers only when a row is bound, after construction has
            // initialised the map declared below.
            priceWatchers.remove(editText)?.let { editText.removeTextChangedListener(it) }
            editText.setText(placeholderFormElement.formValue)
            editText.setHint(placeholderFormElement.hint ?: "")
            placeholderFormElement.editText = editText
            val priceWatcher = PriceTextWatcher(placeholderFormElement)
            priceWatchers[editText] = priceWatcher
            (placeholderFormElement.elementView as ClearableEditText).addTextChangedListener(priceWatcher)
            editText.maxLines = 1
            // setRawInputType changes the input type without replacing the field's key listener.
            placeholderFormElement.inputType?.let { editText.setRawInputType(it) }
            placeholderFormElement.imeOptions?.let { editText.imeOptions = it }
            attachFocusListener(placeholderFormElement,editText,view)
            applyBuilder(placeholderFormElement,formBuilder)
            applyBuilderDefaults(placeholderFormElement,formBuilder)
            applyLayoutRules(placeholderFormElement,formBuilder)
            applyPostBinding(placeholderFormElement)
        })

    /**
     * Weak keys let a discarded edit text and its watcher be garbage-collected without explicit
     * cleanup.
     */
    private val priceWatchers = java.util.WeakHashMap<ClearableEditText, PriceTextWatcher>()

    // Keeps only the digits of the input and shows them as a dollar amount with thousand separators
    internal class PriceTextWatcher(val model: PlaceholderFormElement) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }
        override fun afterTextChanged(s: Editable?) {

        }
        // Detaching before the setText calls keeps the rewrite from re-entering this watcher.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            (model.elementView as ClearableEditText).removeTextChangedListener(this)
            var enteredOnlyNumber = ""
            // Join every digit run, so "$1,234a5" becomes "12345".
            for(eachNumString in ("\\d+".toRegex()).findAll(s ?: "")){
                enteredOnlyNumber += eachNumString.value
            }
            // BigInteger keeps long digit strings from overflowing; "12345" is shown as "$12,345"
            // with the cursor after the last digit, at index 7. Input with no digits clears the
            // field.
            if(enteredOnlyNumber.length > 0){
                val formatter: NumberFormat = DecimalFormat("###,###,###,###,###,###")
                (model.elementView as ClearableEditText).setText("$"+formatter.format(enteredOnlyNumber.toBigInteger()))
                (model.elementView as ClearableEditText).setSelection(formatter.format(enteredOnlyNumber.toBigInteger()).length + 1)
            }else{
                (model.elementView as ClearableEditText).setText(enteredOnlyNumber)
            }
            (model.elementView as ClearableEditText).addTextChangedListener(this)

        }
    }

    /**
     * The listener is set on the whole row layout, so taps outside the edit text still focus it
     * and show the keyboard.
     */
    fun attachFocusListener(element: PlaceholderFormElement,editText: AppCompatEditText, layout: View) {
        layout.setOnClickListener { view ->
            element.fieldClickCallback?.invoke()
            editText.requestFocus()
            val imm = layout.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val length = editText.text?.length ?: 0
            editText.setSelection(length)
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
