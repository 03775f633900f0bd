/*
 * Gson-mapped pair: a minBuyHKD string and a nested UserAccount object.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class CashCoupon (
        @SerializedName("minBuyHKD")
        val minBuyHKD : String,
        @SerializedName("User")
        val user : UserAccount
)
