/*
 * Holds one image's url, desc, width and height as parsed by Gson; a missing key leaves its field
 * null, and Parcelize lets CoverPic carry it.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.searchRender

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PicDetail(
        @SerializedName("desc")
        val desc: String?,
        @SerializedName("height")
        val height: Int?,
        @SerializedName("url")
        val url: String?,
        @SerializedName("width")
        val width: Int?
) : Parcelable
