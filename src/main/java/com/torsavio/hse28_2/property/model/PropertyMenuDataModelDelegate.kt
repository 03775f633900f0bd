/*
 * Declares the callbacks a menu data model uses to return results to its listener: estate lists,
 * popular estate lists, filter-menu data for search and for an owner's own listings, and failures.
 * Menu data comes in two forms, either many titled option lists passed one by one or a single
 * MenuData or Menu object, so an implementer must handle both overloads.
 */
package com.torsavio.hse28_2.property.model

import estate.PopularEstateListItem
import estate3.EstateListItem
import app.menu.Menu
import app.menu.MenuData
import app.model2.Floor
import app.model2.GreenWhiteForm
import app.model2.Inputs
import app.model2.LandlordAgency
import app.model2.Location2
import app.model2.MainType
import app.model2.RangeOption
import app.model2.RoomRangeOption
import app.model2.SearchTagOption
import app.model2.SortOption
import app.data.model.BuyRent
import app.data.model.Grade
import app.data.model.MyItemMode
import app.data.model.Plan
import app.data.model.Sorting

interface PropertyMenuDataModelDelegate {
    /**
     * errorCode, redirectTo and dismissVCOnCancel are nullable, so implementations must cope with
     * each being absent; redirectTo here is a plain String, not an AppNavigation.
     */
    fun didFailWithError(errorCode: String?,
                         errorMsg: String,
                         fatal: Boolean,
                         redirectTo: String?,
                         dismissVCOnCancel: Boolean?)
    fun didRequestEstate(estateList: List<EstateListItem>)
    fun didRequestPopularEstate(popularEstateList: List<PopularEstateListItem>)
    /**
     * Each filter menu arrives as a Pair of a String and that menu's options; only the
     * area-build-sales menu carries plain Strings instead of an option type, and Inputs is the
     * only argument not wrapped in a Pair.
     */
    fun didRecieveDataUpdate(menu_district_data: Pair<String, List<Location2>>,
                             menu_price_data: Pair<String, List<RangeOption>>,
                             menu_rent_price_data: Pair<String, List<RangeOption>>,
                             menu_type_data: Pair<String, List<MainType>>,
                             menu_landlordAgency_data: Pair<String, List<LandlordAgency>>,
                             menu_yearRanges_data: Pair<String, List<RangeOption>>,
                             menu_roomRanges_data: Pair<String, List<RoomRangeOption>>,
                             menu_areaBuildSales_data: Pair<String, List<String>>,
                             menu_areaRanges_data: Pair<String, List<RangeOption>>,
                             menu_searchTags_data: Pair<String, List<SearchTagOption>>,
                             menu_greenWhiteForm_data: Pair<String, List<GreenWhiteForm>>,
                             floors: Pair<String, List<Floor>>,
                             sort_data: Pair<String, List<SortOption>>,
                             inputs: Inputs)
    /**
     * A call with no argument passes null; overriding implementations cannot restate this default,
     * because Kotlin keeps defaults on the interface.
     */
    fun didRecieveDataUpdate(menuData: MenuData? = null)
    /**
     * Owner form: item mode, buy/rent, grade, sorting and plan menus come first, then the search
     * menus repeat, then separate buy and rent variants of sortings, search tags and types;
     * positional callers must keep this order.
     */
    fun didOwnerRecieveDataUpdate( menu_myitem_mode: Pair<String, List<MyItemMode>>,
                                  menu_buyRent: Pair<String, List<BuyRent>>,
                                  menu_grade: Pair<String, List<Grade>>,
                                  menu_sortings: Pair<String, List<Sorting>>,
                                  menu_plans: Pair<String, List<Plan>>,
                                  menu_district_data: Pair<String, List<Location2>>,
                                  menu_price_data: Pair<String, List<RangeOption>>,
                                  menu_rent_price_data: Pair<String, List<RangeOption>>,
                                  menu_type_data: Pair<String, List<MainType>>,
                                  menu_landlordAgency_data: Pair<String, List<LandlordAgency>>,
                                  menu_yearRanges_data: Pair<String, List<RangeOption>>,
                                  menu_roomRanges_data: Pair<String, List<RoomRangeOption>>,
                                  menu_areaBuildSales_data: Pair<String, List<String>>,
                                  menu_areaRanges_data: Pair<String, List<RangeOption>>,
                                  menu_searchTags_data: Pair<String, List<SearchTagOption>>,
                                  menu_greenWhiteForm_data: Pair<String, List<GreenWhiteForm>>,
                                  floors: Pair<String, List<Floor>>,
                                  menu_sortings_buy: Pair<String, List<Sorting>>,
                                  menu_sortings_rent: Pair<String, List<Sorting>>,
                                  menu_searchTags_buy: Pair<String, List<SearchTagOption>>,
                                  menu_searchTags_rent: Pair<String, List<SearchTagOption>>,
                                  menu_type_data_buy: Pair<String, List<MainType>>,
                                  menu_type_data_rent: Pair<String, List<MainType>>
    )
    /**
     * Single-object form of the owner update; a call with no argument passes null.
     */
    fun didOwnerRecieveDataUpdate(menu: Menu? = null)
}
