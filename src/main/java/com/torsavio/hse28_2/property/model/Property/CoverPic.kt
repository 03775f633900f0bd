/*
 * Holds one media item's metadata, which Gson fills from the JSON keys named in each
 * SerializedName annotation, and which can be passed between Android components as a Parcelable.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every field is nullable, so a missing key or JSON null fits the declared types; the isMP4, isPdf
 * and isVr flags sit beside their own link URLs, and main and thumbnail share the PicDetail type.
 */
@Parcelize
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
    val main: PicDetail?,
    @SerializedName("mp4Duration")
    val mp4Duration: Int?,
    @SerializedName("mp4LinkUrl")
    val mp4LinkUrl: String?,
    @SerializedName("pdfLinkUrl")
    val pdfLinkUrl: String?,
    @SerializedName("thumbnail")
    val thumbnail: PicDetail?,
    @SerializedName("vrLinkUrl")
    val vrLinkUrl: String?
): Parcelable
