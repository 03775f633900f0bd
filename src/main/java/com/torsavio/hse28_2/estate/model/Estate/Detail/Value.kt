/*
 * Holds one key, name and value triple read from JSON; all three are nullable, so callers must
 * check each before use.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class Value(
    @SerializedName("key")
    val key: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("value")
    val value: String?
)
