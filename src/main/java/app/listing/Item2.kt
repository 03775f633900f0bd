/*
 * Holds one listing entry as Gson reads it from JSON: a cover picture, a nested Detail2, and a
 * top-level copy of every field that Detail2 also declares.
 */
package app.listing

import com.google.gson.annotations.SerializedName

/**
 * The top-level fields and those inside detail come from separate JSON keys, so nothing keeps them
 * equal; lpicsJson stays a raw String that Gson does not parse, and a missing CoverPic or Detail
 * key leaves that field null.
 */
data class Item2(
    @SerializedName("area")
    val area: String,
    @SerializedName("blockId")
    val blockId: String,
    @SerializedName("CoverPic")
    val coverPic: CoverPic2,
    @SerializedName("Detail")
    val detail: Detail2,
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
