/*
 * Gson-mapped Parcelable record tying an id and plan_id to buy and rent values, all kept as
 * strings.
 */
package com.torsavio.hse28_2.property.model.propertyListItem

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every field is nullable, so a missing JSON key leaves null.
 */
@Parcelize
data class Counter(
    @SerializedName("id")
    val id: String?,
    @SerializedName("plan_id")
    val plan_id: String?,
    @SerializedName("buy")
    val buy: String?,
    @SerializedName("rent")
    val rent: String?
) : Parcelable
