/*
 * Holds one comment record as mutable properties that all default to null or false: the author's
 * contact details and the comment_* fields. The secondary constructor fills it from a Klaxon
 * JsonObject by reading each key through jsonValueAsString. A null or empty object therefore
 * leaves every default in place. Because it is a data class, equality, hashCode, toString and copy
 * cover every property in the primary constructor.
 */
package com.torsavio.hse28_2.basic.controller.commentlist

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

/**
 * Every parameter has a default, so this() yields the all-null, all-false instance that the JSON
 * constructor starts from.
 */
data class Comment(
    var id: String? = null,
    var name: String? = null,
    var avatar: String? = null,
    var content: String? = null,
    var date: String? = null,
    var email: String? = null,
    var phone: String? = null,
    var whatsapp: Boolean = false,
    var wechat_id: String? = null,
    var phoneIsHidden: Boolean = false,
    var emailIsHidden: Boolean = false,
    var userid: String? = null,
    var comment_adid: String? = null,
    var comment_content: String? = null,
    var comment_date: String? = null,
    var comment_delete: Boolean = false,
    var comment_delete_buyer: Boolean = false,
    var comment_delete_itemowner: Boolean = false,
    var comment_email: String? = null,
    var comment_id: String? = null,
    var comment_ip: String? = null,
    var comment_name: String? = null,
    var comment_owner: String? = null,
    var comment_receiver: String? = null,
    var comment_phone: String? = null,
    var comment_wechat: String? = null,
    var comment_whatsapp: Boolean = false
) {

    // Fills the fields from a JSON object; flag fields are true when the value is "1".
    constructor(data: JsonObject?) : this()  {
        // A null object skips the whole block, so the instance keeps the defaults set by this().
        data?.let {
            // return@let leaves only the lambda, so an empty object also yields the defaults and
            // the constructor still completes normally.
            if (data.isEmpty()) return@let
            id = data.jsonValueAsString("id")
            name = data.jsonValueAsString("name")
            avatar = data.jsonValueAsString("avatar")
            content = data.jsonValueAsString("content")
            date = data.jsonValueAsString("date")
            email = data.jsonValueAsString("email")
            phone = data.jsonValueAsString("phone")
            // Only the exact string "1" counts as true; values such as "true", "0" or a null
            // result all give false.
            whatsapp = data.jsonValueAsString("whatsapp") == "1"
            wechat_id = data.jsonValueAsString("wechat_id")
            phoneIsHidden = data.jsonValueAsString("phoneIsHidden") == "1"
            emailIsHidden = data.jsonValueAsString("emailIsHidden") == "1"
            userid = data.jsonValueAsString("userid")
            comment_adid = data.jsonValueAsString("comment_adid")
            comment_content = data.jsonValueAsString("comment_content")
            comment_date = data.jsonValueAsString("comment_date")
            // The three delete flags are read independently of one another, and none of them
            // clears any other field.
            comment_delete = data.jsonValueAsString("comment_delete") == "1"
            comment_delete_buyer = data.jsonValueAsString("comment_delete_buyer") == "1"
            comment_delete_itemowner = data.jsonValueAsString("comment_delete_itemowner") == "1"
            comment_email = data.jsonValueAsString("comment_email")
            comment_id = data.jsonValueAsString("comment_id")
            comment_ip = data.jsonValueAsString("comment_ip")
            comment_name = data.jsonValueAsString("comment_name")
            comment_owner = data.jsonValueAsString("comment_owner")
            comment_receiver = data.jsonValueAsString("comment_receiver")
            comment_phone = data.jsonValueAsString("comment_phone")
            comment_wechat = data.jsonValueAsString("comment_wechat")
            comment_whatsapp = data.jsonValueAsString("comment_whatsapp") == "1"

        }
    }


}
