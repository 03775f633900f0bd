/*
 * Gson-mapped share messages for email, facebook and whatsapp, plus raw title and description
 * strings.
 */
package agent

import com.google.gson.annotations.SerializedName

data class ShareMsgs2(
    @SerializedName("email")
    val email: String,
    @SerializedName("facebook")
    val facebook: String,
    @SerializedName("whatsapp")
    val whatsapp: String,
    @SerializedName("share_msg_title_raw")
    val shareMsgTitleRaw: String,
    @SerializedName("share_msg_desc_raw")
    val shareMsgDescRaw: String
) {
    /**
     * Output is labeled ShareMsgs, not ShareMsgs2, and includes all five properties.
     */
    override fun toString(): String =
        "ShareMsgs(email=$email, facebook=$facebook, whatsapp=$whatsapp, shareMsgTitleRaw=$shareMsgTitleRaw" +
            ", shareMsgDescRaw=$shareMsgDescRaw)"
}
