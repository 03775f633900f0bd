/*
 * Binds a single-choice form element to a row that pairs a ClearableEditText with a Spinner of
 * options. The renderer calls bindElement for each ChoiceFormElement. That method wires the row's
 * views into the model, stores a change listener that rebuilds the spinner, and calls it at once.
 * bindSpinner gives the spinner a fresh DropDownAdapter over model.options, preselects the option
 * whose id equals model.hint, and installs SpinnerSelectionListener. That listener writes the
 * chosen option's id into the element view and marks it for highlighting in the open list. The
 * highlighted id lives only in the adapter, so each rebuild resets it from model.hint.
 */
package app.form2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.model.ChoiceFormElement
import com.torsavio.hse28_2.basic.model.FormOption
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder

/**
 * When layoutId is null, the renderer falls back to the default drop-down layout.
 */
class SpinnerFormElement(
    val context: Context,
    val formBuilder: FormBuilder,
    @LayoutRes val layoutId: Int?
) : BaseFormViewBinder() {

    /**
     * The renderer passes this binder into the companion helpers so they can reach its context and
     * FormBuilder.
     */
    val renderer: ViewRenderer<ChoiceFormElement<*>, ViewFinder> =
        ViewRenderer(
            layoutId ?: R.layout.form_element_drop_down,
            ChoiceFormElement::class.java
        ) { model, vF, _ ->
            bindElement(this, model, vF, null)
        }

    /**
     * The returned lambda is stored as the model's changeListener. Every call builds a new adapter
     * and listener, so the spinner reflects the model's options and hint at that moment.
     */
    fun createSpinnerAction(model: ChoiceFormElement<*>, spinner: Spinner): () -> Unit =
        {
            bindSpinner(spinner, this, model)
        }

    fun setupFocusClick(
        model: ChoiceFormElement<*>,
        editTextValue: AppCompatEditText,
        itemView: View
    ) {
        // The whole row is the tap target, not only the text field.
        itemView.setOnClickListener {
            showSoftKeyboard(model, editTextValue, itemView, it)
        }
    }

    /**
     * Resource id 0 is never inflated, because both view methods inflate spinner_dropdown
     * themselves. A null option list fails here with a NullPointerException.
     */
    inner class DropDownAdapter(ctx: Context, dropDownlist: List<FormOption>?) :
        ArrayAdapter<FormOption>(ctx, 0, dropDownlist!!) {

        /**
         * Holds the id of the option to shade in the open list; it is compared against each
         * option's id, not its name.
         */
        private var highlightText: String? = null

        fun setHighlightText(text: String?) {
            highlightText = text
        }

        /**
         * Builds the rows of the open list: names may wrap to two lines, and the highlighted
         * option gets a grey background.
         */
        override fun getDropDownView(position: Int, _recycledView: View?, parent: ViewGroup): View {
            val albumItem = getItem(position)
            // A recycled row keeps whatever was set on it before, so each property below has to be
            // written on every branch to avoid showing stale values.
            val convertView = if (_recycledView == null) {
                LayoutInflater.from(context).inflate(R.layout.spinner_dropdown, parent, false)
            } else {
                _recycledView
            }
            val convertView_AlbumName = convertView.findViewById<TextView>(R.id.tv_spinner_dropdown_ablum_name)
            val convertView_AlbumDesc = convertView.findViewById<TextView>(R.id.tv_spinner_dropdown_ablum_desc)
            val convertView_AlbumImage = convertView.findViewById<ImageView>(R.id.iv_spinner_dropdown_ablum_image)

            convertView_AlbumName.maxLines = 2
            convertView_AlbumName.text = albumItem?.name

            // Only an explicit false counts as disabled for styling; a null enable still renders
            // in black.
            if (albumItem?.enable == false) {
                // Disabled option styling
                convertView_AlbumName.text = albumItem.name
                convertView_AlbumName.setTextColor(context.getColor(R.color.color_LightGray))
            } else {
                convertView_AlbumName.text = albumItem?.name
                convertView_AlbumDesc.text = albumItem?.desc
                convertView_AlbumName.setTextColor(context.getColor(R.color.color_black))
            }

            // A row without a description hides its description view, so a recycled view does
            // not keep the earlier one.
            albumItem?.desc?.let {
                convertView_AlbumDesc.visibility = View.VISIBLE
                convertView_AlbumDesc.text = it
            } ?: run {
                convertView_AlbumDesc.visibility = View.GONE
            }

            // With a drawable resource, the image view is shown and Glide loads it with center
            // crop, one placeholder for both loading and error, and no animation. Without one, the
            // image view is hidden.
            albumItem?.drawableRes?.let {
                convertView_AlbumImage.visibility = View.VISIBLE
                Glide.with(context)
                    .load(it)
                    .apply(RequestOptions().centerCrop())
                    .placeholder(R.drawable.image_loading_photo)
                    .error(R.drawable.image_loading_photo)
                    .dontAnimate()
                    .into(convertView_AlbumImage)
                    ?: run{
                        convertView_AlbumImage.visibility = View.GONE
                    }
            }?:run{
                convertView_AlbumImage.visibility = View.GONE
            }
            // Highlight the option whose id matches the current selection
            if (albumItem?.id.equals(highlightText)) {
                // Kotlin's String?.equals treats two nulls as equal, so an option with a null id
                // is shaded while nothing is highlighted. For example, with highlightText "B" over
                // ids A, B, C, only row B turns grey.
                convertView.setBackgroundColor(convertView.context.getColor(R.color.color_light_light_grey))
            } else {
                // Clears any shading a recycled row still carries.
                convertView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            }
            return convertView
        }

        /**
         * Builds the collapsed spinner view: one line, no highlight, and the description's
         * visibility is left as inflated or recycled.
         */
        override fun getView(position: Int, _recycledView: View?, parent: ViewGroup): View {
            val albumItem = getItem(position)
            val convertView = if (_recycledView == null) {
                LayoutInflater.from(context).inflate(R.layout.spinner_dropdown, parent, false)
            } else {
                _recycledView
            }
            val convertView_AlbumName = convertView.findViewById<TextView>(R.id.tv_spinner_dropdown_ablum_name)
            val convertView_AlbumDesc = convertView.findViewById<TextView>(R.id.tv_spinner_dropdown_ablum_desc)
            val convertView_AlbumImage = convertView.findViewById<ImageView>(R.id.iv_spinner_dropdown_ablum_image)

            convertView_AlbumName.maxLines = 1
            convertView_AlbumName.text = albumItem?.name

            if (albumItem?.enable == false) {
                // Disabled option styling
                convertView_AlbumName.text = albumItem.name
                convertView_AlbumName.setTextColor(context.getColor(R.color.color_LightGray))
            } else {
                convertView_AlbumName.text = albumItem?.name
                convertView_AlbumDesc.text = albumItem?.desc
                convertView_AlbumName.setTextColor(context.getColor(R.color.color_black))
            }

            albumItem?.drawableRes?.let {
                convertView_AlbumImage.visibility = View.VISIBLE
                Glide.with(context)
                    .load(it)
                    .apply(RequestOptions().centerCrop())
                    .placeholder(R.drawable.image_loading_photo)
                    .error(R.drawable.image_loading_photo)
                    .dontAnimate()
                    .into(convertView_AlbumImage)
                        ?: run{
                            convertView_AlbumImage.visibility = View.GONE
                        }
            }?:run{
                convertView_AlbumImage.visibility = View.GONE
            }
            return convertView
        }

        /**
         * Null items, and options whose enable is null or false, return false. The list still
         * shows them, but they cannot be picked.
         */
        override fun isEnabled(position: Int): Boolean {
            val item = getItem(position)
            return item?.enable ?: false
        }
    }


    /**
     * Nested, not inner, so it holds the spinner and model itself instead of a reference to the
     * binder.
     */
    class SpinnerSelectionListener(
        private val spinner: Spinner,
        private val model: ChoiceFormElement<*>
    ) : AdapterView.OnItemSelectedListener {

        /**
         * Looks up the option at the new position and stores its id both as the adapter's
         * highlight and as the element view's text. A position whose option has no id changes
         * nothing.
         */
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            try {
                (spinner.adapter as? DropDownAdapter)?.let { adapter ->
                    adapter.getItem(position)?.id?.let { selectedId ->
                        (spinner.adapter as? DropDownAdapter)?.setHighlightText(selectedId)

                        // Update the EditText with the ID
                        (model.elementView as? ClearableEditText)?.setText(selectedId)
                    }
                }
            } catch (e: Exception) {
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

    }
    companion object{
        /**
         * Runs on every changeListener call and replaces any earlier adapter and listener on the
         * spinner.
         */
        private fun bindSpinner(
            spinner: Spinner,
            element: SpinnerFormElement,
            model: ChoiceFormElement<*>
        ) {
            val adapter = element.DropDownAdapter(element.context, model.options)
            spinner.adapter = adapter
            spinner.onItemSelectedListener = SpinnerSelectionListener(spinner, model)

            // Set initial selection based on hint if exists
            model.hint?.let { hint ->
                (spinner.adapter as? DropDownAdapter)?.let { adapter ->
                    val position = adapter.getPosition(model.options.firstOrNull { it.id.equals(hint) })
                    // getPosition returns -1 when no option id matches the hint (firstOrNull gives
                    // null), and the spinner then keeps its current position. For example, hint
                    // "B" over ids A, B, C gives position 1.
                    if (position >= 0) {
                        spinner.setSelection(position)
                    }
                    // This is set even when no option matched, in which case no row is shaded.
                    adapter.setHighlightText(hint)
                }
            } ?: run {
                // Position 0 is chosen without checking isEnabled, and highlightText stays null.
                spinner.setSelection(0) // Select first item if no hint
            }
        }

        private fun showSoftKeyboard(
            model: ChoiceFormElement<*>,
            editTextValue: AppCompatEditText,
            itemView: View,
            it: View
        ) {
            // The model's click callback runs before the field takes focus.
            model.clickListener?.invoke()
            editTextValue.requestFocus()
            val im =
                itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Puts the caret after the existing text; a null text counts as length 0.
            editTextValue.setSelection(editTextValue.text?.length ?: 0)
            im.showSoftInput(editTextValue, InputMethodManager.SHOW_IMPLICIT)
        }

        private fun bindElement(
            element: SpinnerFormElement,
            model: ChoiceFormElement<*>,
            finder: ViewFinder,
            list: List<Any?>?
        ) {
            // The optional views use as? and stay null when absent or of another type. The value
            // field uses as and throws ClassCastException if it is not a ClearableEditText.
            val title = finder.find<View>(R.id.formElementTitle) as? AppCompatTextView
            val container = finder.find<View>(R.id.formElementMainLayout) as? LinearLayout
            val error = finder.find<View>(R.id.formElementError) as? AppCompatTextView
            val requiredStar = finder.find<View>(R.id.formElementRequiredStar) as? AppCompatTextView
            val bottomValue = finder.find<View>(R.id.formElementBottomValue) as? TextView
            val divider: View? = finder.find<View>(R.id.formElementDivider)
            val valueSpinner: Spinner = finder.find(R.id.formElementTitleSpinner)
            val itemView = finder.getRootView() as View
            // Main EditText: formElementValue
            val valueEdit = finder.find<View>(R.id.formElementValue) as ClearableEditText

            // Step 1: Bind UI
            element.baseSetup(model, divider, title, error, itemView, container, valueEdit)

            // Step 2: Set text & hint
            valueEdit.setText(model.value)
            // A null placeholder clears any hint left over from an earlier bind.
            valueEdit.hint = model.placeholder ?: ""

            // Step 3: Listeners
            model.editView = valueEdit
            // The required-star view is stored as the model's title view.
            model.titleView = requiredStar
            model.valueView = bottomValue
            model.changeListener = element.createSpinnerAction(model, valueSpinner)
            // Called right away so the spinner is filled and preselected during this bind, not
            // only on later changes.
            model.changeListener?.invoke()

            // Other maxLines values leave the layout's own setting in place.
            if (model.maxLines == 1) {
                valueEdit.maxLines = 1
            }
            // setRawInputType changes the input type without replacing the field's key listener or
            // transformation.
            model.inputType?.let { valueEdit.setRawInputType(it) }
            model.imeOptions?.let { valueEdit.imeOptions = it }

            element.setupFocusClick(model, valueEdit, itemView)
            // These builder steps run last, after the model's views and listeners have been
            // assigned.
            element.applyBuilder(model, element.formBuilder)
            element.applyBuilderDefaults(model, element.formBuilder)
            element.applyLayoutRules(model, element.formBuilder)
            element.applyPostBinding(model)
        }
    }

}
