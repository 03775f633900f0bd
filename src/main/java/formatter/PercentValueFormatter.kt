package formatter

import android.content.Context
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * Labels pie slices with their share of the total, e.g. "62.5 %". When the chart already passes
 * percent values they are shown as they come; otherwise the share is worked out from the chart's
 * total. Numbers follow the context's locale.
 */
class PercentValueFormatter(private val chart: PieChart?, private val context: Context) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        return String.format(context.resources.configuration.locales[0], "%.1f %%", value)
    }

    override fun getPieLabel(value: Float, pieEntry: PieEntry?): String {
        if (chart?.isUsePercentValuesEnabled == true) return getFormattedValue(value)
        val total = chart?.data?.yValueSum ?: 0f
        return if (total > 0f) getFormattedValue(value / total * 100f) else getFormattedValue(0f)
    }
}
