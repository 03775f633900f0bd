/*
 * Describes one element read into PopularEstateList, decoded by Gson with the same cat_ keys as
 * District plus count, districtName, text and value. Its District property nests a fully typed
 * District object, so that nested JSON must match District's shape. Unlike in District, isDistrct
 * and isLastNode are strings here, States is a single untyped value, and cat_geoaddr and Estate
 * are declared nullable.
 */
package estate

import com.google.gson.annotations.SerializedName

/**
 * Gson may build this object without its constructor, so any property can be null when its key is
 * absent, and a District that is JSON null stays null despite its non-null type.
 */
data class PopularEstateListItem(
    @SerializedName("cat_active")
    val catActive: String,
    @SerializedName("cat_allow_ads")
    val catAllowAds: String,
    @SerializedName("cat_allow_ads_rent")
    val catAllowAdsRent: String,
    @SerializedName("cat_centcode")
    val catCentcode: String,
    @SerializedName("cat_estateid")
    val catEstateid: String,
    @SerializedName("cat_extra_currency_id")
    val catExtraCurrencyId: String,
    @SerializedName("cat_fatherid")
    val catFatherid: String,
    @SerializedName("cat_geoaddr")
    val catGeoaddr: String?,
    @SerializedName("cat_geoaddr_eng")
    val catGeoaddrEng: String,
    @SerializedName("cat_geox")
    val catGeox: String,
    @SerializedName("cat_geoy")
    val catGeoy: String,
    @SerializedName("cat_id")
    val catId: String,
    @SerializedName("cat_is_district")
    val catIsDistrict: String,
    @SerializedName("cat_mainlocationid")
    val catMainlocationid: String,
    @SerializedName("cat_maintype")
    val catMaintype: String,
    @SerializedName("cat_midcode")
    val catMidcode: String,
    @SerializedName("cat_name")
    val catName: String,
    @SerializedName("cat_name_alt")
    val catNameAlt: String,
    @SerializedName("cat_name_eng")
    val catNameEng: String,
    @SerializedName("cat_onbuild")
    val catOnbuild: String,
    @SerializedName("cat_require_approval")
    val catRequireApproval: String,
    @SerializedName("cat_seq")
    val catSeq: String,
    @SerializedName("cat_total_buy")
    val catTotalBuy: String,
    @SerializedName("cat_total_rent")
    val catTotalRent: String,
    @SerializedName("ChildNodes")
    val childNodes: Any?,
    @SerializedName("count")
    val count: String,
    @SerializedName("District")
    val district: District,
    @SerializedName("districtName")
    val districtName: String,
    @SerializedName("Estate")
    val estate: String?,
    @SerializedName("isDistrct")
    val isDistrct: String,
    @SerializedName("isLastNode")
    val isLastNode: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("States")
    val states: Any?,
    @SerializedName("text")
    val text: String,
    @SerializedName("value")
    val value: String
)
