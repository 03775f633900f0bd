/*
 * Maps one picture category from JSON through Gson, with each property reading the key named in
 * its annotation.
 */
package app.picture

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class SliderPictureCat(@SerializedName("indexId") val index: Int?,
                            @SerializedName("isShowShortCutBtn") val showShortCutBtn: Boolean,
                            @SerializedName("mobile_lpics_json") val mobileLpicsJson: String?,
                            @SerializedName("PicDetails") val pics : List<PicDetail2>?,
                            @SerializedName("title") val title: String?
) : Parcelable{

}
