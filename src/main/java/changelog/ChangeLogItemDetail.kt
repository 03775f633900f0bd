/*
 * Carries the text fields for one change entry, namely the mode, both prices and a summary line,
 * plus a detail URL for the ad, all kept as strings.
 */
package changelog

import com.google.gson.annotations.SerializedName

data class ChangeLogItemDetail(
    @SerializedName("ad_id")
    val adId: String,
    @SerializedName("ad_id_detail_url")
    val adIdDetailUrl: String,
    @SerializedName("mode_str")
    val modeStr: String,
    @SerializedName("price_from_str")
    val priceFromStr: String,
    @SerializedName("price_to_str")
    val priceToStr: String,
    @SerializedName("show_str")
    val showStr: String
)
