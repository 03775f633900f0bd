package legend

/**
 * One row of a chart marker's list: the point's content (its date), the series label, the series
 * colour as a "#rrggbb" string, and the value.
 */
data class ChartLegendItem(
    val content: String?,
    val label: String?,
    val color: String?,
    val value: String?
)
