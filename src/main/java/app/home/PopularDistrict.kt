/*
 * Holds a district name and URL read from JSON; either may be null.
 */
package app.home

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class PopularDistrict(
    @SerializedName("name")
    val name: String?,
    @SerializedName("url")
    val url: String?
): Parcelable
