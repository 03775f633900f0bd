/*
 * Binds a FormWebElement to a layout whose container holds the element's web view, and loads the
 * element's HTML value into it. The bind lambda stores the container and label on the element,
 * installs a valueChangeListener built by createWebViewUpdater and runs it once, then applies the
 * base form setup. The updater detaches the web view from any earlier parent before loading and
 * re-adding it, so the same view can be reused on later changes.
 */
package app.form2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.model.FormWebElement
import com.torsavio.hse28_2.basic.model.loadHtmlIntoWebView
import com.thejuki.kformmaster.view.BaseFormViewRenderer
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder

class WebViewFormElementRenderer(
    private val context: Context,
    private val formBuilder: FormBuilder,
    @LayoutRes private val layoutId: Int?
): BaseFormViewRenderer() {

    /** The renderer to register with the form. */
    fun viewRenderer() = renderer

    /**
     * A null layoutId falls back to R.layout.form_element_web_view.
     */
    private val renderer = ViewRenderer(
        layoutId ?: R.layout.form_element_web_view,
        FormWebElement::class.java
    ) { form: FormWebElement, finder: ViewFinder, _: List<Any?> ->
        val container = finder.find<View>(R.id.formElementWebViewContainer) as? RelativeLayout
        val divider = finder.find<View>(R.id.form_divider) as? LinearLayout
        // The divider is shown only while collapsed is true.
        divider?.setVisibility(if (form.collapsed) View.VISIBLE else View.GONE)
        form.container = container
        form.labelView = finder.find<View>(R.id.tv_reminder) as? TextView
        // container must be set before this listener runs, because the updater adds the web view
        // to form.container.
        form.valueChangeListener = createWebViewUpdater(form)
        form.valueChangeListener?.invoke()
        baseSetup(form, null, null, null, finder.rootView, null, null)
        applyBuilderDefaults(form, formBuilder)
        applyLayoutRules(form, formBuilder)
    }

    // Reloads the HTML value into the web view and re-attaches it to the container.
    fun createWebViewUpdater(form: FormWebElement): () -> Unit {
        // Does nothing while value is null. A View can have only one parent, so the web view is
        // removed from its old one before addView.
        return {
            form.value?.let {
                if (form.webView?.parent != null)
                    (form.webView?.parent as ViewGroup).removeView(form.webView)
                form.webView?.loadHtmlIntoWebView(form.value.orEmpty())
                form.container?.addView(form.webView)
            }
        }
    }

    /**
     * Returns the same instance as viewRenderer().
     */
    fun getRenderer(): ViewRenderer<FormWebElement, ViewFinder> {
        return renderer
    }
}
