/*
 * Renders a drop-down form element as a tappable row that opens an AlertDialog listing its
 * options, with an optional search box. The renderer stores the found views on the model, shows
 * the preselected option and attaches OpenDialogClickListener to the row. That listener builds the
 * dialog around a FilterPickerAdapter and, when the element is searchable, adds a
 * SearchTextWatcher that swaps the adapter's filters as the query changes. A picked row goes to
 * DialogItemClickListener, which updates the model and the views and closes the dialog. Across all
 * of these steps, the isClickable flag on each option serves as the selection marker.
 */
package app.form2

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.View.FormCustomView.DialogItemCallbacks
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.DropDownFormElement
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.torsavio.hse28_2.basic.model.measureView
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import formbuilder.FormBuilder
import formbuilder.ViewFinder
import hk.com.squarefoot.app.R

/**
 * Binds DropDownFormElement models for a FormBuilder; context is kept so the dialog height can be
 * scaled by screen density.
 */
class DialogPickerElement(
    private val context: Context,
    private val formBuilder: FormBuilder,
    @LayoutRes private val layoutID: Int?,
) : BaseFormViewBinder() {
    /** The renderer to register with the form. */
    fun viewRenderer() = renderer

    /**
     * Uses the given layout, or form_cus_dialog_picker when layoutID is null. The layout must hold
     * a ClearableEditText with id formElementValue, because that lookup is a hard cast that throws
     * otherwise.
     */
    val renderer: ViewRenderer<DropDownFormElement, ViewFinder> =
        ViewRenderer(
            layoutID ?: R.layout.form_cus_dialog_picker,
            DropDownFormElement::class.java,
        ) { model, finder, _ ->
            val pickerView = finder.find(R.id.form_cus_dialog_picker) as? LinearLayout
            val titleView = finder.find(R.id.formElementTitle) as? AppCompatTextView
            val errorView = finder.find(R.id.formElementError) as? AppCompatTextView
            val mainLayout = finder.find(R.id.formElementMainLayout) as? LinearLayout
            val dividerView = finder.find<View>(R.id.formElementDivider)
            val requiredStar = finder.find(R.id.formElementRequiredStar) as? TextView
            val valueEditText = finder.find(R.id.formElementValue) as ClearableEditText
            var valueTextView = finder.find(R.id.formElementTextView) as? TextView
            val arrowView = finder.find(R.id.tv_arrow) as? TextView

            model.editText = valueEditText
            // Typing is disabled so that only the picker can write the value.
            model.editText?.isEnabled = false
            // What the picker puts into the edit text becomes the element's value.
            applyLayoutRules(model, formBuilder)
            model.titleView = arrowView

            // Show the option that is already selected
            valueTextView?.let { textView ->
                val selectedFilter =
                    model.options.firstOrNull { it.isClickable }
                // For an option with id 7, the text view shows its name while formValue and the
                // edit text both hold "7".
                selectedFilter?.let {
                    textView.text = it.name
                    model.formValue = it.id.toString()
                    (model.editText as ClearableEditText).setText(it.id.toString())
                }
            }

            model.valueView = valueTextView
            model.clearView = requiredStar
            model.formTitleView = titleView
            model.formTitleView?.setTypeface(null, model.inputLimit ?: Typeface.NORMAL)
            // The whole row opens the dialog, not only the arrow or the text.
            pickerView?.setOnClickListener(createClickListener(model))

            // Runs after the model's views are assigned, so the shared setup sees them.
            baseSetup(
                model,
                dividerView,
                titleView,
                errorView,
                finder.rootView,
                mainLayout,
                valueEditText,
            )

            applyBuilderDefaults(model, formBuilder)
        }

    /**
     * Hands the listener this element so it can read the context for sizing.
     */
    fun createClickListener(model: DropDownFormElement): ThrottledClickListener? =
        OpenDialogClickListener(model, this)

    /**
     * Builds and shows the option dialog on each tap, using the model's current options and
     * selection.
     */
    class OpenDialogClickListener(
        private val model: DropDownFormElement,
        val element: DialogPickerElement,
    ) : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            // With no options, or with the form disabled, the tap does nothing.
            if (model.options.size > 0 && model.formEnabled) {
                val factory1 = LayoutInflater.from(v.context)
                var lp: WindowManager.LayoutParams? = null
                val dialogView =
                    factory1.inflate(R.layout.custom_dialog_picker, null)
                val rvLst = dialogView.findViewById<RecyclerView>(R.id.rv_item)
                val tv_title =
                    dialogView.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
                tv_title.text = model.title
                val layout =
                    dialogView.findViewById<RelativeLayout>(R.id.rl_search_bar)
                rvLst?.layoutManager = LinearLayoutManager(v.context)
                rvLst?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
                // The adapter starts with the full option list; a later search replaces its
                // filters.
                rvLst.adapter = FilterPickerAdapter(v.context, model.options, model.isRequired)
                val adapter = rvLst.adapter as FilterPickerAdapter
                var clickPosition = 0
                adapter.filters?.let {
                    // If several options are flagged, the last one becomes activeOption and the
                    // scroll target. If none is flagged, clickPosition stays 0.
                    it.forEachIndexed { index, categoryItem ->
                        if (categoryItem.isClickable) {
                            model.activeOption = categoryItem
                            clickPosition = index
                        }
                    }
                }

                if (model.searchable) {
                    layout.visibility = View.VISIBLE

                    val edtiSearch = dialogView.findViewById<EditText>(R.id.edt_search)
                    val icon_clear = dialogView.findViewById<FrameLayout>(R.id.btn_clear_edtSearch)
                    val searchTextWatcher = SearchTextWatcher(icon_clear, dialogView, model, rvLst)

                    icon_clear?.setOnClickListener(ClearSearchClickListener(edtiSearch))
                    edtiSearch?.hint =
                        v.context.getString(R.string.searchHistory_searchbar_placeholder_short)
                    edtiSearch.addTextChangedListener(searchTextWatcher)
                } else {
                    layout.visibility = View.GONE
                }
                // Index 0 is already in view, so the list scrolls only for later rows.
                if (clickPosition > 0) {
                    rvLst.scrollToPosition(clickPosition)
                }
                val builder = AlertDialog.Builder(v.context)
                builder.setView(dialogView)
                val dialog = builder.create()

                val adapters = rvLst.adapter as FilterPickerAdapter
                // The callbacks are set after create() because the item listener needs the dialog
                // in order to dismiss it.
                adapters.callbacks = DialogItemClickListener(model, dialog)

                dialog.show()

                // Give the searchable dialog a fixed height
                if (model.searchable) {
                    lp = WindowManager.LayoutParams()
                    lp.copyFrom(dialog.window?.attributes)
                    // Converts 600 dp to pixels; at density 2.0 the height is 1200 px. It runs
                    // after show(), copying the live window attributes and changing only the
                    // height.
                    lp.height = (600 * element.context.resources.displayMetrics.density).toInt()
                    dialog.window?.attributes = lp
                }
            }
        }

        // Empties the search field. The watcher then sees the empty text and restores the full
        // list.
        class ClearSearchClickListener(
            private val searchText: EditText?,
        ) : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                searchText?.text?.clear()
            }
        }

        // Applies a tapped row as the new single selection.
        class DialogItemClickListener(
            private val model: DropDownFormElement,
            private val dialog: AlertDialog,
        ) : DialogItemCallbacks<CategoryItem> {
            override fun onItemClick(
                view: View,
                position: Int,
                item: CategoryItem,
            ) {
                for (x in model.options) {
                    // Leaves exactly the options whose id equals the tapped id flagged, which
                    // clears any earlier selection.
                    x.isClickable = x.id.equals(item.id)
                }
                model.valueView?.text = item.name
                (model.editText as ClearableEditText).setText(item.id.toString())
                dialog.dismiss()
            }
        }

        // Filters the dialog list on each change of the search text.
        class SearchTextWatcher(
            private val layout: FrameLayout?,
            private val view: View,
            private val model: DropDownFormElement,
            private val recyclerView: RecyclerView,
        ) : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                Log.i("afterTextChanged", "after")
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int,
            ) {
                Log.i("beforeTextChanged", p0.toString())
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int,
            ) {
                Log.i("onTextChanged", p0.toString())
                // Sets the clear button's visibility from the current text through
                // emptyToGoneVisibility.
                layout?.visibility = emptyToGoneVisibility(p0.toString())
                val maxHeight =
                    view.rootView
                        .measureView()
                        .second
                        .toInt()
                Log.i("maxHeight", maxHeight.toString())
                // A query made only of spaces counts as empty and brings back the full list.
                if ((p0?.toString()?.trim()?.length ?: 0) > 0) {
                    val filters = mutableListOf<CategoryItem>()
                    for (s in model.options) {
                        // Matching ignores case, and the currently selected option is always kept.
                        // For options "Apple" and "Pear" (selected), the query "ap" keeps both.
                        val isFitFilter =
                            s
                                .name
                                .toString()
                                .lowercase()
                                .contains(p0.toString().trim(), true) || s.isClickable
                        if (isFitFilter) {
                            filters.add(s)
                        }
                    }
                    val adp = recyclerView.adapter as? FilterPickerAdapter
                    // Only the adapter's list changes, so model.options keeps every item for the
                    // next query.
                    adp?.filters = filters.toList()
                } else {
                    val adp = recyclerView.adapter as? FilterPickerAdapter
                    adp?.filters = model.options
                }
            }
        }
    }
}
