package ui

import com.google.gson.annotations.SerializedName

/**
 * One estate of a ranking: its name, the link of its deal data, and the average price per gross and
 * per saleable square foot with their change in percent ("0" when it has no deals).
 */
data class DistrictRankingItem(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("sq_price")
    val sqPrice: String,
    @SerializedName("pct_change")
    val pctChange: String,
    @SerializedName("act_sq_price")
    val actSqPrice: String,
    @SerializedName("act_pct_change")
    val actPctChange: String
)
