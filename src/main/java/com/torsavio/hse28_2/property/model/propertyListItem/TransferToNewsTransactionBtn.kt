/*
 * Holds a button's label, link and value read from JSON; every field is nullable, so callers must
 * handle each missing key.
 */
package com.torsavio.hse28_2.property.model.propertyListItem

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class TransferToNewsTransactionBtn (
    @SerializedName("show_word")
    val showWord: String?,

    @SerializedName("url")
    val url: String?,

    @SerializedName("value")
    val value: String?
): Parcelable
