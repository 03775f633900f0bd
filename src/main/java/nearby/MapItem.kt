package nearby

import com.google.gson.annotations.SerializedName
import listing.model.CoverPic

/**
 * One nearby place or estate of the estate page's findNearBy answer (a list per facility type).
 * estate is set for an estate, whose picture is its thumbnail.
 */
data class MapItem(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("distance")
    val distance: String? = null,
    @SerializedName("estate")
    val estate: CoverPic? = null
)
