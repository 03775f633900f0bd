package app.school

import com.google.gson.annotations.SerializedName

/** A coloured label on a school row; type "latestAdsLabel" gets the clock icon. */
data class ComponentTag(
    @SerializedName("type") val type: String?,
    @SerializedName("value") val value: String?,
    @SerializedName("background_colour") val backgroundColour: String?
)
