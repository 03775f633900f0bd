/*
 * A button list with the default selection; btns is nullable because the Btns key may be absent.
 */
package app.chart2

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ChartButtons(
    @SerializedName("Btns")
    val btns: List<Btn>?,
    @SerializedName("defaultSelect")
    val defaultSelect: String
) : Parcelable
