/*
 * Binds a DropdownFormElement to a row of radio buttons laid out in a FlexboxLayout, and mirrors
 * the chosen item's id into a ClearableEditText and into the model's formValue. The binding lambda
 * in binder finds the views and stores the edit text on the model. It then installs a closure from
 * createBuildRadioAction as model.onChange and runs it once, so any later onChange call rebuilds
 * every button against the same views. buildRadioButtons styles each button one of two ways,
 * depending on isRequired, and restores the selection from each item's isClicked flag. It sends
 * clicks to onRadioItemClicked, which updates isClicked, formValue and the edit text.
 */
package app.form2

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.DropdownFormElement
import com.torsavio.hse28_2.basic.model.SelectableItem
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import androidx.core.graphics.drawable.DrawableCompat
import hk.com.squarefoot.app.R
import androidx.appcompat.content.res.AppCompatResources
import formbuilder.FormBuilder
import formbuilder.ViewFinder

class AreaFormSection(
    val context: Context,
    val formBuilder: FormBuilder,
    @LayoutRes val layoutId: Int?
) : BaseFormViewBinder() {

    /**
     * Falls back to form_element_horizontal_radio when layoutId is null. Every lookup below except
     * the value field uses a nullable cast (as?), so a layout lacking one of those views still
     * binds and the steps that use it are skipped.
     */
    val binder = ViewRenderer<DropdownFormElement, ViewFinder>(
        layoutId ?: R.layout.form_element_horizontal_radio,
        DropdownFormElement::class.java,
        { model, finder, _ ->
            val titleTextView = finder.find(R.id.formElementTitle) as? AppCompatTextView
            val mainLayoutView = finder.find(R.id.formHorizontalRadioMainLayout) as? LinearLayout
            val dividerView = finder.find(R.id.formElementDivider) as? View
            val errorTextView = finder.find(R.id.formHorizontalRadioError) as? AppCompatTextView
            val flexboxLayout = finder.find(R.id.formHorizontalRadiolist) as? FlexboxLayout
            val radioGroup = finder.find(R.id.formHorizontalRadioGroup) as? RadioGroup
            val rootView = finder.rootView
            // This is a hard cast, unlike the lookups above, so a layout without a
            // ClearableEditText under formHorizontalRadioValue throws here.
            val editTextValue = finder.find(R.id.formHorizontalRadioValue) as ClearableEditText

            baseSetup(model, dividerView, titleTextView, errorTextView, rootView, mainLayoutView, editTextValue)

            // English titles use a smaller font
            titleTextView?.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                if (model.language == APP_LANG.English.app_lang) 14f else 16f
            )

            // Set initial value
            editTextValue.setText(model.valueAsString)
            editTextValue.hint = model.hint ?: ""
            // This must be set before onChange runs below, because buildRadioButtons and
            // onRadioItemClicked cast model.editText to ClearableEditText and write the selected
            // id into it.
            model.editText = editTextValue

            // The closure captures this bind's radioGroup and flexboxLayout, so calling
            // model.onChange later rebuilds the buttons in these same views from the model's
            // current items.
            model.onChange = createBuildRadioAction(
                radioGroup = radioGroup,
                flexboxLayout = flexboxLayout,
                model = model
            )
            model.onChange?.invoke()

            bindItemClick(
                model = model,
                editTextValue = editTextValue,
                rootView = rootView
            )

            // The builder-driven steps run only after the buttons are built and the row click
            // handler is attached.
            applyBuilder(model, formBuilder)
            applyBuilderDefaults(model, formBuilder)
            applyLayoutRules(model, formBuilder)
            applyPostBinding(model)
        })

    companion object {

        // Rebuilds the buttons from scratch. The flexbox is emptied first, so repeated calls do
        // not duplicate buttons, and null items leave it empty. Buttons are added to the flexbox,
        // not to radioGroup. Each one gets a freshly generated id, which radioGroup.check is given
        // on restore and on click.
        fun buildRadioButtons(
            flexboxLayout: FlexboxLayout?,
            model: DropdownFormElement,
            viewBinder: AreaFormSection,
            radioGroup: RadioGroup?
        ) {
            // Clear existing RadioButtons
            flexboxLayout?.removeAllViews()

            // Dynamically add RadioButtons based on the list
            model.items?.forEachIndexed { index, selectableItem ->
                val radioButton = RadioButton(viewBinder.context)
                val generatedId = View.generateViewId()

                // Create layout parameters
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Set ID
                radioButton.id = generatedId

                // Apply layout parameters
                radioButton.layoutParams = params

                radioButton.text = selectableItem.name
                radioButton.gravity = Gravity.CENTER or Gravity.START

                // Required elements get a chip style: 14sp text, the cus_button_selector
                // background and a transparent button image. The text colour comes from
                // createColorStateListFromResources with color_fire_red, color_black and
                // state_checked. The button is enabled only when the model is not disabled and the
                // item is available.
                if (model.isRequired) {
                    radioButton.textSize = 14f
                    radioButton.setPadding(20, 8, 20, 8)
                    radioButton.setTextColor(
                        createColorStateListFromResources(
                            radioButton.context,
                            R.color.color_fire_red,
                            R.color.color_black,
                            android.R.attr.state_checked
                        )
                    )

                    // Horizontal and vertical margins in pixels
                    val horizontalMargin = 10
                    val verticalMargin = 8
                    params.setMargins(
                        horizontalMargin,
                        verticalMargin,
                        horizontalMargin,
                        verticalMargin
                    )
                    // Reassigning the params makes the view pick up the margins just changed on
                    // them.
                    radioButton.layoutParams = params
                    radioButton.background = AppCompatResources.getDrawable(
                        radioButton.context,
                        R.drawable.cus_button_selector
                    )

                    radioButton.buttonDrawable = AppCompatResources.getDrawable(
                        radioButton.context,
                        android.R.color.transparent
                    ) // Remove the default button image
                    radioButton.isEnabled = !model.isDisabled && selectableItem.isAvailable

                } else {

                    // Horizontal and vertical margins in pixels
                    val a = 5
                    val b = 0
                    val c = 50
                    val d = 0
                    // The margins are left a=5, top b=0, right c=50 and bottom d=0 pixels, so
                    // optional buttons are spaced mainly on their right.
                    params.setMargins(a, b, c, d)
                    radioButton.layoutParams = params

                    radioButton.setPadding(20, 0, 0, 8)
                    radioButton.textSize = 16f
                    radioButton.setBackgroundColor(
                        radioButton.context.getColor(
                            android.R.color.transparent
                        )
                    )

                    // When the model is disabled or the item is unavailable, the button is turned
                    // off, and both its bg_ads_type image (tinted through applyTintedDrawable) and
                    // its text turn color_LightGray. Otherwise it keeps the untinted bg_ads_type
                    // image and black text and is enabled.
                    if (model.isDisabled || !selectableItem.isAvailable) {
                        radioButton.isEnabled = false
                        val disabledColor =
                            ContextCompat.getColor(radioButton.context, R.color.color_LightGray)
                        viewBinder.applyTintedDrawable(
                            R.drawable.bg_ads_type, radioButton
                        )
                        radioButton.setTextColor(disabledColor)
                    } else {
                        radioButton.setTextColor(
                            radioButton.context.getColor(
                                R.color.color_black
                            )
                        )

                        radioButton.buttonDrawable =
                            AppCompatResources.getDrawable(
                                radioButton.context, R.drawable.bg_ads_type
                            )
                        radioButton.buttonDrawable

                        radioButton.isEnabled = true // Enable the RadioButton
                    }
                }

                // Set the click listener for radio button
                radioButton.setOnClickListener {
                    // Each click goes through onRadioItemClicked, so formValue, the isClicked
                    // flags and the edit text are updated on every tap.
                    onRadioItemClicked(radioGroup, radioButton, model, selectableItem)
                }

                // Handle checked state changes for dynamic font styling
                radioButton.setOnCheckedChangeListener { _, isChecked ->
                    radioButton.setTypeface(null, if (isChecked) Typeface.BOLD else Typeface.NORMAL)
                }

                // Restore the previously selected item
                if (selectableItem.isClicked) {
                    // Restores a selection kept in the item's isClicked flag, for example when
                    // onChange rebuilds the row, and pushes that id back into formValue and the
                    // edit text.
                    radioButton.isChecked = selectableItem.isClicked
                    radioGroup?.check(generatedId)
                    model.formValue = selectableItem.id

                    (model.editText as ClearableEditText).setText(selectableItem.id)
                }

                flexboxLayout?.addView(radioButton)
            }
        }

        // Sets isClicked true on every item whose id equals the clicked item's id and false on the
        // rest. For example, clicking "b" in [a, b, c] leaves only b flagged, while items sharing
        // an id would all be flagged.
        private fun onRadioItemClicked(
            radioGroup: RadioGroup?,
            radioButton: RadioButton,
            model: DropdownFormElement,
            selectableItem: SelectableItem
        ) {
            radioGroup?.check(radioButton.id)
            model.formValue = selectableItem.id

            model.items?.forEach { listItem ->
                listItem.isClicked = listItem.id == selectableItem.id
            }

            (model.editText as ClearableEditText).setText(selectableItem.id)
        }

    }


    /**
     * Wraps the drawable so it can be tinted through DrawableCompat, sizes it to its minimum width
     * and height, and tints it color_LightGray. If getDrawable returns null, the button keeps its
     * current image.
     */
    private fun applyTintedDrawable(resourceId: Int, radioButton: RadioButton) {
        // Load the drawable
        ContextCompat.getDrawable(context, resourceId)?.let { baseDrawable ->
            val wrappedDrawable = DrawableCompat.wrap(baseDrawable)

            // Set the bounds
            wrappedDrawable.setBounds(
                0, 0,
                wrappedDrawable.minimumWidth, wrappedDrawable.minimumHeight
            )

            // Set a tint and apply the color
            DrawableCompat.setTint(
                wrappedDrawable,
                ContextCompat.getColor(context, R.color.color_LightGray)
            )

            // Apply the drawable to the RadioButton
            radioButton.setButtonDrawable(wrappedDrawable)
        }
    }


    /**
     * The returned lambda passes this instance as viewBinder, which supplies the Context for new
     * buttons and the receiver for applyTintedDrawable.
     */
    fun createBuildRadioAction(
        radioGroup: RadioGroup?,
        flexboxLayout: FlexboxLayout?,
        model: DropdownFormElement
    ): () -> Unit {
        return {
            buildRadioButtons(
                flexboxLayout = flexboxLayout,
                model = model,
                viewBinder = this,
                radioGroup = radioGroup,
            )
        }
    }

    fun bindItemClick(
        model: DropdownFormElement,
        editTextValue: AppCompatEditText,
        rootView: View
    ) {
        // Tapping anywhere on the row calls onFocus, focuses the value field and moves the cursor
        // to the end (position 0 when the text is null). It then asks for the soft keyboard with
        // SHOW_IMPLICIT.
        rootView.setOnClickListener {
            model.onFocus?.invoke()

            // Give the value field focus
            editTextValue.requestFocus()

            val imm = rootView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            editTextValue.setSelection(editTextValue.text?.length ?: 0)
            imm.showSoftInput(editTextValue, InputMethodManager.SHOW_IMPLICIT)
        }
    }

}
