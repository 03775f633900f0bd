/*
 * Models one tag of a detail record for Gson, with a name, value, sub-value and highlight flag.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

/**
 * children has element type Any, so Gson turns its elements into generic maps, lists, strings or
 * numbers.
 */
data class DetailTag(
    @SerializedName("children")
    val children: List<Any>,
    @SerializedName("hightlight")
    val hightlight: Boolean,
    @SerializedName("name")
    val name: String,
    @SerializedName("subValue")
    val subValue: String,
    @SerializedName("value")
    val value: String
)
