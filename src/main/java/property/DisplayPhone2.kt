/*
 * Describes one displayable phone entry that Gson fills: call and WhatsApp numbers, full and short
 * display text, default web SMS and WhatsApp messages, and flags for SMS and WhatsApp support.
 * equals, hashCode and toString are written by hand over all eight fields. As a result, two
 * instances are equal only when every field matches.
 */
package property

import com.google.gson.annotations.SerializedName

class DisplayPhone2 {

    /**
     * Any lateinit field that the JSON leaves unset makes equals, hashCode and toString throw when
     * they read it.
     */
    @SerializedName("call")
    lateinit var call:String
    @SerializedName("callWhatsapp")
    lateinit var callWhatsapp:String
    @SerializedName("default_message_web_sms")
    lateinit var defaultMessageWebSms:String
    @SerializedName("default_message_web_whatsapp")
    lateinit var defaultMessageWebWhatsapp:String
    /**
     * hasSMS and haswhatsapp stay false when their keys are missing, because Gson builds the
     * object through the no-argument constructor, which runs these initializers.
     */
    @SerializedName("hasSMS")
    var hasSMS:Boolean = false
    @SerializedName("haswhatsapp")
    var haswhatsapp:Boolean = false
    @SerializedName("show")
    lateinit var show:String
    @SerializedName("showShort")
    lateinit var showShort:String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DisplayPhone2) return false

        if (call != other.call) return false
        if (callWhatsapp != other.callWhatsapp) return false
        if (defaultMessageWebSms != other.defaultMessageWebSms) return false
        if (defaultMessageWebWhatsapp != other.defaultMessageWebWhatsapp) return false
        if (hasSMS != other.hasSMS) return false
        if (haswhatsapp != other.haswhatsapp) return false
        if (show != other.show) return false
        if (showShort != other.showShort) return false

        return true
    }

    override fun hashCode(): Int {
        // The fields are folded in the same order that equals checks them. A field added to equals
        // must also be added here, so equal objects get the same hash.
        var result = call.hashCode()
        result = 31 * result + callWhatsapp.hashCode()
        result = 31 * result + defaultMessageWebSms.hashCode()
        result = 31 * result + defaultMessageWebWhatsapp.hashCode()
        result = 31 * result + hasSMS.hashCode()
        result = 31 * result + haswhatsapp.hashCode()
        result = 31 * result + show.hashCode()
        result = 31 * result + showShort.hashCode()
        return result
    }

    override fun toString(): String {
        return "DisplayPhone(call=$call, callWhatsapp=$callWhatsapp, defaultMessageWebSms=$defaultMessageWebSms, defaultMessageWebWhatsapp=$defaultMessageWebWhatsapp, hasSMS=$hasSMS, haswhatsapp=$haswhatsapp, show=$show, showShort=$showShort)"
    }


}
