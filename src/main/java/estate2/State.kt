/*
 * Maps a flat JSON object of eleven string fields through Gson, at the bottom of the Estate to Cat
 * to State nesting.
 */
package estate2

import com.google.gson.annotations.SerializedName

/**
 * stateCatid and stateEstateid are plain string values that this code never resolves to Cat or
 * Estate objects. The name key is mapped separately from state_name.
 */
data class State(
    @SerializedName("state_catid")
    val stateCatid: String,
    @SerializedName("state_estateid")
    val stateEstateid: String,
    @SerializedName("state_geoaddr")
    val stateGeoaddr: String,
    @SerializedName("state_geoaddr_eng")
    val stateGeoaddrEng: String,
    @SerializedName("state_id")
    val stateId: String,
    @SerializedName("state_name")
    val stateName: String,
    @SerializedName("state_name_eng")
    val stateNameEng: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("state_no")
    val stateNo: String,
    @SerializedName("state_onbuild")
    val stateOnbuild: String,
    @SerializedName("state_type")
    val stateType: String
)
