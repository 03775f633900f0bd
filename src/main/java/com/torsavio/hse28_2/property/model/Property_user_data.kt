package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class Property_user_data(var user_id:String? = null,
                            var user_name:String? = null,
                            var user_email: String? = null,
                            var user_garvinex: String? = null
){

    /**
     * Null or empty input keeps all four fields null.
     */
    constructor(data: JsonObject?): this() {
        if (data != null && !data.isEmpty()) {
            user_id = data.jsonValueAsString("user_id")
            user_name = data.jsonValueAsString("user_name")
            user_email = data.jsonValueAsString("user_email")
            user_garvinex = data.jsonValueAsString("user_garvinex")
        } else {
            Property_user_data()
        }
    }

    // Two entries are equal when their user ids match
    override fun equals(other: Any?): Boolean {
        // Only user_id is compared; name, email and garvinex are ignored, so two entries with null
        // ids count as equal.
        if (other != null && other is Property_user_data) {
            return user_id == other.user_id
        }
        return false
    }

    override fun hashCode(): Int {
        return user_id?.hashCode() ?: 0
    }

}
