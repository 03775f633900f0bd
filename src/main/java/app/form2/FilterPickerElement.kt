/*
 * Renders a form row for a PickerFormItem and edits its options through a dialog. Each
 * CategoryItem's isClickable flag serves as its checked state, and isAvailable decides whether a
 * tap counts. bindView stores the row's views on the model, attaches the listener from
 * createDialogListener and fills the row text through updateDisplayText. While the dialog is open,
 * taps change the flags and a local list of checked ids. Confirming writes the ids and names back
 * to the row, and cancelling restores the flags captured when the dialog opened.
 */
package app.form2

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.PickerFormItem
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder

/**
 * Form element showing the selected options of a [PickerFormItem]; tapping it opens a
 * multi-select dialog listing the model's options.
 */
class FilterPickerElement(
    val context: Context,
    val formBuilder: FormBuilder,
    @LayoutRes val layoutID: Int?
) : BaseFormViewBinder() {
    /** The renderer to register with the form. */
    fun viewRenderer() = adapter

    /**
     * The renderer inflates layoutID, or form_cus_dialog_picker when it is null, and hands every
     * PickerFormItem it binds to bindView; the third lambda argument is ignored.
     */
    val adapter: ViewRenderer<PickerFormItem, ViewFinder> = ViewRenderer(
        layoutID ?: R.layout.form_cus_dialog_picker,
        PickerFormItem::class.java
    ) { model, finder, _ -> bindView(model, finder) }

    /**
     * Range selection: mutates the isClickable flags of items in filerList in place, so the
     * checked options become a contiguous run between the existing selection and selectItem. Only
     * options whose isAvailable is true end up checked inside a run. Returns the map built here
     * together with a new list holding the same item objects, so callers see the changes through
     * either list.
     */
    fun computeSelectionFor(
        selectedIDs: List<String>,
        filerList: List<CategoryItem>,
        position: Int,
        selectItem: CategoryItem
    ): Pair<Map<String, Int>, MutableList<CategoryItem>> {
        val map = LinkedHashMap<String, Int>()
        // With nothing selected, the first option whose id contains "ALL" and the first whose id
        // contains "CUSTOM" are unchecked, then the tapped item is checked. Matching uses
        // contains, so an id such as "ALL_X" also counts.
        if (selectedIDs.size == 0) {
            filerList.firstOrNull { it.id?.contains("ALL") == true }?.isClickable = false
            filerList.firstOrNull { it.id?.contains("CUSTOM") == true }?.isClickable = false
            filerList.firstOrNull { it == selectItem }?.isClickable = true
        } else if (selectedIDs.size == 1) {
            // With one selected id, its index is found; when no option has that id, firstOrNull
            // gives null and indexOf(null) gives -1.
            val selectedIndex = filerList.indexOf(filerList.firstOrNull { it.id == selectedIDs[0] })
            val selectIndex = filerList.indexOf(selectItem)
            // Example: the selected option is at index 5 and the tap is at index 2, so subList(2,
            // 6) sets indexes 2 through 5 from their isAvailable.
            if (selectedIndex > selectIndex) {
                // The end of subList is exclusive, so the +1 keeps the already selected option
                // inside the run.
                for (option in filerList.subList(selectIndex, selectedIndex + 1)) {
                    option.isClickable = option.isAvailable
                }
            } else if (selectIndex > selectedIndex) {
                // Example: selected at 2 and tapped at 5, so subList(2, 6) covers indexes 2
                // through 5.
                for (option in filerList.subList(selectedIndex, selectIndex + 1)) {
                    option.isClickable = option.isAvailable
                }
            } else if (selectedIndex == selectIndex) {
                filerList.firstOrNull { it.id?.contains("ALL") == true }?.isClickable = true
                filerList.firstOrNull { it == selectItem }?.isClickable = false
            }
        } else if (selectedIDs.size > 1) {
            // When the caller passes ids in list order, as the item-click handler does, the first
            // and last ids are the ends of the current run.
            val firstSelectedId = selectedIDs.first()
            val lastSelectedId = selectedIDs.last()
            val firstSelected = filerList.firstOrNull { it.id == firstSelectedId }
            val lastSelected = filerList.firstOrNull { it.id == lastSelectedId }
            val firstSelectedIndex = filerList.indexOf(firstSelected)
            val lastSelectedIndex = filerList.indexOf(lastSelected)
            val selectIndex = filerList.indexOf(selectItem)
            // Only a tap outside the run, before both ends or after both, extends it. A tap
            // strictly inside the run changes no flag.
            if (selectIndex < firstSelectedIndex && selectIndex < lastSelectedIndex ||
                selectIndex > firstSelectedIndex && selectIndex > lastSelectedIndex) {
                // Example: indexes 2 to 4 are checked and the tap is at 7; firstSelectedIndex 2 is
                // below 7, so subList(2, 8) sets indexes 2 through 7.
                if (selectIndex > lastSelectedIndex) {
                    if (firstSelectedIndex > selectIndex) {
                        for (option in filerList.subList(selectIndex, firstSelectedIndex + 1)) {
                            option.isClickable = option.isAvailable
                        }
                    } else if (selectIndex > firstSelectedIndex) {
                        for (option in filerList.subList(firstSelectedIndex, selectIndex + 1)) {
                            option.isClickable = option.isAvailable
                        }
                    }
                } else if (selectIndex < firstSelectedIndex) {
                    if (selectIndex > lastSelectedIndex) {
                        for (option in filerList.subList(lastSelectedIndex, selectIndex + 1)) {
                            option.isClickable = option.isAvailable
                        }
                    } else if (lastSelectedIndex > selectIndex) {
                        for (option in filerList.subList(selectIndex, lastSelectedIndex + 1)) {
                            option.isClickable = option.isAvailable
                        }
                    }
                }
            } else if (selectIndex == firstSelectedIndex || selectIndex == lastSelectedIndex) {
                filerList.firstOrNull { it == selectItem }?.isClickable = false
            }
        }
        return Pair(map, filerList.toMutableList())
    }

    /**
     * The click opens the dialog only when the model has options; with none, the click only logs
     * the size.
     */
    fun createDialogListener(model: PickerFormItem): ThrottledClickListener? = object : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            Log.i("itemsize", model.options?.size.toString())
            if (model.options.size > 0) {
                // Options checked when the dialog opened; restored on cancel.
                val restoredSelection: MutableList<CategoryItem> = mutableListOf()
                // The snapshot holds item references, so restoring later compares items rather
                // than ids.
                for (item : CategoryItem in model.options) {
                    if (item.isClickable) {
                        restoredSelection.add(item)
                    }
                }
                val dialogView: View = LayoutInflater.from(v.context).inflate(R.layout.custom_dialog_picker,null)

                val alertDialogReset = dialogView.findViewById<TextView>(R.id.tv_custom_alert_dialog_reset)
                val alertDialogTitle = dialogView.findViewById<TextView>(R.id.tv_custom_alert_dialog_title)
                val alertDialogSelectAll = dialogView.findViewById<TextView>(R.id.tv_custom_alert_dialog_select_all)
                val rvItem = dialogView.findViewById<RecyclerView>(R.id.rv_item)
                // Ids of checked rows while the dialog is open. The confirm button reads this
                // list, not the flags, to decide between writing and clearing.
                val selectedList = mutableListOf<String>()


                alertDialogTitle.text = model.I()
                if (rvItem != null) {
                    rvItem.layoutManager = LinearLayoutManager(v.context)

                }
                rvItem?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
                // The adapter is built over the model, and every later change to rows goes through
                // this adapter instance.
                rvItem.adapter = FilterPickerAdapter2(v.context,model)
                // For searchable models, the edge checks use exact ids "ALL" and "CUSTOM", unlike
                // the contains checks elsewhere. If the first real option is checked, disableFirst
                // runs; otherwise, if the last is checked, disableLast runs.
                if (model.searchable) {

                    val listWithoutAnyFilter = mutableListOf<CategoryItem>()

                    for (item : CategoryItem in model.options) {
                        if (!((item.id == "ALL") || (item.id == "CUSTOM"))) {
                            listWithoutAnyFilter.add(item)
                        }
                    }
                    if (listWithoutAnyFilter.first().isClickable) {
                        (rvItem?.adapter as FilterPickerAdapter2).disableFirst()
                    } else if (listWithoutAnyFilter.last().isClickable) {
                        (rvItem?.adapter as FilterPickerAdapter2).disableLast()
                    }

                }
                // Scroll to the first checked option found past the top row.
                var scrollPosition = 0
                (rvItem.adapter as? FilterPickerAdapter2)?.items?.forEachIndexed { index, item ->
                    if (item.isClickable) {
                        // scrollPosition stays 0 until a checked row sets it, so a checked row at
                        // index 0 lets the next checked row win. For example, rows 0 and 3 checked
                        // scroll to 3.
                        if (scrollPosition == 0) {
                            scrollPosition = index
                        }
                        // Every checked row's non-null id is also collected here, so selectedList
                        // starts in step with the flags.
                        item.id?.let { selectedList.add(it) }}
                }

                rvItem.scrollToPosition(scrollPosition)

                // Display names collected when the selection is confirmed.
                val displayValue = mutableListOf<String>()

                // Resets every option to checked exactly when it was in the snapshot. For
                // searchable models it also sets isAvailable back to true on all options.
                val restoreSelection = {
                    for (item : CategoryItem in model.options) {
                        item.isClickable = restoredSelection.contains(item)
                        if (model.searchable) item.isAvailable = true
                    }
                }

                val builder = AlertDialog.Builder(v.context)
                    .setView(dialogView)
                val builderButtons =
                    builder.setPositiveButton(v.context.getString(R.string.common_confirm)) { dialog, which ->
                        if (model.expanded) {
                            // In expanded mode the suffix container is emptied first, so
                            // confirming twice does not duplicate the name labels.
                            model.suffixContainer?.removeAllViews()
                        }
                        // Example: checked ids "A" and "B" with names "Apple" and "Banana" put
                        // "A,B" into the ClearableEditText cast from model.m() and "Apple,Banana"
                        // into valueView.
                        if (selectedList.size > 0) {
                            val selectedView = model.m() as ClearableEditText
                            selectedView.setText(selectedList.joinToString(","))
                            (rvItem?.adapter as? FilterPickerAdapter2)?.items?.forEach { item ->
                                if (item.isClickable) {
                                    // A null name is added as an empty string, so the joined text
                                    // still shows a separator for that option.
                                    displayValue.add(item.name ?: "")

                                    if (model.expanded) {
                                        model.labelContainer?.visibility = View.VISIBLE
                                        val selectItem: TextView = TextView(v.context)
                                        selectItem.text = item.name
                                        selectItem.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                                        model.suffixContainer?.addView(selectItem)
                                    }
                                }
                            }

                            model.valueView?.text = displayValue.joinToString(",")
                        } else {
                            // With no ids selected, the label container is hidden and both the
                            // shown text and the ClearableEditText are cleared.
                            model.labelContainer?.visibility = View.GONE
                            model.valueView?.text = ""
                            val selectedView = model.m() as ClearableEditText
                            selectedView.setText("")
                        }

                    }
                        .setNegativeButton(v.context.getString(R.string.common_cancel)) { dialog, which ->
                            Log.i("selectedcheckBoxItems",restoredSelection?.size.toString())
                            // The negative button and the dialog's cancel listener both call
                            // restoreSelection, so dismissing by either path drops every change
                            // made in the dialog.
                            restoreSelection()
                        }
                        .setOnCancelListener { restoreSelection() }


                // The cast is non-null here, so this block expects the RecyclerView set up above
                // with a FilterPickerAdapter2.
                val adapter = rvItem.adapter as FilterPickerAdapter2
                adapter.setItemCallbacks(object : DialogItemCallbacks<CategoryItem> {


                    // Taps on options whose isAvailable is false change nothing.
                    override fun onItemClick(view: View, position: Int, item: CategoryItem) {

                        // ALL could not deselect
                        if (item.isAvailable) {
                            // Tapping an "ALL" or "CUSTOM" option marks it checked and resets
                            // selectedList to that id alone. The row's image is set invisible and
                            // its text black, then the adapter's enableAllOnly or enableCustomOnly
                            // is called.
                            val isAll = item.id?.contains("ALL") == true
                            val isCustom = item.id?.contains("CUSTOM") == true
                            if (isAll || isCustom) {
                                item.isClickable = true
                                view.findViewById<ImageView>(R.id.img_checked).visibility = View.INVISIBLE
                                val selectedText = view.findViewById<TextView>(R.id.alert_filter_name)
                                selectedText.setTextColor(v.context.getColor(R.color.color_black))
                                selectedList.clear()
                                selectedList.add(item.id ?: "")
                                if (item.id?.contains("ALL") == true) {
                                    (rvItem?.adapter as FilterPickerAdapter2).enableAllOnly()
                                } else {
                                    (rvItem?.adapter as FilterPickerAdapter2).enableCustomOnly()
                                }
                            } else if (model.filterEnabled) {
                                // In filter mode the checked ids, apart from ALL and CUSTOM, are
                                // gathered in adapter order so computeSelectionFor receives the
                                // run's ends first and last.
                                val payloadFilterArray = mutableListOf<String>()
                                (rvItem?.adapter as? FilterPickerAdapter2)?.items?.forEachIndexed { _, item ->
                                    if (item.isClickable && item.id?.contains("ALL") != true && item.id?.contains("CUSTOM") != true) {
                                        item.id?.let { payloadFilterArray.add(it) }
                                    }
                                }

                                val (_, filterList) = computeSelectionFor(
                                    payloadFilterArray,
                                    (rvItem.adapter as FilterPickerAdapter2).items,
                                    position,
                                    item
                                )
                                (rvItem?.adapter as FilterPickerAdapter2).replaceItems(filterList.toMutableList())
                                // selectedList is rebuilt from the flags after replaceItems, so it
                                // matches the run computeSelectionFor produced, including any ALL
                                // or CUSTOM row still checked.
                                selectedList.clear()
                                (rvItem?.adapter as? FilterPickerAdapter2)?.items?.forEachIndexed { _, item ->
                                    if (item.isClickable) {
                                        item.id?.let { selectedList.add(it) }}
                                }
                            } else {
                                // Plain toggle mode: the tapped row flips its flag, check image,
                                // text colour and membership in selectedList together.
                                if (item.isClickable) {
                                    item.isClickable = false
                                    view.findViewById<ImageView>(R.id.img_checked).visibility = View.INVISIBLE
                                    val selectedText = view.findViewById<TextView>(R.id.alert_filter_name)
                                    selectedText.setTextColor(v.context.getColor(R.color.color_black))
                                    selectedList.remove(item.id)
                                } else {
                                    item.isClickable = true
                                    view.findViewById<ImageView>(R.id.img_checked).visibility = View.VISIBLE
                                    val selectedText = view.findViewById<TextView>(R.id.alert_filter_name)
                                    selectedText.setTextColor(v.context.getColor(R.color.color_selected))
                                    selectedList.add(item.id ?: "")
                                }
                                // Example: only "B" is checked and is tapped off, so selectedList
                                // is empty; the first "ALL" option is re-checked, its id added,
                                // and enableAllOnly runs.
                                if (selectedList.size <= 0) {
                                    (rvItem?.adapter as FilterPickerAdapter2).items.firstOrNull { it.id?.contains("ALL") == true }?.let { allOption ->
                                        allOption.isClickable = true
                                        selectedList.add(allOption.id ?: "")
                                    }
                                    (rvItem?.adapter as FilterPickerAdapter2).enableAllOnly()
                                } else if ((rvItem?.adapter as FilterPickerAdapter2).clearAllIfSelected()) {
                                    // Runs when clearAllIfSelected returns true, and removes only
                                    // an entry exactly equal to "ALL".
                                    selectedList.remove("ALL")
                                }
                            }
                            // Searchable models then adjust the list edges. A first or last real
                            // option left selected calls disableFirst or disableLast, and
                            // unselecting it calls selectAll. A tap on exact "ALL" or "CUSTOM"
                            // calls selectAll, and other taps leave the edges alone.
                            if (model.searchable) {

                                val listWithoutAnyFilter : List<CategoryItem> = (rvItem?.adapter as FilterPickerAdapter2).items.filter { item ->
                                    !(item.id == "ALL" || item.id == "CUSTOM")
                                }
                                val firstOption = listWithoutAnyFilter.first()
                                val lastOption = listWithoutAnyFilter.last()
                                if (firstOption.id == item.id) {
                                    if (selectedList.contains(item.id)) {
                                        (rvItem?.adapter as FilterPickerAdapter2).disableFirst()
                                    } else {
                                        (rvItem?.adapter as FilterPickerAdapter2).selectAll()
                                    }

                                } else if (lastOption.id == item.id) {
                                    if (selectedList.contains(item.id)) {
                                        (rvItem?.adapter as FilterPickerAdapter2).disableLast()
                                    } else {
                                        (rvItem?.adapter as FilterPickerAdapter2).selectAll()
                                    }
                                } else if ((item.id == "ALL") || (item.id == "CUSTOM")) {
                                    (rvItem?.adapter as FilterPickerAdapter2).selectAll()
                                }
                            }


                        }


                    }
                })
                // Multi-select models get a visible reset action, whose text colour switches
                // between two colours on the pressed state.
                if (model.multiSelect) {

                    alertDialogReset.setTextColor(
                        createColorStateListFromResources(
                            v.context,
                            R.color.color_acticePressGary,
                            R.color.color_hse28green, android.R.attr.state_pressed
                        )
                    )
                    alertDialogReset.visibility = View.VISIBLE
                    alertDialogReset.setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            // Reset leaves only the first "ALL" option's id in selectedList, then
                            // calls enableAllOnly, and for searchable models selectAll as well.
                            selectedList.clear()
                            (rvItem?.adapter as FilterPickerAdapter2).items.firstOrNull { it.id?.contains("ALL") == true }?.let { allOption ->
                                allOption.isClickable = true
                                selectedList.add(allOption.id ?: "")
                            }
                            (rvItem?.adapter as FilterPickerAdapter2).enableAllOnly()
                            if (model.searchable) {
                                (rvItem?.adapter as FilterPickerAdapter2).selectAll()

                            }
                        }
                    }


                    )

                }
                // Required models get a visible select-all action with the same pressed-state
                // colours.
                if (model.isRequired) {

                    alertDialogSelectAll.setTextColor(
                        createColorStateListFromResources(
                            v.context,
                            R.color.color_acticePressGary,
                            R.color.color_hse28green, android.R.attr.state_pressed
                        )
                    )
                    alertDialogSelectAll.visibility = View.VISIBLE

                    alertDialogSelectAll.setOnClickListener(object : ThrottledClickListener() {
                        override fun onThrottledClick(v: View) {
                            (rvItem?.adapter as FilterPickerAdapter2).selectAll()
                            // After selectAll, selectedList is rebuilt from the flags so confirm
                            // sees every checked id.
                            selectedList.clear()
                            (rvItem?.adapter as? FilterPickerAdapter2)?.items?.forEachIndexed { _, item ->
                                if (item.isClickable) {
                                    item.id?.let { selectedList.add(it) }}
                            }
                        }
                    }
                    )

                }

                // builderButtons is the same builder after chaining the buttons, and show()
                // creates and displays the dialog.
                builderButtons.show()
            }

        }
    }

    /**
     * Writes the row's text from the current flags without opening the dialog; bindView calls it,
     * so a re-bound row reflects the options' state.
     */
    fun updateDisplayText(model: PickerFormItem){
        val displayValue = mutableListOf<String>()
        val selectedIDValue = mutableListOf<String>()
        // Null names and ids are added as empty strings, so both lists grow once per checked
        // option.
        for (item : CategoryItem in model.options) {
            if (item.isClickable) {
                displayValue.add(item.name ?: "")
                selectedIDValue.add(item.id ?: "")
            }
        }

        // The branch depends on the count of checked options: one checked option with a null id
        // still takes the first branch and writes an empty id.
        if (selectedIDValue.size > 0) {
            model.valueView?.text = displayValue.joinToString(",")

            (model.m() as ClearableEditText?)?.setText(selectedIDValue.joinToString(","))
        } else {
            model.valueView?.text = ""
            (model.m() as ClearableEditText?)?.setText("")
        }

    }

    /**
     * Views are stored on the model before the click listener is attached, because the dialog code
     * reads suffixContainer, labelContainer and valueView from the model.
     */
    private fun bindView(model: PickerFormItem, finder: ViewFinder) {

        // Resolve the element's views from the rendered layout.
        val mTouchTrigger = finder.find(R.id.form_cus_dialog_picker) as? LinearLayout
        val mTitle = finder.find(R.id.formElementTitle) as? AppCompatTextView
        val mErrorContainer = finder.find(R.id.formElementError) as? AppCompatTextView
        val mValueContainer = finder.find(R.id.formElementMainLayout) as? LinearLayout
        val mSuffixContainer = finder.find(R.id.ll_selected_list) as? LinearLayout
        val mContainerLayout = finder.find(R.id.ll_selected_detail) as? LinearLayout
        val mTitleView = finder.find(R.id.tv_selected) as? TextView
        val mDivider = finder.find<View>(R.id.formElementDivider)
        val mHintView = finder.find(R.id.formElementRequiredStar) as? TextView
        // This cast has no null fallback, so the layout must hold a ClearableEditText with id
        // formElementValue, or binding throws.
        val mRequired = finder.find(R.id.formElementValue) as ClearableEditText
        val mValueView = finder.find(R.id.formElementTextView) as? TextView
        finder.find<View>(R.id.tv_custom_alert_dialog_reset)
        val mTvArrow = finder.find(R.id.tv_arrow) as? TextView

        model.errorView = mTvArrow
        model.suffixContainer = mSuffixContainer
        model.labelContainer = mContainerLayout
        mTitleView?.text = model.currentValue
        model.titleView = mTitleView
        model.h0(mRequired)
        // Whatever model.m() returns after h0(mRequired) is disabled when non-null, so the value
        // is changed through the dialog and not by typing.
        model.m()?.let {
            it.isEnabled = false
        }
        model.valueView = mValueView
        model.hintView = mHintView
        model.C0(mTitle)
        // The title uses the normal typeface style.
        model.O()?.setTypeface(null, Typeface.NORMAL)

        // The whole row container opens the dialog, and the throttled listener spaces out repeated
        // taps.
        mTouchTrigger?.setOnClickListener(createDialogListener(model))
        baseSetup(model, mDivider, mTitle, mErrorContainer, finder.getRootView(), mValueContainer, mRequired)
        applyBuilderDefaults(model, formBuilder)
        // updateDisplayText runs after baseSetup and applyBuilderDefaults, so the row text written
        // from the current flags comes after those setup calls.
        updateDisplayText(model)
    }
}
