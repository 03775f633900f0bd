/*
 * Describes one image as Gson reads it: a description, a path and a URL as strings, and an integer
 * width and height.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import com.google.gson.annotations.SerializedName

data class Main(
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
