/*
 * Binds a TextViewFormField as a section header. It hands the title and required-star views to the
 * model, applies an optional text size and runs baseSetup. It then shows either the ll_or
 * separator row or the main header row, never both, and runs the builder steps last.
 */
package app.form2

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.model.TextViewFormField
import com.thejuki.kformmaster.view.BaseFormViewBinder
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder

class BasicFormSection(
    val formBuilder: FormBuilder,
    @LayoutRes val layoutId: Int?
) :
    BaseFormViewBinder() {
    val viewTag = "FormRequiredViewBinder"

    /** The renderer to register with the form. */
    fun viewRenderer() = binder

    /**
     * binder is declared var, so viewRenderer() returns whatever renderer binder holds at the
     * moment it is called.
     */
    var binder =
        ViewRenderer<TextViewFormField, ViewFinder>(layoutId ?: R.layout.form_element_required_header,
            TextViewFormField::class.java,
            { model, finder, _ ->
                val mainLayoutView = finder.find(R.id.formElementRequiredMainLayout) as? LinearLayout
                val titleTextView = finder.find(R.id.formElementRequiredTitle) as? AppCompatTextView
                val orLayout = finder.find(R.id.ll_or) as? LinearLayout

                // The star and title views are stored on the model, so code holding only the model
                // can reach them. A missing star view leaves the field null.
                model.textView = finder.find(R.id.formElementRequiredStar) as TextView?
                model.titleView = titleTextView

                // Set the text size if textSize is set
                model.textSize?.let { size -> titleTextView?.setTextSize(size.toFloat()) }

                val rootView = finder.rootView
                // Null is passed for the divider, the error view and the value field, since this
                // binder looks up none of them.
                baseSetup(model, null, titleTextView, null, rootView, mainLayoutView, null)

                // Show either the "or" row or the regular header
                if (model.isOrSeparator) {
                    orLayout?.visibility = View.VISIBLE
                    mainLayoutView?.visibility = View.GONE
                } else {
                    orLayout?.visibility = View.GONE
                    mainLayoutView?.visibility = View.VISIBLE
                }

                applyBuilder(model, formBuilder)
                applyBuilderDefaults(model, formBuilder)
                applyLayoutRules(model, formBuilder)
                applyPostBinding(model)
            })

}
