/*
 * Gson-mapped, Parcelable monthly change record. diff is parsed as an Int, while currentMonth,
 * diffAbs and percentage stay strings as received.
 */
package estate.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class WeightedAverageIndexNumberCal(@SerializedName("current_month") val currentMonth: String,
                                         @SerializedName("diff") val diff: Int,
                                         @SerializedName("diff_abs") val diffAbs: String,
                                         @SerializedName("percentage") val percentage: String): Parcelable
