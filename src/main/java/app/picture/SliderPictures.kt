/*
 * Forms the top of the picture slider tree: Gson builds it from JSON, its SliderPictureCatGroup
 * lists hold SliderPictureCat lists of PicDetail2 items, and @Parcelize lets the whole tree be
 * written to a Parcel.
 */
package app.picture

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.property.model.Property.AskNowLink
import kotlinx.parcelize.Parcelize

/**
 * showHtml is kept as a plain String; nothing here renders or parses it.
 */
@Parcelize
data class SliderPictures(@SerializedName("appCodeString") val appCodeString: String?,
                          @SerializedName("isCatSelectionBtn") val isCatSelectionBtn: Boolean,
                          @SerializedName("mobileHeight") val mobileHeight: Int?,
                          @SerializedName("name") val name: String?,
                          @SerializedName("showHtml") val showHtml: String?,
                          @SerializedName("detail_vr_reminder") val detailVrReminder: String?,
                          @SerializedName("SliderPictureCatGroups") val sliderPictureCatGroups : List<SliderPictureCatGroup>?,
                          @SerializedName("allSection_standardLink") val allSectionStandardLink: AskNowLink?
    ) : Parcelable {


}
