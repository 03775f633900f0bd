/*
 * Gson data model for building data: lists of states, blocks, floors and units, plus an optional
 * cat value, each read from the JSON key in its annotation.
 */
package app.prn.model

import com.google.gson.annotations.SerializedName

import app.building.BuildingUnit

import estate2.Estate
import estate2.State

import app.estate.BlockX

import app.estate.FloorX

data class BuildingData(
    @SerializedName("states") val states: List<State>,
    @SerializedName("blocks") val blocks: List<BlockX>,
    @SerializedName("floors") val floors: List<FloorX>,
    @SerializedName("units") val unitList: List<BuildingUnit>,
    @SerializedName("cat") val cat: Estate?
)
