/*
 * Describes a button decoded from JSON, holding its shown label, a value and a target URL, and is
 * Parcelable.
 */
package app.home

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class InvestmentBtn(
    @SerializedName("show_word")
    val showWord: String,
    @SerializedName("value")
    val value: String,
    @SerializedName("url")
    val url: String
): Parcelable
