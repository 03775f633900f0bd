/*
 * Floor pairs a floor label with its PDF path, parsed by Gson and Parcelable.
 */
package app.floorplan.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Floor(
    @SerializedName("floor")
    val floor: String,
    @SerializedName("pdf_path")
    val pdf_path: String
) : Parcelable
