/*
 * One news search match as read from JSON by Gson, where each SerializedName gives the JSON key of
 * its property.
 */
package app.model3

import android.os.Parcelable
import app.detail2.DetailPic
import app.picture2.PicItem2
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes every constructor property to a Parcel, and the nullable picture fields may be
 * null.
 */
@Parcelize
data class NewsMatch(
    @SerializedName("search_date") val search_date: String,
    @SerializedName("search_cat") val searchCat: String,
    @SerializedName("search_desc") val searchDesc: String,
    @SerializedName("search_title") val searchTitle: String,
    @SerializedName("search_url") val searchUrl: String,
    @SerializedName("title") val title: String,
    @SerializedName("Pics") val pics: List<PicItem2>?,
    @SerializedName("DetailPics") val detailPics: List<DetailPic>?,
    @SerializedName("CoverPic") val coverPic: CoverPic2?,
) : Parcelable {

}
