/*
 * Groups three sections, PropertyIndex, Transaction and Turnover, read from the JSON keys
 * property_index, transaction and turnover.
 */
package app.report

import com.google.gson.annotations.SerializedName

data class ChartWord(

    @SerializedName("property_index")
    private val propertyIndex: PropertyIndex,

    @SerializedName("transaction")
    private val transaction: Transaction,

    @SerializedName("turnover")
    private val turnover: Turnover
)
