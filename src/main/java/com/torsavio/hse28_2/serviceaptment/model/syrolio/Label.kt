/*
 * Gson model of a label's text, colours, icon and placement, all kept as strings.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

/**
 * highlight reads the JSON key spelled "hightlight"; as a non-null Boolean it stays false when
 * that key is absent.
 */
data class Label(
    @SerializedName("bgColor")
    val bgColor: String?,
    @SerializedName("hightlight")
    val highlight: Boolean,
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("iconColor")
    val iconColor: String?,
    @SerializedName("icon_size")
    val iconSize: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("position")
    val position: String?,
    @SerializedName("size")
    val size: String?,
    @SerializedName("subValue")
    val subValue: String?,
    @SerializedName("value")
    val value: String?
)
