/*
 * Describes a button read from JSON with its shown text, a url and a value. Each is nullable, so
 * callers must handle absent keys.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class TransferToNewsTransactionBtn(
    @SerializedName("show_word")
    val showWord: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("value")
    val value: String?
) : Parcelable
