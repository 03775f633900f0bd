/*
 * Builds a ViewRenderer that binds an IconFormModel into a navigation row with a title, a label,
 * three icons and a value field. Each bind copies the model's styling onto the views and stores
 * the views on the model. It also sets up two click paths: tapping the navigate area flips the
 * model's checked flag and writes it into the value field, while tapping the value field calls the
 * model's clickListener. The left icon's drawable from the layout is cached in a view tag on the
 * first bind, so it can be restored when a later model has no icon resource.
 */
package app.form2

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.IconFormModel
import com.torsavio.hse28_2.basic.model.booleanToVisibleOrGone
import com.thejuki.kformmaster.view.BaseFormViewBinder
import com.thejuki.kformmaster.widget.ClearableEditText
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder

class NavigateFormBinder(val context: Context,
                         val formBuilder: FormBuilder,
                         @LayoutRes val layoutID: Int?) : BaseFormViewBinder() {

    private val binder = ViewRenderer<IconFormModel, ViewFinder>(
        layoutID ?: R.layout.form_element_navigate,
        IconFormModel::class.java
    ) {  item, view, _ ->
        val formTitle = view.find<View>(R.id.formElementTitle) as? AppCompatTextView
        val mainLayout = view.find<View>(R.id.formElementMainLayout) as? LinearLayout
        val navigateLayout = view.find<View>(R.id.formElementNavigate) as? RelativeLayout
        val formDivider = view.find<View>(R.id.formElementDivider)
        val leftIcon = view.find<View>(R.id.img_status) as? ImageView
        val logoIcon = view.find<View>(R.id.img_logo) as? ImageView
        val rightIcon = view.find<View>(R.id.img_next) as? ImageView
        val labelView = view.find<View>(R.id.formElementName) as? TextView
        val textView = view.find<View>(R.id.formElementValue) as ClearableEditText

        // When weight is set, it is used as the title text size in sp.
        item.weight?.let{ weight -> formTitle?.textSize = weight.toFloat()}
        item.titleTextColor?.let { color ->
            if (formTitle != null) {
                formTitle.setTextColor(color)
            }
        }

        item.labelView = labelView
        item.formTitleView = formTitle
        // tagIconRes is passed as the typeface style, with 0 (normal) when it is null.
        item.formTitleView?.setTypeface(null, item.tagIconRes ?: 0)
        item.leftIcon = leftIcon
        item.startIcon = logoIcon
        item.rightIcon = rightIcon
        item.editView = textView
        // Visibility is set on every bind so that a recycled row does not keep another model's
        // icons.
        logoIcon?.visibility = item.startIconVisible.booleanToVisibleOrGone()
        leftIcon?.visibility = item.leftIconVisible.booleanToVisibleOrGone()
        // The left icon is only tinted and replaced when a resource is set; otherwise the layout's
        // own image is shown untinted.
        leftIcon?.let {
            // Stored once, wrapped in an array and keyed by the view's own id; later binds skip
            // this step, so the cache keeps the layout's drawable even after setImageResource
            // replaces it.
            if (it.getTag(R.id.img_status) == null) it.setTag(R.id.img_status, arrayOf(it.drawable))
        }
        item.leftIconRes?.let{ iconRes ->
            leftIcon?.setColorFilter(leftIcon.context.getColor(R.color.color_red))
            leftIcon?.setImageResource(iconRes)} ?: leftIcon?.let {
            it.clearColorFilter()
            // Falls back to the cached drawable; if the tag is missing or is not an array, the
            // image is cleared to null.
            it.setImageDrawable((it.getTag(R.id.img_status) as? Array<*>)?.get(0) as? Drawable)
        }
        // A new listener per bind targets this model and replaces the one left on a recycled row.
        navigateLayout?.setOnClickListener(NavigateToggleClickListener(item))
        val rootView: View = view.rootView
        this.baseSetup(item,formDivider, formTitle, null, rootView, mainLayout, textView)
        this.applyBuilder(item, formBuilder)
        this.applyBuilderDefaults(item, formBuilder)
        this.applyLayoutRules(item, formBuilder)
        // Set after baseSetup and the builder steps, so this is the click listener on the value
        // field once binding ends.
        textView.setOnClickListener { item.clickListener?.invoke() }
    }

    // Flips the checked state and mirrors it into the value field.
    class NavigateToggleClickListener(private val model: IconFormModel): ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            // Two accepted taps return checked to its starting value; the cast below relies on
            // editView having been set to the ClearableEditText by the renderer.
            model.checked = !model.checked
            (model.editView as ClearableEditText).setText(model.checked.toString())
        }
    }

    /**
     * Returns the same renderer instance on every call.
     */
    fun get():ViewRenderer<IconFormModel, ViewFinder>{
        return binder
    }
}
