/*
 * Models one unit from a floor listing, filled by Gson from JSON and passed between Android
 * components as a Parcelable. Each Kotlin property is bound to a snake_case JSON key through
 * @SerializedName, so property names can change freely as long as the annotation strings still
 * match the payload keys. All values arrive as String except isHouse, which is a Boolean.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class UnitX(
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
):Parcelable
