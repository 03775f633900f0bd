package app.data.model

import com.google.gson.annotations.SerializedName

/**
 * One plan of the my-listings filter with the members who may post or be contacts under it.
 */
data class Plan(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("planusers")
    val planusers: List<PlanUser>,
    @SerializedName("contactusers")
    val contactusers: List<ContactUser>
)
