/*
 * Holds fax, telephone, WhatsApp and email strings as built-in defaults, optionally replaced from
 * a Klaxon or org.json object, and exposes them through getters.
 */
package contact

import com.beust.klaxon.JsonObject
import org.json.JSONObject

class ContactInfo {

    /**
     * These initial values are what the no-argument constructor keeps and what the Klaxon
     * constructor leaves for absent keys.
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
        // Each field keeps its default when its key is absent.
        if (data.get("fax") != null) {
            // The value is turned into text with toString, so a non-string JSON value is stored in
            // its printed form.
            fax =  data.get("fax").toString()
        }
        if (data.get("tel") != null) {
            tel =  data.get("tel").toString()
        }
        if (data.get("whatsapp") != null) {
            whatsapp = data.get("whatsapp").toString()
        }
        if (data.get("email") != null) {
            email = data.get("email").toString()
        }
    }


    /**
     * Unlike the Klaxon constructor, this one overwrites all four fields, because optString
     * returns the empty string for an absent key instead of keeping the default.
     */
    constructor(data : JSONObject) {
        fax = data.optString("fax")
        tel = data.optString("tel")
        whatsapp = data.optString("whatsapp")
        email = data.optString("email")
    }
}
