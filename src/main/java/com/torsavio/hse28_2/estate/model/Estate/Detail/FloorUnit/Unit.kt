/*
 * Holds one unit's details as read from JSON, with Gson matching each property to the key named in
 * its @SerializedName, and Parcelize generating the Parcelable code so a whole unit, including its
 * nested deal data, can be written to and restored from a Parcel. Areas, floor, room and deal
 * totals all arrive as Strings, so callers must parse any number they need.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Inside this package the name Unit refers to this class instead of kotlin.Unit. Parcelize needs
 * UnitDealDataSearch to be Parcelable too, and its JSON key is capitalised unlike the other keys,
 * so it must match exactly.
 */
@Parcelize
data class Unit(
    @SerializedName("detail_area_for_search_page")
    val detailAreaForSearchPage: String,
    @SerializedName("detail_unit_address")
    val detailUnitAddress: String,
    @SerializedName("detail_unit_build_area")
    val detailUnitBuildArea: String,
    @SerializedName("detail_unit_saleable_area")
    val detailUnitSaleableArea: String,
    @SerializedName("is_house")
    val isHouse: Boolean,
    @SerializedName("unit_act_area")
    val unitActArea: String,
    @SerializedName("unit_area")
    val unitArea: String,
    @SerializedName("unit_balcony")
    val unitBalcony: String,
    @SerializedName("unit_bay_window")
    val unitBayWindow: String,
    @SerializedName("unit_catid")
    val unitCatid: String,
    @SerializedName("UnitDealDataSearch")
    val unitDealDataSearch: UnitDealDataSearch,
    @SerializedName("unit_flat_roof")
    val unitFlatRoof: String,
    @SerializedName("unit_garden")
    val unitGarden: String,
    @SerializedName("unit_id")
    val unitId: String,
    @SerializedName("unit_loc_block")
    val unitLocBlock: String,
    @SerializedName("unit_loc_floor")
    val unitLocFloor: String,
    @SerializedName("unit_loc_floor_dummy")
    val unitLocFloorDummy: String,
    @SerializedName("unit_loc_room")
    val unitLocRoom: String,
    @SerializedName("unit_loc_room_display")
    val unitLocRoomDisplay: String,
    @SerializedName("unit_loc_roomno")
    val unitLocRoomno: String,
    @SerializedName("unit_loc_state")
    val unitLocState: String,
    @SerializedName("unit_propertyref")
    val unitPropertyref: String,
    @SerializedName("unit_remark")
    val unitRemark: String,
    @SerializedName("unit_roof")
    val unitRoof: String,
    @SerializedName("unit_total_deal")
    val unitTotalDeal: String,
    @SerializedName("unit_utility_platform")
    val unitUtilityPlatform: String
) : Parcelable
