/*
 * Binds an autocomplete text field inside a form list and starts a remote name search when the
 * user edits it. The renderer lambda is picked by whether a custom layout id was given. It fills
 * the saved text, installs an empty suggestion adapter and then attaches one shared text watcher.
 * On a text change the watcher detaches itself, empties the shared item list and starts a search
 * model whose delegate is this element; the failure callback attaches the watcher again. The
 * suggestion adapter's filter reads that shared list, and a picked suggestion is written to the
 * field and reported to the form builder.
 */
package app.form2

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.model.AutoCompleteFormField
import com.torsavio.hse28_2.basic.model.CatnameSearchModel
import com.torsavio.hse28_2.basic.model.FormAction_DataModelDelegate
import com.thejuki.kformmaster.view.BaseFormViewBinder
import estate2.Estate
import formbuilder.FormBuilder
import formbuilder.ViewFinder
import hk.com.squarefoot.app.R

/**
 * Acts both as the row binder and as the search model's delegate, so the watcher, the adapters and
 * the callbacks share the fields below. One instance serves every row it renders, so those fields
 * follow the most recent bind or focus.
 */
class AutoCompleteFormElement (
        private val context: Context
        , private val formBuilder: FormBuilder
        , @LayoutRes private val layoutId: Int?
): BaseFormViewBinder(), FormAction_DataModelDelegate {
    /**
     * Adds back the watcher that removed itself before the search began, so the next edit starts
     * another search; it is added to whatever view autoCompleteView holds at this moment.
     */
    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        Log.i("didFailWithError", errorMsg)
        this.autoCompleteView?.addTextChangedListener(this.textWatcher)
    }
    override fun didsearchCatname(filterItemList: List<FilterItem>?, estateList: List<Estate>) {

    }

    /**
     * Replaced by a new model, with this element as delegate, each time the watcher starts a
     * search.
     */
    private var model: CatnameSearchModel? = null

    var autoCompleteView: AutoCompleteTextView? = null
        private set

    /**
     * Created once on the first bind and reused for every row, so the remove call on a later bind
     * finds the same instance; before the first bind it is null and the first remove has nothing
     * to detach.
     */
    private var textWatcher: TextWatcher? = null

    /**
     * A non-null layoutId selects that layout and null falls back to the default autocomplete
     * layout; both branches run the same binding steps, so a change to one must also be made in
     * the other.
     */
    val adapter: ViewRenderer<AutoCompleteFormField<*>, ViewFinder> = layoutId?.let {
        ViewRenderer(
                it, AutoCompleteFormField::class.java
                , {  autoCompleteFormField, finder, list ->
            var errorLabel = finder.find<View>(R.id.formElementError) as? AppCompatTextView
            var titleLabel = finder.find<View>(R.id.formElementTitle) as? AppCompatTextView
            var divider = finder.find<View>(R.id.formElementDivider)

            // Holds the most recently bound view until a field gains focus, so the watcher and the
            // error callback act on the field being edited.
            this.autoCompleteView = finder.find<View>(R.id.formElementValue) as AutoCompleteTextView
            autoCompleteView?.apply {
                this.setHint(autoCompleteFormField.hint ?: "")
            }
            autoCompleteView?.apply {
                // A threshold of 1 lets filtering start after a single typed character, e.g.
                // typing "a" already asks the adapter's filter for suggestions.
                this.threshold = 1
            }
            autoCompleteFormField.editView = this.autoCompleteView
            baseSetup(autoCompleteFormField, divider, titleLabel, errorLabel, finder.rootView, finder.find<View>(R.id.formElementMainLayout) as? LinearLayout, this.autoCompleteView)

            // A recycled view can still carry the shared watcher from its previous bind; removing
            // it first is what keeps the setText below from firing it.
            autoCompleteView?.removeTextChangedListener(this.textWatcher)
            // A non-null text takes precedence over the stored value; the value's string form is
            // shown only when text is null.
            if (autoCompleteFormField.text != null) {
                autoCompleteView?.apply {
                    this.setText(autoCompleteFormField.text)
                }
            }
            else {
                autoCompleteView?.apply {
                    this.setText(autoCompleteFormField.getStringValue())
                }
            }

            autoCompleteView?.apply {
                // Select-all on focus is turned on only when the loaded text is not empty, so
                // focusing a filled field selects all of it.
                if (this.getText() != null && this.getText().length > 0) {
                    this.setSelectAllOnFocus(true)
                }
            }
            autoCompleteView?.apply {
                // Each bind installs a new adapter over an empty list; its filter ignores that
                // list and publishes the element's shared items, so suggestions come from the
                // latest search.
                this.setAdapter(
                        AutoCompleteAdapter(this@AutoCompleteFormElement.context, android.R.layout.simple_list_item_1, ArrayList<AutoCompleteItem>())
                )
            }

            // resourceId, when set, is used directly as the dropdown width in pixels, e.g. 600
            // gives a list 600 px wide.
            autoCompleteFormField.resourceId?.let {id -> autoCompleteView?.apply { this.dropDownWidth = id.toInt()} }

            autoCompleteView?.apply {
                this.setOnItemClickListener{ parent, view, position, id ->
                    val value = parent.getItemAtPosition(position)
                    // The error is cleared before the value is stored, so a choice from the list
                    // removes any earlier message, and the form builder is told only after
                    // setValue.
                    autoCompleteFormField.setError(null)
                    autoCompleteFormField.setValue(value)
                    this@AutoCompleteFormElement.formBuilder.onValueChanged(autoCompleteFormField)
                }
            }

            // The watcher is attached after setText above, so filling in the saved value does not
            // start a search.
            this@AutoCompleteFormElement.textWatcher = this@AutoCompleteFormElement.textWatcher ?: AutoCompleteTextWatcher(this@AutoCompleteFormElement)
            autoCompleteView?.addTextChangedListener(this.textWatcher)

            // The hard cast above already throws when the value view is missing or of another
            // type, so the !! cannot fail here.
            this@AutoCompleteFormElement.focusOnClick(autoCompleteView!!, finder.rootView)

            autoCompleteView?.apply {
                // Gaining focus moves autoCompleteView to this view, so a later re-attach of the
                // watcher acts on the field in use; losing focus leaves autoCompleteView unchanged
                // and only recolours the title.
                this.setOnFocusChangeListener { view, hasFocus ->
                    if (hasFocus) {
                        this@AutoCompleteFormElement.autoCompleteView = this@apply
                        titleLabel?.apply {
                            this.setTextColor(ContextCompat.getColor(this@AutoCompleteFormElement.context, R.color.colorFormMasterElementFocusedTitle))
                        }
                    }
                    else {
                        titleLabel?.apply {
                            this.setTextColor(ContextCompat.getColor(this@AutoCompleteFormElement.context, R.color.colorFormMasterElementTextTitle))
                        }
                    }
                }
            }

        })
    } ?:  ViewRenderer(
            R.layout.form_element_auto_complete_text,
            AutoCompleteFormField::class.java
            , { autoCompleteFormField, finder, list ->
        var errorLabel = finder.find<View>(R.id.formElementError) as? AppCompatTextView
        var titleLabel = finder.find<View>(R.id.formElementTitle) as? AppCompatTextView
        var divider = finder.find<View>(R.id.formElementDivider)

        // Like the custom-layout branch, this stores the bound view as autoCompleteView and reuses
        // the one shared textWatcher.
        this.autoCompleteView = finder.find<View>(R.id.formElementValue) as AutoCompleteTextView
        autoCompleteView?.apply {
            this.setHint(autoCompleteFormField.hint ?: "")
        }
        autoCompleteView?.apply {
            this.threshold = 1
        }
        autoCompleteFormField.editView = this.autoCompleteView
        baseSetup(autoCompleteFormField, divider, titleLabel, errorLabel, finder.rootView, finder.find<View>(R.id.formElementMainLayout) as? LinearLayout, this.autoCompleteView)
        autoCompleteView?.removeTextChangedListener(this.textWatcher)
        if (autoCompleteFormField.text != null) {
            autoCompleteView?.apply {
                this.setText(autoCompleteFormField.text)
            }
        }
        else {
            autoCompleteView?.apply {
                this.setText(autoCompleteFormField.getStringValue())
            }
        }

        autoCompleteView?.apply {
            if (this.getText() != null && this.getText().length > 0) {
                this.setSelectAllOnFocus(true)
            }
        }

        autoCompleteView?.apply {
            this.setAdapter(
                    AutoCompleteAdapter(this@AutoCompleteFormElement.context, android.R.layout.simple_list_item_1, ArrayList<AutoCompleteItem>())
            )
        }
        autoCompleteFormField.resourceId?.let {id -> autoCompleteView?.apply { this.dropDownWidth = id.toInt()} }
        autoCompleteView?.apply {
            this.setOnItemClickListener{ parent, view, position, id ->
                val value = parent.getItemAtPosition(position)
                autoCompleteFormField.setError(null)
                autoCompleteFormField.setValue(value)
                this@AutoCompleteFormElement.formBuilder.onValueChanged(autoCompleteFormField)
            }
        }

        this@AutoCompleteFormElement.textWatcher = this@AutoCompleteFormElement.textWatcher ?: AutoCompleteTextWatcher(this@AutoCompleteFormElement)
        autoCompleteView?.addTextChangedListener(this.textWatcher)
        this@AutoCompleteFormElement.focusOnClick(autoCompleteView!!, finder.rootView)

        autoCompleteView?.apply {
            this.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    this@AutoCompleteFormElement.autoCompleteView = this@apply
                    titleLabel?.apply {
                        this.setTextColor(ContextCompat.getColor(this@AutoCompleteFormElement.context, R.color.colorFormMasterElementFocusedTitle))
                    }
                }
                else {
                    titleLabel?.apply {
                        this.setTextColor(ContextCompat.getColor(this@AutoCompleteFormElement.context, R.color.colorFormMasterElementTextTitle))
                    }
                }
            }
        }

    }
    )

    /**
     * Shared result list read by every adapter's filter. The watcher replaces it with a new empty
     * list when a search starts, so a filter run before results arrive publishes an empty list and
     * invalidates the dropdown.
     */
    var items: ArrayList<AutoCompleteItem> = ArrayList<AutoCompleteItem>()

    /**
     * Inner so its filter can read the element's items; getItem and getCount are overridden, so
     * ArrayAdapter's own list, which this class leaves empty, is never consulted.
     */
    inner class AutoCompleteAdapter(
            context: Context,
            textViewResourceId: Int
            , private val allItems: ArrayList<AutoCompleteItem>
    ): ArrayAdapter<AutoCompleteItem>(context, textViewResourceId), Filterable {

        // Starts as the constructor's list and is swapped by publishResults, so rows and count
        // always follow the last published list.
        var visibleItems: ArrayList<AutoCompleteItem> = allItems

        override fun getItem(position: Int): AutoCompleteItem? {
            return visibleItems[position]
        }

        override fun getCount(): Int {
            return visibleItems.size
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                /**
                 * Runs off the main thread and ignores the typed constraint, e.g. typing "ab" or
                 * "xyz" yields the same 5 items when 5 are stored.
                 */
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val filterResults = FilterResults()
                    val current = this@AutoCompleteFormElement.items
                    filterResults.values = current
                    filterResults.count = current.size
                    return filterResults
                }

                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    // When the values are missing or not a list, the cast gives null and
                    // visibleItems keeps its old list; a count of zero invalidates the data and
                    // any positive count refreshes it.
                    val published = results?.values as? ArrayList<AutoCompleteItem>
                    published?.let { this@AutoCompleteAdapter.visibleItems = it }
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged()
                    }
                    else {
                        notifyDataSetInvalidated()
                    }
                }
            }
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses convertView when one is given, else inflates the platform's one-line row;
            // text1 shows the item's label.
            val v = convertView ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(android.R.layout.simple_list_item_1, parent, false)
            val text1 = v.findViewById<TextView>(android.R.id.text1)
            val item = getItem(position)
            text1.setText(item?.label)
            return v
        }

    }
    /**
     * Nested rather than inner, so it reaches the element only through the passed reference; being
     * inside the class still lets it set the private model and items.
     */
    class AutoCompleteTextWatcher(private val element: AutoCompleteFormElement): TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            Log.i("afterTextChanged", "after")

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            Log.i("beforeTextChanged", s.toString())
        }

        /**
         * Any change while attached starts one search. The watcher first removes itself from the
         * current autoCompleteView so further edits do not start more, then empties items and
         * sends the whole current text to a new model. It stays detached until didFailWithError or
         * a rebind adds it back.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            Log.i("onTextChanged", s.toString())
            this.element.autoCompleteView?.removeTextChangedListener(this)
            element.items = ArrayList<AutoCompleteItem>()
            this.element.model = CatnameSearchModel(this.element.context)
            this.element.model?.delegate = this.element
            this.element.model?.searchCatname(s.toString())
        }
    }


    /**
     * Makes a tap anywhere on the row focus the field and ask for the soft keyboard.
     */
    fun focusOnClick(autoCompleteView: AutoCompleteTextView, itemView: View) {
        itemView.setOnClickListener {

            autoCompleteView.requestFocus()
            val text = autoCompleteView.getText()
            if (text.length > 0) {
                autoCompleteView.selectAll()
            }
            val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Whatever selectAll chose, this moves the cursor to the end of the text, e.g. index 5
            // for "Hello"; null text gives 0.
            autoCompleteView.setSelection(autoCompleteView.text?.length ?: 0)
            // SHOW_IMPLICIT is a non-forced request, so the system may decline to show the
            // keyboard.
            imm.showSoftInput(autoCompleteView, InputMethodManager.SHOW_IMPLICIT)


        }
    }


}
