/*
 * Holds one listing record that Gson fills from JSON, using the key in each field's SerializedName
 * annotation. Most search fields arrive as strings, including counts, prices and per-square
 * prices, so callers parse them themselves. The newest price list, cover picture, tags and detail
 * come from their own model classes.
 */
package image

import app.model3.EstateDetail
import com.google.gson.annotations.SerializedName

/**
 * Only newestPriceList, coverPic, searchTags and detail are nullable, so readers must handle their
 * absence. hasYoutube is a string rather than a Boolean, and Detail uses EstateDetail from
 * app.model3 rather than a type in this package.
 */
data class Item2(
    @field:SerializedName("id")
    val id: String,
    @field:SerializedName("hasYoutube")
    val hasYoutube: String,
    @field:SerializedName("NewestPriceList")
    val newestPriceList: NewestPriceList?,
    @field:SerializedName("search_desc")
    val searchDesc: String,
    @field:SerializedName("search_developer")
    val searchDeveloper: String,
    @field:SerializedName("search_district")
    val searchDistrict: String,
    @field:SerializedName("search_entrance_date")
    val searchEntranceDate: String,
    @field:SerializedName("search_geoaddr")
    val searchGeoaddr: String,
    @field:SerializedName("search_sold_unit_str")
    val searchSoldUnitStr: String,
    @field:SerializedName("search_title")
    val searchTitle: String,
    @field:SerializedName("search_title_2")
    val searchTitle2: String,
    @field:SerializedName("search_total_pricelist")
    val searchTotalPricelist: String,
    @field:SerializedName("search_total_units")
    val searchTotalUnits: String,
    @field:SerializedName("search_url")
    val searchUrl: String,
    @field:SerializedName("CoverPic")
    val coverPic: CoverPic?,
    @field:SerializedName("search_sales_status")
    val searchSalesStatus: String,
    @field:SerializedName("search_min_unit_sqprice")
    val searchMinUnitSqprice: String,
    @field:SerializedName("search_max_unit_sqprice")
    val searchMaxUnitSqprice: String,
    @field:SerializedName("search_sold_max_unit_sqprice")
    val searchSoldMaxUnitSqprice: String,
    @field:SerializedName("search_sold_min_unit_sqprice")
    val searchSoldMinUnitSqprice: String,
    @field:SerializedName("search_sold_unit_desc")
    val searchSoldUnitDesc: String,
    @field:SerializedName("search_tags")
    val searchTags: List<SearchTag2>?,
    @field:SerializedName("Detail")
    val detail: EstateDetail?
)
