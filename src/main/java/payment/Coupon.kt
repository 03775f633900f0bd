/*
 * Gson decodes each entry of the Coupons list in Garvinex into this class, with one field per JSON
 * key and every value kept as text.
 */
package payment

import com.google.gson.annotations.SerializedName

/**
 * Amounts, dates and the done and presence values are all strings, so sums or date checks need
 * parsing first; couponGarvinexPlan and couponGarvinexUser mirror fields on GarvinexPackage.
 */
data class Coupon (
    @SerializedName("coupon_amount")
    val couponAmount: String,
    @SerializedName("coupon_completedate")
    val couponCompletedate: String,
    @SerializedName("coupon_date")
    val couponDate: String,
    @SerializedName("coupon_done")
    val couponDone: String,
    @SerializedName("coupon_expirydate")
    val couponExpirydate: String,
    @SerializedName("coupon_garvinex_plan")
    val couponGarvinexPlan: String,
    @SerializedName("coupon_garvinex_user")
    val couponGarvinexUser: String,
    @SerializedName("coupon_id")
    val couponId: String,
    @SerializedName("coupon_presence")
    val couponPresence: String,
    @SerializedName("coupon_userid")
    val couponUserid: String,
    @SerializedName("detail_coupon_expirydate_short")
    val detailCouponExpirydateShort: String
)
