/*
 * Holds an image's height, url and width as strings, filled from the matching JSON keys, and can
 * be passed in a Parcel.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class DetailMain (
    @SerializedName("height") val height: String,
    @SerializedName("url") val url: String,
    @SerializedName("width") val width: String
): Parcelable
