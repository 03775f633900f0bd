/*
 * Holds a desc, a url and integer width and height that Gson reads from JSON by their
 * SerializedName keys.
 */
package com.torsavio.hse28_2.member.cashcoupon.model.log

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
