/*
 * One entry in ListingPaginator.pages: page number, link and current-page flag.
 */
package com.torsavio.hse28_2.estate.model.Estate.transactionsCombine

import com.google.gson.annotations.SerializedName

data class Page(
    @SerializedName("isCurrent")
    val isCurrent: Boolean?,
    @SerializedName("num")
    val num: Int?,
    @SerializedName("url")
    val url: String?
)
