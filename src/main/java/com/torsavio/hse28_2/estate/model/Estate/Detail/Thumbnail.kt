/*
 * Describes one thumbnail decoded by Gson: URL, description, and integer width and height.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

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
