/*
 * Holds one transactions response parsed by Gson, where each property is filled from the JSON key
 * named in its SerializedName annotation, such as Items into items, and can be passed between
 * Android components as a Parcelable.
 */
package com.torsavio.hse28_2.estate.model.Estate.transactionsCombine

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every property is nullable, so an absent JSON key yields null; Parcelize generates the parcel
 * code, which requires Item and MenuBtn to be Parcelable too.
 */
@Parcelize
data class DetailTransactions(
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("_desktopResultsTpl")
    val desktopResultsTpl: String?,
    @SerializedName("hidePagination")
    val hidePagination: Boolean?,
    @SerializedName("historyMoreUrl")
    val historyMoreUrl: String?,
    @SerializedName("isMoreBtn")
    val isMoreBtn: Boolean?,
    @SerializedName("Items")
    val items: List<Item>?,
    @SerializedName("MenuBtn")
    val menuBtn: MenuBtn?,
    @SerializedName("searchForm_catid")
    val searchFormCatid: String?,
    @SerializedName("transactionBuyUrl")
    val transactionBuyUrl: String?,
    @SerializedName("transactionMoreUrl")
    val transactionMoreUrl: String?,
    @SerializedName("transactionRentUrl")
    val transactionRentUrl: String?
): Parcelable
