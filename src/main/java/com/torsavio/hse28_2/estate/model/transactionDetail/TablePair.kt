/*
 * Gson-mapped table row of string fields; subValue is typed Any, so Gson fills it with whatever
 * JSON shape arrives, such as a map, list or number.
 */
package com.torsavio.hse28_2.estate.model.transactionDetail

import com.google.gson.annotations.SerializedName

data class TablePair(
    @SerializedName("key")
    val key: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("subValue")
    val subValue: Any?,
    @SerializedName("subValues")
    val subValues: String?,
    @SerializedName("value")
    val value: String?
)
