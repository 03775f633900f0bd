/*
 * Gson model of one key/name/value entry; its Any? sub-values arrive as maps, lists, strings,
 * Doubles or null.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

data class DetailTablePairItem(
    @SerializedName("key")
    val key: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("subValue")
    val subValue: Any?,
    @SerializedName("subValues")
    val subValues: Any?,
    @SerializedName("value")
    val value: String?
)
