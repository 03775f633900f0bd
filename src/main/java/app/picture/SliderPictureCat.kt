package app.picture

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class SliderPictureCat(@SerializedName("indexId") val indexId: Int?,
                            @SerializedName("isShowShortCutBtn") val isShowShortCutBtn: Boolean,
                            @SerializedName("mobile_lpics_json") val mobileLpicsJson: String?,
                            @SerializedName("PicDetails") val picDetails : List<PicDetail2>?,
                            @SerializedName("title") val title: String?
) : Parcelable{

}
