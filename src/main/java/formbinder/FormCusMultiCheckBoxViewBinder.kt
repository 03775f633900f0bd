/*
 * Binds a form row that shows a SelectFormItem's items as a wrapping list of CheckBoxes in a
 * FlexboxLayout and mirrors the picked item ids, comma-joined, into a ClearableEditText. The
 * renderer calls bindView, which prepares the text field, stores a build action as the item's
 * onSelectionChanged and runs it at once. buildCheckBoxes then recreates every box and wires its
 * click handler. In multi-select mode clicks go to updateCountAndStatus, which numbers picks in
 * click order under an optional cap. Otherwise getSelectedValues handles range fills, option
 * locking and the cap. selectedCount and itemCounts live on the binder but are re-pointed at the
 * form item's own map on every multi-select click and rebuild.
 */
package formbinder

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.model.SelectFormItem
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder

/**
 * Holds one context and FormBuilder for every row it renders; when layoutId is null the default
 * form_element_cus_multi_check_box layout is used.
 */
class FormCusMultiCheckBoxViewBinder(
    private val context: Context,
    private val formBuilder: FormBuilder,
    @LayoutRes private val layoutId: Int?
) : BaseFormViewBinder() {

    /**
     * Number of items that currently hold an order number in multi-select mode; it is compared
     * with selectedIndex to cap picks and is reset from itemCounts.size before each multi-select
     * click and rebuild.
     */
    private var selectedCount: Int = 0
    /**
     * Order number of the item most recently removed, or 0 if it had none; counts above it shift
     * down by one.
     */
    private var lastCount: Int? = null
    /**
     * Maps each picked item to its click order, starting at 1. It is normally an alias of the
     * current form item's itemCounts map, so writes here land in that item.
     */
    private var itemCounts: MutableMap<SelectableItem, Int> = mutableMapOf()
    private val logTag: String = "FormCusMultiCheckBoxViewBinder"

    /**
     * Inflates the given or default layout for SelectFormItem models and hands each bind to
     * bindView with this binder.
     */
    @SuppressLint("ClickableViewAccessibility")
    val renderer: ViewRenderer<SelectFormItem, ViewFinder> =
        ViewRenderer<SelectFormItem, ViewFinder>(
            layoutId ?: R.layout.form_element_cus_multi_check_box,
            SelectFormItem::class.java
        ) { model, finder, payloads ->
            bindView(
                binder = this,
                value = model,
                view = finder,
                payloads = payloads
            )
        }

    private fun bindView(
        binder: FormCusMultiCheckBoxViewBinder,
        value: SelectFormItem,
        view: ViewFinder,
        payloads: List<Any>
    ) {
        // These lookups use safe casts and may yield null. The value field lookup below is a plain
        // cast, so that view must exist as a ClearableEditText.
        val mainLayout: LinearLayout? =
            view.find<View>(R.id.formCusMultiCheckBoxMainLayout) as? LinearLayout
        val errorTextView: AppCompatTextView? =
            view.find<View>(R.id.formCusMultiCheckBoxError) as? AppCompatTextView
        val flexLayoutContainer: FlexboxLayout? =
            view.find<View>(R.id.formCusMultiCheckBoxlist) as? FlexboxLayout
        val itemView = view.getRootView<View>()
        val editText: ClearableEditText =
            view.find<View>(R.id.formCusMultiCheckBoxValue) as ClearableEditText
        binder.baseSetup(value, null, null, errorTextView, itemView, mainLayout, editText)

        // Shows the ids already stored in selectedValues, set before the checkboxes are rebuilt;
        // the filter text, or nothing, is the hint.
        editText.setText(value.selectedValues)
        editText.hint = value.filterText ?: ""
        // Stored on the item because the click handlers made in buildCheckBoxes write their result
        // through value.editView, so this bind must happen before any box is clicked.
        value.editView = editText

        // Storing the build action lets other code rebuild the list through onSelectionChanged;
        // invoking it now creates the boxes for this bind.
        value.onSelectionChanged = binder.createBuildAction(flexLayoutContainer, value)
        value.onSelectionChanged?.invoke()
        binder.setEditTextClickListener(value, editText, itemView)

        binder.applyBuilder(value, binder.formBuilder)
        binder.applyBuilderDefaults(value, binder.formBuilder)
        binder.applyLayoutRules(value, binder.formBuilder)
        binder.applyPostBinding(value)

        // Tapping the field itself only invokes the item's click listener, while a tap elsewhere
        // on the row also focuses the field and opens the keyboard.
        editText.setOnClickListener {
            value.clickListener?.invoke()
        }
    }

    /**
     * Keeps exclusive groups consistent in searchable lists, matching boxes to items by text equal
     * to item name. If the clicked item's id is empty or contains "custom", only boxes with that
     * same id stay checked. Otherwise every empty- or custom-id box is cleared. If no box with a
     * non-empty id is then checked, the empty-id boxes are checked and all others cleared. Example
     * with ids "", "1", "2": ticking "1" clears ""; unticking "1" while "2" is off re-checks "".
     */
    fun syncCheckBoxes(
        value: SelectFormItem,
        checkBox: CheckBox,
        allChecks: MutableList<CheckBox>,

        ) {
        // When no item name equals the box text this is null, and the else branch runs.
        val selectedValues: SelectableItem? = value.items.find { it.name == checkBox.text }
        var allClear: Boolean = true
        if (selectedValues?.id == "" || selectedValues?.id?.contains("custom") == true) {
            allChecks.forEach AllTexts@{ allText ->
                val selectedAllValues: SelectableItem? =
                    value.items.find { it -> allText.text == it.name }
                selectedAllValues?.let {
                    allText.isChecked = it.id == selectedValues.id
                }
            }
        } else {
            allChecks.forEach AllTexts@{ allText ->
                val selectedAllValues: SelectableItem? =
                    value.items.find { it -> allText.text == it.name }
                selectedAllValues?.let {
                    if (it.id == "" || it.id?.contains("custom") == true) {
                        allText.isChecked = false
                    }
                }
            }
        }

        // Custom ids are not empty, so a checked custom box also counts as a selection here.
        allChecks.forEach AllTexts@{ allText ->
            val selectedAllValues: SelectableItem? =
                value.items.find { it -> allText.text == it.name }
            selectedAllValues?.let {
                if (it.id != "" && allText.isChecked) {
                    allClear = false
                }
            }
        }

        if (allClear) {
            allChecks.forEach AllTexts@{ allText ->
                val selectedAllValues: SelectableItem? =
                    value.items.find { it -> allText.text == it.name }
                selectedAllValues?.let {
                    allText.isChecked = it.id == ""
                }
            }
        }
    }

    /**
     * Returns the checked boxes' tags, which are the item ids, comma-joined. As a side effect it
     * sets each box's checked and enabled state, drawable and text color. For an enabled item with
     * two or more checks, everything from the first to the last checked box is filled in. With
     * checks at positions 1 and 4, boxes 1 to 4 become checked, 2 and 3 are disabled, and all four
     * tags are returned.
     */
    fun getSelectedValues(
        value: SelectFormItem,
        allChecks: MutableList<CheckBox>
    ): String {
        val selectedAllIds = mutableListOf<String>()

        // Every box is re-enabled first, so inner boxes disabled by an earlier range fill become
        // usable again.
        if (value.isEnabled) {
            val selectedPositions = mutableListOf<Int>()
            allChecks.forEachIndexed { index, checkBox ->

                checkBox.isEnabled = true

                if (checkBox.isChecked) {
                    selectedPositions.add(index)
                }
            }
            if (selectedPositions.size > 1) {
                val min = selectedPositions.first()
                val max = selectedPositions.last()
                allChecks.forEachIndexed { index, checkBox ->
                    if (index in min..max) {
                        checkBox.isChecked = true
                        // Only the two ends stay enabled, so the range can shrink only by
                        // unticking an end.
                        if ((min == index) || (max == index)) {
                            checkBox.isEnabled = true
                        } else checkBox.isEnabled = false
                        selectedAllIds.add(
                            checkBox.tag.toString()
                        )
                    }
                }
            } else {

                allChecks.forEach AllTexts@{ checkBox ->
                    if (checkBox.isChecked) {
                        selectedAllIds.add(
                            checkBox.tag.toString()
                        )
                    }
                }
            }
        } else {
            // A disabled item reports its checks as they are, with no range fill.
            allChecks.forEach AllTexts@{ checkBox ->
                if (checkBox.isChecked) {
                    selectedAllIds.add(
                        checkBox.tag.toString()
                    )
                }
            }
        }



        // With clearable set, value.options decides availability. Listed boxes get the plain
        // drawable and are enabled. Others are locked in their current checked state with a tick
        // or greyed drawable. This runs after the range fill and re-enables any inner range box
        // listed in options.
        if (value.clearable) {
            allChecks.forEach AllTexts@{ checkBox ->
                if (value.options.contains(checkBox.tag.toString())) {
                    // -- Enabled CheckBox -- //
                    checkBox.setButtonDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.checkbox
                        )
                    )
                    checkBox.isEnabled = true
                    checkBox.setTextColor(ContextCompat.getColor(context, R.color.color_black))
                } else {
                    // -- Disabled CheckBox -- //
                    if (checkBox.isChecked) {
                        checkBox.setButtonDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.tick_box_resize
                            )
                        )
                        checkBox.isChecked = true
                    } else {
                        checkBox.setButtonDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.disable_checkbox_resize
                            )
                        )
                        checkBox.isChecked = false
                    }
                    checkBox.isEnabled = false
                    checkBox.setTextColor(ContextCompat.getColor(context, R.color.color_LightGray))
                }
            }
        } else {
            // Without clearable, a positive selectedIndex caps the number of picks; zero or less
            // leaves the enabled states as set above.
            if (value.selectedIndex > 0) {
                // At or over the cap, for example selectedIndex 2 with two ids picked, unchecked
                // boxes are greyed and disabled. The exception is a checked box showing the
                // menu_all_option text with a cap of 1: that re-enables every unlocked box and
                // ends the loop.
                if (selectedAllIds.size >= value.selectedIndex) {
                    for (checkBox in allChecks) {
                        if (
                            ((checkBox.isChecked)
                                    && checkBox.text == (checkBox.context?.getString(R.string.menu_all_option))
                                    && (value.selectedIndex == 1))
                        ) {
                            allChecks.forEach unselectedTexts@{ unselectedText ->
                                if (!value.lockedOptions.contains(unselectedText.tag.toString())) {
                                    unselectedText.isEnabled = true
                                    unselectedText.setTextColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.color_black
                                        )
                                    )
                                }
                            }
                            break
                        } else {
                            // This condition reads as: unchecked and not the menu_all_option box.
                            if (
                                !((checkBox.isChecked)
                                        || !(checkBox.text != (checkBox.context?.getString(R.string.menu_all_option))))
                            ) {
                                checkBox.isEnabled = false
                                checkBox.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.color_LightGray
                                    )
                                )
                                continue
                            }
                            // Boxes listed in lockedOptions keep whatever enabled state and color
                            // they had.
                            if (!value.lockedOptions.contains(checkBox.tag.toString())) {
                                checkBox.isEnabled = true
                                checkBox.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.color_black
                                    )
                                )
                            }
                        }
                    }
                } else {
                    // Below the cap, every unlocked box is enabled and shown in black again.
                    allChecks.forEach { checkBox ->
                        if (!value.lockedOptions.contains(checkBox.tag.toString())) {
                            checkBox.isEnabled = true
                            checkBox.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.color_black
                                )
                            )
                        }
                    }
                }
            }
        }


        return selectedAllIds.joinToString(",")
    }

    /**
     * Multi-select click handler. It records the click order of item, applies the selectedIndex
     * cap, draws numbered drawables for orders 1 to 5, and returns the ordered ids as a
     * comma-separated string. It expects itemCounts and selectedCount to have been pointed at this
     * form item's map beforehand.
     */
    fun updateCountAndStatus(
        value: SelectFormItem,
        allChecks: MutableList<CheckBox>,
        item: SelectableItem
    ): String {
        val selectedAllIds = mutableListOf<String?>()

        // Checked ids are gathered by matching box text to item name; each unchecked box gets the
        // plain drawable back, dropping any number.
        allChecks.forEach AllTexts@{ checkBox ->
            val selectedValues: SelectableItem? =
                value.items.find { it -> checkBox.text == it.name }
            if (checkBox.isChecked) {
                selectedAllIds.add(
                    selectedValues?.id
                )
            } else {
                checkBox.setButtonDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.checkbox
                    )
                )
            }
        }

        // A newly checked item gets the next order number while selectedCount is below
        // selectedIndex, or always when selectedIndex sets no limit (zero or less). Past the
        // limit the click leaves the counts unchanged.
        if (itemCounts[item] == null && selectedAllIds.contains(item.id)) {
            if (value.selectedIndex <= 0 || selectedCount <= (value.selectedIndex - 1)) {
                selectedCount += 1
                println("addCount - ${selectedCount}")
                itemCounts[item] = selectedCount
            }
        } else {
            // Any other click removes the item. With A=1, B=2, C=3, unticking B gives lastCount 2,
            // drops B and shifts C to 2, leaving A=1, C=2 and selectedCount 2.
            selectedCount -= 1
            lastCount = itemCounts[item] ?: 0
            println("RemoveCount - ${lastCount}")

            // Entries are dropped by name rather than by key equality. The result is copied back
            // into the same map object, so the form item that shares it sees the change.
            val updatedCounts = mutableMapOf<SelectableItem, Int>()
            for ((key, count) in itemCounts) {
                if (item.name != key.name) {
                    updatedCounts[key] = if ((count) > (lastCount ?: 0)) {
                        count - 1
                    } else {
                        count
                    }
                }
            }
            itemCounts.clear()
            itemCounts.putAll(updatedCounts)
        }

        when {
            // Reaching the cap disables and greys unchecked boxes; falling below it enables every
            // box and shows it in black.
            value.selectedIndex > 0 -> {
                if (selectedCount >= value.selectedIndex) {
                    allChecks.forEach { checkBox ->
                        if (!checkBox.isChecked) {
                            checkBox.isEnabled = false
                            checkBox.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.color_LightGray
                                )
                            )
                        }
                    }
                } else {
                    allChecks.forEach { checkBox ->
                        checkBox.isEnabled = true
                        checkBox.setTextColor(ContextCompat.getColor(context, R.color.color_black))
                    }
                }
            }
        }

        val updateCountSelectedIds = mutableListOf<String?>()
        // Orders above 5 get no numbered drawable and keep the one they have.
        itemCounts.forEach { (selectedItem, index) ->
            val allText: CheckBox? = allChecks.find { it -> it.text == selectedItem.name }
            updateCountSelectedIds.add(selectedItem.id)
            when (index) {
                1 -> allText?.let {
                    it.setButtonDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.one_resize
                        )
                    )
                }

                2 -> allText?.let {
                    it.setButtonDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.two_resize
                        )
                    )
                }

                3 -> allText?.let {
                    it.setButtonDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.three_resize
                        )
                    )
                }

                4 -> allText?.let {
                    it.setButtonDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.four_resize
                        )
                    )
                }

                5 -> allText?.let {
                    it.setButtonDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.five_resize
                        )
                    )

                }

            }
        }
        val joinedSelectedAllIds = updateCountSelectedIds.joinToString(",")
        Log.i("getCheckBoxStatus", "selectedKey:${updateCountSelectedIds}")
        // The list's text form, such as [3, 8], is stripped of brackets and whitespace to give
        // 3,8; a missing id appears as null.
        val status = updateCountSelectedIds.toString()
        var str = status.replace("[", "")
        str = str.replace("]", "")
        val formatedString = str.replace("\\s+".toRegex(), "")
        return formatedString
    }

    /**
     * Restores multi-select state from value.itemCounts after a rebuild. It draws each entry's
     * number on its box, sets selectedCount to the map size, and writes the ids, formatted as in
     * updateCountAndStatus, into value.selectedValues.
     */
    private fun updateCheckBoxes(
        value: SelectFormItem,
        binder: FormCusMultiCheckBoxViewBinder,
        allChecks: MutableList<CheckBox>
    ) {
        val selectedIds = mutableListOf<String?>()
        // The binder refers to the form item's own map, so the entries below and later count
        // updates change value.itemCounts, not another item's map.
        binder.itemCounts = value.itemCounts
        value.itemCounts.forEach { (selectedItem, index) ->
            binder.itemCounts[selectedItem] = index
            val allText: CheckBox? = allChecks.find { it -> it.text == selectedItem.name }
            selectedIds.add(selectedItem.id)
            when (index) {
                1 -> allText?.setButtonDrawable(
                    ContextCompat.getDrawable(
                        binder.context,
                        R.drawable.one_resize
                    )
                )

                2 -> allText?.setButtonDrawable(
                    ContextCompat.getDrawable(
                        binder.context,
                        R.drawable.two_resize
                    )
                )

                3 -> allText?.setButtonDrawable(
                    ContextCompat.getDrawable(
                        binder.context,
                        R.drawable.three_resize
                    )
                )

                4 -> allText?.setButtonDrawable(
                    ContextCompat.getDrawable(
                        binder.context,
                        R.drawable.four_resize
                    )
                )

                5 -> allText?.setButtonDrawable(
                    ContextCompat.getDrawable(
                        binder.context,
                        R.drawable.five_resize
                    )
                )
            }
        }
        binder.selectedCount = value.itemCounts.size
        selectedIds.joinToString(",")
        val status = selectedIds.toString()
        var str = status.replace("[", "")

        str = str.replace("]", "")
        val formatedString = str.replace("\\s+".toRegex(), "")
        value.selectedValues = formatedString
    }

    /**
     * Wraps updateCheckBoxes so the restore can run later; buildCheckBoxes runs it right after
     * creating the boxes.
     */
    fun createUpdateAction(
        value: SelectFormItem,
        allChecks: MutableList<CheckBox>
    ): () -> Unit = {
        updateCheckBoxes(value, this@FormCusMultiCheckBoxViewBinder, allChecks)
    }

    /**
     * Create a function to build and manage checkboxes.
     *
     * @param value The SelectFormItem containing items and configuration.
     * @return A function that builds and manages checkboxes.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun createBuildAction(
        flexLayoutContainer: FlexboxLayout?,
        value: SelectFormItem
    ): () -> Unit = {
        buildCheckBoxes(flexLayoutContainer, value, this@FormCusMultiCheckBoxViewBinder)
    }


    /**
     * Runs the item's click listener, then focuses the field, moves the cursor to the end and asks
     * the input method for the keyboard. SHOW_IMPLICIT marks the request as not coming directly
     * from the user, so the keyboard may stay hidden.
     */
    private fun focusEditText(
        value: SelectFormItem,
        editText: AppCompatEditText,
        itemView: View,
        it: View,
    ) {
        value.clickListener?.invoke()
        editText.requestFocus()

        val imm = itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        editText.setSelection(editText.text?.length ?: 0)
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)

    }

    /**
     * Uses the row's root view, so a tap anywhere on the row focuses the value field.
     */
    fun setEditTextClickListener(
        value: SelectFormItem,
        editText: AppCompatEditText,
        itemView: View
    ) {
        itemView.setOnClickListener {
            focusEditText(value, editText, itemView, it)
        }
    }

    /**
     * Rebuilds the list from value.items on each call: old views are removed, then one CheckBox
     * per item is created in item order and added to allChecks and the container. Each box's tag
     * holds the item id as text, which getSelectedValues returns and which options and
     * lockedOptions are matched against.
     */
    private fun buildCheckBoxes(
        flexLayoutContainer: FlexboxLayout?,
        value: SelectFormItem,
        binder: FormCusMultiCheckBoxViewBinder
    ) {
        // Click handlers capture this list, and it is complete by the time any box can be clicked.
        val allChecks = mutableListOf<CheckBox>()

        flexLayoutContainer?.removeAllViews()

        value.items.forEach { item ->
            val id = View.generateViewId()
            val checkBox = CheckBox(binder.context).apply {
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                // Margins and padding are raw pixels; the text size of 14 is in sp.
                params.setMargins(20, 0, 20, 0)
                this.id = id
                layoutParams = params
                setPadding(0, 20, 0, 20)
                textSize = 14F
                text = item.name
                tag = item.id.toString()
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                maxLines = 2
                setTextColor(ContextCompat.getColor(binder.context, R.color.color_black))

                // An unavailable item that is not listed in options is disabled, gets no click
                // handler, and shows a tick or a greyed box depending on isClicked.
                if (!item.isAvailable && !value.options.contains(item.id.toString())) {
                    isEnabled = false
                    if (item.isClicked) {
                        setButtonDrawable(
                            ContextCompat.getDrawable(
                                binder.context,
                                R.drawable.tick_box_resize
                            )
                        )
                        isChecked = true
                    } else {
                        setButtonDrawable(
                            ContextCompat.getDrawable(
                                binder.context,
                                R.drawable.disable_checkbox_resize
                            )
                        )
                        isChecked = false
                    }
                } else {
                    setButtonDrawable(
                        ContextCompat.getDrawable(
                            binder.context,
                            R.drawable.checkbox
                        )
                    )
                    isChecked = item.isClicked
                    isEnabled = true
                    // A CheckBox toggles its checked state before this listener runs, so the
                    // handlers see the new state.
                    setOnClickListener {
                        // Searchable lists sync the exclusive groups first, so the following count
                        // or value reads the corrected checks.
                        if (value.searchable) {
                            binder.syncCheckBoxes(value, this, allChecks)
                        }
                        if (value.multiSelect) {
                            // One binder serves every row, so it takes this item's order first.
                            binder.itemCounts = value.itemCounts
                            binder.selectedCount = value.itemCounts.size
                            (value.editView as ClearableEditText).setText(
                                binder.updateCountAndStatus(
                                    value,
                                    allChecks,
                                    item
                                )
                            )
                        } else {
                            (value.editView as ClearableEditText).setText(binder.getSelectedValues(value, allChecks))
                        }
                    }
                }
            }
            allChecks.add(checkBox)
            flexLayoutContainer?.addView(checkBox)
        }

        // Multi-select restores the saved order numbers now. Otherwise the current checks become
        // selectedValues, and an existing value is kept when nothing is checked.
        if (value.multiSelect) {
            val updateAction = binder.createUpdateAction(value, allChecks)
            updateAction()
        } else {
            if (binder.getSelectedValues(value, allChecks) != "") {
                value.selectedValues = binder.getSelectedValues(value, allChecks)
            }
        }
    }

}
