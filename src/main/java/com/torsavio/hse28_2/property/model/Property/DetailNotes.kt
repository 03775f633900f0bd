/*
 * Groups the remind_notes list with four title and text strings, each filled by Gson from its
 * snake_case JSON key; @Parcelize writes all five properties, including the list, to a Parcel.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class DetailNotes (
    @SerializedName("remind_notes") val remindNotes: List<String>,
    @SerializedName("remind_notes_title") val remindNotesTitle: String,
    @SerializedName("complaint_form_title") val complaintFormTitle: String,
    @SerializedName("comment_form_title") val commentFormTitle: String,
    @SerializedName("remind_price_plus") val remindPricePlus: String
): Parcelable
