package app.purchase

import com.google.gson.annotations.SerializedName

// Test card data supplied by the server for debug payments
data class DebugTestingCreditCard(
    @SerializedName("credit-card-number") val creditCardNumber:String,
    @SerializedName("cvv") val cvv:String,
    @SerializedName("expiration-month") val expirationMonth:String,
    @SerializedName("expiration-year") val expirationYear:String
)
