package app.map.model

import com.google.gson.annotations.SerializedName

/**
 * The property map's location tree: top-level districts, each with its sub-districts.
 */
data class MapResult(
    @SerializedName("ResultCat")
    val resultCats: List<ResultCat>?
)
