/*
 * Carries the reminder notes and the complaint, comment and price-reminder texts of a property
 * list item, mapped by Gson from the named JSON keys and made parcelable by Parcelize for passing
 * between Android components.
 */
package com.torsavio.hse28_2.property.model.propertyListItem

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Notes(
    @SerializedName("remind_notes")
    val remindNotes: List<String>,
    @SerializedName("remind_notes_title")
    val remindNotesTitle: String,
    @SerializedName("complaint_form_title")
    val complaintFormTitle: String,
    @SerializedName("comment_form_title")
    val commentFormTitle: String,
    @SerializedName("remind_price_plus")
    val remindPricePlus: String
): Parcelable
