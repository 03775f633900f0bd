/*
 * Table rows and display settings read by Gson. displayHtml and showHtml are typed Any?, so they
 * take whatever JSON type arrives and callers must check it before use.
 */
package app.school

import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.serviceaptment.model.syrolio.DetailTablePairItem

data class DetailTablepair(
    @SerializedName("appCodeString") val appCodeString: String?,
    @SerializedName("displayHtml") val displayHtml: Any?,
    @SerializedName("items") val items: List<DetailTablePairItem>?,
    @SerializedName("showHtml") val showHtml: Any?,
    @SerializedName("td_nowrap") val tdNowrap: Boolean?
)
