/*
 * Gson maps an avatar image: a PDF flag with main and thumbnail variants.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class AvatarPic(
    @SerializedName("isPdf")
    val isPdf: Boolean,
    @SerializedName("main")
    val main: Main,
    @SerializedName("thumbnail")
    val thumbnail: Thumbnail
)
