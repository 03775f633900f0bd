/*
 * Holds one label from a listing detail response as read by Gson, which fills each property from
 * the JSON key named in its @SerializedName annotation.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves null. showHtml is typed Any?,
 * so Gson fills it with whatever JSON shape arrives, such as a map, list, string, number or
 * boolean.
 */
data class Label(
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("attach_position")
    val attachPosition: String?,
    @SerializedName("color")
    val color: String?,
    @SerializedName("icon")
    val icon: Icon?,
    @SerializedName("img_path")
    val imgPath: String?,
    @SerializedName("img_position")
    val imgPosition: String?,
    @SerializedName("is_basic")
    val isBasic: Boolean?,
    @SerializedName("is_circular")
    val isCircular: Boolean?,
    @SerializedName("is_disabled")
    val isDisabled: Boolean?,
    @SerializedName("is_link")
    val isLink: Boolean?,
    @SerializedName("position")
    val position: String?,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("show_word")
    val showWord: String?,
    @SerializedName("size")
    val size: String?
)
