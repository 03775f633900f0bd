/*
 * Carries one question entry as three strings, declared non-null, read from JSON by Gson and
 * passable as a Parcelable.
 */
package com.torsavio.hse28_2.property.model.Property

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
    val url: String
): Parcelable
