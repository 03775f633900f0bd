/*
 * Value pairs an integer exists field with a PDF path, and FloorPlan2 uses it for both Layout and
 * ParkingSpace.
 */
package app.floorplan.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Value(
    @SerializedName("exists")
    val exists: Int,
    @SerializedName("pdf_path")
    val pdf_path: String
) : Parcelable
