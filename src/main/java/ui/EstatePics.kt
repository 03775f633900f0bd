package ui

import com.google.gson.annotations.SerializedName

/**
 * Upper-case names must match the JSON keys exactly; each list holds untyped Gson values.
 */
data class EstatePics(
    @SerializedName("BUILDING")
    private val BUILDING: List<Any>,
    @SerializedName("PRICELIST")
    private val PRICELIST: List<Any>,
    @SerializedName("MP4")
    private val MP4: List<Any>
)
