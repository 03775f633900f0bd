package app.purchase

import com.google.gson.annotations.SerializedName

// Result of the cash coupon ratio check for an order
class  CashCouponCheck {

    /**
     * Fields are read by Gson reflection, so the zero and false defaults remain whenever the
     * response omits a key.
     */
    @SerializedName("check_total_price") private var checkTotalPrice:Int = 0
    @SerializedName("use_coupon_quantity") val useCouponQuantity:Int = 0
    @SerializedName("isPass")  var isPass:Boolean = false
    @SerializedName("maxCouponCanUse") val maxCouponCanUse:Int = 0
    @SerializedName("UserRatio")  var userRatio:UserPercentage? = null


}
