/*
 * Carries one unit's price and area details from JSON into a Parcelable, using the snake_case key
 * names as its Kotlin property names.
 */
package app.model3

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Prices and areas are plain strings, so any comparison or sum needs parsing first.
 */
@Parcelize
data class DetailPriceUnit(
    @SerializedName("detail_title") val detail_title: String,
    @SerializedName("detail_desc") val detail_desc: String,
    @SerializedName("detail_status") val detail_status: String,
    @SerializedName("detail_price") val detail_price: String,
    @SerializedName("detail_gross_area") val detail_gross_area: String,
    @SerializedName("detail_saleable_area") val detail_saleable_area: String,
    @SerializedName("detail_discount_price") val detail_discount_price: String,
): Parcelable
{
    override fun toString(): String
    {
        // Lists all seven properties in constructor order.
        return "DetailPriceUnit(detail_title=$detail_title, detail_desc=$detail_desc, detail_status=$detail_status, detail_price=$detail_price, " +
                "detail_gross_area=$detail_gross_area, detail_saleable_area=$detail_saleable_area, detail_discount_price=$detail_discount_price)"
    }
}
