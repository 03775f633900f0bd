package estatesearch

import com.google.gson.annotations.SerializedName

/** The estates that match a typed name (action=searchCatName, "estate_results"). */
data class EstateSearchResults(
    @SerializedName("results") val results: List<EstateSearchResult>?
)

/** One matching estate: the criteria pair that selects it, with its name and description. */
data class EstateSearchResult(
    @SerializedName("criteria_key") val criteriaKey: String,
    @SerializedName("criteria_value") val criteriaValue: String,
    @SerializedName("name") val name: String?,
    @SerializedName("description") val description: String?
)
