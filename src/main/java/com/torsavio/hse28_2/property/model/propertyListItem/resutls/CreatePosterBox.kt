/*
 * Describes poster box settings parsed by Gson: a selection limit, its wording, and whether to
 * show the output box.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.resutls

import com.google.gson.annotations.SerializedName

/**
 * The defaults 0 and false apply only to Kotlin calls that omit those arguments; maxSelectionWord
 * must always be passed.
 */
data class CreatePosterBox(
	@SerializedName("max_selection")
	val maxSelection: Int = 0,
	@SerializedName("showOutputPosterBox")
	val showOutputPosterBox: Boolean = false,
	@SerializedName("max_selection_word")
	val maxSelectionWord: String?
)
