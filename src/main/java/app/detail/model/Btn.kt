package app.detail.model

import com.google.gson.annotations.SerializedName

/**
 * Gson binds each field by its serialized key, so both "default_selected" and "defaultSelect" are
 * read; any may be null when absent.
 */
data class Btn(
    @SerializedName("appPointer")
    val appPointer: Any?,
    @SerializedName("default_selected")
    val defaultSelected: Boolean?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("value")
    val value: String?,

    @SerializedName("defaultSelect")
    val defaultSelect: String?,
    @SerializedName("Btns")
    val btns: List<Btn?>?
)

/** The EPI page buttons (learn more, historical data, more estates) are chart buttons. */
typealias ChartButton = Btn
