/*
 * Media entry for a listing cover, read by Gson: type flags, per-type link URLs, an optional
 * duration, and nested Main and Thumbnail image records.
 */
package listing.model

import com.google.gson.annotations.SerializedName

/**
 * Nothing here links an isX flag to its matching link URL, so readers check each of them
 * separately.
 */
data class CoverPic(
    @SerializedName("date")
    val date: String?,
    @SerializedName("isFloorPlan")
    val isFloorPlan: Boolean?,
    @SerializedName("isMP4")
    val isMP4: Boolean?,
    @SerializedName("isPdf")
    val isPdf: Boolean?,
    @SerializedName("isVr")
    val isVr: Boolean?,
    @SerializedName("main")
    val main: Main?,
    @SerializedName("mp4Duration")
    val mp4Duration: Int?,
    @SerializedName("mp4LinkUrl")
    val mp4LinkUrl: String?,
    @SerializedName("pdfLinkUrl")
    val pdfLinkUrl: String?,
    @SerializedName("thumbnail")
    val thumbnail: Thumbnail?,
    @SerializedName("vrLinkUrl")
    val vrLinkUrl: String?
)
