/*
 * Holds a location's map data read from JSON through Gson, keeping latitude and longitude as
 * strings, and Parcelable for passing between Android components.
 */
package com.torsavio.hse28_2.property.model.Property

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

/**
 * Every field is a non-null String without a default.
 */
@Parcelize
data class GoogleMap(
    @SerializedName("label")
    val label: String,
    @SerializedName("latitude")
    val latitude: String,
    @SerializedName("longitude")
    val longitude: String,
    @SerializedName("mapHtml")
    val mapHtml: String,
    @SerializedName("modalMapHtml")
    val modalMapHtml: String,
    @SerializedName("staticMapUrl")
    val staticMapUrl: String,
    @SerializedName("staticMapUrlLocal")
    val staticMapUrlLocal: String
): Parcelable
