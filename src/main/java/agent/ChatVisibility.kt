/*
 * Gson model pairing a show flag with a user id, read from keys show and user_id.
 */
package agent

import com.google.gson.annotations.SerializedName

data class ChatVisibility(
        @SerializedName("show")
        val show: Boolean,
        @SerializedName("user_id")
        val userId: String
){
        override fun toString(): String {
                return "AgencyChat(show=$show, userId=$userId)"
        }
}
