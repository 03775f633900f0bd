/*
 * A key and name pair read from each entry of DetailRender's detail_minor_tags list, with both
 * fields typed non-null.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.detailRender

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class DetailMinorTag(
    @SerializedName("key")
    val key: String,
    @SerializedName("name")
    val name: String
) : Parcelable
