/*
 * Gson maps a JSON unit entry into this Parcelable: a counter, room-type and unit info, and a
 * nested list of Unit2, with the JSON key "roomType" filling unitRoomType.
 */
package app.listing3

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class RoomUnit(
    @SerializedName("Counter")
    val counter: UnitCounter,
    @SerializedName("roomType")
    val unitRoomType: UnitRoomType,
    @SerializedName("unitInfo")
    val unitInfo: UnitInfo,
    @SerializedName("Units")
    val units: List<Unit2>
) : Parcelable
