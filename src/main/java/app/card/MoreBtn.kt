/*
 * Describes a slider's "more" button: its label, value, url and an optional ListModal it can open.
 */
package app.card

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class MoreBtn(
    @SerializedName("show_word") val show_word: String?,
    @SerializedName("value") val value: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("ListModal") val listModal: ListModal?,
) : Parcelable
