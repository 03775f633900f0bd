/*
 * Describes one cover news entry from JSON, with title, description, link, category, date and a
 * picture detail, and is Parcelable for passing between components.
 */
package app.home

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class CoverNews(
    @SerializedName("search_title")
    val searchTitle: String?,
    @SerializedName("search_desc")
    val searchDesc: String?,
    @SerializedName("search_url")
    val search_url: String?,
    @SerializedName("search_cat")
    val search_cat: String?,
    @SerializedName("search_date")
    val search_date: String?,
    @SerializedName("CoverPic")
    val CoverPic: PicsDetailData?
) : Parcelable
