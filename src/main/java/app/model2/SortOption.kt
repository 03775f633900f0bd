package app.model2

import com.google.gson.annotations.SerializedName

/**
 * One sort order of the property list.
 */
data class SortOption(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String
)
