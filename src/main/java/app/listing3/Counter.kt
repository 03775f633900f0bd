/*
 * Holds one unit-count summary record that Gson builds from JSON and that Android components can
 * pass to each other as a Parcelable. Each @SerializedName string sets the JSON key, so a Kotlin
 * property can be renamed, but the key string must still match the payload exactly. Price ranges
 * arrive in mixed forms: the sell and discount bounds are Int pairs, while the size and sold-price
 * bounds stay String. The detail_* fields hold text that is ready for display.
 */
package app.listing3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Gson does not enforce Kotlin nullability, so a key missing from the JSON leaves a non-null
 * String property null and an Int property zero. The four status counts (status_0 to status_3) go
 * with only three button-name fields, because status_1_2_btn_name covers statuses 1 and 2
 * together.
 */
@Parcelize
data class UnitCounter(
    @SerializedName("allNotSale")
    val allNotSale: Int,
    @SerializedName("allSold")
    val allSold: Int,
    @SerializedName("block")
    val block: String,
    @SerializedName("detail_block_word")
    val detailBlockWord: String,
    @SerializedName("detail_discount_sell_price_range")
    val detailDiscountSellPriceRange: String,
    @SerializedName("detail_sell_price_range")
    val detailSellPriceRange: String,
    @SerializedName("detail_size_range")
    val detailSizeRange: String,
    @SerializedName("detail_sold_price_range")
    val detailSoldPriceRange: String,
    @SerializedName("detail_status_word")
    val detailStatusWord: String,
    @SerializedName("detail_block_word_2")
    val detailBlockWord2: String,
    @SerializedName("detail_total_unit_count")
    val detailTotalUnitCount: String,
    @SerializedName("discount")
    val discount: Double,
    @SerializedName("discountSellPriceMax")
    val discountSellPriceMax: Int,
    @SerializedName("discountSellPriceMin")
    val discountSellPriceMin: Int,
    @SerializedName("floor")
    val floor: String,
    @SerializedName("sellPriceMax")
    val sellPriceMax: Int,
    @SerializedName("sellPriceMin")
    val sellPriceMin: Int,
    @SerializedName("sizeMax")
    val sizeMax: String,
    @SerializedName("sizeMin")
    val sizeMin: String,
    @SerializedName("soldPriceMax")
    val soldPriceMax: String,
    @SerializedName("soldPriceMin")
    val soldPriceMin: String,
    @SerializedName("status_0")
    val status0: Int,
    @SerializedName("status_1")
    val status1: Int,
    @SerializedName("status_2")
    val status2: Int,
    @SerializedName("status_3")
    val status3: Int,
    @SerializedName("totalUnitCount")
    val totalUnitCount: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("unit")
    val unit: String,
    @SerializedName("saleStatus")
    val saleStatus: String,
    @SerializedName("status_0_btn_name")
    val status0BtnName: String,
    @SerializedName("status_1_2_btn_name")
    val status12BtnName: String,
    @SerializedName("status_3_btn_name")
    val status3BtnName: String,
) : Parcelable
