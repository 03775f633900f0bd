/*
 * Entry of LayoutListing's blockOptions and layoutTypeOptions: a desc label plus nullable blockId,
 * roomTypeCode and count.
 */
package app.listing

import com.google.gson.annotations.SerializedName

data class Option(
    @SerializedName("blockId")
    val blockId: String?,
    @SerializedName("roomTypeCode")
    val roomTypeCode: String?,
    @SerializedName("count")
    val count: Int?,
    @SerializedName("desc")
    val desc: String
)
