/*
 * Gson-mapped show flag paired with a ShowHtml payload, both read from JSON.
 */
package agent

import com.google.gson.annotations.SerializedName

data class DealDataValue(
    @SerializedName("show")
    val show: Boolean,
    @SerializedName("showHtml")
    val showHtml: ShowHtml
)
