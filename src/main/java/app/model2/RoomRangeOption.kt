package app.model2

import com.google.gson.annotations.SerializedName

/**
 * One room-count choice of the property filter.
 */
data class RoomRangeOption(
    @SerializedName("value")
    val value: String,
    @SerializedName("label")
    val label: String
)
