/*
 * Maps the report section: a title, a more button and the matched news entries.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName

data class DetailReport(
    @SerializedName("detail_more_btn")
    var detailMoreBtn: ChartButton?,
    @SerializedName("detail_title")
    var detailTitle: String?,
    @SerializedName("NewsMatch")
    var newsMatch: List<NewsMatch>?
)
