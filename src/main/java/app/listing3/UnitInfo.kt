/*
 * Identifies one unit by block, unit names and a room type ID, each kept as the string Gson reads
 * from JSON.
 */
package app.listing3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * blockAndUnitName is stored as sent, not joined here from blockName and unitName.
 */
@Parcelize
data class UnitInfo (

        @SerializedName("block") val block: String,
        @SerializedName("blockAndUnitName") val blockAndUnitName: String,
        @SerializedName("blockName") val blockName: String,
        @SerializedName("roomtypeID") val roomtypeID: String,
        @SerializedName("unitName") val unitName: String
): Parcelable
