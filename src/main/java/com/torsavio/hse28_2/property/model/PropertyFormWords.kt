/*
 * Holds the text labels for a property form, one nullable string per label, each keyed in JSON by
 * the property's own name. The secondary constructor copies each label out of a Klaxon JsonObject.
 * Equality and hashing are overridden to depend on ad_maintype alone, so in sets or as map keys
 * instances act as one entry per main type, and every other label is ignored when comparing.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class PropertyFormWords(var ad_maintype:String? = null,
                             var main_content_list_estate_name:String? = null,
                             var main_content_list_estate_age: String? = null,
                             var main_content_list_use_selection_header: String? = null,
                             var main_content_list_self_input_catname: String? = null,
                             var main_content_list_use_selection_box_catname: String? = null,
                             var main_content_list_self_input_catname_remind: String? = null,
                             var main_content_list_estatenames: String? = null,
                             var main_content_unit_direction: String? = null,
                             var main_content_list_room: String? = null,
                             var main_content_list_nooftoilet: String? = null,
                             var main_content_rental_free_market_word: String? = null,
                             var main_content_rental_whitegreenform: String? = null,
                             var main_content_kitchen_type_title: String? = null,
                             var main_content_kitchen_cooking_mode_title: String? = null
                             ){

    constructor(data: JsonObject?): this() {
        // With null or empty data no key is read and every label stays null.
        if (data != null && !data.isEmpty()) {
            ad_maintype = data.jsonValueAsString("ad_maintype")
            main_content_list_estate_name = data.jsonValueAsString("main_content_list_estate_name")
            main_content_list_estate_age = data.jsonValueAsString("main_content_list_estate_age")
            main_content_list_use_selection_header = data.jsonValueAsString("main_content_list_use_selection_header")
            main_content_list_self_input_catname = data.jsonValueAsString("main_content_list_self_input_catname")
            main_content_list_use_selection_box_catname = data.jsonValueAsString("main_content_list_use_selection_box_catname")
            main_content_list_self_input_catname_remind = data.jsonValueAsString("main_content_list_self_input_catname_remind")
            main_content_list_estatenames = data.jsonValueAsString("main_content_list_estatenames")
            main_content_unit_direction = data.jsonValueAsString("main_content_unit_direction")
            main_content_list_room = data.jsonValueAsString("main_content_list_room")
            main_content_list_nooftoilet = data.jsonValueAsString("main_content_list_nooftoilet")
            main_content_rental_free_market_word = data.jsonValueAsString("main_content_rental_free_market_word")
            main_content_rental_whitegreenform = data.jsonValueAsString("main_content_rental_whitegreenform")
            // These two labels are read with Klaxon's string() instead of the jsonValueAsString
            // helper used for the other thirteen.
            main_content_kitchen_type_title = data.string("main_content_kitchen_type_title")
            main_content_kitchen_cooking_mode_title = data.string("main_content_kitchen_cooking_mode_title")
        } else {
            PropertyFormWords()
        }
    }

    // Two entries are equal when their ad main types match
    override fun equals(other: Any?): Boolean {
        // This replaces the data class's generated comparison. Two forms with different labels but
        // the same ad_maintype are equal, and two forms whose ad_maintype is null are equal as
        // well.
        if (other != null && other is PropertyFormWords) {
            return ad_maintype == other.ad_maintype
        }
        return false
    }

    /**
     * Hashes only ad_maintype, so objects that compare equal share a hash, and a null main type
     * hashes to 0.
     */
    override fun hashCode(): Int {
        return ad_maintype?.hashCode() ?: 0
    }
}
