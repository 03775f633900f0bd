/*
 * Gson fills this table entry from JSON; Parcelize makes it Parcelable.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * subValues is parceled with writeValue, so it must hold types a Parcel can write.
 */
@Parcelize
data class AboutInfoTablePairsItem(
    @SerializedName("key")
    val key: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("subValues")
    val subValues: @RawValue Any?,
    @SerializedName("value")
    val value: String
):

    Parcelable
