package bigfour

import com.google.gson.annotations.SerializedName

/**
 * What an agency's own property number finds (form_action getDatafromBig4Website): the estate it
 * is in and the unit's areas, or a message when the number finds nothing.
 */
data class BigFourEstate(
    @SerializedName("cat_id") val catId: String? = null,
    @SerializedName("catname") val catname: String? = null,
    @SerializedName("ad_buildarea") val buildarea: String? = null,
    @SerializedName("ad_salearea") val salearea: String? = null,
    @SerializedName("msg") val msg: String? = null,
)
