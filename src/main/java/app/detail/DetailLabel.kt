/*
 * Holds one label's display settings as Gson reads them from JSON, with a nested Icon for its icon
 * settings. Each @SerializedName binds a property to its JSON key.
 */
package app.detail

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON stays null and
 * callers must check for it.
 */
data class DetailLabel(
    @SerializedName("attach_position")
    var attachPosition: String? = null,
    @SerializedName("color")
    var color: String? = null,
    @SerializedName("icon")
    var icon: Icon? = null,
    @SerializedName("iconName")
    var iconName: String? = null,
    @SerializedName("img_path")
    var imgPath: String? = null,
    @SerializedName("img_position")
    var imgPosition: String? = null,
    @SerializedName("is_basic")
    var isBasic: Boolean? = null,
    @SerializedName("is_circular")
    var isCircular: Boolean? = null,
    @SerializedName("is_disabled")
    var isDisabled: Boolean? = null,
    @SerializedName("is_link")
    var isLink: Boolean? = null,
    @SerializedName("position")
    var position: String? = null,
    @SerializedName("show_word")
    var showWord: String? = null,
    @SerializedName("size")
    var size: String? = null
)
