/*
 * Wraps the JSON "Items" array; items is null when that key is absent.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

import app.detail2.NewsItem

data class NewsListing (
	@field:SerializedName("Items") val items: List<NewsItem>? = null
)
