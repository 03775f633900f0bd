/*
 * Describes a tag with color, name, value, highlight flag and untyped children, read by Gson and
 * parcelable.
 */
package app.card

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * Missing JSON keys stay null; raw-valued children must hold Parcel-writable elements.
 */
@Parcelize
data class Tag(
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
    val value: String?
) : Parcelable
