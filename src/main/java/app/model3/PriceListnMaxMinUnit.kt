/*
 * Groups optional price lists with minimum and maximum DetailPriceUnit values, and is Parcelable
 * for passing between components.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * All defaults are null, so Gson can construct it empty; only priceLists is var.
 */
@Parcelize
data class PriceListMaxMinUnit(
    @SerializedName("PriceLists")
    var priceLists: PriceLists? = null,
    @SerializedName("detail_min_price_unit")
    val detail_min_price_unit: DetailPriceUnit? = null,
    @SerializedName("detail_max_price_unit")
    val detail_max_price_unit: DetailPriceUnit? = null
): Parcelable
