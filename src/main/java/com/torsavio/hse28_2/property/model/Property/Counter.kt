/*
 * Immutable Parcelable record that Gson fills from the JSON keys id, plan_id, buy and rent, each
 * kept as a nullable string.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Counter (
    @SerializedName("id") val id: String?,
    @SerializedName("plan_id") val plan_id: String?,
    @SerializedName("buy") val buy: String?,
    @SerializedName("rent") val rent: String?
) : Parcelable
