/*
 * Gson data class for one billing sub-item; desc is its only property readable from outside the
 * class.
 */
package app.billing

import com.google.gson.annotations.SerializedName

data class SubItem(
    @SerializedName("amountDesc")
    private val amountDesc: String,
    @SerializedName("desc")
    val desc: String,
    @SerializedName("descHtml")
    private val descHtml: String,
    @SerializedName("propertyAdId")
    private val propertyAdId: Int
)
