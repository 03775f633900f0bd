/*
 * Gson maps each detail_ JSON key onto one property detail record. Every field is a nullable
 * String, so an absent or JSON-null key becomes null, and prices, areas, dates, ages and yields
 * all arrive as unparsed text.
 */
package property.detail

import com.google.gson.annotations.SerializedName

/**
 * Callers must null-check each field before use and convert the text themselves, since the type
 * fixes no number, currency or date format, for example for detailPrice or detailRentYield.
 */
data class PropertyValue(
    @SerializedName("detail_catname")
    val detailCatname: String?,
    @SerializedName("detail_address")
    val detailAddress: String?,
    @SerializedName("detail_age")
    val detailAge: String?,
    @SerializedName("detail_area_act")
    val detailAreaAct: String?,
    @SerializedName("detail_area_build")
    val detailAreaBuild: String?,
    @SerializedName("detail_date")
    val detailDate: String?,
    @SerializedName("detail_price")
    val detailPrice: String?,
    @SerializedName("detail_price_high")
    val detailPriceHigh: String?,
    @SerializedName("detail_price_low")
    val detailPriceLow: String?,
    @SerializedName("detail_price_range")
    val detailPriceRange: String?,
    @SerializedName("detail_sold_price")
    val detailSoldPrice: String?,
    @SerializedName("detail_sold_price_diff_per")
    val detailSoldPriceDiffPer: String?,
    @SerializedName("detail_valuation_code")
    val detailValuationCode: String?,
    @SerializedName("detail_estate_url")
    val detailEstateUrl: String?,
    @SerializedName("detail_rent_price")
    val detailRentPrice: String?,
    @SerializedName("detail_rent_yield")
    val detailRentYield: String?
)
