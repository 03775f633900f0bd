/*
 * Groups SliderPictureCat entries under one title, read by Gson and parcelable between Android
 * components.
 */
package app.picture

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * icon_name is a var, so it can be replaced after parsing; every other property is read-only.
 */
@Parcelize
data class SliderPictureCatGroup(@SerializedName("indexId") val index: Int?,
                                 @SerializedName("SliderPictureCats") val sliderPictureCats: List<SliderPictureCat>?,
                                 @SerializedName("title") val title: String?,
                                 @SerializedName("icon_name") var icon_name: String?,
                                 @SerializedName("alt_name") val altName: String?

                                 )
    : Parcelable {

}
