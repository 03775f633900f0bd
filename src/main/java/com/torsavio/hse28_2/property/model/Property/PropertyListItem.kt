/*
 * Describes one property entry read from JSON by Gson, with four nullable parts mapped from
 * snake_case field names, and passable between Android components as a Parcelable that @Parcelize
 * generates.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender

@Parcelize
data class PropertyListItem(
    @SerializedName("detail_render")
    var  detailRender: DetailRender?,
    @SerializedName("pics")
    var  pics: List<Pic>?,
    @SerializedName("search_render")
    var  searchRender: SearchRender?,
    @SerializedName("owner")
    var  owner: Owner?
): Parcelable
