/*
 * Gson fills these six counters from the furniture JSON object of a member status; each count is
 * declared as a non-null String, not a number.
 */
package api.model

import com.google.gson.annotations.SerializedName

data class Furniture(
    @SerializedName("count_active_normal")
    val countActiveNormal: String,
    @SerializedName("count_active_vip")
    val countActiveVip: String,
    @SerializedName("count_all")
    val countAll: String,
    @SerializedName("count_all_withdelete")
    val countAllWithdelete: String,
    @SerializedName("count_expired")
    val countExpired: String,
    @SerializedName("count_onhold")
    val countOnhold: String
)
