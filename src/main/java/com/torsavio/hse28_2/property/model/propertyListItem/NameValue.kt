package com.torsavio.hse28_2.property.model.propertyListItem

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Both fields are nullable because Gson leaves a missing key null. Parcelable like its neighbours.
 */
@Parcelize
data class NameValue(
    @SerializedName("name")
    val name: String?,
    @SerializedName("value")
    val value: String?
) : Parcelable
