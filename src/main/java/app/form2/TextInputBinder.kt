/*
 * Binds a FormCustomTextInputEditTextElement to a Material TextInputLayout and keeps the element's
 * value in step with what the user types. The renderer calls the companion bindView, which copies
 * the element's settings onto the layout and its EditText. It then runs the base form setup steps,
 * wires the row click to focus the field and attaches a fresh TextWatcher. Watchers are kept per
 * EditText in a weak map, so a reused EditText loses the previous element's watcher before its
 * text is reset. Typed changes flow from the watcher into the element and then to
 * FormBuilder.onValueChanged.
 */
package app.form2

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout

import androidx.annotation.LayoutRes

import java.util.WeakHashMap

import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.google.android.material.textfield.TextInputLayout
import com.torsavio.hse28_2.basic.model.FormCustomTextInputEditTextElement
import com.thejuki.kformmaster.view.BaseFormViewBinder

import hk.com.squarefoot.app.R

import formbuilder.FormBuilder
import formbuilder.ViewFinder

class TextInputBinder(private val context: Context, private val formBuilder: FormBuilder, @LayoutRes private val layoutId: Int?) :
    BaseFormViewBinder() {
    /**
     * Weak keys let an entry go away once its EditText is no longer referenced. Each EditText maps
     * to the single watcher added by its latest bind.
     */
    private val watchers = WeakHashMap<EditText, TextWatcher>()
    val renderer = ViewRenderer<FormCustomTextInputEditTextElement, ViewFinder>(
        layoutId ?: R.layout.form_element_text_input_edit_text,
        FormCustomTextInputEditTextElement::class.java) { model, finder, payloads ->
        bindView(this, model, finder, payloads)
    }

    companion object {

        /**
         * The EditText may be null when the layout has none, so every use of it goes through a
         * safe call. The cursor goes to the end of the text, so "hello" puts it at 5.
         */
        private fun focusAndShowKeyboard(item: FormCustomTextInputEditTextElement, text: EditText?, view: View, view1: View){
            item.clickListener?.invoke()
            // Focus the edittext on click
            text?.requestFocus()
            // Get the system service for the input method manager
            val imm  = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Set the cursor position to the end of the text of the edittext
            text?.setSelection(text?.text?.length ?: 0)
            // Show the keyboard
            imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
        }

        private fun bindView(
            binder: TextInputBinder,
            model: FormCustomTextInputEditTextElement,
            finder: ViewFinder,
            payloads: List<*>
        ) {
            val mainLayout: LinearLayout? = finder.find(R.id.formElementMainLayout) as? LinearLayout
            val fill: TextInputLayout? = finder.find(R.id.filledTextField) as? TextInputLayout
            val root = finder.rootView

            var base = binder
            base.baseSetup(model, null, null, null, root, mainLayout,  null)
            model.layout = fill
            // The old watcher holds the previously bound element, so it is removed before setText.
            // Otherwise filling in this element's value would be written into that other element
            // and reported to the builder.
            fill?.editText?.let { binder.watchers.remove(it)?.let(it::removeTextChangedListener) }
            model.layout?.editText?.setText(model.formValue)
            model.layout?.hint = model.hint ?: ""
            var base2 =  model
            // A null setting leaves the layout's current value unchanged, and the same holds for
            // the optional settings below.
            model.endIconMode?.toInt()?.let { base2.layout?.endIconMode = it }
            val base3 =  model
            model.counterMaxLength?.toInt()?.let { base3.layout?.counterMaxLength = it }
            val base4 =  model; base4.layout?.isCounterEnabled = model.counterEnabled
            val base5 =  model; base5.layout?.isErrorEnabled = model.visible
            val base6 =  model; base6.layout?.isEnabled = model.enabled
            val base7 =  model;
            model.helperText?.let {base7.layout?.helperText = it }
            val base8 =  model;
            // Both this block and the x() block below set inputType, so when both are non-null the
            // x() value wins, for example 1 here and 2 below leave 2.
            model.inputType?.toInt()?.let {
                base8.layout?.editText?.inputType = it
            }
            // Any other value of A() leaves maxLines as it already was on the EditText.
            if (model.A() == 1) model.layout?.editText?.maxLines = 1
            val base9 =  model;
            model.x()?.toInt()?.let {
                base9.layout?.editText?.inputType = it
            }
            val base10 =  model;
            model.v()?.toInt()?.let {
                base10.layout?.editText?.imeOptions = it
            }
            base =  binder

            base.applyBuilder(model, binder.formBuilder)
            // focus edittext on click
            base.bindFocusClick(model, fill?.editText, root)
            // The watcher is added after setText, so filling in the stored value does not count as
            // an edit. Each bind replaces the watcher left on the EditText by the previous bind.
            binder.addTextWatcher(model, binder.formBuilder)

            base =  binder
            base.applyLayoutRules(model, binder.formBuilder)
            base =  binder
            base.applyPostBinding(model)
        }


    }
    /**
     * No watcher is added when P() is true or the layout has no EditText. Because bindView has
     * already removed the old watcher, the field is then left without one.
     */
    fun addTextWatcher(formElement: FormCustomTextInputEditTextElement, formBuilder: FormBuilder){
        if (formElement.P()) return
        val editText = formElement.layout?.editText ?: return
        val watcher = object: TextWatcher {
            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                val oldText = formElement.formValue
                val newText: String = charSequence.toString()
                // Only a real change is passed on. For example, with "ab" stored, typing "c" gives
                // "abc", which differs and is written and reported. Setting the same text again is
                // ignored.
                if (oldText != newText) {
                    formElement.k0(null)
                    formElement.D0(newText)
                    formBuilder.onValueChanged(formElement)
                }
            }

        }
        editText.addTextChangedListener(watcher)
        // The watcher is recorded so that the next bind of this EditText can remove it.
        watchers[editText] = watcher
    }
    /**
     * The row root's click focuses the field and asks for the soft keyboard, after invoking the
     * element's clickListener.
     */
    fun bindFocusClick (model: FormCustomTextInputEditTextElement, editTextValue: EditText?, itemView: View){
        // click listener
        itemView.setOnClickListener {
            focusAndShowKeyboard(model, editTextValue, itemView,it)
        }
    }
}
