/*
 * Holds five non-null strings (email, facebook, whatsapp, and the raw share title and description)
 * that Gson maps to and from the matching JSON keys.
 */
package app.detail2

import com.google.gson.annotations.SerializedName

data class ShareMsgs2(
    @SerializedName("email")
    var email: String,
    @SerializedName("facebook")
    var facebook: String,
    @SerializedName("share_msg_desc_raw")
    var shareMsgDescRaw: String,
    @SerializedName("share_msg_title_raw")
    var shareMsgTitleRaw: String,
    @SerializedName("whatsapp")
    var whatsapp: String
)
