/*
 * Describes an image by its URL and size, parsed from JSON by Gson and Parcelable so it can be
 * passed between screens.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Width and height stay Strings, so convert them before doing any size arithmetic.
 */
@Parcelize
data class SearchMain(
            @SerializedName("height")
            val height: String,
            @SerializedName("url")
            val url: String,
            @SerializedName("width")
            val width: String ) : Parcelable
