/*
 * Describes a thumbnail image read by Gson, with the same keys and types as Main.
 */
package com.torsavio.hse28_2.estate.model.Estate

import com.google.gson.annotations.SerializedName

data class Thumbnail(
    @SerializedName("desc")
    val desc: String,
    @SerializedName("height")
    val height: Int,
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: Int
)
