/*
 * Gson-mapped thumbnail entry with the same four fields as Main, bound to the desc, height, url
 * and width keys.
 */
package com.torsavio.hse28_2.member.cashcoupon.model.contact

import com.google.gson.annotations.SerializedName

data class Thumbnail(
    @field:SerializedName("desc")
    val desc: String,
    @field:SerializedName("height")
    val height: Int,
    @field:SerializedName("url")
    val url: String,
    @field:SerializedName("width")
    val width: Int
)
