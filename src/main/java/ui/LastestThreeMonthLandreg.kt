package ui

import com.google.gson.annotations.SerializedName

/**
 * Both entries share the TitleDesc shape; the lastest spelling follows the JSON key and must stay.
 */
data class LastestThreeMonthLandreg(
    @SerializedName("landreg")
    private val landreg: TitleDesc,
    @SerializedName("lastest_3_month")
    private val lastest3Month: TitleDesc
)
