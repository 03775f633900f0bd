/*
 * Holds a minor search tag that Gson maps from JSON and that is parcelable through Parcelize; the
 * property highLight reads the JSON key "highlight".
 */
package com.torsavio.hse28_2.property.model.propertyListItem.searchRender

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class SearchMinorTag(
        @SerializedName("key")
        val key: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("highlight")
        val highLight: Boolean
) : Parcelable
