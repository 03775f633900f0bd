/*
 * Maps one JSON icon object, through Gson's serialized names, to display settings: an icon string,
 * a size, a color flag and several shape and state flags. Every field is nullable, so a key
 * missing from the JSON is left null.
 */
package com.torsavio.hse28_2.estate.model.transactionDetail

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * Parcelize generates the Parcelable code for all fields; showHtml is marked RawValue, so its
 * runtime value must be a type that Parcel can write generically.
 */
@Parcelize
data class Icon(
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("color")
    val color: Boolean?,
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("is_bordered")
    val isBordered: Boolean?,
    @SerializedName("is_circular")
    val isCircular: Boolean?,
    @SerializedName("is_corner")
    val isCorner: Boolean?,
    @SerializedName("is_fitted")
    val isFitted: Boolean?,
    @SerializedName("is_flipped")
    val isFlipped: Boolean?,
    @SerializedName("is_inverted")
    val isInverted: Boolean?,
    @SerializedName("is_link")
    val isLink: Boolean?,
    @SerializedName("is_loading")
    val isLoading: Boolean?,
    @SerializedName("is_outline")
    val isOutline: Boolean?,
    @SerializedName("is_rotated")
    val isRotated: Boolean?,
    @SerializedName("showHtml")
    val showHtml: @RawValue Any?,
    @SerializedName("size")
    val size: String?
) : Parcelable
