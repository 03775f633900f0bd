/*
 * Gson model of search inputs, where buyRent is declared non-null while locations, mainTypes and
 * mobilePageChannel may be null.
 */
package app.model2

import com.google.gson.annotations.SerializedName

data class Inputs(
    @SerializedName("locations")
    val locations: String?,
    @SerializedName("buyRent")
    val buyRent: String,
    @SerializedName("mainTypes")
    val mainTypes: String?,
    @SerializedName("mobilePageChannel")
    val mobilePageChannel: String?
)
