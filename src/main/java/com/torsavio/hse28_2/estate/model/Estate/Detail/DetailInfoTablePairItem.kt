/*
 * Gson-mapped row of a detail info table with key, display name and value strings, plus untyped
 * subValues that default to null.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

data class DetailInfoTablePairItem(
    @SerializedName("key")
    val key: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("subValues")
    val subValues: Any? = null,
    @SerializedName("value")
    val value: String,
)
