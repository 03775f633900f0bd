/*
 * Describes a thumbnail image, keeping width and height as strings exactly as the JSON gives them.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class SearchThumbnail(
        @SerializedName("url")
        val url: String,
        @SerializedName("width")
        val width: String,
        @SerializedName("height")
        val height: String
)
