/*
 * Pairs two TitleDesc values that Gson reads from the keys landreg and lastest_3_month.
 */
package ui

import com.google.gson.annotations.SerializedName

data class LastestThreeMonthLandreg(
    @SerializedName("landreg")
    val landreg: TitleDesc,
    @SerializedName("lastest_3_month")
    val lastest3Month: TitleDesc
)
