/*
 * Describes one recorded change to an ad, with its owner, change mode, old and new prices, update
 * time and a nested detail object; Gson fills it from one element of ChangeLogItems.
 */
package changelog

import com.google.gson.annotations.SerializedName

data class ChangeLogItem(
    @SerializedName("ad_id")
    val adId: String,
    @SerializedName("ad_owner")
    val adOwner: String,
    @SerializedName("big4_agent")
    val big4Agent: String,
    @SerializedName("ChangeLogItemDetail")
    val changeLogItemDetail: ChangeLogItemDetail,
    @SerializedName("change_mode")
    val changeMode: String,
    @SerializedName("fromprice")
    val fromprice: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("toprice")
    val toprice: String,
    @SerializedName("updated_time")
    val updatedTime: String
)
