/*
 * Describes one district or category node that Gson deserializes from snake_case cat_ keys into
 * nullable string fields, so a missing key leaves null rather than failing. The nested ChildNodes,
 * District, Estate and States entries are typed Any?, so Gson builds generic maps or lists for
 * them and callers must cast before use.
 */
package app.model2

import com.google.gson.annotations.SerializedName

/**
 * Numbers such as coordinates, counts and ids arrive as strings and need parsing before
 * arithmetic; for example, a cat_geox of "34.78" stays a String. isDistrct and isLastNode are the
 * only non-null fields, and as Int primitives they read 0 when the JSON omits them.
 */
data class GroupDistrict(
    @SerializedName("cat_active")
    val catActive: String?,
    @SerializedName("cat_allow_ads")
    val catAllowAds: String?,
    @SerializedName("cat_centcode")
    val catCentcode: String?,
    @SerializedName("cat_estateid")
    val catEstateid: String?,
    @SerializedName("cat_extra_currency_id")
    val catExtraCurrencyId: String?,
    @SerializedName("cat_fatherid")
    val catFatherid: String?,
    @SerializedName("cat_geoaddr")
    val catGeoaddr: String?,
    @SerializedName("cat_geoaddr_eng")
    val catGeoaddrEng: String?,
    @SerializedName("cat_geox")
    val catGeox: String?,
    @SerializedName("cat_geoy")
    val catGeoy: String?,
    @SerializedName("cat_id")
    val catId: String?,
    @SerializedName("cat_mainlocationid")
    val catMainlocationid: String?,
    @SerializedName("cat_maintype")
    val catMaintype: String?,
    @SerializedName("cat_midcode")
    val catMidcode: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("cat_name")
    val catName: String?,
    @SerializedName("cat_name_alt")
    val catNameAlt: String?,
    @SerializedName("cat_name_eng")
    val catNameEng: String?,
    @SerializedName("cat_onbuild")
    val catOnbuild: String?,
    @SerializedName("cat_require_approval")
    val catRequireApproval: String?,
    @SerializedName("cat_seq")
    val catSeq: String?,
    @SerializedName("cat_total_buy")
    val catTotalBuy: String?,
    @SerializedName("cat_total_rent")
    val catTotalRent: String?,
    @SerializedName("ChildNodes")
    val childNodes: Any?,
    @SerializedName("District")
    val district: Any?,
    @SerializedName("Estate")
    val estate: Any?,
    @SerializedName("isDistrct")
    val isDistrct: Int,
    @SerializedName("isLastNode")
    val isLastNode: Int,
    @SerializedName("States")
    val states: Any?
)
