package nearby

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/** One facility group of a NearbyMapMenu (its name and icon type). */
@Parcelize
data class MenuGroup(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("icon")
    val icon: String? = null,
    // The group's places (name, address, distance).
    @SerializedName("entries")
    val entries: @RawValue List<MapItem?>? = null
) : Parcelable
