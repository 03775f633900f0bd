package com.torsavio.hse28_2.property.model.propertyListItem.detailRender

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * One name/value row of the detail page's facts table.
 */
@Parcelize
data class DetailTablePair(
    @SerializedName("name")
    val name: String?,
    @SerializedName("value")
    val value: String?
) : Parcelable
