/*
 * Holds one card slider block as Gson reads it from JSON, with each property bound to its JSON key
 * by @SerializedName, and is Parcelable through @Parcelize so it can travel in a Bundle or Intent.
 */
package app.card

import android.os.Parcelable
import app.picture.SliderPictures
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every property except isShowMoreBtn is nullable, the cards list may hold null entries, and
 * owlItemPxWidth and showHtml arrive as strings rather than numbers or flags.
 */
@Parcelize
data class InnovationMobileCardSlider(
    @SerializedName("appCodeString") val appCodeString: String?,
    @SerializedName("cardStyleName") val cardStyleName: String?,
    @SerializedName("Cards") val cards: List<Card?>?,
    @SerializedName("owl_item_px_width") val owlItemPxWidth: String?,
    @SerializedName("showHtml") val showHtml: String?,
    @SerializedName("is_show_more_btn") val isShowMoreBtn: Boolean,
    @SerializedName("MoreBtn") val moreBtn: MoreBtn?,
    @SerializedName("application") val application: String?,
    @SerializedName("desc") val desc: String?,
    @SerializedName("PopUpSliderPictures") val sliderPictures: SliderPictures?,
) : Parcelable
