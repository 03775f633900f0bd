/*
 * Gson model of one phone country entry that keeps every value as a string; phoneOrder is private
 * and the other three are public.
 */
package app.contact

import com.google.gson.annotations.SerializedName

data class CountryCode(
    @SerializedName("phone_code")
    val phoneCode: String,
    @SerializedName("phone_country")
    val phoneCountry: String,
    @SerializedName("phone_id")
    val phoneId: String,
    @SerializedName("phone_order")
    private val phoneOrder: String
)
