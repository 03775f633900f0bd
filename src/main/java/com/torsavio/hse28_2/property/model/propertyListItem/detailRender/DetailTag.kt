/*
 * Holds one tag of a property detail, parsed from JSON by Gson, and made Parcelable by Parcelize
 * so it can pass between Android components.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.detailRender

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class DetailTag (
    @SerializedName("key")
    val key: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("highlight")
    val highlight: Boolean = false
): Parcelable
