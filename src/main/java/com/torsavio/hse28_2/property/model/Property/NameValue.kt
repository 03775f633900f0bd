/*
 * Parcelable name and value pair read from JSON, where either side may be null.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class NameValue(
    @SerializedName("name")
    val name: String?,
    @SerializedName("value")
    val value: String?
) : Parcelable
