/*
 * Gson maps a JSON room type's id and two name strings into this Parcelable.
 */
package app.listing3

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class RoomTypeInfo(
    @SerializedName("id")
    val id: String,
    @SerializedName("roomTypeName")
    val roomTypeName: String,
    @SerializedName("roomTypeNameWithUnitNum")
    val roomTypeNameWithUnitNum: String
) : Parcelable
