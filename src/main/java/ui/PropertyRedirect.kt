/*
 * Maps the property_redirect object of TransactionDataDetail: buy and rent URLs, a word string,
 * and the nested CatBuy and CatRent objects.
 */
package ui

import com.google.gson.annotations.SerializedName

data class PropertyRedirect(
    @SerializedName("buy_url")
    val buyUrl: String,
    @SerializedName("rent_url")
    val rentUrl: String,
    @SerializedName("word")
    val word: String,
    @SerializedName("CatBuy")
    val catBuy: CatBuy,
    @SerializedName("CatRent")
    val catRent: CatRent
)
