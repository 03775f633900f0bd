/*
 * Gson maps the newest price list attached to a listing in Item2, with its title, date, price and
 * size ranges, unit totals and download file details. Price and size bounds such as price_min,
 * price_max, size_min and size_max stay strings, while discount is a Double and picCount an Int.
 * CoverPic, Detail and DetailPics are untyped, so Gson fills them with generic maps, lists or
 * primitives rather than the CoverPic and EstateDetail models that Item2 uses.
 */
package image

import com.google.gson.annotations.SerializedName

/**
 * Several keys overlap in meaning, such as desc, description and old_desc, or priceListNo and
 * pricelist_no. Each binds to its own field, so callers must pick which one they read.
 */
data class NewestPriceList(
    @field:SerializedName("CoverPic")
    val coverPic: Any?,
    @field:SerializedName("date")
    val date: String,
    @field:SerializedName("desc")
    val desc: String,
    @field:SerializedName("description")
    val description: String,
    @field:SerializedName("Detail")
    val detail: Any?,

    @field:SerializedName("DetailPics")
    val detailPics: List<Any>,
    @field:SerializedName("discount")
    val discount: Double,
    @field:SerializedName("downloadPath")
    val downloadPath: String,
    @field:SerializedName("filename")
    val filename: String,
    @field:SerializedName("id")
    val id: String,
    @field:SerializedName("newproperty_id")
    val newpropertyId: String,
    @field:SerializedName("old_desc")
    val oldDesc: String,
    @field:SerializedName("picCount")
    val picCount: Int,
    @field:SerializedName("priceListNo")
    val priceListNo: String,
    @field:SerializedName("priceListNoWithTotalUnit")
    val priceListNoWithTotalUnit: String,
    @field:SerializedName("price_max")
    val priceMax: String,
    @field:SerializedName("price_min")
    val priceMin: String,
    @field:SerializedName("priceRange")
    val priceRange: String,
    @field:SerializedName("priceRangeDiscount")
    val priceRangeDiscount: String,
    @field:SerializedName("pricelist_no")
    val pricelistNo: String,
    @field:SerializedName("search_pricelist_no_alphabet")
    val searchPricelistNoAlphabet: String,
    @field:SerializedName("search_pricelist_no_digit")
    val searchPricelistNoDigit: String,
    @field:SerializedName("size_max")
    val sizeMax: String,
    @field:SerializedName("size_min")
    val sizeMin: String,
    @field:SerializedName("sizeRange")
    val sizeRange: String,
    @field:SerializedName("title")
    val title: String,
    @field:SerializedName("totalPriceList")
    val totalPriceList: String,
    @field:SerializedName("totalUnit")
    val totalUnit: String,
    // separate "total_unit" key, distinct from "totalUnit"
    @field:SerializedName("total_unit")
    val total_Unit: String
)
