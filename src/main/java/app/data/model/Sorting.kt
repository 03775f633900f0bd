package app.data.model

import com.google.gson.annotations.SerializedName

/**
 * One sort order of the my-listings filter: sent as name, shown as value.
 */
data class Sorting(
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val value: String
)
