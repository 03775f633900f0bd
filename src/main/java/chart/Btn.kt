/*
 * Holds one chart button read from JSON. Gson's @SerializedName maps snake_case keys such as
 * "days_before" onto these properties.
 */
package chart

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so an absent key leaves null. Only id, name and selected are public,
 * but the private values still count in equals, hashCode and toString.
 */
data class Btn(
    @SerializedName("chart_date_format")
    private val chartDateFormat: String?,
    @SerializedName("color_code")
    private val colorCode: String?,
    @SerializedName("days_before")
    private val daysBefore: Int?,
    @SerializedName("disabled")
    private val disabled: Boolean?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("months_before")
    private val monthsBefore: Int?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("selected")
    val selected: Boolean?,
    @SerializedName("years_before")
    private val yearsBefore: Int?
)
