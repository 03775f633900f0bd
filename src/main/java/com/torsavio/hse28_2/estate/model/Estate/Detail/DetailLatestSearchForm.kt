/*
 * Holds a Gson-mapped search form whose parameters, including page and page_limit, are all kept as
 * strings.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class DetailLatestSearchForm(
        @SerializedName("cat_id")
        val cat_id: String,
        @SerializedName("state_no")
        val state_no: String,
        @SerializedName("searchBtn")
        val searchBtn: String,
        @SerializedName("page_limit")
        val page_limit: String,
        @SerializedName("buy_rent")
        val buy_rent: String,
        @SerializedName("page")
        val page: String,
        @SerializedName("select")
        val select: String,
) : Parcelable
