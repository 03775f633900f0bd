/*
 * Holds icon display flags and values that Gson reads from JSON, and serves as the nested icon of
 * DetailLabel.
 */
package app.detail

import com.google.gson.annotations.SerializedName

/**
 * All properties default to null, so keys missing from the JSON stay null. color is a Boolean
 * here, unlike DetailLabel's String color. showHtml is Any?, so Gson fills it with whatever JSON
 * type arrives: map, list, string, boolean, or a number as Double.
 */
data class Icon(
    @SerializedName("appCodeString")
    var appCodeString: String? = null,
    @SerializedName("color")
    var color: Boolean? = null,
    @SerializedName("icon")
    var icon: String? = null,
    @SerializedName("is_bordered")
    var isBordered: Boolean? = null,
    @SerializedName("is_circular")
    var isCircular: Boolean? = null,
    @SerializedName("is_corner")
    var isCorner: Boolean? = null,
    @SerializedName("is_fitted")
    var isFitted: Boolean? = null,
    @SerializedName("is_flipped")
    var isFlipped: Boolean? = null,
    @SerializedName("is_inverted")
    var isInverted: Boolean? = null,
    @SerializedName("is_link")
    var isLink: Boolean? = null,
    @SerializedName("is_loading")
    var isLoading: Boolean? = null,
    @SerializedName("is_outline")
    var isOutline: Boolean? = null,
    @SerializedName("is_rotated")
    var isRotated: Boolean? = null,
    @SerializedName("showHtml")
    var showHtml: Any? = null,
    @SerializedName("size")
    var size: String? = null
)
