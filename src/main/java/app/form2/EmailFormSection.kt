package app.form2

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.google.android.flexbox.FlexboxLayout
import com.torsavio.hse28_2.basic.model.CallbackFormField
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.createRoundedButtonDrawable
import com.torsavio.hse28_2.basic.model.createShapeDrawable
import com.torsavio.hse28_2.basic.model.dpToPx
import com.torsavio.hse28_2.basic.model.dpToPxDouble
import com.torsavio.hse28_2.basic.model.dpToPxInt
import com.thejuki.kformmaster.view.BaseFormViewBinder
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder

/**
 * Renders a CallbackFormField as a row of pill buttons in a FlexboxLayout. Each pill runs its own
 * callback, and all pills can carry a count badge.
 */
class EmailFormSection(val context: Context,
                       val formBuilder: FormBuilder,
                       @LayoutRes val layoutId: Int?) : BaseFormViewBinder() {

    /** The renderer to register with the form. */
    fun viewRenderer() = binder

      val binder = ViewRenderer<CallbackFormField, ViewFinder>(
        layoutId ?: R.layout.form_element_cus_buttom,
        CallbackFormField::class.java,
        { model, finder, _ ->
            val titleTextView = finder.find(R.id.formElementTitle) as? AppCompatTextView
            val mainLayoutView = finder.find(R.id.formButtonMainLayout) as? LinearLayout
            val dividerView = finder.find(R.id.formElementDivider) as? View
            val flexboxLayout = finder.find(R.id.formButtonlist) as? FlexboxLayout
            val rootView = finder.rootView

            baseSetup(model, dividerView, titleTextView, null, rootView, mainLayoutView, null)

            // Kept on the model so the buttons can be reached after binding.
            model.buttonContainer = flexboxLayout
            model.onChange = createBuildButtonsAction(flexboxLayout, model)
            // onChange clears and rebuilds all pills, so calling it again after options or value
            // change redraws the row.
            model.onChange?.invoke()
        })

    companion object {


        fun buildButtons(
            flexboxLayout: FlexboxLayout?,
            model: CallbackFormField,
            viewBinder: EmailFormSection
        ) {
            // Clear existing buttons
            flexboxLayout?.removeAllViews()
            // Alignment of the pills in the row comes from model.selection.
            flexboxLayout?.justifyContent = model.selection

            // Each entry maps a label to (callback, style list). In the style list, [0] and [1]
            // feed the pill background, [2] is passed twice to the text style, and an optional [3]
            // sets the font weight. Fewer than three style values throws.
            model.options?.forEach { entry ->
                // Create a new Button for each entry
                val button = TextView(viewBinder.context).apply {
                    // Example: a style list of size 3 gives a null weight, and one of size 4 uses
                    // element 3.
                    val fontWight = if (entry.value.second.size > 3) entry.value.second[3] else null
                    applyTextViewStyleDefaults(
                        this,

                        this.context,

                        entry.value.second[2],

                        entry.value.second[2],

                        fontWight,

                        14,

                        1
                            )
                    background =
                        createRoundedButtonDrawable(

                            context,

                            entry.value.second[0],

                            entry.value.second[1]
                        )

                    text= entry.key
                    // The model's textSize is applied after the style defaults, so it takes
                    // precedence.
                    textSize= model.textSize
                }

                // Not attached to any layout
                val numberText = TextView(viewBinder.context).apply {
                    setPadding(0, 0, 0, 0)

                    // Set margins for the TextView
                    layoutParams = LinearLayout.LayoutParams(50, 50).apply {
                        setMargins(
                            5, // Left margin in pixels
                            5, // Top margin in pixels
                            0, // Right margin in pixels
                            0 // Bottom margin in pixels
                        )
                        gravity = Gravity.CENTER
                    }

                    // Center the text both horizontally and vertically
                    gravity = Gravity.CENTER

                    // Adjust line spacing
                    setLineSpacing(10f, 10f)

                    // Remove extra font padding
                    setIncludeFontPadding(false) // This removes extra vertical padding

                    background =
                        createShapeDrawable(context,
                            0,
                            1,
                            R.color.color_hse28green,
                            R.color.color_hse28green)

                    setTextColor(context.getColor(R.color.color_white))

                    // Set bold text style
                    typeface = Typeface.DEFAULT_BOLD

                    // Set text content
                    textSize = 7f
                    text = "3"
                }

                // Create a new LinearLayout as a container
                val containerLayout = LinearLayout(viewBinder.context).apply {
                    // Set layout parameters for the LinearLayout
                    val containerParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // Center this layout within its parent
                        gravity = Gravity.CENTER
                    }
                    // Set padding in DP
                    setPadding(
                        15.dpToPx(context), // Left padding in pixels
                        3.dpToPx(context), // Top padding in pixels
                        15.dpToPx(context), // Right padding in pixels
                        5.dpToPx(context) // Bottom padding in pixels
                    )
                    // Set margins in DP
                    containerParams.setMargins(
                        0.dpToPx(context), // Left margin in pixels
                        0.dpToPx(context), // Top margin in pixels
                        15.dpToPx(context), // Right margin in pixels
                        5.dpToPx(context) // Bottom margin in pixels
                    )
                    // Padding is 15 dp left and right, 3 dp top and 5 dp bottom. The right margin
                    // of 15 dp separates neighbouring pills.
                    layoutParams = containerParams
                    gravity =
                        Gravity.CENTER // Center the contents of the LinearLayout

                    orientation =
                        LinearLayout.HORIZONTAL

                    // Background matches the button
                    background =
                        createRoundedButtonDrawable(
                            context,
                            entry.value.second[0],
                            entry.value.second[1])

                    // Set the layout enabled state
                    isEnabled = true
                }

                // Add the label to the container
                containerLayout.addView(button)

                // The badge appears only for a positive value, and every pill shows the same
                // model.value.
                if (model.value > 0) {
                    val numberText = TextView(viewBinder.context).apply {

                        setPadding(
                            0, 0, 0, 0
                        )

                        layoutParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT

                            ).apply {
                                setMargins(
                                    5, // Left margin in pixels
                                    5, // Top margin in pixels
                                    0, // Right margin in pixels
                                    0 // Bottom margin in pixels
                                )
                            }

                        // This padding is the one that takes effect: 4 dp left, 1.5 dp top and
                        // bottom, 4.5 dp right.
                        setPadding(
                            dpToPxInt(context, 4),
                            dpToPxDouble(context, 1.5).toInt(),
                            dpToPxDouble(context, 4.5).toInt(),
                            dpToPxDouble(context, 1.5).toInt()
                        )

                        // Remove extra font padding
                        setIncludeFontPadding(false) // This removes extra vertical padding

                        background =
                            createShapeDrawable(context,
                                0,
                                1,
                                R.color.color_hse28green,
                                R.color.color_hse28green)

                        setTextColor(context.getColor(R.color.color_white))

                        // Set bold text style
                        typeface = Typeface.DEFAULT_BOLD

                        // Set text content
                        textSize = 8f
                        text = model.value.toString()
                    }

                    containerLayout.addView(numberText)
                }

                // The whole pill, badge included, is the tap target. A null callback makes the tap
                // do nothing.
                containerLayout.setOnClickListener {
                    // Access the value (function) from the entry
                    val function = entry.value.first

                    // Ensure the function is not null before invoking
                    function?.invoke()
                }

                // Add the LinearLayout to the FlexboxLayout
                flexboxLayout?.addView(containerLayout)
            }
        }


    }

    /**
     * The returned closure captures these views and this model, so model.onChange rebuilds into
     * the views from the bind that created it.
     */
    fun createBuildButtonsAction(flexboxLayout: FlexboxLayout?,
                                 model: CallbackFormField): () -> Unit  {
        return {
            buildButtons(flexboxLayout,
                model,
                viewBinder = this
            )
        }
    }

}
