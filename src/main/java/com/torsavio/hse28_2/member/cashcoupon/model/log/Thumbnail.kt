/*
 * Holds a thumbnail's description, URL and integer width and height, which Gson maps from JSON by
 * key.
 */
package com.torsavio.hse28_2.member.cashcoupon.model.log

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
