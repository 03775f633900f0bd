/*
 * Gson model of a form's price section: four nullable FormField entries plus a title.
 */
package app.form3

import com.google.gson.annotations.SerializedName

/**
 * A JSON key that is absent leaves its property null.
 */
data class PriceSection(
    @SerializedName("priceOption")
    val priceOption: FormField?,
    @SerializedName("enquiryPrice")
    val enquiryPrice: FormField?,
    @SerializedName("rentInclude")
    val rentInclude: FormField?,
    @SerializedName("enquiryRent")
    val enquiryRent: FormField?,
    @SerializedName("title")
    val title: String?
)
