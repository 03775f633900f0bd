/*
 * FloorPlan2 gathers optional block and floor lists, layout and parking entries, and an optional
 * block name from capitalised JSON keys.
 */
package app.floorplan.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelling works only while Block2, Floor and Value stay Parcelable.
 */
@Parcelize
data class FloorPlan2(
    @SerializedName("Blocks")
    val Blocks: List<Block2>?,
    @SerializedName("Floors")
    val Floors: List<Floor>?,
    @SerializedName("Layout")
    val Layout: Value,
    @SerializedName("ParkingSpace")
    val ParkingSpace: Value,
    @SerializedName("block_name")
    val blockName: String?
) : Parcelable
