/*
 * Describes one cover media entry that Gson fills from JSON and that can travel in Android bundles
 * through Parcelize; the main and thumbnail images are nested PicDetail values, and each media
 * flag sits beside its link field.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.searchRender

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every property is nullable, so a key missing from the JSON leaves that property null and callers
 * must null-check each one.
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
) : Parcelable
