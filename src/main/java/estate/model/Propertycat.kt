/*
 * Holds one property category node decoded from JSON and lets it travel between Android components
 * as a Parcelable. Gson matches each JSON key given in @SerializedName to its property, and
 * Parcelize generates the code that writes and reads the fields in constructor order.
 * Numeric-looking values such as coordinates, ids and totals stay as Strings, so callers must
 * parse them. Nested nodes such as children, District and Estate are kept untyped.
 */
package estate.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Parcelize
data class Propertycat(
    @SerializedName("cat_active") val catActive: String,
    @SerializedName("cat_allow_ads") val catAllowAds: String,
    @SerializedName("cat_allow_ads_rent") val catAllowAdsRent: String,
    @SerializedName("cat_centcode") val catCentcode: String,
    @SerializedName("cat_estateid") val catEstateid: String,
    @SerializedName("cat_extra_currency_id") val catExtraCurrencyId: String,
    @SerializedName("cat_fatherid") val catFatherid: String,
    @SerializedName("cat_geoaddr") val catGeoaddr: String,
    @SerializedName("cat_geoaddr_eng") val catGeoaddrEng: String,
    @SerializedName("cat_geox") val catGeox: String,
    @SerializedName("cat_geoy") val catGeoy: String,
    @SerializedName("cat_id") val catId: String,
    @SerializedName("cat_is_district") val catIsDistrict: String,
    @SerializedName("cat_mainlocationid") val catMainlocationid: String,
    @SerializedName("cat_maintype") val catMaintype: String,
    @SerializedName("cat_midcode") val catMidcode: String,
    @SerializedName("cat_name") val catName: String,
    @SerializedName("cat_name_alt") val catNameAlt: String,
    @SerializedName("cat_name_eng") val catNameEng: String,
    @SerializedName("cat_onbuild") val catOnbuild: String,
    @SerializedName("cat_require_approval") val catRequireApproval: String,
    @SerializedName("cat_seq") val catSeq: String,
    @SerializedName("cat_total_buy") val catTotalBuy: String,
    @SerializedName("cat_total_rent") val catTotalRent: String,
    @SerializedName("ChildNodes") val childNodes: @RawValue Any?,
    @SerializedName("children") val children: @RawValue List<Any?>?,
    @SerializedName("District") val district: @RawValue Any?,
    @SerializedName("Estate") val estate: @RawValue Any?,
    @SerializedName("ExtraCurrency") val extraCurrency: @RawValue Any?,
    @SerializedName("isDistrct") val isDistrct: Int,
    @SerializedName("isLastNode") val isLastNode: Int,
    @SerializedName("loopSafeCount") val loopSafeCount: Int,
    @SerializedName("name") val name: String,
    @SerializedName("state_id") val stateId: @RawValue Any?,
    @SerializedName("States") val states: @RawValue Any?,
    @SerializedName("url") val url: String,
    @SerializedName("url_buy") val urlBuy: String,
    @SerializedName("url_estate") val urlEstate: String,
    @SerializedName("url_rent") val urlRent: String
): Parcelable
