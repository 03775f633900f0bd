/*
 * Gson fills one image's description, path and URL as Strings, and its width and height as Ints,
 * from the matching JSON keys.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import com.google.gson.annotations.SerializedName

data class Thumbnail(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("height")
    val height: Int,
    @SerializedName("path")
    val path: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: Int
)
