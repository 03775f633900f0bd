/*
 * Pairs an optional header with an optional list of Btn2 entries, mapped by Gson and made
 * parcelable.
 */
package app.menu

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ListModal(
    @SerializedName("header") val header: String?,
    @SerializedName("ListBtns") val listBtns: List<Btn2>?
) : Parcelable
