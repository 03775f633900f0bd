package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class PropertyCompanyContact(var contact_id: String? = null
                                  , var contact_mode: String? = null
                                  , var contact_name: String? = null
                                  , var contact_name_eng: String? = null
                                  , var contact_phone_1: String? = null
                                  ) {

    // Two contacts are equal when their ids match
    override fun equals(other: Any?): Boolean {
        // Equality looks only at contact_id, so two contacts that both have a null id compare
        // equal. hashCode also looks only at contact_id, so equal contacts hash
        // the same in sets and maps.
        if (other != null && other is PropertyCompanyContact) {
            return contact_id == other.contact_id

        }
        return false
    }

    override fun hashCode(): Int {
        return contact_id?.hashCode() ?: 0
    }

    constructor(data: JsonObject?) : this() {
        // Any key that is absent is left as whatever jsonValueAsString returns for it.
        if (data != null && !data.isEmpty()) {

            contact_id = jsonValueAsString(data, "contact_id")
            contact_mode = jsonValueAsString(data, "contact_mode")
            contact_name = jsonValueAsString(data, "contact_name")
            contact_name_eng = jsonValueAsString(data, "contact_name_eng")
            contact_phone_1 = jsonValueAsString(data, "contact_phone_1")

        } else {
            // This builds a separate empty instance and throws it away. On null or empty input,
            // this object keeps the null defaults from this().
            PropertyCompanyContact()
        }
    }

}
