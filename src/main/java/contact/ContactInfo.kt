package contact

import com.beust.klaxon.JsonObject
import org.json.JSONObject

class ContactInfo {

    /**
     * Defaults kept when the no-argument constructor is used; the JSONObject constructor
     * overwrites all four.
     */
    private var fax = "852-00000000 / 852-00000001"
    private var tel = "852-00000002"
    private var whatsapp= "852-00000003"
    private var email = "contact@company.example"

    constructor(){


    }
    fun getEmail():String {
        return email
    }

    fun getFax():String {
        return fax
    }
    fun getTel():String {
        return tel
    }
    fun getWhatsapp():String {
        return whatsapp
    }

    constructor(data:JsonObject) {
        // Only fax keeps its default when the key is absent; tel, whatsapp and email are read
        // unconditionally, so a missing key yields whatever toString gives on null.
        if (data.get("fax") != null) {
            fax =  data.get("fax").toString()
        }
        tel =  data.get("tel").toString()
        whatsapp = data.get("whatsapp").toString()
        email = data.get("email").toString()
    }


    constructor(data : JSONObject) {
        // optString returns an empty string for a missing key, so no default survives this
        // constructor.
        fax = data.optString("fax")
        tel = data.optString("tel")
        whatsapp = data.optString("whatsapp")
        email = data.optString("email")
    }
}
