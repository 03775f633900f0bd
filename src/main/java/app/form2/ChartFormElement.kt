/*
 * Binds a form row whose value is a chart view. The renderer looks up the title, main layout,
 * divider, error and chart-container views, runs the shared base setup, and then hands the
 * container to the model. It also installs a callback that moves the model's chart into that
 * container. The callback reads model.selectedValue and model.container only when it runs, and
 * does nothing while either of them is null.
 */
package app.form2

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.model.ContainerFormElement
import com.thejuki.kformmaster.view.BaseFormViewBinder
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder

class ChartFormElement(val context: Context, val formBuilder: FormBuilder, @LayoutRes val layoutID: Int?) : BaseFormViewBinder() {

    /**
     * When layoutID is null, the default chart layout is used.
     */
    val renderer = ViewRenderer(layoutID
            ?: R.layout.form_element_chart, ContainerFormElement::class.java) { model: ContainerFormElement, finder: ViewFinder, _: List<Any> ->

        val titleTextView = finder.find<View?>(R.id.formElementTitle) as? AppCompatTextView
        val mainLayout = finder.find<View?>(R.id.formMainLayout) as? LinearLayout
        val divider = finder.find<View?>(R.id.formElementDivider)
        val errorTextView = finder.find<View?>(R.id.formError) as? AppCompatTextView
        // The safe cast gives null if the view is missing or is not a FrameLayout, which leaves
        // the attach callback inert.
        val chartsContainerLayout = finder.find<View?>(R.id.fl_chart_container) as? FrameLayout

        val view = finder.getRootView<View>()
        baseSetup(model, divider, titleTextView, errorTextView, view, mainLayout, null)

        // Setting the callback before the container is harmless, because the lambda reads
        // model.container lazily.
        model.onValueChanged = createAttachAction(model)
        model.container = chartsContainerLayout
    }


    fun createAttachAction(model: ContainerFormElement): () -> Unit {
        // Puts the element's current chart view into its container, replacing any previous one
        return {
            model.selectedValue?.let { chart ->
                model.container?.let { chartViewContainer ->
                    chartViewContainer.removeAllViews()

                    // Any other chart type leaves the container empty, since removeAllViews has
                    // already run; only the combined chart is also invalidated after being added.
                    if (chart is PieChart) {
                        chartViewContainer.addView(chart)
                    } else if (chart is CombinedChart) {
                        chartViewContainer.addView(chart)
                        chart.invalidate()
                    } else if (chart is LineChart) {
                        chartViewContainer.addView(chart)
                    }
                }
            }
        }
    }
}
