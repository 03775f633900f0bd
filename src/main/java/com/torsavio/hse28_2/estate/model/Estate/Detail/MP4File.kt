/*
 * Gson model of one video: cover picture path, movie path, and its estate and category ids, all as
 * strings.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class MP4File (
    @field:SerializedName("cover_pic_path") val cover_pic_path: String,
    @field:SerializedName("movie_path") val movie_path: String,
    @field:SerializedName("estate_id") val estate_id: String,
    @field:SerializedName("cat_id") val cat_id: String
)
