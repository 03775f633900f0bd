/*
 * Gson maps one JSON record into sixteen String fields and an optional Block2 list. Two fields
 * have English _eng counterparts. @Parcelize lets the record travel in a Bundle or Intent.
 */
package app.model3

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Gson also accepts a JSON number for each String field and stores its text, so a value such as
 * the floorplan count must be parsed before any arithmetic. Only blocks is nullable, and its key
 * is the capitalized Blocks.
 */
@Parcelize
data class State2(
    @SerializedName("detail_state_name")
    val detailStateName: String,
    @SerializedName("detail_url")
    val detailUrl: String,
    @SerializedName("detail_floorplan_count")
    val detailFloorplanCount: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("state_catid")
    val stateCatid: String,
    @SerializedName("state_centcode")
    val stateCentcode: String,
    @SerializedName("state_estateid")
    val stateEstateid: String,
    @SerializedName("state_geoaddr")
    val stateGeoaddr: String,
    @SerializedName("state_geoaddr_eng")
    val stateGeoaddrEng: String,
    @SerializedName("state_id")
    val stateId: String,
    @SerializedName("state_midcode")
    val stateMidcode: String,
    @SerializedName("state_name")
    val stateName: String,
    @SerializedName("state_name_eng")
    val stateNameEng: String,
    @SerializedName("state_no")
    val stateNo: String,
    @SerializedName("state_onbuild")
    val stateOnbuild: String,
    @SerializedName("state_type")
    val stateType: String,
    @SerializedName("Blocks")
    val blocks: List<Block2>?
): Parcelable
