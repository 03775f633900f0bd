/*
 * Holds the reminder texts and form titles for a furniture item, read from a Klaxon JSON object.
 * The backing fields are private constructor properties of a data class, so the generated equals,
 * hashCode and copy cover all twelve fields. Read-only getters expose ten of them. The class
 * implements Serializable so instances can go through Java serialization.
 */
package com.torsavio.hse28_2.furniture.Model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import java.io.Serializable

/**
 * Every property defaults to null. That gives the no-argument constructor the JSON constructor
 * delegates to.
 */
data class FurnitureNotes (
        private var remind_care_money: String? = null, private var remind_contact_hidden_for_some_reasons: String? = null, private var remind_contact_hidden_for_sold_item: String? = null,
        private var remind_item_ishidden: String? = null, private var remind_owner_item_edit: String? = null, private var remind_owner_hismsg_note: String? = null, private var remind_buyer_hismsg_note: String? = null,
        private var remind_notes_title: String? = null,
        private var remind_notes: List<String>? = null,
        private var complaint_form_title: String? = null,
        private var comment_form_title: String? = null,
        private var comment_complaint_form_title: String? = null
) : Serializable {
    /**
     * Each getter only returns its private backing field, so callers cannot change the values. The
     * remind_item_ishidden and remind_owner_item_edit fields have no getter here.
     */
    val remindCareMoney: String?
        get() = remind_care_money
    val remindContactHiddenForSomeReasons: String?
        get() = remind_contact_hidden_for_some_reasons
    val remindContactHiddenForSoldItem: String?
        get() = remind_contact_hidden_for_sold_item
    val remindOwnerHismsgNote: String?
        get() = remind_owner_hismsg_note
    val remindBuyerHismsgNote: String?
        get() = remind_buyer_hismsg_note
    val remindNotesTitle: String?
        get() = remind_notes_title

    val remindNotes: List<String>?
        get() = remind_notes
    val complaintFormTitle: String?
        get() = complaint_form_title
    val commentFormTitle: String?
        get() = comment_form_title
    val commentComplaintFormTitle: String?
        get() = comment_complaint_form_title

    /**
     * Replaces the generated data class toString and lists all twelve fields, including the two
     * without getters.
     */
    override fun toString(): String {
        return "FurnitureMenu_NotesForDetail(remind_care_money=$remind_care_money, remind_contact_hidden_for_some_reasons=$remind_contact_hidden_for_some_reasons, remind_contact_hidden_for_sold_item=$remind_contact_hidden_for_sold_item, remind_item_ishidden=$remind_item_ishidden, remind_owner_item_edit=$remind_owner_item_edit, remind_owner_hismsg_note=$remind_owner_hismsg_note, remind_buyer_hismsg_note=$remind_buyer_hismsg_note, remind_notes_title=$remind_notes_title, remind_notes=$remind_notes, complaint_form_title=$complaint_form_title, comment_form_title=$comment_form_title, comment_complaint_form_title=$comment_complaint_form_title)"
    }

    /**
     * A null or empty object returns right after delegation, leaving every field null, remindNotes
     * included.
     */
    constructor(data: JsonObject?) : this() {
        if (data == null || data.isEmpty()) return
        // Each field is read from the JSON key with the same name. What a missing key yields
        // depends on jsonValueAsString.
        remind_care_money = data.jsonValueAsString("remind_care_money")
        remind_contact_hidden_for_some_reasons = data.jsonValueAsString("remind_contact_hidden_for_some_reasons")
        remind_contact_hidden_for_sold_item = data.jsonValueAsString("remind_contact_hidden_for_sold_item")
        remind_item_ishidden = data.jsonValueAsString("remind_item_ishidden")
        remind_owner_item_edit = data.jsonValueAsString("remind_owner_item_edit")
        remind_owner_hismsg_note = data.jsonValueAsString("remind_owner_hismsg_note")
        remind_buyer_hismsg_note = data.jsonValueAsString("remind_buyer_hismsg_note")
        remind_notes_title = data.jsonValueAsString("remind_notes_title")
        // Copies the JSON array element by element into a new mutable list. A missing array leaves
        // that list empty rather than null, so after a non-empty object remindNotes is never null.
        remind_notes = mutableListOf<String>().apply { data.array<String>("remind_notes")?.forEach { add(it) } }
        comment_form_title = data.jsonValueAsString("comment_form_title")
        complaint_form_title = data.jsonValueAsString("complaint_form_title")
        comment_complaint_form_title = data.jsonValueAsString("comment_complaint_form_title")

    }
}
