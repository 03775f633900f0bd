/*
 * Describes a tag with colors, text, a highlight flag and untyped children, mapped from JSON by
 * Gson and parcelable.
 */
package app.card

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * Any key missing from the JSON stays null; children is parcelled as a raw value, so its elements
 * must be types a Parcel can write.
 */
@Parcelize
data class SuperTag(
    @SerializedName("bgColor")
    val bgColor: String?,
    @SerializedName("children")
    val children: @RawValue List<Any?>?,
    @SerializedName("hightlight")
    val hightlight: Boolean?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("subValue")
    val subValue: String?,
    @SerializedName("value")
    val value: String?,
    @SerializedName("iconColor")
    val iconColor: String?
) : Parcelable
