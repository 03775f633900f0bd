/*
 * Holds one decoded detail record. Gson fills each property from the JSON key named in its
 * SerializedName annotation and decodes the nested "Estate" and "TransState" objects into their
 * own types.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import com.google.gson.annotations.SerializedName

/**
 * Every scalar field, including ids, codes and state_no, is typed String, so these values are kept
 * as text. Gson does not enforce Kotlin's non-null types, so a key missing from the JSON leaves
 * that property null.
 */
data class SelectingStateDetail(
    @SerializedName("detail_state_name")
    val detailStateName: String,
    @SerializedName("detail_url")
    val detailUrl: String,
    @SerializedName("Estate")
    val estate: Estate,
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
    @SerializedName("TransState")
    val transState: TransState
)
