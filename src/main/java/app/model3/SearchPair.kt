/*
 * Holds the paging state and filter strings of a search, with its parameters nested as a
 * SearchParams object.
 */
package app.model3

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes searchParams through its own Parcelable code, so SearchParams must stay
 * Parcelable. Every property is private, so only this class can read it.
 */
@Parcelize
data class SearchPair(
    @SerializedName("page")
    private val page: Int,
    @SerializedName("page_limit")
    private val pageLimit: Int,
    @SerializedName("search_params")
    private val searchParams: SearchParams,
    @SerializedName("show_page")
    private val showPage: Int,
    @SerializedName("total_max_page")
    private val totalMaxPage: Int,
    @SerializedName("total_record")
    private val totalRecord: Int,
    @SerializedName("where_arr")
    private val whereArr: List<String>,
    @SerializedName("where_str")
    private val whereStr: String
) : Parcelable
