/*
 * Renders a RadioButtonField as a row of equal-width radio buttons with optional dividers and
 * keeps a ClearableEditText in step with the chosen option. bindView stores the RadioGroup on the
 * model, installs a render action as its itemsChangedListener and runs it at once, so buttons are
 * rebuilt now and whenever the model reports changed options. Tapping an available button checks
 * it and writes the option's id into the model's editView; tapping the row focuses that edit text
 * and asks for the keyboard.
 */
package app.form2

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.RadioButtonField
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import formbuilder.FormBuilder
import formbuilder.ViewFinder
import hk.com.squarefoot.app.R

class FormCustomSegmentBinder(
    val context: Context,
    private val formBuilder: FormBuilder,
    @LayoutRes private val layoutId: Int?
) : BaseFormViewBinder() {

    private val TAG = "FormAdsTypeViewBinder"

    var renderer: ViewRenderer<RadioButtonField, ViewFinder> =
        ViewRenderer(
            layoutId ?: R.layout.form_element_cus_segment,
            RadioButtonField::class.java
        ) { model, finder, _ ->
            bindView(
                this@FormCustomSegmentBinder,
                model,
                finder
            )
        }

    private val values = ArrayList<Int>()

    /**
     * Returns a closure rather than running it, so the model can rebuild its buttons each time it
     * calls the listener.
     */
    fun createRenderAction(model: RadioButtonField) = {
        renderRadioButtons(model, this)
    }

    private fun createDivider(): View {
        val view = View(context)

        // Converts 0.3 dp to pixels and truncates: at density 3.0 that is 0.9 + 0.5 = 1.4, so 1
        // px; at density 1.0 it is 0.8, so 0 px.
        val px = (view.context.resources.displayMetrics.density * 0.3 + 0.5).toInt()
        view.layoutParams = ViewGroup.LayoutParams(px, ViewGroup.LayoutParams.MATCH_PARENT)

        // Set the background color of the View
        view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorFormMasterDivider))

        return view
    }

    fun createRadioButton(radioGroup: RadioGroup?, model: RadioButtonField, data: SelectableItem): View {
        // A generated id per button lets radioGroup.check select it by id on click.
        val viewId = View.generateViewId()
        val radioBtn = RadioButton(context)
        // Zero width with weight 1 gives every button an equal share of the group's width.
        val params = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.weight = 1.0F
        params.setMargins(5, 5, 5, 5)
        params.gravity = Gravity.CENTER

        with(radioBtn) {
            id = viewId
            setPadding(15, 15, 15, 15)
            setButtonDrawable(R.drawable.null_selector)
            setBackgroundResource(R.drawable.green_selector)
            text = data.name
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(
                createColorStateListFromResources(
                    context,
                    R.color.color_white,
                    R.color.color_black, android.R.attr.state_checked
                )
            )
            gravity = Gravity.CENTER
            layoutParams = params
            isChecked = data.isClicked
        }
        // Unavailable options get grey text and no listener, so they can't be picked by tapping.
        if (!data.isAvailable) {
            radioBtn.setTextColor(ContextCompat.getColor(context, R.color.color_LightGray))
            radioBtn.isClickable = false
        } else {
            // Stores the option's id, not its name, in editView; bindView sets editView before the
            // bind returns, so it is in place when a tap arrives.
            radioBtn.setOnClickListener( object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    radioGroup?.check(v.id)
                    (model.editView as ClearableEditText).setText(data.id)
                }

            })
        }
        return radioBtn
    }

    /**
     * A tap anywhere on the row runs the model's clickListener and moves focus with the keyboard
     * to the edit text.
     */
    fun bindItemClick(model: RadioButtonField, editTextValue: AppCompatEditText, itemView: View) {
        itemView.setOnClickListener {
            focusAndShowKeyboard(model, editTextValue, itemView, it)
        }
    }

    companion object {
        /**
         * The group and button list are emptied first, so repeated calls don't stack old buttons.
         */
        private fun renderRadioButtons(field: RadioButtonField, binder: FormCustomSegmentBinder) {
            field.radioGroup?.removeAllViews()
            field.buttons.clear()
            field.options.forEachIndexed { index, data ->
                if (field.hasDividers() && field.options.size != index && index != 0) {
                    field.radioGroup?.addView(binder.createDivider())
                }
                data.let {
                    if (it.isClicked) {
                        // Options flagged isClicked are selected by id on the model as well as
                        // drawn checked.
                        field.selectById(it.id)
                    }

                    val radioButton = binder.createRadioButton(field.radioGroup, field, it)
                    // Buttons are appended to field.buttons, which was cleared above, so it only
                    // holds the current set.
                    field.buttons.add(radioButton as RadioButton)
                    field.radioGroup?.addView(radioButton)
                }
            }
            // Re-apply the disabled state to the rebuilt buttons
            if (!field.enabled) {
                field.enabled = false
            }
            // Re-apply the selected value after the buttons are rebuilt
            if (!field.selectedValue.isNullOrEmpty()) {
                field.selectedValue = field.selectedValue
            }
        }

        /**
         * Used for a direct tap on the edit text: only the clickListener runs, with none of the
         * row tap's focus handling.
         */
        private fun invokeClickCallback(field: RadioButtonField, view: View) {
            field.clickListener?.invoke()
        }

        private fun focusAndShowKeyboard(
            field: RadioButtonField,
            editText: AppCompatEditText,
            view: View,
            it: View
        ) {
            field.clickListener?.invoke()
            editText.requestFocus()

            val imm = view.context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager

            // The cursor moves to the end of the text, or to 0 when the text is null, before the
            // keyboard is requested.
            editText.setSelection(editText.text?.length ?: 0)
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }

        private fun bindView(binder: FormCustomSegmentBinder, model: RadioButtonField, finder: ViewFinder) {
            // The group and layout use as? and may be null, which rendering tolerates through safe
            // calls; the error view and edit text use plain casts.
            val radioGroup = finder.find(R.id.rg_type) as? RadioGroup
            val linearLayout = finder.find(R.id.formCusSegmentMainLayout) as? LinearLayout
            val errorView = finder.find(R.id.formCusSegmentError) as AppCompatTextView
            // Must be stored before the render action runs, since renderRadioButtons adds buttons
            // through field.radioGroup.
            model.radioGroup = radioGroup
            model.itemsChangedListener = binder.createRenderAction(model)
            model.itemsChangedListener?.invoke()
            val rootView = finder.rootView
            val editText = finder.find(R.id.formCusSegmentValue) as ClearableEditText

            binder.baseSetup(model, null, null, errorView, rootView, linearLayout, editText)

            editText.setText(model.valueAsString)
            editText.hint = model.hint ?: ""

            model.editView = editText

            System.out.println("FormCustomSegmentedViewBinder - tag:${model.tag}")
            binder.bindItemClick(model, editText, rootView)

            binder.applyBuilder(model, binder.formBuilder)
            binder.applyBuilderDefaults(model, binder.formBuilder)
            binder.applyLayoutRules(model, binder.formBuilder)
            binder.applyPostBinding(model)

            // Set last, so it replaces any click listener the earlier setup calls put on the edit
            // text.
            editText.setOnClickListener {
                invokeClickCallback(model, it)
            }
        }
    }
}
