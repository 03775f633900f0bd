/*
 * Nullable name and value pair that Gson parses and that is Parcelable, used for
 * Item.displayShowLangOrder.
 */
package ve

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class NameValue(
    @SerializedName("name")
    val name: String?,
    @SerializedName("value")
    val value: String?
):Parcelable
