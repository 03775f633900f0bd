/*
 * Gson-mapped key, name and value entry; url has no @SerializedName, so Gson matches it by field
 * name.
 */
package com.torsavio.hse28_2.estate.model.transactionDetail

import com.google.gson.annotations.SerializedName

data class DetailInfoTablePair (
    @SerializedName("key")
    val key: String?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("value")
    val value: String?,

    val url: String?
)
