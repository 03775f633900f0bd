/*
 * Gson fills this Parcelable from the JSON keys Counter and RoomTypes; the room type list is null
 * when RoomTypes is absent.
 */
package app.listing3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class SortByRoomType (

        @SerializedName("Counter") val counter: UnitCounter,
        @SerializedName("RoomTypes") val roomTypes: List<RoomType>?
): Parcelable
