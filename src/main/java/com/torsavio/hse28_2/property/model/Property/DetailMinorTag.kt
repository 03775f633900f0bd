/*
 * Pairs a key string with a name string, filled by Gson from the annotated JSON keys, and can be
 * passed in a Parcel.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class DetailMinorTag (
    @SerializedName("key") val key: String,
    @SerializedName("name") val name: String
): Parcelable
