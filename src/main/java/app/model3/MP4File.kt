/*
 * Describes one MP4 video linked to a property by newproperty_id, with its thumbnail URL and
 * slugs, and is Parcelable so it can be put in a Bundle.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Gson fills fields by reflection, so a missing JSON key can leave a non-null String null.
 */
@Parcelize
data class Mp4File(
    @SerializedName("detail_mp4_url")
    val detailMp4Url: String,
    @SerializedName("detail_thumbnail_url")
    val detailThumbnailUrl: String,
    @SerializedName("newproperty_id")
    val newpropertyId: String,
    @SerializedName("slug")
    val slug: String,
    @SerializedName("slug_eng")
    val slugEng: String
) : Parcelable
