package app.data.model

import com.google.gson.annotations.SerializedName

/**
 * One grade choice of the my-listings filter: sent as name, shown as value.
 */
data class Grade(
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val value: String
)
