/*
 * Models a modal with a header and a nullable list of ButtonInfo buttons, parsed from JSON.
 */
package app.card

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ListModal(
    @SerializedName("header") val header: String?,
    @SerializedName("ListBtns") val listBtns: List<ButtonInfo>?,
) : Parcelable
