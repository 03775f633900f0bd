/*
 * Holds one map location read from JSON: a label, latitude and longitude kept as strings, HTML for
 * an inline and a modal map, and two static map URLs.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.detailRender

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Coordinates are strings, so they must be parsed before any numeric use.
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
    val staticMapUrlLocal: String,
): Parcelable
