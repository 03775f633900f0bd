/*
 * Holds one discount offer read from JSON by Gson, with titles in two languages, start and end
 * dates kept as raw strings, detail pictures and a card slider.
 */
package app.discount

import android.os.Parcelable
import app.card.InnovationMobileCardSlider
import app.picture.PicDetail2
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code, so the picture and slider types must be parcelable too;
 * every field is nullable because any key may be absent.
 */
@Parcelize
data class OtherDiscount(
    @SerializedName("detail_is_valid")
    val detailIsValid: Boolean?,
    @SerializedName("DetailPics")
    val detailPics: List<PicDetail2?>?,
    @SerializedName("CardsSlider")
    val cardsSlider: InnovationMobileCardSlider?,
    @SerializedName("detail_title")
    val detailTitle: String?,
    @SerializedName("end_date")
    val endDate: String?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("newproperty_id")
    val newpropertyId: Int?,
    @SerializedName("start_date")
    val startDate: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("title_eng")
    val titleEng: String?
) : Parcelable
