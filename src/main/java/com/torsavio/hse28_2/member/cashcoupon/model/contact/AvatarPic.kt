/*
 * Gson-mapped picture record pairing a full-size image and a thumbnail with a PDF flag.
 */
package com.torsavio.hse28_2.member.cashcoupon.model.contact

import com.google.gson.annotations.SerializedName

data class AvatarPic(
    @field:SerializedName("isPdf")
    val isPdf: Boolean,
    @field:SerializedName("main")
    val main: Main,
    @field:SerializedName("thumbnail")
    val thumbnail: Thumbnail
)
