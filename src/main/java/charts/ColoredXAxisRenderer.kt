package charts

import android.graphics.Canvas
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Draws the x-axis labels in the given colours in turn: label i takes colors[i % colors.size]. An
 * empty array leaves the axis text colour.
 */
class ColoredXAxisRenderer(
    viewPortHandler: ViewPortHandler,
    xAxis: XAxis,
    trans: Transformer,
    private val colors: Array<Int>
) : XAxisRenderer(viewPortHandler, xAxis, trans) {

    private var labelIndex = 0

    override fun renderAxisLabels(c: Canvas) {
        labelIndex = 0
        super.renderAxisLabels(c)
    }

    override fun drawLabel(c: Canvas, formattedLabel: String?, x: Float, y: Float, anchor: MPPointF, angleDegrees: Float) {
        if (colors.isNotEmpty()) mAxisLabelPaint.color = colors[labelIndex % colors.size]
        labelIndex++
        super.drawLabel(c, formattedLabel, x, y, anchor, angleDegrees)
    }
}
