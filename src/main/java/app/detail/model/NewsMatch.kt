/*
 * Maps one matched news entry with its date, category, description, titles, URL and pictures.
 */
package app.detail.model

import app.picture2.PicItem2
import com.google.gson.annotations.SerializedName

/**
 * The six String fields are non-null in Kotlin, but Gson does not check that, so a missing key
 * still leaves null.
 */
data class NewsMatch(
    @SerializedName("search_date")
    var search_date: String,
    @SerializedName("search_cat")
    var searchCat: String,
    @SerializedName("search_desc")
    var searchDesc: String,
    @SerializedName("search_title")
    var searchTitle: String,
    @SerializedName("search_url")
    var searchUrl: String,
    @SerializedName("title")
    var title: String,
    @SerializedName("Pics")
    var pics: List<PicItem2>?,
    @SerializedName("DetailPics")
    var detailPics: List<Any>?,
    @SerializedName("CoverPic")
    var coverPic: CoverPic2?,
)
