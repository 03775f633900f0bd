/*
 * Binds a form element that shows a list of selectable rows inside a RadioGroup and records the
 * chosen row's item id as text in an edit field. The renderer finds the views, runs the base form
 * setup and builder steps, stores the edit field on the model, and then fills the group through
 * buildRows and createRow. Selection state is kept in two places on the model: selectedIndex holds
 * the generated view id of the checked button (0 for none), and editText holds the item id. The
 * model's onChange is replaced with a closure that rebuilds every row and restores the selection
 * from the edit field's text.
 */
package app.form2

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.FormCustomeRadioItem
import com.torsavio.hse28_2.basic.model.ListFormElement2
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.emptyToGoneVisibility
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText

import hk.com.squarefoot.app.R

import formbuilder.FormBuilder
import formbuilder.ViewFinder

class CategoryFormElements(
        private val context: Context,
        private val formBuilder: FormBuilder,
        @LayoutRes private val layoutID: Int?
        ): BaseFormViewBinder() {
    private val tag = "FormCustomRadioViewBinder"
    val viewIds: MutableList<Int> = mutableListOf()
    /**
     * Uses layoutID when one is given, and the default row-group layout otherwise. The lambda runs
     * on every bind, so each bind re-reads the model, re-creates all rows and installs a fresh
     * onChange.
     */
    var renderer =
            ViewRenderer<ListFormElement2, ViewFinder>(if (layoutID != null) layoutID else R.layout.form_element_ads_type, ListFormElement2::class.java) { formAdsTypeData, finder, _ ->

                /*** Form Element Initialization ***/
                val rgAdsType = finder.find(R.id.rg_ads_type) as? RadioGroup
                val formAdsTypeMainLayout = finder.find(R.id.formAdsTypeMainLayout) as? LinearLayout
                val formElementDivider = finder.find(R.id.formElementDivider) as? View
                // This cast and the edit field cast below are not safe casts, so the layout must
                // contain both views or binding throws. The radio group, main layout and divider
                // may be absent, and the code after this point handles a null group.
                val formAdsTypeError = finder.find(R.id.formAdsTypeError) as AppCompatTextView
                val parentView = finder.rootView
                val editText = finder.find(R.id.formAdsTypeValue) as ClearableEditText
                baseSetup(formAdsTypeData, formElementDivider, null, formAdsTypeError, parentView, formAdsTypeMainLayout, editText)
                // The edit field starts with the model's stored value, and a null hint becomes an
                // empty string.
                editText.setText(formAdsTypeData.formValue)
                editText.hint = if (formAdsTypeData.hint != null) formAdsTypeData.hint else ""

                // This must run before any row is built. createRow, restoreSelection and both
                // listener classes cast model.editText to ClearableEditText, so they need it set.
                formAdsTypeData.editText = editText

                println("FormAdsTypeViewBinder - tag:${formAdsTypeData.tag}")

                /*** Bind methods here ***/
                bindClickListener(formAdsTypeData, editText, parentView)
                /* Format, Ex. Modification (Default or Custom) */
                this.applyBuilder(formAdsTypeData, formBuilder)
                this.applyBuilderDefaults(formAdsTypeData, formBuilder)
                this.applyLayoutRules(formAdsTypeData, formBuilder)
                this.applyPostBinding(formAdsTypeData)

                // The listener reads model.onChange when it is clicked, not when it is set. It
                // therefore runs the rowsUpdater installed below rather than whatever onChange
                // held at bind time.
                editText.setOnClickListener {
                    formAdsTypeData.onChange?.invoke()
                }

                // Each bind replaces onChange with a closure that captures this bind's radio
                // group, so the most recently bound view is the one rebuilt.
                formAdsTypeData.onChange = rowsUpdater(rgAdsType, formAdsTypeData)

                // Initial fill. Unlike rowsUpdater, it does not restore from the edit field, so
                // the checked state comes from each item's isChecked.
                buildRows(rgAdsType, formAdsTypeData)

            }

    /**
     * Greys out a disabled row: tints the drawable light gray, places it at the left of the
     * button, greys the text and makes the button unclickable. Bounds are set from the drawable's
     * minimum size because setCompoundDrawables, unlike the intrinsic-bounds variant, uses the
     * bounds as given. If the resource yields null, only the text colour and clickability change.
     */
    fun styleDisabledButton(drawableID: Int, ads_type_radio: RadioButton) {
        var drawadbleForButton = ContextCompat.getDrawable(context, drawableID)

        drawadbleForButton?.let {
            val wrappedDrawable = DrawableCompat.wrap(it)

            wrappedDrawable.setBounds(
                    0,
                    0,
                    wrappedDrawable.getMinimumWidth(),
                    wrappedDrawable.getMinimumHeight())

            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.color_LightGray))
            ads_type_radio.setCompoundDrawables(wrappedDrawable, null, null, null)
        }

        ads_type_radio.setTextColor(ContextCompat.getColor(context, R.color.color_LightGray))

        ads_type_radio.isClickable = false
    }

    fun createDivider(): View{
        val divider = View(context)
        var layoutParam = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (0.3 * divider.context.resources.displayMetrics.density + 0.5f).toInt()) // convert to pixel for dp

        divider.layoutParams = layoutParam
        divider.setBackgroundColor(ContextCompat.getColor(divider.context, R.color.colorFormMasterDivider))
        return divider
    }

    // Clicking the already selected row clears the selection
    class ToggleClickListener(private val buttonId: Int, private val formAdsTypeData: ListFormElement2, private val rgAdsType: RadioGroup?, private val adsTypeData: FormCustomeRadioItem): ThrottledClickListener() {
        /**
         * selectedIndex holds a button view id, so comparing it with buttonId tells whether this
         * row is the current one. A match resets it to 0, unchecks the group and empties the edit
         * field. Otherwise this row is checked and its item id is written.
         */
        override fun onThrottledClick(v: View) {
            if (buttonId == formAdsTypeData.selectedIndex) {
                formAdsTypeData.selectedIndex = 0
                rgAdsType?.clearCheck()
                (formAdsTypeData.editText as ClearableEditText).setText("")
            } else {
                formAdsTypeData.selectedIndex = buttonId
                rgAdsType?.check(buttonId)
                (formAdsTypeData.editText as ClearableEditText).setText(adsTypeData.id)
            }
        }
    }

    /**
     * Always selects and never deselects. It updates the group and the edit field but leaves
     * model.selectedIndex unchanged.
     */
    class CheckClickListener(private val rgAdsType: RadioGroup?, private val buttonId: Int, private val formAdsTypeData: ListFormElement2, private val adsTypeData: FormCustomeRadioItem): ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            rgAdsType?.check(buttonId)
            (formAdsTypeData.editText as ClearableEditText).setText(adsTypeData.id)
        }
    }

    /**
     * Inflates one row without attaching it and fills it from the item; a null item returns the
     * row unfilled. The radio button is found by the tag "rg_button", the same tag
     * restoreSelection uses to find it again.
     */
    fun createRow(radioGroup: RadioGroup?, model: ListFormElement2, ads_Type_data: FormCustomeRadioItem?): View {
        // A new id is generated on every call, so rebuilt rows get fresh ids. Only enabled rows
        // actually receive it as their button id.
        val buttonId = View.generateViewId()
        val rbAdsType: RadioButton
        val itemView: View = LayoutInflater.from(context).inflate(R.layout.form_element_ads_type_row, radioGroup, false)

        rbAdsType = itemView.findViewWithTag("rg_button") as RadioButton

        val textTitle: TextView = itemView.findViewById(R.id.formElementRadioTitle)
        val textMoney: TextView = itemView.findViewById(R.id.formElementRadioMoney)
        val noteDesc: LinearLayout = itemView.findViewById(R.id.formElementRadioNoteDesc)
        val textSubTitleOne: TextView = itemView.findViewById(R.id.formElementRadioSubTitleOne)
        val textSubTitleTwo: TextView = itemView.findViewById(R.id.formElementRadioSubTitleTwo)
        val textSubTitleThree: TextView = itemView.findViewById(R.id.formElementRadioSubTitleThree)
        val textSubTitleFour: TextView = itemView.findViewById(R.id.formElementRadioSubTitleFour)
        val questionMark: TextView = itemView.findViewById(R.id.formElementRadioQuestionMark)
        val layoutSub: LinearLayout = itemView.findViewById(R.id.formElementRadioLayout)

        if (ads_Type_data != null) {
            textTitle.text = ads_Type_data.title
            textMoney.text = ads_Type_data.money
            // Title and money are hidden when null and otherwise passed to emptyToGoneVisibility.
            // The subtitles also need their enable flag set.
            textTitle.visibility = if (ads_Type_data.title != null) emptyToGoneVisibility(ads_Type_data.title!!) else View.GONE
            textMoney.visibility = if (ads_Type_data.money != null) emptyToGoneVisibility(ads_Type_data.money!!) else View.GONE

            if (ads_Type_data.isSubTitleOneEnable) {
                textSubTitleOne.visibility = if (ads_Type_data.subTitleOne != null) emptyToGoneVisibility(ads_Type_data.subTitleOne!!) else View.GONE
                textSubTitleOne.text = ads_Type_data.subTitleOne
            } else {
                textSubTitleOne.visibility = View.GONE
            }

            if (ads_Type_data.isSubTitleTwoEnable) {
                textSubTitleTwo.visibility = if (ads_Type_data.subTitleTwo != null) emptyToGoneVisibility(ads_Type_data.subTitleTwo!!) else View.GONE
                textSubTitleTwo.text = ads_Type_data.subTitleTwo
            } else {
                textSubTitleTwo.visibility = View.GONE
            }

            if (ads_Type_data.isSubTitleThreeEnable) {
                textSubTitleThree.visibility = if (ads_Type_data.subTitleThree != null) emptyToGoneVisibility(ads_Type_data.subTitleThree!!) else View.GONE
                textSubTitleThree.text = ads_Type_data.subTitleThree
            } else {
                textSubTitleThree.visibility = View.GONE
            }

            if (ads_Type_data.isSubTitleFourEnable) {
                textSubTitleFour.visibility = if (ads_Type_data.subTitleFour != null) emptyToGoneVisibility(ads_Type_data.subTitleFour!!) else View.GONE
                // The fourth subtitle is wrapped in parentheses, so "abc" is shown as "(abc)". Its
                // visibility is still decided from the raw value.
                textSubTitleFour.text = "(" + ads_Type_data.subTitleFour + ")"
            } else {
                textSubTitleFour.visibility = View.GONE
            }

            // If several items are marked checked, each one overwrites selectedIndex and the edit
            // field, so the last one wins.
            if (ads_Type_data.isChecked) {
                rbAdsType.isChecked = ads_Type_data.isChecked
                model.selectedIndex = buttonId
                radioGroup?.check(buttonId)

                (model.editText as ClearableEditText).setText(ads_Type_data.id)
            }

            if (ads_Type_data.isEnable) {
                rbAdsType.id = buttonId

                // The note area appears only when noteDesc is non-empty and its text does not
                // contain "null". Tapping it opens a dialog with noteTitle and noteDesc; the
                // confirm button has an empty handler, so it only closes the dialog.
                if (!ads_Type_data.noteDesc.toString().contains("null") && !ads_Type_data.noteDesc.isNullOrEmpty()){
                    noteDesc.visibility = View.VISIBLE
                    questionMark.setTextColor(createColorStateListFromResources(context, R.color.color_acticePressGary, R.color.color_acticeNormalBlue, android.R.attr.state_pressed))

                    noteDesc.setOnClickListener {

                        val dialog = AlertDialog.Builder(context).create().apply {
                            this.setTitle(ads_Type_data.noteTitle)
                            setMessage(ads_Type_data.noteDesc)
                            setButton(DialogInterface.BUTTON_POSITIVE, this.context.getText(R.string.common_confirm)) { _, _ ->
                            }
                        }
                        dialog.show()
                    }
                }

                // isExpanded picks the listener: toggle rows can be unselected by a second tap,
                // while check rows cannot.
                if (model.isExpanded) {
                    itemView.setOnClickListener(ToggleClickListener(buttonId, model, radioGroup, ads_Type_data))
                } else {
                    itemView.setOnClickListener(CheckClickListener(radioGroup, buttonId, model, ads_Type_data))
                }
            }else{
                // Disabled rows get no click listener and keep the button's layout id. The
                // isEnable check in restoreSelection is what keeps them from being selected after
                // a rebuild.
                val dividerColor = ContextCompat.getColor(context, R.color.color_LineBottomGray)
                styleDisabledButton(R.drawable.bg_ads_type, rbAdsType)
                layoutSub.setBackgroundColor(Color.TRANSPARENT)
                textTitle.setTextColor(dividerColor)
                textSubTitleOne.setTextColor(dividerColor)
                textMoney.setTextColor(dividerColor)
                textSubTitleTwo.setTextColor(dividerColor)
                textSubTitleFour.setTextColor(dividerColor)
                textSubTitleThree.setTextColor(dividerColor)
            }
        }

        return itemView
    }

    /**
     * Returns a closure instead of running now. The edit field's text is read before rebuilding
     * because createRow writes the id of any isChecked item into that field. restoreSelection then
     * puts the saved value back and checks the matching row.
     */
    private fun rowsUpdater(radioGroup: RadioGroup?, model: ListFormElement2) = {
        val currentValue = (model.editText as ClearableEditText).text?.toString() ?: ""
        buildRows(radioGroup, model)
        restoreSelection(radioGroup, model, currentValue)
    }

    private fun buildRows(radioGroup: RadioGroup?, model: ListFormElement2) {
        radioGroup?.removeAllViews()
        // The group is cleared first so repeated calls do not stack rows. index is always below
        // itemList.size here, so when dividers are shown one comes before every row, giving
        // children in the order divider, row, divider, row.
        model.itemList.forEachIndexed { index, itemData ->
            if (!model.isDividerHidden && model.itemList.size != index) {
                radioGroup?.addView(createDivider())
            }
            radioGroup?.addView(createRow(radioGroup, model, itemData))
        }
    }

    private fun restoreSelection(radioGroup: RadioGroup?, model: ListFormElement2, value: String) {
        // Maps an item index to a child index using the layout that buildRows produces. With
        // dividers (step 2), item 2 sits at 2*2+2-1 = 5, after dividers at 0, 2 and 4; without
        // dividers (step 1), it sits at 2.
        val step = if (model.isDividerHidden) 1 else 2
        // Selection is reset first, so an empty value, or one with no matching enabled item,
        // leaves nothing checked. Item ids are compared with value as strings. The final setText
        // writes the value back even when nothing matched.
        model.selectedIndex = 0
        radioGroup?.clearCheck()
        model.itemList.forEachIndexed { index, itemData ->
            val button = radioGroup?.getChildAt(index * step + step - 1)?.findViewWithTag<RadioButton>("rg_button")
            if (value.isNotEmpty() && itemData?.isEnable == true && itemData.id.toString() == value && button != null) {
                model.selectedIndex = button.id
                radioGroup?.check(button.id)
            }
        }
        (model.editText as ClearableEditText).setText(value)
    }

    /**
     * Tapping anywhere on the element's root first runs onChange, which rebuilds the rows. It then
     * focuses the edit field, moves the cursor to the end of its text (0 when the text is null)
     * and asks for the soft keyboard.
     */
    private fun bindClickListener(model: ListFormElement2, editTextValue: AppCompatEditText, itemView: View) {
        itemView.setOnClickListener {
            model.onChange?.invoke()
            editTextValue.requestFocus()
            var imm = itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            editTextValue.setSelection(editTextValue.getText()?.length ?: 0)
            imm.showSoftInput(editTextValue, 1)
        }
    }

}
