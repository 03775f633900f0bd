/*
 * Parcelable holder for the nullable add_word value, carried by AskNowLink as attrFields.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class AttrFields(
    @SerializedName("add_word")
    val addWord: String?
) : Parcelable
