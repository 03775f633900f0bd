/*
 * Gson binds the JSON keys isPdf, main and thumbnail to these three read-only, non-null
 * properties.
 */
package com.torsavio.hse28_2.estate.model.Estate

import com.google.gson.annotations.SerializedName

data class CoverPic(
    @SerializedName("isPdf")
    val isPdf: Boolean,
    @SerializedName("main")
    val main: Main,
    @SerializedName("thumbnail")
    val thumbnail: Thumbnail
)
