/*
 * Holds a listing's pagination data parsed by Gson: page numbers and counts as strings,
 * neighbouring page URLs, and button or visibility flags.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.resutls

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, and numeric values such as count and totalPage stay strings that
 * need parsing before arithmetic. pages is untyped, so Gson picks each element's type.
 */
data class ListingPaginator(
	@SerializedName("appCodeString")
	val appCodeString: String?,
	@SerializedName("count")
	val count: String?,
	@SerializedName("current")
	val current: String?,
	@SerializedName("currentPageUrl")
	val currentPageUrl: String?,
	@SerializedName("firstPageUrl")
	val firstPageUrl: String?,
	@SerializedName("hasFirstBtn")
	val hasFirstBtn: Boolean?,
	@SerializedName("hideView")
	val hideView: Boolean?,
	@SerializedName("next")
	val next: String?,
	@SerializedName("nextPageUrl")
	val nextPageUrl: String?,
	@SerializedName("page")
	val page: String?,
	@SerializedName("page_next")
	val pageNext: String?,
	@SerializedName("page_prev")
	val pagePrev: String?,
	@SerializedName("pages")
	val pages: List<Any?>?,
	@SerializedName("prev")
	val prev: String?,
	@SerializedName("prevPageUrl")
	val prevPageUrl: String?,
	@SerializedName("total_page")
	val totalPage: String?
)
