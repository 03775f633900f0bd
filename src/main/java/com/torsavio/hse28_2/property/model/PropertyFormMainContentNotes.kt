/*
 * Builds the form note holding remind_catname_selfinput from a Klaxon JsonObject, and a null or
 * empty object leaves that field null.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class PropertyFormMainContentNotes(var remind_catname_selfinput:String? = null){

    constructor(data: JsonObject?): this() {
        if (data != null && !data.isEmpty()) {
            remind_catname_selfinput = data.jsonValueAsString("remind_catname_selfinput")
        } else {
            PropertyFormMainContentNotes()
        }
    }
}
