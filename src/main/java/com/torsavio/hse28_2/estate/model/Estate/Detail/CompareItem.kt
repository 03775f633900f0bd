/*
 * Gson-mapped entry from a JSON response, with an optional list of values.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so missing or null JSON keys simply read as null.
 */
data class CompareItem(
    @SerializedName("css_id")
    val cssId: Int?,
    @SerializedName("key")
    val key: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("value")
    val value: List<Value>?
)
