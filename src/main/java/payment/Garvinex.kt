/*
 * Gson decodes the top-level response into this class, which groups the coupon and package lists
 * with HTML blocks.
 */
package payment

import com.google.gson.annotations.SerializedName

/**
 * The three Html fields hold markup as plain strings, and isForceAndroidPayment is the only
 * Boolean field in these models.
 */
data class Garvinex (
    @SerializedName("Coupons")
    val coupons: List<Coupon>,
    @SerializedName("GarvinexPackages")
    val garvinexPackages: List<GarvinexPackage>,
    @SerializedName("introDescHtml")
    val introDescHtml: String,
    @SerializedName("priceTableHtml")
    val priceTableHtml: String,
    @SerializedName("showHtml")
    val showHtml: String,
    @SerializedName("garvinex_type")
    val garvinexType: String,
    @SerializedName("isForceAndroidPayment")
    val isForceAndroidPayment: Boolean
)
