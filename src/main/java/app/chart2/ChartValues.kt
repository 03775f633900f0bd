/*
 * One chart point; value stays a string, so any numeric parsing falls to callers.
 */
package app.chart2

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ChartValues(
    @SerializedName("title")
    val title: String,
    @SerializedName("value")
    val value: String
) : Parcelable
