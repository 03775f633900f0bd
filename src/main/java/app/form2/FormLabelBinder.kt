/*
 * Binds a label-style form row for a SpannableFormElement. It looks up the title, trailing title,
 * required marker, action label and info button in the row view and styles them from the element.
 * It also hands the marker and action label to the element and routes their taps to the element's
 * callbacks. The renderer uses form_element_cus_label unless a layout id is passed. baseSetup runs
 * last, after the element has been given its views.
 */
package app.form2

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.model.SpannableFormElement
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.thejuki.kformmaster.view.BaseFormViewBinder
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder

class FormLabelBinder(
    context: Context,
    private val formBuilder: FormBuilder,
    @LayoutRes layoutId: Int?
) : BaseFormViewBinder() {
    private val context = context
    /** The renderer to register with the form. */
    fun viewRenderer() = renderer

    val renderer = ViewRenderer<SpannableFormElement, ViewFinder>(
        layoutId ?: R.layout.form_element_cus_label,
        SpannableFormElement::class.java,
        ::bindView
    )

    private fun bindView(viewModel: SpannableFormElement, finder: ViewFinder, _payloads: List<*>) {

        // The safe casts turn a view of an unexpected type into null, and every later use goes
        // through ?. or a null check, so that view is just left unstyled.
        val titleView = finder.find<View>(R.id.formElementTitle) as? AppCompatTextView
        val titleEndView = finder.find<View>(R.id.formElementTitleEnd) as? AppCompatTextView
        val mainLayout = finder.find<View>(R.id.formElementMainLayout) as? LinearLayout
        val divider = finder.find<View>(R.id.formElementDivider)
        val titleHighLight =finder.find<View>(R.id.formElementRequiredStar) as? AppCompatTextView
        val action = finder.find<View>(R.id.formElementActionPlus) as? LinearLayout
        val actionTv = finder.find<View>(R.id.formElementActionLabel) as? AppCompatTextView
        val llinfo = finder.find<View>(R.id.fl_info) as? FrameLayout
        actionTv?.setTextColor(createColorStateListFromResources(context,R.color.color_acticePressGary, R.color.color_acticeNormalBlue, android.R.attr.state_pressed))
        // A null textSize keeps the layout's size; otherwise the Int becomes the TextView size,
        // which Android reads as sp.
        viewModel.textSize?.let { titleView?.textSize = it.toFloat() }
        if (titleView != null && viewModel.N() != null) {
            titleView.setTextColor(viewModel.N() ?: 0)
        }
        viewModel.textView = titleHighLight
        viewModel.labelView = actionTv
        viewModel.C0(titleView)
        // A null textStyle falls back to 0, Typeface.NORMAL; the null typeface keeps the view's
        // current family.
        viewModel.O()?.setTypeface(null, viewModel.textStyle ?: 0)
        titleEndView?.visibility = if(viewModel.selectable) View.VISIBLE else View.GONE
        // The action row and its listener are attached only when isClickable is true. Otherwise
        // the row is hidden and its listener cleared, so a recycled view does not keep the
        // previous visibility and listener.
        if(viewModel.clickable){
            action?.visibility = View.VISIBLE
            actionTv?.setOnClickListener{ view ->
                onActionLabelClick(viewModel, view)
            }
        } else {
            action?.visibility = View.GONE
            actionTv?.setOnClickListener(null)
        }
        // The info button follows the same show-or-clear pattern, keyed on editable instead of
        // clickable.
        if(viewModel.editable){
            llinfo?.visibility = View.VISIBLE
            llinfo?.setOnClickListener{view ->
                onInfoClick(viewModel, view)
            }
        } else {
            llinfo?.visibility = View.GONE
            llinfo?.setOnClickListener(null)
        }
        baseSetup(viewModel, divider, titleView, null, finder.getRootView(), mainLayout, null)
    }

    private fun onActionLabelClick(viewModel: SpannableFormElement, view:View)
    {
        viewModel.onClick?.invoke()
    }

    private fun onInfoClick(viewModel: SpannableFormElement, view:View)
    {
        // A tap on the info button runs the element's onLongClick callback, not onClick; a null
        // callback makes the tap do nothing.
        viewModel.onLongClick?.invoke()
    }
}
