/*
 * Gson target for a label's display settings (colour, icon, image path and position, size and
 * boolean flags), each taken from a JSON key by @SerializedName and nullable, so keys missing from
 * the payload stay null.
 */
package com.torsavio.hse28_2.estate.model.transactionDetail

import com.google.gson.annotations.SerializedName

/**
 * showHtml is typed Any?, so Gson fills it with whatever JSON type arrives, such as a string,
 * number, boolean, map or list, and callers must check its type.
 */
data class DetailLabel (
    @SerializedName("appCodeString")
    val appCodeString: String?,

    @SerializedName("attach_position")
    val attachPosition: String?,

    @SerializedName("color")
    val color: String?,

    @SerializedName("icon")
    val icon: Icon?,

    @SerializedName("iconName")
    val iconName: String?,

    @SerializedName("iconName_Stored")
    val iconNameStored: IconNameStored?,

    @SerializedName("img_path")
    val imgPath: String?,

    @SerializedName("img_position")
    val imgPosition: String?,

    @SerializedName("is_basic")
    val isBasic: Boolean?,

    @SerializedName("is_circular")
    val isCircular: Boolean?,

    @SerializedName("is_disabled")
    val isDisabled: Boolean?,

    @SerializedName("is_link")
    val isLink: Boolean?,

    @SerializedName("position")
    val position: String?,

    @SerializedName("showHtml")
    val showHtml: Any?,

    @SerializedName("show_word")
    val showWord: String?,

    @SerializedName("size")
    val size: String?
)
