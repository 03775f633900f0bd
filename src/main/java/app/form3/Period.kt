/*
 * Groups the start, range and end FormField entries of a date period with its title, as read by
 * Gson.
 */
package app.form3

import com.google.gson.annotations.SerializedName

data class Period(
    @SerializedName("startDate")
    val startDate: FormField?,
    @SerializedName("rangeDate")
    val rangeDate: FormField?,
    @SerializedName("endDate")
    val endDate: FormField?,
    @SerializedName("title")
    val title: String?
)
