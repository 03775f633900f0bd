/*
 * Fills six nullable note strings from a Klaxon JsonObject through the secondary constructor,
 * reading each one under a key equal to its property name, while the primary constructor sets them
 * directly.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class PropertyFormTypeNotes(
var remind_to_agency_register:String? = null,
var newlots_must_true:String? = null,
var terms_and_conditions_html:String? = null,
var price_plus_notes:String? = null,
var price_negotiable_notes:String? = null,
var ad_negotiable_reminder_str:String? = null){

    constructor(data: JsonObject?): this() {
        // With null or empty data no key is read, so all six fields keep their null defaults.
        if (data != null && !data.isEmpty()) {
            remind_to_agency_register = data.jsonValueAsString("remind_to_agency_register")
            newlots_must_true = data.jsonValueAsString("newlots_must_true")
            terms_and_conditions_html = data.jsonValueAsString("terms_and_conditions_html")
            price_plus_notes = data.jsonValueAsString("price_plus_notes")
            price_negotiable_notes = data.jsonValueAsString("price_negotiable_notes")
            ad_negotiable_reminder_str = data.jsonValueAsString("ad_negotiable_reminder_str")
        } else {
            PropertyFormTypeNotes()
        }
    }
}
