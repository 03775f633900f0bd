/*
 * Holds one color legend entry that Gson reads from snake_case JSON keys; it is Parcelable so it
 * can travel in an Android Bundle.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every field, within_days included, stays a raw String, so callers do any parsing.
 */
@Parcelize
data class ColorDesc(
	@field:SerializedName("background_color_code")
	val backgroundColorCode: String,

	@field:SerializedName("description")
	val description: String,

	@field:SerializedName("within_days")
	val withinDays: String,

	@field:SerializedName("word_color_code")
	val wordColorCode: String,
): Parcelable
