/*
 * Gson model of an image: its URL, description and optional width and height.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

data class ImageInfo(
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("height")
    val height: Int?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("width")
    val width: Int?
)
