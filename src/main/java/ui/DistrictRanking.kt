package ui

import com.google.gson.annotations.SerializedName

/**
 * items is List<Any>, so Gson fills it with its generic maps, lists and primitives rather than
 * typed objects.
 */
data class DistrictRanking(
    @SerializedName("cmp_month")
    private val cmpMonth: String,
    @SerializedName("items")
    private val items: List<Any>,
    @SerializedName("name")
    private val name: String,
    @SerializedName("word")
    private val word: String
)
