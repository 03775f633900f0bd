/*
 * Shows a form row whose chosen category items appear as a draggable list, and whose tap on the
 * action label opens a searchable checkbox dialog for picking those items. The renderer adapter
 * calls bindFormElement for each row; that method wires the recycler view, the labels and the
 * click listener into the DragDropFormElement model, then runs the base and builder setup. When
 * tapped, FilterDialogListener first copies the current list order back onto the model's active
 * items. It then builds one checkbox per item, filters them as the user types and caps how many
 * can be checked. On confirm it writes the checked state back, sorts by order and installs a new
 * OrderDragAdapter.
 */
package app.form2

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.CategoryItem
import com.torsavio.hse28_2.basic.model.DragDropFormElement
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder
import java.util.Locale

class CheckBoxFormElement(
    val context: Context,
    val formBuilder: FormBuilder,
    @LayoutRes val layoutId: Int?
) : BaseFormViewBinder() {
    /**
     * Uses the given layout, or the default checkbox-dialog layout when layoutId is null, and
     * sends every bind to bindFormElement with this binder as the owner.
     */
    val adapter = ViewRenderer<DragDropFormElement, ViewFinder>(
        layoutId ?: R.layout.form_element_cus_checkbox_dialog,
        DragDropFormElement::class.java
    ) { model, finder, payloads -> bindFormElement(this, model, finder, payloads) }


    /**
     * A single listener instance is shared by every row this binder binds.
     */
    private val dragListener = ItemDragListener()

    companion object {
        // Delegates to the instance method so code holding only the element and an item can build
        // a styled checkbox.
        fun createCheckBoxFor(
            formElement: CheckBoxFormElement,
            context: Context,
            item: CategoryItem
        ): CheckBox {
            return formElement.createCheckBox(context, item)
        }

        /*----- Build Form Element layout from model data -----*/

        public fun bindFormElement(
            formElement: CheckBoxFormElement,
            model: DragDropFormElement,
            finder: ViewFinder,
            payloads: List<Any>
        ) {
            // These views are looked up with safe casts, so a layout without them just skips the
            // matching setup steps below.
            val radioGroupFormTitle = finder.find(R.id.formElementTitle) as? AppCompatTextView
            val errorTextView = finder.find(R.id.formElementError) as? AppCompatTextView
            val linearLayoutFormElement =
                finder.find(R.id.formElementMainLayout) as? LinearLayout
            val divider = finder.find(R.id.formElementDivider) as? View
            val formElementRequiredStar =
                finder.find(R.id.formElementRequiredStar) as? AppCompatTextView
            val formElementActionPlus =
                finder.find(R.id.formElementActionPlus) as? LinearLayout
            val actionLabel =
                finder.find(R.id.formElementActionLabel) as? AppCompatTextView

            // Unlike the views above, this one and the recycler view use a hard cast, so the
            // layout must contain both or binding throws.
            val editTextActiveValue =
                finder.find(R.id.formElementActiveValue) as ClearableEditText

            val rv =
                finder.find(R.id.rv_selected) as DragDropSwipeRecyclerView

            // Kept on the model so the dialog listener can later read and replace the recycler
            // view's adapter.
            model.recyclerView = rv

            model.recyclerView?.run {
                behindSwipedItemIconSecondaryDrawableId = null
                behindSwipedItemBackgroundSecondaryColor = null
                behindSwipedItemIconDrawableId = R.drawable.remove
                behindSwipedItemBackgroundColor =
                    ContextCompat.getColor(formElement.context, R.color.color_red)
                layoutManager = LinearLayoutManager(formElement.context)
                behindSwipedItemIconMargin = 20f

                // With both horizontal swipe directions disabled, rows can only be reordered by
                // dragging, not swiped away.
                disableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.RIGHT)
                disableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT)
            }

            model.recyclerView?.dragListener = formElement.dragListener
            model.h0(editTextActiveValue)

            // The label text uses one color while pressed and another otherwise.
            actionLabel?.setTextColor(
                createColorStateListFromResources(
                    formElement.context,
                    R.color.color_acticePressGary,
                    R.color.color_acticeNormalBlue,
                    android.R.attr.state_pressed
                )
            )
            actionLabel?.text = model.valueText
            model.labelView = formElementRequiredStar
            model.valueView = actionLabel
            model.C0(radioGroupFormTitle)
            model.O()?.setTypeface(null, model.selectedIndex ?: Typeface.NORMAL)
            model.O()?.text = model.I()

            // Show the add action and open the selection dialog when it is clicked
            if (model.required) {
                formElementActionPlus?.visibility = View.VISIBLE
                // Only required models get a click listener here, so optional rows have no way to
                // open the dialog from this label.
                actionLabel?.setOnClickListener(
                    formElement.createDialogListener(model)
                )
                // Hide the add action otherwise
            } else {
                formElementActionPlus?.visibility = View.GONE
            }


            // Base setup runs before the builder defaults, so any values the defaults set are
            // applied after the ones set above.
            formElement.baseSetup(
                model, divider, radioGroupFormTitle,
                errorTextView, finder.rootView, linearLayoutFormElement, editTextActiveValue
            )

            formElement.applyBuilderDefaults(model, formElement.formBuilder)

            // With no removed items, this bind leaves the recycler view's adapter untouched.
            if (model.removedItems.size > 0) {
                model?.recyclerView?.adapter = OrderDragAdapter(model.removedItems)
            }
        }
    }

    /**
     * Builds one dialog checkbox whose tag carries the item id, so the confirm handler can map
     * checkboxes back to items.
     */
    private fun createCheckBox(context: Context, item: CategoryItem): CheckBox {
        val id = View.generateViewId()
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // These margin values are raw pixels, not density-scaled.
        params.setMargins(20, 5, 20, 5)

        val checkBox = CheckBox(context)
        checkBox.apply {
            tag = item.id
            textSize = 20f
            text = item.name
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            maxLines = 2
            setTextColor(ContextCompat.getColor(context, R.color.color_black))
            setBackgroundColor(Color.TRANSPARENT)
            buttonDrawable = ContextCompat.getDrawable(context, R.drawable.checkbox)
            // The initial checked state comes from the item's isClickable flag, which the dialog
            // listener sets just before building checkboxes.
            isChecked = item.isClickable
            layoutParams = params
            this.id = id
        }
        return checkBox
    }

    /**
     * Creates the click listener that opens the selection dialog of this form element.
     *
     * @param model the [DragDropFormElement] data to be used in order to create this click listener.
     */
    fun createDialogListener(model: DragDropFormElement): ThrottledClickListener? {

        // A new throttled listener is returned on each call, so every bind creates its own
        // listener.
        return FilterDialogListener(model, this)
    }

    /**
     * Logs drag moves; only a drop changes the model.
     */
    class ItemDragListener : OnItemDragListener<CategoryItem> {
        override fun onItemDragged(previousPosition: Int, newPosition: Int, item: CategoryItem) {
            Log.i(
                "onItemDragListener",
                "item:" + item.name + " previousPosition:" + previousPosition + " newPosition:" + newPosition
            )
        }

        override fun onItemDropped(initialPosition: Int, finalPosition: Int, item: CategoryItem) {
            // Stores the drop position as reported by the library, but the dialog listener
            // overwrites order from the adapter's data set before the dialog opens, provided an
            // adapter is set.
            item.order = finalPosition
            Log.i(
                "onItemDragListener",
                "item:" + item.name + " initialPosition:" + initialPosition + " finalPosition:" + finalPosition
            )

        }
    }

    /**
     * Runs the whole selection flow for one model, from syncing current order through building the
     * dialog to writing the result back on confirm.
     */
    class FilterDialogListener(
        val model: DragDropFormElement,
        val formElement: CheckBoxFormElement
    ) : ThrottledClickListener() {

        /**
         * Throttled click listener.
         *
         * @param view the view clicked.
         */

        override fun onThrottledClick(view: View) {
            // With no adapter on the recycler view, this sync is skipped and items keep whatever
            // order and isClickable values they already had.
            if (model?.recyclerView?.adapter != null) {
                // Every active item is cleared first, so items missing from the current list end
                // up unchecked and unordered.
                model?.activeItems?.forEach {
                    it.order = null
                    it.isClickable = false
                }

                var count =
                    (model?.recyclerView?.adapter as? OrderDragAdapter)?.dataSet?.size ?: 0

                if (count > 0) {
                    (model?.recyclerView?.adapter as? OrderDragAdapter)?.dataSet
                        ?.forEachIndexed { index, categoryItem ->
                            var item = model?.activeItems?.find { it.id == categoryItem.id }
                            // Active items are matched to adapter items by id: the active item
                            // with the adapter item's id gets that item's position. Positions are
                            // 1-based here, so an item at adapter index 0 gets order 1, and
                            // anything left at null sorts ahead of ordered items in
                            // ItemCheckedComparator.
                            if (item != null) {
                                item.order = index + 1
                                item.isClickable = true
                            }
                        }
                }


            }


            // With no active items, the click does nothing and no dialog is shown.
            if (model.activeItems.size > 0) {
                // These checkboxes are shared by the search filter, the checked-count limit and
                // the confirm handler, so all three see the same views and checked states.
                var checkBoxes = mutableListOf<CheckBox>()
                val selectedItems = mutableListOf<CategoryItem>()
                var customAlertDialogView: View? = null
                val customLayoutRes: Int = R.layout.custom_alert_dialog
                val inflater = LayoutInflater.from(view.context)
                // Inflated without a parent because the alert dialog becomes its container.
                customAlertDialogView = inflater.inflate(customLayoutRes, null)
                val flexLayout =
                    customAlertDialogView.findViewById<FlexboxLayout>(R.id.fb_custom_alert_dialog_element_list)
                val rl_search_bar =
                    customAlertDialogView.findViewById<RelativeLayout>(R.id.rl_search_bar)
                val edt_search =
                    customAlertDialogView.findViewById<EditText>(R.id.edt_search)
                val btn_clear_edtSearch =
                    customAlertDialogView.findViewById<FrameLayout>(R.id.btn_clear_edtSearch)
                val scr_view =
                    customAlertDialogView.findViewById<NestedScrollView>(R.id.scrollView)

                rl_search_bar?.visibility = View.VISIBLE
                edt_search?.hint =
                    view.context.getString(R.string.searchHistory_searchbar_placeholder_short)

                val clearTextListener = object : ThrottledClickListener() {
                    override fun onThrottledClick(view: View) {
                        edt_search?.text?.clear()
                    }
                }

                btn_clear_edtSearch?.setOnClickListener(clearTextListener)
                edt_search.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {
                        Log.i("afterTextChanged", "after")
                    }

                    override fun beforeTextChanged(
                        text: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                        Log.i("beforeTextChanged", text.toString())
                    }

                    override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        Log.i("onTextChanged", text.toString())
                        btn_clear_edtSearch?.visibility =
                            emptyToGoneVisibility(text.toString())
                        // Only the trimmed length decides whether to filter; the match itself uses
                        // the untrimmed text, so a trailing space must also appear in a name.
                        val length = text?.toString()?.trim()?.length ?: 0
                        if (length > 0) {
                            flexLayout.removeAllViews()
                            var all =
                                checkBoxes.filter {
                                    it.text.toString().lowercase(Locale.ROOT)
                                        .contains(text.toString(), true)
                                            || it.isChecked == true
                                }
                            all.forEach { flexLayout.addView(it) }
                        } else {
                            // Clearing the query restores every checkbox in its original creation
                            // order.
                            flexLayout.removeAllViews()
                            checkBoxes.forEach { flexLayout.addView(it) }
                        }
                    }
                })


                flexLayout.flexDirection = FlexDirection.COLUMN
                flexLayout.justifyContent = JustifyContent.FLEX_START
                flexLayout.alignItems = AlignItems.FLEX_START
                val titleTextView = customAlertDialogView.findViewById<TextView>(
                    R.id.tv_custom_alert_dialog_title
                )
                // The search query takes priority for the title when it is not null.
                titleTextView.text = model.searchQuery ?: model.I()

                val dialog = AlertDialog.Builder(view.context)
                    .setView(customAlertDialogView)
                    .setPositiveButton(
                        view.context.getString(R.string.common_confirm),
                        DialogInterface.OnClickListener { di, i ->

                            model.activeItems.forEach { item ->
                                for (checkBox in checkBoxes) {
                                    // Tags hold item ids, so the match is a string comparison of
                                    // ids; an item with no matching checkbox keeps its current
                                    // isClickable value.
                                    if (item.id == checkBox.tag.toString()) {
                                        item.isClickable = checkBox.isChecked
                                        break
                                    }
                                }
                            }
                            // Selected items are gathered in activeItems order before sorting.
                            model.activeItems.forEach {
                                if (it.isClickable) {
                                    selectedItems.add(it)
                                }
                            }
                            if (selectedItems.size > 1) {
                                // The sort is stable and keys on order. If the list held B (order
                                // 1) and D (order 2) and the user also checks A, then A has a null
                                // order and the result is A, B, D.
                                selectedItems.sortWith(ItemCheckedComparator())
                            }


                            // A fresh adapter replaces the old one, so the list shows exactly the
                            // confirmed selection.
                            model.recyclerView?.adapter = OrderDragAdapter(selectedItems)

                            // Flipping expanded and writing it as "true" or "false" into the
                            // model's edit text changes that text on every confirm.
                            model.expanded = !model.expanded

                            (model.m() as ClearableEditText).setText(
                                model.expanded.toString()
                            )

                        })
                    .setNegativeButton(
                        view.context.getString(R.string.common_cancel),
                        DialogInterface.OnClickListener { di, i ->


                        })


                // One checkbox per active item, added to the flex layout in activeItems order.
                model.activeItems.forEach {
                    var checkBox =
                        CheckBoxFormElement.createCheckBoxFor(formElement, formElement.context, it)
                    // add a checkbox to the list
                    checkBoxes.add(checkBox)

                    checkBox.setOnClickListener {
                        // A positive dropPosition caps how many boxes can be checked. With
                        // dropPosition 3, checking a third box disables and greys every unchecked
                        // box; unchecking one drops the count to 2 and re-enables them all.
                        var count = checkBoxes.count { it.isChecked }

                        // A dropPosition of zero or less means no cap, so boxes are never
                        // disabled.
                        if (model.dropPosition > 0) {
                            if (count >= model.dropPosition) {
                                checkBoxes.forEach {
                                    if (!it.isChecked) {
                                        it.isEnabled = false
                                        it.setTextColor(
                                            ContextCompat.getColor(
                                                formElement.context,
                                                R.color.color_LightGray
                                            )
                                        )
                                    }
                                }

                            } else {
                                checkBoxes.forEach {
                                    it.isEnabled = true
                                    it.setTextColor(
                                        ContextCompat.getColor(
                                            formElement.context,
                                            R.color.color_black
                                        )
                                    )

                                }
                            }
                        }

                    }

                    flexLayout.addView(checkBox)
                }


                // The same cap is applied once before showing, because items arriving already
                // checked may already reach the limit.
                var count = checkBoxes.count { it.isChecked }
                if (model.dropPosition > 0) {
                    if (count >= model.dropPosition) {
                        checkBoxes.forEach {
                            if (!it.isChecked) {
                                it.isEnabled = false
                                it.setTextColor(
                                    ContextCompat.getColor(
                                        formElement.context,
                                        R.color.color_LightGray
                                    )
                                )
                            }
                        }

                    } else {
                        checkBoxes.forEach {
                            it.isEnabled = true
                            it.setTextColor(
                                ContextCompat.getColor(
                                    formElement.context,
                                    R.color.color_black
                                )
                            )

                        }
                    }
                }

                // Cancel only dismisses the dialog, so the items' isClickable and order values set
                // by the sync step stay as they are.
                dialog.show()
            }
        }

        /**
         * Orders items by their order value, with null orders placed before any number.
         */
        class ItemCheckedComparator : Comparator<CategoryItem> {
            override fun compare(first: CategoryItem, second: CategoryItem): Int {
                return compareValues(
                    first.order,
                    second.order
                )
            }
        }

    }

}
