/*
 * Binds a numbered header row for a LabeledTextFormElement. The element's errorView and hintView
 * are set to the title and number text views and filled with its text. Its titleView and valueView
 * are set to the required marker and right button, whose taps open a required-field dialog or run
 * the element's clickListener.
 */
package app.form2

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.model.LabeledTextFormElement
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.thejuki.kformmaster.view.BaseFormViewBinder
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder

class FormNumberedHeaderBinder(private val context: Context,
                               val formBuilder: FormBuilder,
                               @LayoutRes layoutId: Int?) : BaseFormViewBinder() {
    private val tag = "FormNumberedViewBinder"

    val renderer = ViewRenderer<LabeledTextFormElement, ViewFinder>(
        layoutId ?: R.layout.form_element_numbered_header,
        LabeledTextFormElement::class.java,
        ::bindView
    )

    private fun bindView(viewModel: LabeledTextFormElement, finder: ViewFinder, _payloads: List<*>) {
        val mainLayout = finder.find<View>(R.id.formNumberedElementMainLayout)
        // Only a LinearLayout is passed on to baseSetup; a main layout of any other type becomes
        // null.
        val linearLayout = if (mainLayout is LinearLayout) mainLayout else null
        val divider =  finder.find<View>(R.id.formNumberedElementDivider)
        viewModel.errorView = finder.find(R.id.formNumberedElementTitle)
        viewModel.hintView = finder.find(R.id.formNumberedElementNum)
        val titleButton = finder.find<View>(R.id.formNumberedElementRequire) as? TextView
        val btn = finder.find<View>(R.id.formNumberedElementRightBtn) as? TextView
        baseSetup(viewModel,
            divider, null, null,
            finder.getRootView(),
            linearLayout, null)
        viewModel.hintView?.text = viewModel.S()
        viewModel.errorView?.text  = viewModel.I()
        viewModel.titleView = titleButton
        viewModel.valueView = btn
        // Listeners are set on every bind, replacing those left by the view's previous element; a
        // missing view is skipped by ?.
        viewModel.valueView?.setOnClickListener{
            onActionClick(viewModel,it)
        }
        viewModel.titleView?.setOnClickListener{
            showRequiredDialog(it)
        }
    }
    private fun onActionClick(viewModel: LabeledTextFormElement, view:View)
    {
        viewModel.clickListener?.invoke()
    }

    /**
     * The dialog text comes from the tapped view's resources, but the dialog is shown through the
     * binder's context.
     */
    private fun showRequiredDialog(view:View)
    {
        context.showMessageDialog(
            message = view.resources.getString(R.string.form_required),
            confirmText = view.resources.getString(R.string.common_confirm))
    }
}
