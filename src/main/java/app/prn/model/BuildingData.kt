package app.prn.model

import com.google.gson.annotations.SerializedName

import app.building.BuildingUnit

import estate2.Estate
import estate2.State as State2

import app.estate.BlockX as BlockItem

import app.estate.FloorX as FloorItem

/**
 * Gson payload of states, blocks, floors and units, and cat may be absent.
 */
data class BuildingData(
    @SerializedName("states") val states: List<State2>,
    @SerializedName("blocks") val blocks: List<BlockItem>,
    @SerializedName("floors") val floors: List<FloorItem>,
    @SerializedName("units") val unitList: List<BuildingUnit>,
    @SerializedName("cat") val cat: Estate?
)
