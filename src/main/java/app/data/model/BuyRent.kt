package app.data.model

import com.google.gson.annotations.SerializedName

/**
 * One buy/rent choice of the my-listings filter: sent as name, shown as value.
 */
data class BuyRent(
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val value: String
)
