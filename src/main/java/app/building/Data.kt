/*
 * One building unit read by Gson. Every field, even the valuation flag and both area values, is a
 * String, so callers parse them themselves.
 */
package app.building

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("unit_id") val unitId: String,
    @SerializedName("unit_name") val unitName: String,
    @SerializedName("can_do_valuation") val canDoValuation: String,
    @SerializedName("unit_act_area") val unitActArea: String,
    @SerializedName("unit_area") val unitArea: String
)
