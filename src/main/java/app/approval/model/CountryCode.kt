/*
 * Gson record of four phone_* keys, all Strings, so sorting by phoneOrder is lexicographic and
 * "10" precedes "9".
 */
package app.approval.model

import com.google.gson.annotations.SerializedName

data class CountryCode(
    @SerializedName("phone_code")
    val phoneCode: String,
    @SerializedName("phone_country")
    val phoneCountry: String,
    @SerializedName("phone_id")
    val phoneId: String,
    @SerializedName("phone_order")
    val phoneOrder: String
)
