/*
 * Wraps the single add_word string that AskNowLink reads from its attr_fields object.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.detailRender

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class AttrFields(
    @SerializedName("add_word")
    val addWord: String?
) : Parcelable
