/*
 * Holds one listing detail entry as Gson reads it from JSON, with each property bound to its JSON
 * key by @SerializedName, including the mixed-case DetailPics and lpics_json keys.
 */
package app.listing

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this without calling the Kotlin constructor, so a missing key leaves a non-null
 * String or List as null, a Boolean false and an Int zero; DetailPics elements come back as maps,
 * lists, Strings or Doubles.
 */
data class Detail2(
    @SerializedName("area")
    val area: String,
    @SerializedName("blockId")
    val blockId: String,
    @SerializedName("DetailPics")
    val detailPics: List<Any>,
    @SerializedName("detailRequestCode")
    val detailRequestCode: String,
    @SerializedName("discountRate")
    val discountRate: Double,
    @SerializedName("forSaleNo")
    val forSaleNo: String,
    @SerializedName("isSoldOut")
    val isSoldOut: Boolean,
    @SerializedName("layoutName")
    val layoutName: String,
    @SerializedName("lpics_json")
    val lpicsJson: String,
    @SerializedName("pendingNo")
    val pendingNo: String,
    @SerializedName("picCount")
    val picCount: Int,
    @SerializedName("priceRange")
    val priceRange: String,
    @SerializedName("roomName")
    val roomName: String,
    @SerializedName("roomTypeCode")
    val roomTypeCode: String,
    @SerializedName("soldNo")
    val soldNo: String,
    @SerializedName("soldRange")
    val soldRange: String,
    @SerializedName("statusCode")
    val statusCode: String,
    @SerializedName("statusDesc")
    val statusDesc: String,
    @SerializedName("totalNo")
    val totalNo: String
)
