/*
 * Represents a small labelled tag from search results, read from JSON by Gson and made Parcelable
 * by the parcelize plugin.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The JSON key highlight maps to the property highLight, so renaming either one breaks the mapping
 * or its callers.
 */
@Parcelize
data class SearchMinorTag (
            @SerializedName("key")
            val key: String,
            @SerializedName("name")
            val name: String,
            @SerializedName("highlight")
            val highLight: Boolean
            ): Parcelable
