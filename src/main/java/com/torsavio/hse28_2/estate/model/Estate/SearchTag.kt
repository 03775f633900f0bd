/*
 * Describes one search tag that Gson reads from JSON.
 */
package com.torsavio.hse28_2.estate.model.Estate

import com.google.gson.annotations.SerializedName

/**
 * Because children is typed List<Any>, Gson fills it with untyped maps, lists or primitives.
 */
data class SearchTag(
    @SerializedName("children")
    val children: List<Any>,
    @SerializedName("hightlight")
    val hightlight: Boolean = false,
    @SerializedName("name")
    val name: String,
    @SerializedName("subValue")
    val subValue: String,
    @SerializedName("value")
    val value: String
)
