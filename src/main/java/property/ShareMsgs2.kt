/*
 * Holds share material that Gson fills: a QR code URL, Facebook and WhatsApp share strings, and
 * raw title and description text. equals, hashCode and toString cover all five fields. This lets
 * PropertyCompanyDetail compare and hash its shareMsgs by content.
 */
package property

import com.google.gson.annotations.SerializedName

class ShareMsgs2 {
    /**
     * All five fields are lateinit, so an object missing any key throws when equals, hashCode or
     * toString reads that field.
     */
    @SerializedName("qrcode_url")
    lateinit var qrcodeUrl: String
    @SerializedName("facebook")
    lateinit var facebook: String
    @SerializedName("whatsapp")
    lateinit var whatsapp: String
    @SerializedName("share_msg_title_raw")
    lateinit var shareMsgTitleRaw: String
    @SerializedName("share_msg_desc_raw")
    lateinit var shareMsgDescRaw: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ShareMsgs2) return false

        if (qrcodeUrl != other.qrcodeUrl) return false
        if (facebook != other.facebook) return false
        if (whatsapp != other.whatsapp) return false
        if (shareMsgTitleRaw != other.shareMsgTitleRaw) return false
        if (shareMsgDescRaw != other.shareMsgDescRaw) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next field's hash, wrapping on Int overflow. If
        // all five hashes were 1, the running result would be 1, 32, 993, 30784 and then 954305.
        var result = qrcodeUrl.hashCode()
        result = 31 * result + facebook.hashCode()
        result = 31 * result + whatsapp.hashCode()
        result = 31 * result + shareMsgTitleRaw.hashCode()
        result = 31 * result + shareMsgDescRaw.hashCode()
        return result
    }

    override fun toString(): String {
        return "ShareMsgs(qrcodeUrl=$qrcodeUrl, facebook=$facebook, whatsapp=$whatsapp, shareMsgTitleRaw=$shareMsgTitleRaw, shareMsgDescRaw=$shareMsgDescRaw)"
    }



}
