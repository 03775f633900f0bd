/*
 * Btn2 is a Gson-mapped, Parcelable record whose four JSON keys are all nullable, so any may be
 * absent and arrive as null.
 */
package app.menu

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Btn2(
    @SerializedName("show_word")
    val showWord: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("currency")
    val currency: String?,
    @SerializedName("ListModal")
    val listModal: ListModal?,
) : Parcelable
