/*
 * One button read from JSON by Gson's serialized names, where only desc may be null; Parcelize
 * generates its Parcelable code.
 */
package app.chart2

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Btn(
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("name")
    val name: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("value")
    val value: String
) : Parcelable
