/*
 * Renders a phone number form row made of a country code spinner and a clearable text field. The
 * renderer is picked by whether a custom layout id was given. It binds text, hint and input
 * options, then stores a closure in the model's onChanged that rebuilds the spinner from the
 * model's code list, and runs that closure once right away. Spinner setup preselects the code
 * matching the model's saved value, and the selection listener writes each chosen code's id into
 * the model's placeholder. A tap on the row focuses the field and asks for the keyboard, while the
 * clear button empties the field.
 */
package app.form2

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.AppCompatEditText
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.ListFormElement
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import formbuilder.FormBuilder
import formbuilder.ViewFinder
import hk.com.squarefoot.app.R

/**
 * Keeps no per-row fields; all row state lives on the ListFormElement model, so one instance can
 * bind many rows.
 */
class PhoneFormElement(

        private val context: Context
        , private val formBuilder: FormBuilder
        , @LayoutRes private val layoutId: Int?
): BaseFormViewBinder() {
    /**
     * A non-null layoutId selects that layout and null the default phone layout; both branches
     * perform the same binding, so edits must be made in both.
     */
    val rendererAdapter: ViewRenderer<ListFormElement, ViewFinder> =
            layoutId?.let {
                ViewRenderer(it, ListFormElement::class.java
                        , {
                    model, finder, list ->

                    var errorLabel = finder.find<View>(R.id.formElementError) as? AppCompatTextView
                    var titleLabel = finder.find<View>(R.id.formElementTitle) as? AppCompatTextView
                    var titleSpinner: Spinner = finder.find<Spinner>(R.id.formElementTitleSpinner)
                    var divider = finder.find<View>(R.id.formElementDivider)
                    var clearButton = finder.find<View>(R.id.formElementClear) as? FrameLayout
                    // The hard cast throws when the value view is missing or of another type;
                    // clearText later relies on editView being this type.
                    var editTextValue = finder.find<View>(R.id.formElementValue) as ClearableEditText



                    baseSetup(model, divider, titleLabel, errorLabel, finder.rootView, finder.find<View>(R.id.formElementMainLayout) as? LinearLayout, editTextValue)

                    editTextValue.setText(model.valueAsString)
                    editTextValue.hint = model.hint ?: ""
                    model.editView = editTextValue
                    model.frameLayout = clearButton

                    // Stored on the model so the spinner setup can be invoked again with the same
                    // spinner; the call just below fills the spinner for this bind.
                    model.onChanged = createSpinnerSetup(model, titleSpinner)

                    model.onChanged?.apply {
                        this()
                    }


                    // Only a value of exactly 1 is applied; any other maxLines leaves the view's
                    // line limit as it is.
                    if (model.maxLines == 1)
                        editTextValue.maxLines = 1

                    // setRawInputType changes the content type without changing other text view
                    // state such as the key listener.
                    model.inputType?.apply {
                        editTextValue.setRawInputType(this.toInt())
                    }

                    model.imeOptions?.let { editTextValue.imeOptions = it.toInt() }


                    // The clear button acts through the model's editView, which is assigned a few
                    // lines above.
                    model.frameLayout?.setOnClickListener {
                        clearText(model, it)
                    }

                    bindClickToFocus(model, editTextValue, finder.rootView)

                    applyBuilder(model, formBuilder)

                    applyBuilderDefaults(model, formBuilder)

                    applyLayoutRules(model, formBuilder)

                    applyPostBinding(model)

                })
            } ?: ViewRenderer(R.layout.form_element_phone, ListFormElement::class.java
                    , {
                model, finder, list ->

                var errorLabel = finder.find<View>(R.id.formElementError) as? AppCompatTextView
                var titleLabel = finder.find<View>(R.id.formElementTitle) as? AppCompatTextView
                var titleSpinner: Spinner = finder.find<Spinner>(R.id.formElementTitleSpinner)
                var divider =  finder.find<View>(R.id.formElementDivider)
                var clearButton = finder.find<View>(R.id.formElementClear) as? FrameLayout
                var editTextValue = finder.find<View>(R.id.formElementValue) as ClearableEditText

                baseSetup(model, divider, titleLabel, errorLabel, finder.rootView, finder.find<View>(R.id.formElementMainLayout) as? LinearLayout, editTextValue)

                editTextValue.setText(model.valueAsString)
                editTextValue.hint = model.hint ?: ""
                model.editView = editTextValue
                model.frameLayout = clearButton

                // Same binding as the custom-layout branch, including the immediate onChanged call
                // that fills the spinner.
                model.onChanged = createSpinnerSetup(model, titleSpinner)

                model.onChanged?.apply {
                    this()
                }


                if (model.maxLines == 1)
                    editTextValue.maxLines = 1

                model.inputType?.apply {
                    editTextValue.setRawInputType(this.toInt())
                }

                model.imeOptions?.let { editTextValue.imeOptions = it.toInt() }


                model.frameLayout?.setOnClickListener {
                    clearText(model, it)
                }

                this@PhoneFormElement.bindClickToFocus(model, editTextValue, finder.rootView)

                applyBuilder(model, formBuilder)

                applyBuilderDefaults(model, formBuilder)

                applyLayoutRules(model, formBuilder)

                applyPostBinding(model)

            })


    class PhoneSpinnerSelectionListener(
        private val model: ListFormElement
        ,private val spinner: Spinner): AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            // The cast holds because setupSpinner installs a PhoneCodeSpinnerAdapter before
            // attaching this listener.
            val adapter = spinner.adapter as PhoneCodeSpinnerAdapter
            val item = adapter.getItem(position)
            // placeholder receives the selected code's id, e.g. choosing the entry with id "+44"
            // stores "+44"; a null item stores null.
            model.placeholder = item?.id
        }

        override fun onNothingSelected(parent: AdapterView<*>?): Unit {
            TODO("not implemented")
        }

    }



    /**
     * Passes resource 0 because getView and getDropDownView inflate their own rows: spinner_main
     * for the closed spinner, phone_spinner_dropdown for the open list, both showing the item's
     * name.
     */
    class PhoneCodeSpinnerAdapter
        (ctx: Context, phoneCodelist: List<CategoryItem2>) : ArrayAdapter<CategoryItem2>(ctx, 0, phoneCodelist) {
        override fun getItem(position: Int): CategoryItem2? {
            return super.getItem(position)
        }

        override fun getPosition(item: CategoryItem2?): Int {
            return super.getPosition(item)
        }

        override fun getDropDownView(position: Int, recycledView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            val view = recycledView ?: LayoutInflater.from(context).inflate(R.layout.phone_spinner_dropdown, parent, false)
            val text = view.findViewById<TextView>(R.id.tv_phone_code)
            text.text = item?.name
            return view
        }

        override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            val view = recycledView ?: LayoutInflater.from(context).inflate(R.layout.spinner_main, parent, false)
            val text = view.findViewById<TextView>(R.id.tv_spinner_main)
            text.text = item?.name
            return view
        }
    }

    /**
     * Returns a closure instead of running setupSpinner, so the model can re-run the setup later
     * with this spinner and this element's context.
     */
    fun createSpinnerSetup(
        model: ListFormElement
        , spinner: Spinner
    ): (() -> Unit) {
        return {
            setupSpinner(model, spinner, this)
        }
    }

    /**
     * Runs the model's own click listener first, if any, then focuses the field, puts the cursor
     * after the last character (e.g. index 8 for an 8-digit number) and asks for the keyboard
     * without forcing it.
     */
    fun bindClickToFocus(model: ListFormElement, editTextValue: AppCompatEditText, itemView: View) {
        itemView.setOnClickListener {
            model.clickListener?.invoke()
            editTextValue.requestFocus()
            val imm = itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            editTextValue.setSelection(editTextValue.text?.length ?: 0)
            imm.showSoftInput(editTextValue, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    companion object {

        /**
         * Rebuilds the spinner from model.items on every call. getPosition below finds an item by
         * equality in the list given to the adapter, which is model.items itself.
         */
        private fun setupSpinner(
            model: ListFormElement
            , spinner: Spinner
            , phoneFormElement: PhoneFormElement) {

            // An empty code list clears the spinner's adapter and listener, so no previous
            // model's codes remain.
            if (model.items.size > 0) {
                spinner.adapter = PhoneCodeSpinnerAdapter(phoneFormElement.context, model.items)
                // placeholder starts as the first code, so it holds a code even before any
                // selection event; the listener attached next replaces it on later selections.
                model.placeholder = model.items.get(0).id
                spinner.onItemSelectedListener = PhoneSpinnerSelectionListener(model, spinner)
                try {
                    // A null selectedValue skips the lookup, leaving the spinner at position 0 and
                    // placeholder at the first code.
                    val code = model.selectedValue
                    if (code != null) {
                        val adapter  = spinner.adapter as PhoneCodeSpinnerAdapter
                        // Picks the code whose id equals the saved value ignoring a leading "+",
                        // else the first code whose id contains it, e.g. "852" matches "+852";
                        // with no match first() throws and the catch just logs it, leaving position 0.
                        val plain = code.toString().removePrefix("+")
                        spinner.setSelection(adapter.getPosition(model.items.firstOrNull { it.id?.removePrefix("+") == plain }
                                ?: model.items.filter { it.id?.contains(code) == true }.first()))
                    }
                }
                catch (e: Exception) {
                    Log.e("FormPhoneViewBinder", e.message ?: "")
                }
            } else {
                spinner.onItemSelectedListener = null
                spinner.adapter = null
            }
        }

        /**
         * Clears the field through the model's editView, which the renderer sets before it
         * installs this as the clear button's click action.
         */
        private fun clearText(model: ListFormElement, view: View) {
            (model.editView as ClearableEditText).setText("")
        }

    }
}
