/*
 * Maps an icon's JSON attributes through Gson, renaming snake_case keys such as "is_bordered" to
 * camelCase properties. Every property is nullable, so a key missing from the JSON reads as null.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

/**
 * color and the is-prefixed flags are Boolean?, so a null flag stays distinct from false. size
 * stays a String, and showHtml, typed Any?, takes whatever JSON type arrives.
 */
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
    val showHtml: Any?,
    @SerializedName("size")
    val size: String?
)
