package app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A member under a plan, offered as a filter choice of the my-listings menu.
 */
data class PlanUser(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String
)
