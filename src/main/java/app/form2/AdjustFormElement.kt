/*
 * Binds one adjustable number row: the renderer looks up the row's views, fills the edit text from
 * formValue, hands the views to the element, and wires the plus button and the two step icons.
 * Each icon moves the number by element.maxLength, keeps it between 0 and minValue, and refreshes
 * the difference label through showAbjustValue using maxValue minus the new number. Typed input
 * goes through AdjustTextWatcher, which applies the same bounds. The watcher is kept in the edit
 * text's tag, so a rebind of a recycled view can detach it before setText and attach a fresh one
 * afterwards.
 */
package app.form2

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.AppCompatEditText
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FormCustomEditTextAbjustElement
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder

/**
 * A null layoutId falls back to form_element_edit_text_abjust; context supplies the button label,
 * its styling and the difference text.
 */
class AdjustFormElement(val context: Context, val formBuilder: FormBuilder, @LayoutRes val layoutId: Int?) : BaseFormViewBinder() {

    val renderer = ViewRenderer<FormCustomEditTextAbjustElement, ViewFinder>(
        layoutId ?: R.layout.form_element_edit_text_abjust,
        FormCustomEditTextAbjustElement::class.java,
        { element, finder, payload ->
            val title = finder.find<View>(R.id.formElementTitle) as? AppCompatTextView
            val mainLayout = finder.find<View>(R.id.formElementMainLayout) as? LinearLayout
            val error = finder.find<View>(R.id.formElementError) as? AppCompatTextView
            // The plus button, required star, unit view and edit text use hard casts, so the
            // layout must contain them with these types or the bind throws; the other views are
            // optional and may be null.
            val btnPlus = finder.find<View>(R.id.formElementBtnPlus) as TextView
            val abjustValueView = finder.find<View>(R.id.formElementAbjustValue) as? TextView
            val divider = finder.find<View>(R.id.formElementDivider)
            val requiredStar = finder.find<View>(R.id.formElementRequiredStar) as TextView
            val unitView = finder.find<View>(R.id.formElementUnit) as TextView
            val titleLayout = finder.find<View>(R.id.ll_formElementTitle) as? LinearLayout
            val view = finder.rootView
            val leftIcon = finder.find<View>(R.id.Img_check_reduce) as? ImageView
            val rightIcon = finder.find<View>(R.id.Img_check_add) as? ImageView
            val editText = finder.find<View>(R.id.formElementValue) as ClearableEditText
            baseSetup(element, divider, title, error, view, mainLayout, editText)
            (editText.getTag(R.id.formElementValue) as? TextWatcher)?.let { editText.removeTextChangedListener(it) }
            editText.setText(element.formValue)
            editText.setHint(element.hint ?: "")
            // Handing the views to the element lets AdjustTextWatcher and other code reach them
            // through the element.
            element.editText = editText
            element.secondaryView = requiredStar
            unitView.setText(element.text)
            element.textView = unitView
            btnPlus.setText(context.getString(R.string.member_form_get_verif_code))
            AppUtils.applyTextViewStyleDefaults(
                btnPlus, context = context,
                textColor = R.color.color_white,
                drawableIconColor = R.color.color_black,
                drawableLeftId = R.drawable.add,
                maxLines = 1,
                roundCorners = 12)
            // The plus button only forwards to the element's callback; it does not change the
            // number itself.
            btnPlus.setOnClickListener { view ->
                element.callback?.invoke()
            }
            element.hintView = btnPlus
            element.suffixView = abjustValueView
            titleLayout?.let {
                if(element.isVisible) {
                    it.visibility = View.VISIBLE
                }else {
                    it.visibility = View.GONE
                }
            }
            if (element.maxLines  == 1) {
                editText.maxLines = 1
            }
            // The input type is set on the element's elementView, while imeOptions below go
            // straight to editText.
            element.inputType?.let {
                (element.elementView as ClearableEditText).inputType = it
            }
            element.imeOptions?.let {
                editText.imeOptions = it
            }
            element.rightIcon = rightIcon
            element.leftIcon = leftIcon
            // The add icon starts disabled only when minValue is 0, since 0 is then both the floor
            // and the cap.
            rightIcon?.isEnabled = if(element.minValue == 0) false else true
            rightIcon?.setOnClickListener {
                hideKeyboard(editText,view)
                // Add maxLength to the current number, reading a value that does not parse as 0;
                // for example, formValue "3" with maxLength 1 gives 4.
                var updateValue  = (element.formValue?.let{AppUtils.stringToIntOrNull(it)} ?: 0 ) + element.maxLength
                if(updateValue > 0){
                    if(leftIcon != null && !leftIcon.isEnabled){
                        // re active leftIcon
                        leftIcon.isEnabled  = true
                    }
                }
                // Reaching or passing minValue caps the text at minValue and disables the add
                // icon. Example: maxValue 10, minValue 5, current value 5 gives 6, so the text
                // becomes "5" and the label shows maxValue minus minValue.
                if(updateValue >= element.minValue && rightIcon?.isEnabled == true){
                    // disable rightIcon
                    rightIcon?.isEnabled  = false
                    (element.elementView as ClearableEditText).setText(element.minValue.toString())
                    showAbjustValue(element.maxValue - element.minValue, abjustValueView)
                }else{
                    (element.elementView as ClearableEditText).setText((updateValue).toString())
                    showAbjustValue(element.maxValue - updateValue, abjustValueView)
                }

            }
            // The subtract icon starts disabled only when maxValue is 0.
            leftIcon?.isEnabled = if(element.maxValue == 0) false else true
            leftIcon?.setOnClickListener {
                hideKeyboard(editText,view)
                // Subtract maxLength from the current number; for example, "1" minus 1 gives 0,
                // which disables this icon and writes "0".
                var updateValue  = (element.formValue?.let{AppUtils.stringToIntOrNull(it)} ?: 0 ) - element.maxLength
                if(updateValue > 0){
                    if(rightIcon != null && !rightIcon.isEnabled){
                        // re active rightIcon
                        rightIcon.isEnabled  = true
                    }
                }
                if(updateValue <= 0){
                    if(leftIcon?.isEnabled == true){
                        // disable leftIcon
                        leftIcon?.isEnabled  = false
                    }
                }
                // Positive results are written as they are; zero or below is floored to "0" and
                // the label then shows the whole maxValue.
                if(updateValue > 0){
                    (element.elementView as ClearableEditText).setText((updateValue).toString())
                    showAbjustValue(element.maxValue - updateValue, abjustValueView)
                }else {
                    (element.elementView as ClearableEditText).setText("0")
                    showAbjustValue(element.maxValue, abjustValueView)
                }

            }
            // These builder and layout steps run only after all views and listeners above are
            // wired.
            applyBuilderDefaults(element, formBuilder)
            applyLayoutRules(element, formBuilder)
            applyPostBinding(element)
            // The watcher is added after setText, so the initial fill is not clamped; the tag lets
            // the next bind remove it.
            val adjustWatcher = AdjustTextWatcher(element,abjustValueView,this)
            editText.setTag(R.id.formElementValue, adjustWatcher)
            editText.addTextChangedListener(adjustWatcher)
            editText.setOnClickListener { view -> element.fieldClickCallback?.invoke() }
    })

    // Clamps typed values to the allowed range and refreshes the difference label
    internal class AdjustTextWatcher(private val element: FormCustomEditTextAbjustElement, private val textView: TextView?, private val adjust: AdjustFormElement) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            Log.i("afterTextChanged","after")

        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            Log.i("beforeTextChanged",s.toString())
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            (element.elementView as ClearableEditText).removeTextChangedListener(this)
            Log.i("onTextChanged",s.toString())
            // A null result from AppUtils.stringToIntOrNull hides the difference label and leaves
            // the text untouched.
            val changed = s?.let{AppUtils.stringToIntOrNull(s.toString())}
            if(changed == null){
                textView?.visibility = View.GONE
            }else{
                // Typed values at or above minValue are replaced by minValue. With minValue 5 and
                // maxValue 10, typing 7 rewrites the text to "5" and shows 10 minus 5.
                val validnumber = ((changed ?: 0) >= element.minValue)
                if(validnumber){
                    adjust.showAbjustValue(element.maxValue - element.minValue,textView)
                    val updateValue = element.minValue
                    (element.elementView as ClearableEditText).setText(updateValue.toString())
                }
                else if ((changed ?: 0) <= 0 ){
                    adjust.showAbjustValue(element.maxValue,textView)
                    (element.elementView as ClearableEditText).setText("0")
                }else{
                    // For a value strictly between 0 and minValue, the typed text stays and the
                    // label shows maxValue minus that value.
                    val updateValue = (changed ?: 0)
                    element.rightIcon?.isEnabled = true
                    element.leftIcon?.isEnabled = true
                    adjust.showAbjustValue(element.maxValue - updateValue,textView)
                }
            }
            (element.elementView as ClearableEditText).addTextChangedListener(this)
        }
    }

    /**
     * Dropping focus before hiding the soft keyboard keeps the cursor from staying in the field
     * after an icon tap.
     */
    fun hideKeyboard(editText: AppCompatEditText, view: View) {
        editText.clearFocus()
        val imm = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * A positive difference shows "(-N …)" in red and a negative one shows "(+N …)" in green,
     * where N is its absolute value; zero hides the label. For example, 3 gives "(-3 " plus the
     * property_list_garvinex string plus ")".
     */
    private fun showAbjustValue(abjustValue: Int, textView: TextView?){
        textView?.let {
            if(abjustValue > 0){
                val text = textView.context?.let{it.getString(R.string.property_list_garvinex)}
                textView.setText("(-"+ Math.abs(abjustValue).toString() + " "+ text+")")
                textView.setTextColor(textView.context.getColor(R.color.color_red))
                textView.visibility = View.VISIBLE
            }else if(abjustValue < 0){
                val text = textView.context?.let{it.getString(R.string.property_list_garvinex)}
                textView.setText("(+"+ Math.abs(abjustValue).toString() + " "+ text+")")
                textView.setTextColor(textView.context.getColor(R.color.color_hse28green))
                textView.visibility = View.VISIBLE
            }else{
                textView.visibility = View.GONE
            }
        }
    }
}
