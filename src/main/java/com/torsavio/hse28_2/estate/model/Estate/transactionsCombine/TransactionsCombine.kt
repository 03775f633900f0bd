/*
 * Combines a search form, optional detail transactions, and display texts and flags for a
 * transaction listing, all decoded by Gson from the JSON keys named in the annotations. Every
 * field except SearchForm is nullable, so callers must handle any missing value.
 */
package com.torsavio.hse28_2.estate.model.Estate.transactionsCombine

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailLatestSearchForm
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes and reads each property in declaration order, so DetailLatestSearchForm and
 * DetailTransactions must be Parcelable as well.
 */
@Parcelize
data class TransactionsCombine(
    @SerializedName("SearchForm"           ) val SearchForm          : DetailLatestSearchForm,
    @SerializedName("buyRent"              ) val buyRent             : String?,
    @SerializedName("DetailTransactions"   ) val detailTransactions  : DetailTransactions?,
    @SerializedName("field"                ) val field               : String?,
    @SerializedName("hasRecord"            ) val hasRecord           : Boolean?,
    @SerializedName("isMoreBtn"            ) val isMoreBtn           : Boolean?,
    @SerializedName("landregDesc"          ) val landregDesc         : String?,
    @SerializedName("latest3monthsDesc"    ) val latest3monthsDesc   : String?,
    @SerializedName("menuSelectTitle"      ) val menuSelectTitle     : String?,
    @SerializedName("questionMarkDesc"     ) val questionMarkDesc    : String?,

) : Parcelable
