/*
 * Maps a record of six text fields from snake_case JSON keys through Gson.
 */
package app.report

import com.google.gson.annotations.SerializedName

/**
 * Property index and transactions each come as a point and word pair, while turnover has only a
 * word.
 */
data class Word(
    @SerializedName("property_index_point")
    val propertyIndexPoint: String,
    @SerializedName("property_index_word")
    val propertyIndexWord: String,
    @SerializedName("subject")
    val subject: String,
    @SerializedName("transactions_point")
    val transactionsPoint: String,
    @SerializedName("transactions_word")
    val transactionsWord: String,
    @SerializedName("turnover_word")
    val turnoverWord: String
)
