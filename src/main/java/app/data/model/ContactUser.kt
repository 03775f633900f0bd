package app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A contact person under a plan, offered as a filter choice of the my-listings menu.
 */
data class ContactUser(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String
)
