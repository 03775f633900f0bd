package app.data.model

import com.google.gson.annotations.SerializedName

/**
 * One listing-status mode of the my-listings filter.
 */
data class MyItemMode(
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val value: String
)
