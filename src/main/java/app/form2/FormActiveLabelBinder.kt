/*
 * Builds the renderer that binds a PickerFormElement to an active-label form row. It finds the
 * row's views by id and stores them on the model, then creates one click-handling closure per
 * label (top, middle and bottom) and stores those on the model too. After hiding all three label
 * layouts, it runs only the closures whose selection is set; each closure reveals its own layout.
 * A label click either shows an alert dialog or records the selection as defaultSelection, then
 * flips pickerOpen and writes it into the ClearableEditText. Builder defaults and layout rules are
 * applied last, after all views and labels are in place.
 */
package app.form2

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.PickerFormElement
import com.torsavio.hse28_2.basic.model.createColorStateListFromResources
import com.torsavio.hse28_2.basic.model.showAlertDialog
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder

/**
 * A non-null layoutId replaces the default row layout; otherwise
 * R.layout.form_element_active_label is inflated.
 */
class FormActiveLabelBinder constructor(
    private val context: Context,
    val formBuilder: FormBuilder,
    val fragmentManager: FragmentManager?,
    @LayoutRes val layoutId: Int?,
) : BaseFormViewBinder() {

    private val tag = "FormActiveLabelViewBinder"
    /**
     * The lambda runs on every bind, so each bind overwrites all the view and handler fields on
     * the model it receives.
     */
    var rendererAdapter = ViewRenderer<PickerFormElement, ViewFinder>(
        layoutId ?: R.layout.form_element_active_label,
        PickerFormElement::class.java
    ) { model, finder, _ ->
            var mainLayout =
                finder.find<View>(R.id.formElementActiveMainLayout) as? LinearLayout
            var titleView = finder.find<View>(R.id.formElementActiveTitle) as? AppCompatTextView

            var reminderLabelLayout =
                finder.find<View>(R.id.ll_formElementReminderLabel) as? LinearLayout
            var detailLabelLayout =
                finder.find<View>(R.id.ll_formElementDetailLabel) as? LinearLayout
            var extraLabelLayout =
                finder.find<View>(R.id.ll_formElementReminderLabel3) as? LinearLayout
            // The closures read these model fields rather than the finder, so they must be
            // assigned before any closure is invoked below.
            model.iconView = finder.find(R.id.formElementDetailLabel)
            model.subtitleView = finder.find(R.id.tv_start)
            model.hintView = finder.find(R.id.tv_end)
            model.errorView = finder.find(R.id.formElementReminderLabel)
            model.valueView = finder.find(R.id.formElementReminderLabel3)
            model.d()?.toInt()?.let {
                mainLayout?.setBackgroundColor(it)
            }
            model.titleView = finder.find<TextView>(R.id.formElementRequiredStar)
            val rootView = finder.rootView
            // A hard cast: binding throws ClassCastException if the view with this id is not a
            // ClearableEditText.
            var editText: ClearableEditText =
                finder.find<View>(R.id.formElementActiveValue) as ClearableEditText

            // Runs before the other model calls so they act on a model already set up with these
            // views.
            baseSetup(model, null, titleView, null, rootView,mainLayout,editText)
            model.h0(editText)
            model.C0(titleView)
            model.O()?.textSize = model.textSize
            model.topLayout = detailLabelLayout
            model.middleLayout = reminderLabelLayout
            model.bottomLayout = extraLabelLayout
            // Each closure captures this model, and rebinding the same model replaces the closures
            // from the earlier bind.
            model.onPrimarySelectionChanged = detailLabelAction(model)
            model.onSecondarySelectionChanged = reminderLabelAction(model)
            model.onTertiarySelectionChanged = extraLabelAction(model)
            // Each label is shown only when its selection is non-null; its layout is hidden
            // otherwise.
            model.topLayout?.visibility = View.GONE
            model.middleLayout?.visibility = View.GONE
            model.bottomLayout?.visibility = View.GONE
            // The closures check for null again themselves, so an unset selection leaves its
            // layout hidden either way.
            model.primarySelection?.let {
                model.onPrimarySelectionChanged?.invoke()
            }
            model.secondarySelection?.let {
                model.onSecondarySelectionChanged?.invoke()
            }
            model.tertiarySelection?.let {
                model.onTertiarySelectionChanged?.invoke()
            }
            // Runs after the label handling, so builder defaults and layout rules see the final
            // label visibility.
            applyBuilderDefaults(model, formBuilder)
            applyLayoutRules(model, formBuilder)

        }
        /**
         * Only this binder can replace the renderer; callers can read it but not reassign it.
         */
        private set

    /**
     * Each selection is read as a pair: first is the label text, and second is a (title, message)
     * pair used for the dialog.
     */
    private fun detailLabelAction(model: PickerFormElement): () -> Unit = {
        model.primarySelection?.let {
            model.topLayout?.visibility = View.VISIBLE
            val first = model.primarySelection?.first
            val text = model.primarySelection?.first
            // Text beginning with "{" is drawn at 14sp with no padding and bottom gravity.
            // Example: for "{Info", the span over index 0 to 1 shrinks only "{" to 80% of that
            // size.
            if (first != null && text != null && text.startsWith("{")) {
                model.iconView?.setTextSize(14f)
                model.iconView?.setPadding(0,0,0,0)
                model.iconView?.setGravity(Gravity.BOTTOM)
                model.iconView?.let {
                    val ss = SpannableString(model.primarySelection?.first)
                    ss.setSpan(RelativeSizeSpan(0.8f),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    it.text = ss
                }

            } else {
                model.iconView?.text = model.primarySelection?.first
            }
            // The start and end views are shown only for editable elements and hidden otherwise.
            model.subtitleView?.visibility = if (model.editable) View.VISIBLE else View.GONE
            model.hintView?.visibility = if (model.editable) View.VISIBLE else View.GONE
            // The colour state list gives the label one colour while pressed and another in its
            // normal state.
            model.iconView?.setTextColor(
                createColorStateListFromResources(
                    context = context,
                    R.color.color_acticePressGary,
                    R.color.color_acticeNormalBlue, pressedResId = android.R.attr.state_pressed
                )
            )
            model.z()?.setOnClickListener(object : ThrottledClickListener(){
                override fun onThrottledClick(v: View) {
                    val s = model.primarySelection?.second?.second
                    // A non-empty message on a non-selectable element clears defaultSelection and
                    // shows the dialog. A selectable element stores this selection instead. A
                    // non-selectable element with no message changes nothing here.
                    if (s?.isNotEmpty() == true && !model.selectable) {
                        model.defaultSelection = null
                        showAlertDialog(
                            context,
                            title = model.primarySelection?.second?.first,
                            message = model.primarySelection?.second?.second,
                            onPositiveClick =
                            null, positiveText = context.getString(R.string.common_confirm)
                        )
                    } else if (model.selectable) {
                        model.defaultSelection = model.primarySelection
                    }
                    // pickerOpen flips on every click, whichever branch ran, and its
                    // "true"/"false" string is written into the edit text.
                    model.pickerOpen = !model.pickerOpen
                    (model.m() as ClearableEditText).setText(model.pickerOpen.toString())
                }

            })
        }
    }

    /**
     * This has the same click rules as the top label, but the middle label's text is set plainly,
     * with no span handling.
     */
    private fun reminderLabelAction(model: PickerFormElement): () -> Unit = {
        model.secondarySelection?.let {
            model.middleLayout?.visibility = View.VISIBLE
            model.errorView?.text = model.secondarySelection?.first
            model.errorView?.setTextColor(
                createColorStateListFromResources(
                    context = context,
                    R.color.color_acticePressGary,
                    R.color.color_acticeNormalBlue, pressedResId = android.R.attr.state_pressed
                )
            )
            model.errorView?.setOnClickListener(object : ThrottledClickListener(){
                override fun onThrottledClick(v: View) {
                    val s = model.secondarySelection?.second?.second
                    if (s?.isNotEmpty() == true && !model.selectable) {
                        model.defaultSelection = null
                        showAlertDialog(
                            context,
                            title = model.secondarySelection?.second?.first,
                            message = model.secondarySelection?.second?.second,
                            onPositiveClick =
                            null, positiveText = context.getString(R.string.common_confirm)
                        )
                    } else if (model.selectable) {
                        model.defaultSelection = model.secondarySelection
                    }
                    model.pickerOpen = !model.pickerOpen
                    (model.m() as ClearableEditText).setText(model.pickerOpen.toString())
                }

            })
        }


    }

    /**
     * Unlike the other two labels, a click here always stores the selection as defaultSelection,
     * ignores selectable and never shows a dialog.
     */
    private fun extraLabelAction(model: PickerFormElement): () -> Unit = {
        model.tertiarySelection?.let {
            model.bottomLayout?.visibility = View.VISIBLE
            model.valueView?.let { label ->
                label.text = model.tertiarySelection?.first
                label.setTextColor(
                    createColorStateListFromResources(
                        context = label.context,
                        R.color.color_acticePressGary,
                        R.color.color_acticeNormalBlue, pressedResId = android.R.attr.state_pressed
                    )
                )
                label.setOnClickListener(object : ThrottledClickListener(){
                    override fun onThrottledClick(v: View) {
                        model.defaultSelection = model.tertiarySelection
                        model.pickerOpen = !model.pickerOpen
                        (model.m() as ClearableEditText).setText(model.pickerOpen.toString())
                    }

                })
            }
        }
    }
}
