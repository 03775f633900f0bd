/*
 * Carries optional keyed values. Gson maps each field to the JSON name in its annotation, and
 * Parcelize makes the object parcelable so it can pass between Android components.
 */
package app.menu

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every field defaults to null, so callers set only the keys they need through named arguments.
 * Gson's default settings leave null fields out of the JSON. isReturnNewmenu is the only Int
 * field; the rest are strings.
 */
@Parcelize
data class InputsFollow(
    @SerializedName("mainType") val mainType: String? = null,
    @SerializedName("buyRent") val buyRent: String? = null,
    @SerializedName("cat_ids") val catIds: String? = null,
    @SerializedName("is_return_newmenu") val isReturnNewmenu: Int? = null,
    @SerializedName("mobilePageChannel") val mobilePageChannel: String? = null,
    @SerializedName("search_words_thing") val searchWordsThing: String? = null,
    @SerializedName("plan_id") val planId: String? = null,
    @SerializedName("sortBy") val sortBy: String? = null,
    @SerializedName("propertyDoSearchVersion") val propertyDoSearchVersion: String? = null,
    @SerializedName("price") val price: String? = null,
    @SerializedName("district_id") val districtId: String? = null,
    @SerializedName("size") val size: String? = null
) : Parcelable
