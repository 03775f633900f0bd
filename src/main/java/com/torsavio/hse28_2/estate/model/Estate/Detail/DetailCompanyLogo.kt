/*
 * Pairs a company logo's main and thumbnail data with an isPdf flag, read by Gson from the
 * matching JSON keys.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class DetailCompanyLogo(
    @SerializedName("isPdf")
    val isPdf: Boolean,
    @SerializedName("main")
    val main: Main,
    @SerializedName("thumbnail")
    val thumbnail: Thumbnail
)
