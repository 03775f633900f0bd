/*
 * Describes one room type of a property with title, text, cover picture, optional slider pictures
 * and video count, filled by Gson and Parcelable.
 */
package app.listing3

import android.os.Parcelable
import app.picture.SliderPictures
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Only detailYoutubeCount and sliderPictures are nullable, so an absent key leaves them null
 * rather than failing later on a non-null field.
 */
@Parcelize
data class UnitRoomType(

        @SerializedName("id") val id: String,
        @SerializedName("title") val title: String,
        @SerializedName("desc") val desc: String,
        @SerializedName("newproperty_id") val newpropertyId: String,
        @SerializedName("CoverPic") val CoverPic: CoverPic,
        @SerializedName("detail_youtube_count") val detailYoutubeCount: Int?,
        @SerializedName("SliderPictures") val sliderPictures: SliderPictures?
) : Parcelable
