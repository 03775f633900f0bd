package com.torsavio.hse28_2.property.model.propertyListItem

import com.google.gson.annotations.SerializedName

/**
 * Both fields are nullable because Gson leaves a missing key null. Unlike its neighbours this
 * class is not Parcelable.
 */
data class NameValue(
    @SerializedName("name")
    val name: String?,
    @SerializedName("value")
    val value: String?
)
