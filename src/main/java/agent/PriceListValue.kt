/*
 * Gson-mapped price list row with a date, PDF locations, price and size ranges and a unit, all
 * kept as Strings.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * Only discountPriceRange is declared nullable, but Gson sets fields reflectively, so a missing
 * key can still leave a null in a non-null property.
 */
data class PriceListValue(
    @SerializedName("date")
    val date: String,
    @SerializedName("pdf_file_download_str")
    val pdfFileDownloadStr: String,
    @SerializedName("pdf_file_path")
    val pdfFilePath: String,
    @SerializedName("price_max")
    val priceMax: String,
    @SerializedName("price_min")
    val priceMin: String,
    @SerializedName("price_range")
    val priceRange: String,
    @SerializedName("discount_price_range")
    val discountPriceRange: String?,
    @SerializedName("size_range")
    val sizeRange: String,
    @SerializedName("unit")
    val unit: String
)
