/*
 * Carries a show_word, value and url read from JSON; @Parcelize lets instances travel inside a
 * Bundle or Intent.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.detailRender

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Question(
    @SerializedName("show_word")
    val show_word: String,
    @SerializedName("value")
    val value: String,
    @SerializedName("url")
    val url: String,
): Parcelable
