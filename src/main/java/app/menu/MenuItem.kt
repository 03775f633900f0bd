/*
 * One selectable menu option, Gson-mapped and Parcelable, that can nest further options in
 * children.
 */
package app.menu

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * No parameter has a default, so no no-argument constructor exists; only selected can change after
 * creation.
 */
@Parcelize
data class MenuItem(
    @SerializedName("children")
    val children: List<MenuItem>?,
    @SerializedName("Config")
    val config: Config,
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("selected")
    var selected: Boolean,
    @SerializedName("url")
    val url: String,
    @SerializedName("value")
    val value: String
) : Parcelable
