/*
 * Gson model linking a user id to a percentage held as text.
 */
package app.purchase

import com.google.gson.annotations.SerializedName

class UserPercentage(
    @SerializedName("id") val id: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("percentage") val percentage: String,
)
