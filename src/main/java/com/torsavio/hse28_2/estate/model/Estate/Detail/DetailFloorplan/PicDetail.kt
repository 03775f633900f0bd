/*
 * Gson decodes one picture's file details into this class: a main entry, a thumbnail entry and a
 * PDF flag.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import com.google.gson.annotations.SerializedName

data class PicDetail(
    @SerializedName("isPdf")
    val isPdf: Boolean,
    @SerializedName("main")
    val main: Main,
    @SerializedName("thumbnail")
    val thumbnail: Thumbnail
)
