package nearby

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The nearby-facilities map menu of a property or estate detail (detail_nearby_map_menu). */
@Parcelize
data class NearbyMapMenu(
    @SerializedName("groups")
    val groups: List<MenuGroup?>? = null
) : Parcelable
