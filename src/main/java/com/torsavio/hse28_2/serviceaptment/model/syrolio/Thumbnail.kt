/*
 * Carries one image thumbnail from JSON; width and height arrive as nullable strings, so callers
 * must parse them before sizing.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

data class Thumbnail(

    @SerializedName("url")
    val url: String?,

    @SerializedName("width")
    val width: String?,

    @SerializedName("height")
    val height: String?,

    @SerializedName("desc")
    val desc: String?
)
