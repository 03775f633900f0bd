/*
 * Holds one cover media entry read from JSON by Gson, where the isFloorPlan, isMP4, isPdf and isVr
 * flags sit beside their link fields. Any key that is missing stays null.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

/**
 * Because youtubeVideo is Any?, it takes whatever JSON shape is sent.
 */
data class CoverPic2(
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
    val main: ImageInfo?,
    @SerializedName("mp4Duration")
    val mp4Duration: Int?,
    @SerializedName("mp4LinkUrl")
    val mp4LinkUrl: String?,
    @SerializedName("pdfLinkUrl")
    val pdfLinkUrl: String?,
    @SerializedName("thumbnail")
    val thumbnail: Thumbnail?,
    @SerializedName("vrLinkUrl")
    val vrLinkUrl: String?,
    @SerializedName("YoutubeVideo")
    val youtubeVideo: Any?,
) {
    /**
     * The text starts with CoverPic( instead of the class name. Equality and copy still use the
     * generated members.
     */
    override fun toString(): String =
        "CoverPic(date=$date, isFloorPlan=$isFloorPlan, isMP4=$isMP4, isPdf=$isPdf, isVr=$isVr, " +
            "main=$main, mp4Duration=$mp4Duration, mp4LinkUrl=$mp4LinkUrl, pdfLinkUrl=$pdfLinkUrl, " +
            "thumbnail=$thumbnail, vrLinkUrl=$vrLinkUrl, youtubeVideo=$youtubeVideo)"
}
