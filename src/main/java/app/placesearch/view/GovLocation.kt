package app.placesearch.view

/**
 * 政府部門建議（Gov Location）
 */
data class GovLocation(
    val name: String,
    val x: Double,
    val y: Double,
    val address: String?
)
