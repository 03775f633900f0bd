/*
 * Pairs a user's nested data_render object with its planId string.
 */
package app.user2

import com.google.gson.annotations.SerializedName

data class UserInfosItem(
    @SerializedName("data_render")
    val dataRender: DataRender,
    @SerializedName("planId")
    private val planId: String
)
