package ui

import com.google.gson.annotations.SerializedName

/**
 * Upper-case names must match the JSON keys exactly.
 */
data class EstatePics(
    @SerializedName("BUILDING")
    val BUILDING: List<EstatePicItem>,
    @SerializedName("PRICELIST")
    val PRICELIST: List<EstatePicItem>,
    @SerializedName("MP4")
    val MP4: List<EstatePicItem>
)
