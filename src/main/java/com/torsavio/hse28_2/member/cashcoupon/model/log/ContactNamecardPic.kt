/*
 * Gson-mapped namecard picture pairing this package's Main and Thumbnail images with a PDF flag.
 */
package com.torsavio.hse28_2.member.cashcoupon.model.log

import com.google.gson.annotations.SerializedName

data class ContactNamecardPic(
    @field:SerializedName("isPdf")
    val isPdf: Boolean,
    @field:SerializedName("main")
    val main: Main,
    @field:SerializedName("thumbnail")
    val thumbnail: Thumbnail
)
