/*
 * Gson maps a JSON node into this Parcelable: a counter, name info, room-type details, a list of
 * RoomUnit entries and a list of index strings.
 */
package app.listing3

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class Name(
    @SerializedName("Counter")
    val counter: UnitCounter,
    @SerializedName("nameInfo")
    val nameInfo: NameInfo,
    @SerializedName("roomType")
    val nameRoomType: NameRoomType,
    @SerializedName("Units")
    val units: List<RoomUnit>,
    @SerializedName("_valueIndex")
    val valueIndex: List<String>
) : Parcelable
