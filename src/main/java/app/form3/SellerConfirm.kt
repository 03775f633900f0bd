/*
 * Gson model pairing a seller-confirmation FormField with a title.
 */
package app.form3

import com.google.gson.annotations.SerializedName

/**
 * The list under the JSON key "FormField" is private, so only sellerConfirm and title can be read
 * from outside.
 */
data class SellerConfirm(
    @SerializedName("FormField")
    private val formField: List<FormField>?,
    @SerializedName("sellerConfirm")
    val sellerConfirm: FormField?,
    @SerializedName("title")
    val title: String?
)
