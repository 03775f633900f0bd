package com.torsavio.hse28_2.property.model.Property

import com.google.gson.annotations.SerializedName

/**
 * Both fields are nullable because Gson can leave either one unset when the key is absent.
 */
data class NameValue(
    @SerializedName("name")
    val name: String?,
    @SerializedName("value")
    val value: String?
)
