/*
 * Gson reads the JSON debug object into one integer field, mockupUserId.
 */
package api.model

import com.google.gson.annotations.SerializedName

data class Debug(
    @SerializedName("mockup_user_id")
    val mockupUserId: Int
)
