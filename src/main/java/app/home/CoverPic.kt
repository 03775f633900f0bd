/*
 * Wraps the pictures list read from the JSON key pics; it is null when nothing sets it.
 */
package app.home

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class CoverPic(
    @SerializedName("pics")
    private val pics: List<PicsItem>? = null
) : Parcelable
