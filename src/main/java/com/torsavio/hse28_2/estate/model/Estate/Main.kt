/*
 * Describes an image entry read from JSON by Gson, mapping the keys desc, height, url and width.
 */
package com.torsavio.hse28_2.estate.model.Estate

import com.google.gson.annotations.SerializedName

data class Main(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("height")
    val height: Int,
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: Int
)
