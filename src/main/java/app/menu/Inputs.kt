/*
 * Holds a fixed set of string values under the JSON keys named in each annotation. Gson reads and
 * writes them, and Parcelize lets the object travel in Android Bundles or Intents.
 */
package app.menu

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Only mainType is a var, so it alone can be reassigned after construction. mainType,
 * mobilePageChannel and locations accept null, while the other six must be given as strings.
 */
@Parcelize
data class Inputs(
    @SerializedName("action") val action: String,
    @SerializedName("buyRent") val buyRent: String,
    @SerializedName("mainType") var mainType: String?,
    @SerializedName("mobilePageChannel") val mobilePageChannel: String?,
    @SerializedName("locations") val locations: String?,
    @SerializedName("OAID") val oAID: String,
    @SerializedName("PHPSESSID") val pHPSESSID: String,
    @SerializedName("cat") val cat: String,
    @SerializedName("p_m_select") val pMSelect: String,
) : Parcelable
