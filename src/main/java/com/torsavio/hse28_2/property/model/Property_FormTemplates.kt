/*
 * Holds one saved form template as five nullable strings read from a Klaxon JsonObject by the
 * secondary constructor, with equality and hashing decided by templateid alone.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

public data class PropertyFormTemplates (
    var templateid : String? = null,
    var name : String? = null,
    var form_data : String? = null,
    var landlordagent : String? = null,
    var template_adid : String? = null,

    ){
    /**
     * A null or empty object leaves all five fields null; otherwise each is read with
     * jsonValueAsString under the key of the same name, with form_data kept as a plain string.
     */
    constructor(data: JsonObject?) : this() {
        if(data != null && !data.isEmpty()){
            templateid = data.jsonValueAsString("templateid")
            name = data.jsonValueAsString("name")
            form_data = data.jsonValueAsString("form_data")
            landlordagent = data.jsonValueAsString("landlordagent")
            template_adid = data.jsonValueAsString("template_adid")
        } else {
            PropertyFormTemplates()
        }
    }

    /**
     * Templates are equal when their templateid values match; two with null ids are equal.
     * hashCode uses templateid only.
     */
    override fun equals(other: Any?): Boolean {
        return other is PropertyFormTemplates && templateid == other.templateid
    }

    override fun hashCode(): Int {
        return templateid?.hashCode() ?: 0
    }
}
