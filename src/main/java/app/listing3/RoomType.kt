/*
 * Gson maps a JSON room-type group into this Parcelable: its info, a counter, two integer settings
 * and a list of Name entries that may be null.
 */
package app.listing3

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class RoomType(
    @SerializedName("Counter")
    val counter: UnitCounter,
    @SerializedName("defaultRoomTypeShow")
    val defaultRoomTypeShow: Int,
    @SerializedName("Names")
    val names: List<Name>?,
    @SerializedName("RoomTypeInfo")
    val roomTypeInfo: RoomTypeInfo,
    @SerializedName("showMoreBtn")
    val showMoreBtn: Int
) : Parcelable
