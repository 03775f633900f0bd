/*
 * Gson and Parcelable model of a coupon record that keeps every field, amounts and dates included,
 * as a raw String, so any parsing is left to callers. Gson reads a JSON number into a String field
 * as its text, so 500 arrives as "500".
 */
package app.plan

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Coupon(
    @SerializedName("coupon_amount")
    val couponAmount: String,
    @SerializedName("coupon_completedate")
    private val couponCompletedate: String,
    @SerializedName("coupon_date")
    private val couponDate: String,
    @SerializedName("coupon_done")
    private val couponDone: String,
    @SerializedName("coupon_expirydate")
    private val couponExpirydate: String,
    @SerializedName("coupon_garvinex_plan")
    val couponGarvinexPlan: String,
    @SerializedName("coupon_garvinex_user")
    private val couponGarvinexUser: String,
    @SerializedName("coupon_id")
    val couponId: String,
    @SerializedName("coupon_presence")
    private val couponPresence: String,
    @SerializedName("coupon_userid")
    private val couponUserid: String,
    @SerializedName("detail_coupon_expirydate_short")
    private val detailCouponExpirydateShort: String,
    @SerializedName("expirydate")
    val expirydate: String
) : Parcelable
