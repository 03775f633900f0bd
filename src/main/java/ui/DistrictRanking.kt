package ui

import com.google.gson.annotations.SerializedName

/**
 * One ranking of estates; each item is one estate's row.
 */
data class DistrictRanking(
    @SerializedName("cmp_month")
    val cmpMonth: String,
    @SerializedName("items")
    val items: List<DistrictRankingItem>,
    @SerializedName("name")
    val name: String,
    @SerializedName("word")
    val word: String
)
