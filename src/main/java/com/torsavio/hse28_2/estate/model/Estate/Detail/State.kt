/*
 * Carries one state entry decoded by Gson from JSON, with names, codes and geo addresses in two
 * languages, a nested TransState and an optional list of Block entries.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail

import com.google.gson.annotations.SerializedName

/**
 * Counts and ids such as detailFloorplanCount and stateId are declared as strings, so callers must
 * parse them. Only blocks is declared nullable and must be null-checked before use.
 */
data class State(
@SerializedName("detail_state_name")
val detailStateName: String,
@SerializedName("detail_url")
val detailUrl: String,
@SerializedName("detail_floorplan_count")
val detailFloorplanCount: String,
@SerializedName("TransState")
val transState: TransState,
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
val blocks: List<Block>?
)
