/*
 * Holds one seller contact read from a Klaxon JSON object, with value equality over its seven
 * properties. The JSON constructor reads the top-level keys first. If the name proves unusable, it
 * rereads most fields from keys prefixed chair_contact_. Setters are private, so values are
 * assigned only during construction.
 */
package com.torsavio.hse28_2.furniture.Model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

class FurnitureContact {
    var name: String? = ""
        private set
    var nameEng: String? = ""
        private set
    var phone: String? = ""
        private set
    var phoneHidden: Boolean? = false
        private set
    var whatsapp: Boolean? = false
        private set
    var sms: Boolean? = false
        private set
    var defaultMessage: String? = ""
        private set

    constructor(name: String? = null, name_eng: String? = null, phone: String? = null, phone_hidden: Boolean? = null, whatsapp: Boolean? = null, sms: Boolean? = null, default_message: String? = null) {}

    /**
     * Compares all seven properties with Kotlin's null-aware !=. These are the same fields that
     * hashCode combines, so contacts that are equal also hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is FurnitureContact) return false

        val contact = other

        if (name != contact.name) return false
        if (nameEng != contact.nameEng) return false
        if (phone != contact.phone) return false
        if (phoneHidden != contact.phoneHidden) return false
        if (whatsapp != contact.whatsapp) return false
        if (sms != contact.sms) return false
        if (defaultMessage != contact.defaultMessage) return false

        return true
    }

    /**
     * Folds the seven property hashes with the multiplier 31, using 0 for null, and Int overflow
     * wraps silently. For example, a name hashing to 1 with every other property null gives 31^6 =
     * 887503681.
     */
    override fun hashCode(): Int {
        var i: Int
        i = (name?.hashCode() ?: 0) * 31
        i += nameEng?.hashCode() ?: 0
        i *= 31
        i += phone?.hashCode() ?: 0
        i *= 31
        i += phoneHidden?.hashCode() ?: 0
        i *= 31
        i += whatsapp?.hashCode() ?: 0
        i *= 31
        i += sms?.hashCode() ?: 0
        i *= 31
        i += defaultMessage?.hashCode() ?: 0
        return i
    }

    override fun toString(): String {
        return "Furniture_Contact(name=$name, name_eng=$nameEng, phone=$phone, phone_hidden=$phoneHidden, whatsapp=$whatsapp, sms=$sms, default_message=$defaultMessage)"
    }



    constructor(data: JsonObject?) {
        // A null or empty object leaves the defaults of empty strings and false flags.
        if (data == null || data.isEmpty()) return
        name = data.jsonValueAsString("name")
        nameEng = data.jsonValueAsString("name_eng")
        phone = data.jsonValueAsString("phone")
        // A flag is true only when the helper returns exactly "1"; any other result, null
        // included, gives false.
        phoneHidden = data.jsonValueAsString("phone_hidden") == "1"
        whatsapp = data.jsonValueAsString("whatsapp") == "1"
        sms = data.jsonValueAsString("sms") == "1"
        defaultMessage = data.jsonValueAsString("default_message")
        // Falls back when the name is null, empty or contains "null". The sms and defaultMessage
        // fields are not reread, so they keep their top-level values. Fallback values replace the
        // first ones even if they are empty themselves.
        if (name == null || name?.length == 0 || name?.contains("null") == true) {
            name = data.jsonValueAsString("chair_contact_name")
            nameEng = data.jsonValueAsString("chair_contact_name_eng")
            phone = data.jsonValueAsString("chair_contact_phone")
            phoneHidden = data.jsonValueAsString("chair_contact_phone_hidden") == "1"
            whatsapp = data.jsonValueAsString("chair_contact_whatsapp") == "1"
        } //if name data empty
    } //init (data)

} //class
