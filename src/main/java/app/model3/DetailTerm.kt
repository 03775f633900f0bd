/*
 * Holds one Gson-parsed term entry with its price, title and two description texts, passed between
 * components as a Parcelable.
 */
package app.model3

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * detailPrice and detailPriceStr are read independently from separate keys, and nothing here keeps
 * them in agreement.
 */
@Parcelize
data class DetailTerm(
    @SerializedName("detail_price") val detailPrice: Int,
    @SerializedName("detail_price_str") val detailPriceStr: String,
    @SerializedName("detail_title") val detailTitle: String,
    @SerializedName("term") val term: String,
    @SerializedName("term_desc") val termDesc: String,
    @SerializedName("term_desc_eng") val termDescEng: String
): Parcelable
{
    override fun toString(): String
    {
        return "DetailTerm(detailPrice=$detailPrice, detailPriceStr=$detailPriceStr, detailTitle=$detailTitle, term=$term, termDesc=$termDesc, " +
                "termDescEng=$termDescEng)"
    }

}
