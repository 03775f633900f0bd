/*
 * Shows the four filter buttons above a property listing and turns the data model's menu sections
 * into FilterItem trees, which a FilterMenuController shows as popups. In onViewCreated the
 * fragment passes its arguments to a PropertyMenuDataModel and requests either the owner menus or
 * the public buy/rent menus. The answer arrives through one of the data callbacks, which fill the
 * key-to-tree map menuItems and hand it to the controller. User picks come back through
 * didSelectFilter or didSelectMoreFilter. These recolor the button labels, edit the shared
 * selectedCriteria list of (key, value) pairs and pass it to menuDelegate. applyMenuCriteria works
 * the other way: it maps a criteria list back onto tree items so the controller marks them as
 * chosen, and it relies on menuItems being filled first.
 */
package com.torsavio.hse28_2.property.controller

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.data.model.BuyRent
import app.data.model.ContactUser
import app.data.model.Grade
import app.data.model.MyItemMode
import app.data.model.Plan
import app.data.model.PlanUser
import app.data.model.Sorting
import app.menu.Menu
import app.menu.MenuData
import app.model2.Children
import app.model2.Floor
import app.model2.GreenWhiteForm
import app.model2.GroupDistrict
import app.model2.Inputs
import app.model2.LandlordAgency
import app.model2.Location2
import app.model2.MainType
import app.model2.RangeOption
import app.model2.RoomRangeOption
import app.model2.SearchTagOption
import app.model2.SortOption
import app.property.listing.MenuCell
import app.property.listing.PropertyMenuListAdapter
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs
import com.torsavio.hse28_2.basic.model.findBuyRentByTag
import com.torsavio.hse28_2.basic.model.findChannelByTag
import com.torsavio.hse28_2.property.model.PropertyMenuDataModel
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import estate.PopularEstateListItem
import estate3.EstateListItem
import hk.com.squarefoot.app.R

/**
 * Reads the arguments buyRent, mobilePageChannel and isOwner. With isOwner true the four buttons
 * open the myitemMode, buyRent, grade and plans menus. Otherwise they open locations, a price
 * menu, mainTypes and more.
 */
class PropertyMenuFragment : Fragment(), PropertyMenuDataModelDelegate,
    FilterPopup_ViewControllerDelegate {

    /**
     * Lazy, so requireContext runs only on first access, and the adapter shares the same
     * filterController as the popups.
     */
    private val moreFilterLazy by lazy { createMoreFilterController() }

    private var moreTextView: TextView? = null
    private fun createFilterController(): FilterMenuController {
        return FilterMenuController(this)
    }

    private fun createDataModel(): PropertyMenuDataModel {
        return PropertyMenuDataModel(requireContext())
    }

    /**
     * The lambda reads pendingCriteria when it is invoked, not when it is created, so it requests
     * with whatever the list holds at that moment.
     */
    private fun createRefreshAction(): (() -> Unit) {
        return {
            dataModel.requestDataByBuyRent(pendingCriteria)
        }
    }

    private fun createMoreFilterController(): PropertyMenuListAdapter {
        return PropertyMenuListAdapter(requireContext(), filterController)
    }

    companion object {
        /**
         * Lists the keys that didSelectMoreFilter removes before adding the panel's new choices.
         * mainTypes and mainTypesShortCut are included so that the shortcut types can be merged
         * back into a single mainTypes entry.
         */
        private fun isResettableKey(item: Pair<String, String>): Boolean {
            return (item.first == "landlordAgency" || item.first == "roomRanges" || item.first == "searchTags" || item.first == "yearRanges" || item.first == "areaRanges" || item.first == "areaBuildSales" || item.first == "plans" || item.first == "planusers" || item.first == "contactusers" || item.first == "mainTypes" || item.first == "mainTypesShortCut");
        }

        /**
         * Compares keys only. ("locations","1") therefore matches ("locations","2"), which lets a
         * new pick replace the old entry for the same menu.
         */
        private fun isSameKey(
            filter: Pair<String, String>,
            it: Pair<String, String>
        ): Boolean =
            it.first == filter.first

        /**
         * When popularEstatefilter is null, the right side is null and no criteria key equals it,
         * so removeAll removes nothing.
         */
        private fun matchesPopularKey(
            popularEstatefilter: Pair<String, String>?,
            it: Pair<String, String>
        ): Boolean = it.first == popularEstatefilter?.first

        /**
         * Follows the same null rule as matchesPopularKey: a null districtIdsFilter removes no
         * entries.
         */
        private fun matchesDistrictKey(
            districtIdsFilter: Pair<String, String>?,
            it: Pair<String, String>
        ): Boolean = it.first == districtIdsFilter?.first

        /**
         * Performs the same test as isLocationsEntry. didSelectFilter uses both when the oversea
         * coupling rewrites the locations entry.
         */
        private fun isLocationsKey(it: Pair<String, String>): Boolean = it.first == "locations"

        fun isLocationsEntry(item: Pair<String, String>): Boolean {
            return item.first == "locations"
        }

        /**
         * Performs the same test as isMainTypesEntry. The oversea coupling in didSelectFilter uses
         * both to drop or replace the mainTypes entry.
         */
        private fun isMainTypesKey(it: Pair<String, String>): Boolean =
            it.first == "mainTypes"

        private fun isMainTypesEntry(item: Pair<String, String>): Boolean {
            return item.first == "mainTypes"
        }
    }

    /**
     * Button containers and scroll arrows, looked up in onViewCreated and null before it. The
     * owner callback hides or shows moreMenuView.
     */
    private var locMenuView: View? = null
    private var priceMenuView: View? = null
    private var typeMenuView: View? = null
    private var moreMenuView: View? = null
    private var scrollLeftImage: ImageView? = null
    private var scrollRightImage: ImageView? = null
    /**
     * Set from the arguments in onCreateView and copied into the data model in onViewCreated. The
     * private setter keeps writes inside this fragment.
     */
    var buyRent: Property_Key.BuyRent? = null
        private set
    var mobilePageChannel: Property_Key.MobilePageChannel? = null
        private set
    /**
     * Only true selects the owner layout and request. Both null and false give the public menus.
     */
    var isOwner: Boolean? = null
        private set
    /**
     * Created in onCreateView with createRefreshAction.
     */
    private var refreshAction: (() -> Unit)? = null

    /**
     * Receives the sort tree, the load-finished signal, each criteria change and popup visibility.
     * Every call is null-safe, so without a delegate the menus are still built but nothing is
     * reported.
     */
    var menuDelegate: PropertyMenuViewControllerDelegate? = null
    val observers = mutableListOf<MenuCell>()
    /**
     * The first access happens in onViewCreated, so requireContext succeeds there. Reaching it
     * before the fragment is attached would throw.
     */
    private val dataModel: PropertyMenuDataModel by lazy { createDataModel() }
    /**
     * The controller is given this fragment when created. onViewCreated also registers this
     * fragment as its popup delegate.
     */
    private val filterController: FilterMenuController by lazy { createFilterController() }
    /**
     * Cleared before the menu request in onViewCreated and set again right after the request is
     * issued, not when the data arrives.
     */
    var menuReady = false
    /**
     * Passed to both requestMyListing and requestDataByBuyRent, and read again by the refresh
     * lambda.
     */
    var pendingCriteria = mutableListOf<Pair<String, String>>()
    /**
     * Maps a menu key such as locations, mainTypes or priceRanges to the root FilterItem of that
     * menu. It stays null until the first data callback; until then findMenuItems and
     * searchChildrenByPrefix return empty lists.
     */
    private var menuItems: MutableMap<String, FilterItem>? = null
    /**
     * The current selection as (menu key, value) pairs. Multi-choice values are comma-joined
     * codes. applyMenuCriteria replaces the list; the two selection callbacks edit it in place.
     */
    private var selectedCriteria = mutableListOf<Pair<String, String>>()
    /**
     * Holds the mainTypes and locations presets taken from Inputs in the public data callback.
     */
    private var inputCriteria = mutableListOf<Pair<String, String>>()

    /**
     * Handed to the controller as excluded values in onViewCreated; nothing in this class adds to
     * it.
     */
    private var menuKeys = mutableListOf<String>()

    private var filterPending = false
    private var selectedIndex = -1
    private var currentKey = ""

    private var menuViewOne: View? = null
    private var menuViewTwo: View? = null
    private var menuViewThree: View? = null
    private var menuViewFour: View? = null

    /**
     * Builds a two-level subtree. The district is keyed by location.value and labelled by catname,
     * with one child per Children group from toChildItem. A location with null children gives a
     * district whose child list is empty.
     */
    fun toDistrictMenuItem(location: Location2): FilterItem {
        val districtItem = FilterItem(location.value, location.catname, null, mutableListOf())
        if (location.children != null) {
            for (children in location.children) {
                if (districtItem.children != null)
                    districtItem.children!!.add(toChildItem(children))
            }
        }
        return districtItem
    }

    /**
     * The output follows the order of selected, not the order of the children. A code with no
     * matching child is skipped, a repeated code adds the same child twice, and a null item gives
     * an empty list rather than null. Example: child keys [a, b, c] with selected [c, a] gives [c,
     * a].
     */
    fun filterChildrenBySelected(item: FilterItem?, selected: List<String>): List<FilterItem>? {
        val result = mutableListOf<FilterItem>()
        selected.forEach { code ->
            item?.children?.let { children ->
                // only the first child with a matching key is taken
                for (child in children) {
                    if (child.key == code) {
                        result.add(child)
                        break
                    }
                }
            }
        }
        return result
    }

    /**
     * Searches one menu two levels deep. For each top child, every grandchild whose key is a
     * selected code (and differs from the parent's own key) is collected, and that parent is
     * remembered once. Example: a top child 10 with grandchildren 101 and 102, selected [101,
     * 102], gives [101, 102, 10].
     */
    fun findMenuItems(menuIndex: String, selected: List<String>): List<FilterItem>? {
        val result = mutableListOf<FilterItem>()
        val items = mutableListOf<FilterItem>()
        menuItems?.get(menuIndex)?.children?.forEach { child ->
            var keepButtonItem: FilterItem? = null
            selected.forEach { code ->
                child.children?.forEach { distr ->
                    if (distr.key == code && child.key != code) {
                        items.add(distr)
                        keepButtonItem = child
                    }
                }
            }
            if (keepButtonItem != null) {
                result.add(keepButtonItem!!)
            }
        }

        // No grandchild matched, so the codes are treated as top-level keys. Here items is still
        // empty, because each grandchild match also marks a parent. Example: selected [10] returns
        // just the item 10.
        if (result.size == 0) {
            menuItems?.get(menuIndex)?.children?.forEach { child ->
                if (selected.contains(child.key)) {
                    items.add(child)
                }
            }
            return items
        }

        // The matched parents come after all the matched grandchildren in the returned list.
        items.addAll(result)

        return items
    }

    /**
     * Looks exactly three levels below the root and compares whole keys case-sensitively, so a
     * code matches only an identical key. For locations that level holds the group districts built
     * in toChildItem; for mainTypes it holds the grandchildren of a top main type. The results are
     * grouped by selected code, in the given order.
     */
    fun searchChildrenByPrefix(menuIndex: String, selected: List<String>): List<FilterItem>? {
        val result = mutableListOf<FilterItem>()
        selected.forEach { code2 ->
            menuItems?.get(menuIndex)?.children?.forEach { child ->
                child.children?.forEach { subChild ->
                    subChild.children?.forEach { item ->
                        if (item.key.equals(code2, ignoreCase = false)) {
                            result.add(item)
                        }
                    }
                }
            }
        }
        return result
    }


    /**
     * The group is keyed by groupId. Its districts become children only when there are at least
     * two, so a group with one district, or none, is left with an empty child list.
     */
    fun toChildItem(children: Children): FilterItem {
        val item = FilterItem(children.groupId.toString(), children.groupName, null, mutableListOf())
        if ((children.groupDistricts?.size ?: 0) > 1) {
            children.groupDistricts?.forEach { child: GroupDistrict ->
                item.children?.add(FilterItem(child.catId.toString(), child.name))
            }
        }
        return item
    }

    /**
     * Returns one subtree per plan. The key is the plan value passed in, the value is the label
     * string the caller supplies, and each plan user becomes a child keyed by its value as text.
     */
    fun buildPlanUserItem(
        planuser: List<PlanUser>,
        key: String,
        value: String
    ): FilterItem {
        val item = FilterItem(key, value, null, mutableListOf())
        planuser.forEach { child ->
            item.children?.add(FilterItem((child.value).toString(), child.name))
        }
        return item
    }

    /**
     * Returns early when the fragment is detached, because requireContext would throw. Otherwise
     * it paints all four labels black and clears the controller's stored selections, so a
     * following applyMenuCriteria starts from no choices.
     */
    fun resetMenuState() {
        if (!isAdded) {
            return
        }
        val color = requireContext().getColor(R.color.color_black)
        locTextView?.setTextColor(color)
        priceTextView?.setTextColor(color)
        typeTextView?.setTextColor(color)
        moreTextView?.setTextColor(color)
        filterController.selectedItemsByKey?.clear()
        filterController.selectedPairs?.clear()
    }

    /**
     * Keyed by the tag's key. The options of its group, when present, become children keyed by
     * option id.
     */
    fun toSearchTagItem(searchTag: SearchTagOption): FilterItem {
        val item: FilterItem = FilterItem(searchTag.key, searchTag.value, null, mutableListOf())
        searchTag.group?.options?.forEach { child ->
            item.children?.add(FilterItem(child.id, child.name))
        }
        return item
    }

    /**
     * Recurses through all levels of the main type, so the tree is as deep as the data.
     * searchChildrenByPrefix relies on this depth for the third level of mainTypes.
     */
    fun toMainTypeItem(mainType: MainType): FilterItem {
        val item: FilterItem = FilterItem(mainType.id.toString(), mainType.name, null, mutableListOf())
        mainType.children?.forEach { child ->
            item.children?.add(toMainTypeItem(child))
        }
        return item
    }

    /**
     * Copies menuCriteria into selectedCriteria and clears the old state. For each pair it then
     * colors the matching label and passes the matching tree items to the controller, so its
     * popups show them as chosen. The fragment must be attached, because requireContext throws
     * otherwise, and menuItems must already be filled.
     */
    fun applyMenuCriteria(menuCriteria: List<Pair<String, String>>) {
        selectedCriteria = menuCriteria.toMutableList()
        resetMenuState()
        val highlight = requireContext().getColor(R.color.color_selected)
        val neutral = requireContext().getColor(R.color.color_black)
        selectedCriteria.forEach { item ->
            if (item.second != item.first) {
                when (item.first) {
                    "myitemMode" -> {
                        if (item.second == "active") {
                            locTextView?.setTextColor(neutral)
                        } else {
                            locTextView?.setTextColor(highlight)
                        }
                    }

                    "buyRent" -> {
                        if (item.second == "buyRent") {
                            priceTextView?.setTextColor(neutral)
                        } else {
                            priceTextView?.setTextColor(highlight)
                        }
                    }

                    "grade" -> {
                        if (item.second == "grade") {
                            typeTextView?.setTextColor(neutral)
                        } else {
                            typeTextView?.setTextColor(highlight)
                        }
                    }

                    "priceRanges" -> {
                        if (item.second == "priceRanges") {
                            priceTextView?.setTextColor(neutral)
                        } else {
                            priceTextView?.setTextColor(highlight)
                        }
                    }

                    "rentPriceRanges" -> {
                        if (item.second == "rentPriceRanges") {
                            priceTextView?.setTextColor(neutral)
                        } else {
                            priceTextView?.setTextColor(highlight)
                        }
                    }

                    "mainTypes" -> {
                        // The type label lights up only when the value is non-empty and is not the
                        // key itself.
                        if ((item.second != "mainTypes") && item.second.isNotEmpty())
                            typeTextView?.setTextColor(highlight) else
                            typeTextView?.setTextColor(neutral)
                        val shortCutItems = menuItems?.get("mainTypesShortCut")?.children
                        if ((shortCutItems?.size ?: 0) > 0) {
                            // Example: the value 3,17 with a shortcut child keyed 17 lights up
                            // both the type label and the more label.
                            val types = item.second.split(",").toMutableList()
                            // a selected shortcut type also marks the "more" menu
                            if (shortCutItems?.any { types.contains(it.key) } == true) {
                                moreTextView?.setTextColor(highlight)
                            }
                        }
                    }

                    "searchTags", "landlordAgency", "greenWhiteForm", "plans", "areaRanges", "roomRanges", "contactusers", "yearRanges", "planusers" -> {
                        // Every key in this branch appears in multiSelectKeys, so each one colors
                        // the more label.
                        if (multiSelectKeys.contains(item.first)) {
                            moreTextView?.setTextColor(highlight)
                        } else {
                            moreTextView?.setTextColor(neutral)
                        }
                    }

                    "locations" -> {
                        if (item.second == "locations") {
                            locTextView?.setTextColor(neutral)
                        } else {
                            locTextView?.setTextColor(highlight)
                        }
                    }
                }
                var tmpSecond = mutableListOf<String>()
                // A range value is a single from,to code, so it must not be split. The value
                // 0,5000000 stays one code that matches the range keys built in the data
                // callbacks, instead of becoming 0 and 5000000.
                if (item.first == "priceRanges" || item.first == "rentPriceRanges" || item.first == "yearRanges" || item.first == "areaRanges") {
                    tmpSecond.add(item.second)
                } else {
                    // Other values are comma-joined codes. For example, 101,102 becomes the two
                    // codes 101 and 102.
                    tmpSecond = item.second.split(",").toMutableList()
                }
                val items = tmpSecond.toMutableList()
                // The key decides which tree is searched. locations matches districts or their
                // groups; cat_ids searches the controller's selected item; district_ids and
                // house_other_sub_main_type_ids search three levels down in the locations and
                // mainTypes trees. Any other key searches its own menu, and a key with no menu
                // gives an empty list.
                if (items.size > 0 && item.first == "locations") {
                    val filterItems = findMenuItems(item.first, items)
                    filterController.addFilterItems(filterItems, item.first)
                } else if (items.size > 0 && item.first == "cat_ids") {
                    val filterItems =
                        filterChildrenBySelected(filterController.selectedFilterItem, items)
                    filterController.addFilterItems(filterItems, item.first)
                } else if (items.size > 0 && item.first == "district_ids") {
                    val tmpItems = searchChildrenByPrefix("locations", tmpSecond)
                    filterController.addFilterItems(tmpItems, item.first)
                } else if (items.size > 0 && item.first == "house_other_sub_main_type_ids") {
                    val tmpItems = searchChildrenByPrefix("mainTypes", tmpSecond)
                    filterController.addFilterItems(tmpItems, item.first)
                } else {
                    val filterItems = findMenuItems(item.first, tmpSecond)
                    filterController.addFilterItems(filterItems, item.first)
                }
            }
        }
    }

    /**
     * Dismisses open dialogs only while attached, then always logs the message. The code, fatal
     * flag, redirect and cancel options are not read.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        if (isAdded) {
            dismissFragmentDialogs()
        }
        Log.e("PropertyMenuVC", "didFailWithError - " + errorMsg)
    }


    /**
     * Public-mode data callback. It returns early when detached, because getString needs
     * resources. Each section becomes one root FilterItem whose header key and label come from the
     * pair's first element and a string resource.
     */
    override fun didRecieveDataUpdate(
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
        sort_data: Pair<String, List<SortOption>>,
        inputs: Inputs
    ) {
        Log.i("PropertyMenuVC", "didRecieveDataUpdate - start")
        if (!isAdded) {
            return
        }

        // This local map shadows the field and is stored into it only after every section is
        // built.
        val menuItems = mutableMapOf<String, FilterItem>()

        val districtItem = FilterItem(menu_district_data.first, getString(R.string.property_menu_loc))
        districtItem.children = mutableListOf()
        for (value in menu_district_data.second) {
            districtItem.children?.add(toDistrictMenuItem(value))
        }

        menuItems.put("locations", districtItem)

        val mainTypeItem = FilterItem(menu_type_data.first, getString(R.string.property_menu_type))
        mainTypeItem.children = mutableListOf()
        for (mainType in menu_type_data.second) {
            mainTypeItem.children?.add(toMainTypeItem(mainType))
        }
        menuItems.put("mainTypes", mainTypeItem)

        // A second tree with the same header that holds only the shortcut types. applyMenuCriteria
        // checks it to decide whether to light up the more label.
        val mainTypeItem2 = FilterItem(menu_type_data.first, getString(R.string.property_menu_type))
        mainTypeItem2.children = mutableListOf()

        // shortcut entries come from the first main type group with id 5
        menu_type_data.second.firstOrNull { it.id == 5 }?.children?.forEach { child ->
            if (child.isAppAddShortcutinsideMore) {
                mainTypeItem2.children?.add(toMainTypeItem(child))
            }
        }
        menuItems.put("mainTypesShortCut", mainTypeItem2)


        val priceRangeItem = FilterItem(menu_price_data.first, getString(R.string.property_menu_price))
        priceRangeItem.children = mutableListOf()
        // Each range becomes the key from,to with its label as value. For example, from 0 to
        // 3000000 gives 0,3000000. applyMenuCriteria keeps such values whole to match this form.
        for (value in menu_price_data.second) {
            priceRangeItem.children?.add(
                FilterItem(
                    key = value.from.toString() + "," + value.to,
                    value = value.label,
                )
            )
        }

        menuItems.put("priceRanges", priceRangeItem)

        val priceRangeItem2 =
            FilterItem(menu_rent_price_data.first, getString(R.string.property_menu_rent_price))
        priceRangeItem2.children = mutableListOf()
        for (value in menu_rent_price_data.second) {
            priceRangeItem2.children?.add(
                FilterItem(
                    key = value.from.toString() + "," + value.to,
                    value = value.label,
                )
            )
        }

        menuItems.put("rentPriceRanges", priceRangeItem2)

        // The sort tree is never put into the map; it goes only to menuDelegate, through
        // didGetSortItem below.
        val sortItem = FilterItem(sort_data.first, "")
        sort_data.second?.let {
            sortItem.children = mutableListOf()
            for (value in it) {
                sortItem.children?.add(
                    FilterItem(
                        key = value.key,
                        value = value.label,
                    )
                )
            }
        }

        val agencyItem = FilterItem(menu_landlordAgency_data.first, getString(R.string.property_menu_landlordAgency))
        agencyItem.children = mutableListOf()
        for (value in menu_landlordAgency_data.second) {
            agencyItem.children?.add(
                FilterItem(
                    key = value.value,
                    value = value.name,
                )
            )
        }

        menuItems.put("landlordAgency", agencyItem)

        val yearRangeItem = FilterItem(menu_yearRanges_data.first, getString(R.string.property_menu_yearRanges))
        yearRangeItem.children = mutableListOf()
        for (value in menu_yearRanges_data.second) {
            yearRangeItem.children?.add(
                FilterItem(
                    key = value.from.toString() + "," + value.to,
                    value = value.label,
                )
            )
        }

        menuItems.put("yearRanges", yearRangeItem)

        val areaBuildSalesItem = FilterItem(menu_areaBuildSales_data.first, "")
        areaBuildSalesItem.children = mutableListOf()
        for (value in menu_areaBuildSales_data.second) {
            areaBuildSalesItem.children?.add(
                FilterItem(
                    key = value,
                    value = getString(
                        if (value == "build") R.string.property_menu_build_area
                        else R.string.property_menu_salesable_area
                    ),
                )
            )
        }

        menuItems.put("areaBuildSales", areaBuildSalesItem)

        val roomRangesItem = FilterItem(menu_roomRanges_data.first, "")
        roomRangesItem.children = mutableListOf()
        for (value in menu_roomRanges_data.second) {
            roomRangesItem.children?.add(
                FilterItem(
                    key = value.key,
                    value = value.value,
                )
            )
        }

        menuItems.put("roomRanges", roomRangesItem)

        val areaRangesItem = FilterItem(menu_areaRanges_data.first, "")
        areaRangesItem.children = mutableListOf()
        for (value in menu_areaRanges_data.second) {
            areaRangesItem.children?.add(
                FilterItem(
                    key = value.from.toString() + "," + value.to,
                    value = value.label,
                )
            )
        }

        menuItems.put("areaRanges", areaRangesItem)

        val searchTagsItem = FilterItem(menu_searchTags_data.first, getString(R.string.property_menu_searchTags))
        searchTagsItem.children = mutableListOf()
        for (value in menu_searchTags_data.second) {
            searchTagsItem.children?.add(toSearchTagItem(value))
        }

        menuItems.put("searchTags", searchTagsItem)

        val greenWhiteFormsItem =
            FilterItem(menu_greenWhiteForm_data.first, getString(R.string.property_menu_greenWhiteForm))
        greenWhiteFormsItem.children = mutableListOf()
        for (value in menu_greenWhiteForm_data.second) {
            greenWhiteFormsItem.children?.add(
                FilterItem(
                    key = value.value,
                    value = value.name,
                )
            )
        }

        menuItems.put("greenWhiteForm", greenWhiteFormsItem)
        // The sort tree is sent before the menus are stored and before the delegate learns that
        // loading has finished.
        menuDelegate?.didGetSortItem(sortItem)
        // Stored before applyMenuCriteria runs, because findMenuItems and the shortcut check read
        // the field, not the local map.
        this.menuItems = menuItems

        filterController.setFilterData(menuItems, true)
        Log.i(
            "PropertyMenuVC",
            "mainTypes:" + inputs.mainTypes + " buyRent:" + inputs.buyRent + " mobilePageChannel:" + inputs.mobilePageChannel
        )
        // The server inputs preset mainTypes and locations. They are added to inputCriteria and
        // applied only when at least one exists, which colors the labels and marks the items in
        // the controller.
        inputs.mainTypes?.let {
            inputCriteria.add(Pair("mainTypes", it))
        }
        inputs.locations?.let {
            inputCriteria.add(Pair("locations", it))
        }
        if (inputCriteria.size > 0) {
            applyMenuCriteria(inputCriteria)
        }

        // Sent last, after the controller has the menus and any presets have been applied.
        menuDelegate?.didLoadMenuData()
        Log.i("PropertyMenuVC", "didRecieveDataUpdate - end")
    }

    /**
     * Left empty. Menus are built by the overload that receives each section as its own parameter.
     */
    override fun didRecieveDataUpdate(menuData: Menu?) {

    }

    /**
     * Left empty. The owner menus are built by the overload that receives each section as its own
     * parameter.
     */
    override fun didOwnerRecieveDataUpdate(menu: MenuData?) {

    }

    /**
     * Owner counterpart of the data callback. It adds the myitemMode, buyRent, grade and plan
     * trees, and puts an "all" option keyed by the menu key at the front of several menus. The
     * buy- and rent-specific sortings, search tags and main types, and floors, are not read.
     */
    override fun didOwnerRecieveDataUpdate(
        menu_myitem_mode: Pair<String, List<MyItemMode>>,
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
    ) {
        if (!isAdded) {
            return
        }
        Log.i("PropertyMenuVC", "didRecieveDataUpdate - start")

        val menuItems = mutableMapOf<String, FilterItem>()

        val maxRangeItem = FilterItem(menu_myitem_mode.first, getString(R.string.property_owner_menu_myitemMode))
        maxRangeItem.children = mutableListOf()

        for (value in menu_myitem_mode.second) {
            maxRangeItem.children?.add(
                FilterItem(
                    if (value.value != "all") value.value else "myitemMode",
                    value.nameItem,
                    value.nameCount
                )
            )
        }

        menuItems.put("myitemMode", maxRangeItem)

        val propsCriteria =
            FilterItem(menu_buyRent.first, getString(R.string.property_owner_menu_buyRent))
        propsCriteria.children = mutableListOf()

        // Index 0 keeps the all option first. Its key equals the menu key, so choosing it clears
        // that menu's selection.
        propsCriteria.children?.add(
            0, FilterItem(
                key = "buyRent",
                value = getString(R.string.menu_all_option),
            )
        )

        for (value in menu_buyRent.second) {
            propsCriteria.children?.add(
                FilterItem(
                    key = value.value,
                    value = value.name,
                )
            )
        }

        menuItems.put("buyRent", propsCriteria)

        val gradeRangeItem = FilterItem(menu_grade.first, getString(R.string.property_owner_menu_grade))
        gradeRangeItem.children = mutableListOf()

        gradeRangeItem.children?.add(
            0, FilterItem(
                key = "grade",
                value = getString(R.string.menu_all_option),
            )
        )

        for (value in menu_grade.second) {
            gradeRangeItem.children?.add(
                FilterItem(
                    key = value.value,
                    value = value.name,
                )
            )
        }

        menuItems.put("grade", gradeRangeItem)

        val planRangeItem =
            FilterItem(menu_plans.first, getString(R.string.property_owner_menu_plans))
        planRangeItem.children = mutableListOf()
        // Put early so the plans menu exists even when there are no plans. The later put, when
        // plans exist, stores the same object again.
        menuItems.put("plans", planRangeItem)

        if (menu_plans.second.size > 0) {
            val planusersRangeItem =
                FilterItem("planusers", getString(R.string.property_owner_menu_plan_users))
            planusersRangeItem.children = mutableListOf()


            val contactusersRangeItem =
                FilterItem("contactusers", getString(R.string.property_owner_menu_contact_users))
            contactusersRangeItem.children = mutableListOf()
            // Each plan adds one child to plans, one subtree of its users to planusers and one
            // subtree of its contacts to contactusers. All three are keyed by the plan value as
            // text, so they line up by plan.
            menu_plans.second.forEach { child ->
                planusersRangeItem.children?.add(
                    buildPlanUserItem(
                        child.planusers,
                        child.value.toString(),
                        "planusers"
                    )
                )
                contactusersRangeItem.children?.add(
                    buildContactUser(
                        child.contactusers,
                        child.value.toString(),
                        "contactusers"
                    )
                )
                planRangeItem.children?.add(FilterItem(child.value.toString(), child.name))
            }
            menuItems.put("plans", planRangeItem)
            menuItems.put("planusers", planusersRangeItem)
            menuItems.put("contactusers", contactusersRangeItem)
            // With plans, the more button is shown, while its anchor view is invisible but still
            // keeps its layout space. Without plans both are GONE and the row closes that slot.
            moreMenuView?.visibility = View.VISIBLE
            menuViewFour?.visibility = View.INVISIBLE
        } else {
            menuViewFour?.visibility = View.GONE
            moreMenuView?.visibility = View.GONE
        }

        // The sort keys come from Sorting.value. This list has no all option.
        val sortItem = FilterItem(menu_sortings.first, "")
        val sort_data = menu_sortings.second
        sortItem.children = mutableListOf()
        for (value in sort_data) {
            sortItem.children?.add(
                FilterItem(
                    key = value.value,
                    value = value.name,
                )
            )
        }


        val districtItem = FilterItem(menu_district_data.first, getString(R.string.property_menu_loc))
        districtItem.children = mutableListOf()
        // The all entry is keyed locations, so picking it sends (locations, locations), which
        // didSelectFilter treats as clearing the location choice.
        districtItem.children?.add(
            0, FilterItem(
                key = "locations",
                value = getString(R.string.menu_all_option),
            )
        )
        for (value in menu_district_data.second) {
            districtItem.children?.add(toDistrictMenuItem(value))
        }

        menuItems.put("locations", districtItem)

        val mainTypeItem = FilterItem(menu_type_data.first, getString(R.string.property_menu_type))
        mainTypeItem.children = mutableListOf()
        mainTypeItem.children?.add(
            0, FilterItem(
                key = "mainTypes",
                value = getString(R.string.menu_all_option),
            )
        )
        for (mainType in menu_type_data.second) {
            mainTypeItem.children?.add(toMainTypeItem(mainType))
        }
        menuItems.put("mainTypes", mainTypeItem)

        val mainTypeItem2 = FilterItem(menu_type_data.first, getString(R.string.property_menu_type))
        mainTypeItem2.children = mutableListOf()
        mainTypeItem2.children?.add(
            0, FilterItem(
                key = "mainTypesShortCut",
                value = getString(R.string.menu_all_option),
            )
        )
        // shortcut entries come from the first main type group with id 5
        menu_type_data.second.firstOrNull { it.id == 5 }?.children?.forEach { child ->
            if (child.isAppAddShortcutinsideMore) {
                mainTypeItem2.children?.add(toMainTypeItem(child))
            }
        }
        menuItems.put("mainTypesShortCut", mainTypeItem2)

        val priceRangeItem = FilterItem(menu_price_data.first, getString(R.string.property_menu_price))
        priceRangeItem.children = mutableListOf()
        priceRangeItem.children?.add(
            0, FilterItem(
                key = "priceRanges",
                value = getString(R.string.menu_all_option),
            )
        )
        for (value in menu_price_data.second) {
            priceRangeItem.children?.add(
                FilterItem(
                    key = value.from.toString() + "," + value.to,
                    value = value.label,
                )
            )
        }

        menuItems.put("priceRanges", priceRangeItem)

        val priceRangeItem2 =
            FilterItem(menu_rent_price_data.first, getString(R.string.property_menu_rent_price))
        priceRangeItem2.children = mutableListOf()
        priceRangeItem2.children?.add(
            0, FilterItem(
                key = "rentPriceRanges",
                value = getString(R.string.menu_all_option),
            )
        )
        for (value in menu_rent_price_data.second) {
            priceRangeItem2.children?.add(
                FilterItem(
                    key = value.from.toString() + "," + value.to,
                    value = value.label,
                )
            )
        }

        menuItems.put("rentPriceRanges", priceRangeItem2)

        val agencyItem = FilterItem(menu_landlordAgency_data.first, getString(R.string.property_menu_landlordAgency))
        agencyItem.children = mutableListOf()
        for (value in menu_landlordAgency_data.second) {
            agencyItem.children?.add(
                FilterItem(
                    key = value.value,
                    value = value.name,
                )
            )
        }

        menuItems.put("landlordAgency", agencyItem)

        val yearRangeItem = FilterItem(menu_yearRanges_data.first, getString(R.string.property_menu_yearRanges))
        yearRangeItem.children = mutableListOf()
        for (value in menu_yearRanges_data.second) {
            yearRangeItem.children?.add(
                FilterItem(
                    key = value.from.toString() + "," + value.to,
                    value = value.label,
                )
            )
        }

        menuItems.put("yearRanges", yearRangeItem)

        val areaBuildSalesItem = FilterItem(menu_areaBuildSales_data.first, "")
        areaBuildSalesItem.children = mutableListOf()
        for (value in menu_areaBuildSales_data.second) {
            areaBuildSalesItem.children?.add(
                FilterItem(
                    key = value,
                    value = getString(
                        if (value == "build") R.string.property_menu_build_area
                        else R.string.property_menu_salesable_area
                    ),
                )
            )
        }

        menuItems.put("areaBuildSales", areaBuildSalesItem)

        val roomRangesItem = FilterItem(menu_roomRanges_data.first, "")
        roomRangesItem.children = mutableListOf()
        for (value in menu_roomRanges_data.second) {
            roomRangesItem.children?.add(
                FilterItem(
                    key = value.key,
                    value = value.value,
                )
            )
        }

        menuItems.put("roomRanges", roomRangesItem)

        val areaRangesItem = FilterItem(menu_areaRanges_data.first, "")
        areaRangesItem.children = mutableListOf()
        for (value in menu_areaRanges_data.second) {
            areaRangesItem.children?.add(
                FilterItem(
                    key = value.from.toString() + "," + value.to,
                    value = value.label,
                )
            )
        }

        menuItems.put("areaRanges", areaRangesItem)

        val searchTagsItem = FilterItem(menu_searchTags_data.first, getString(R.string.property_menu_searchTags))
        searchTagsItem.children = mutableListOf()
        for (value in menu_searchTags_data.second) {
            searchTagsItem.children?.add(toSearchTagItem(value))
        }

        menuItems.put("searchTags", searchTagsItem)

        val greenWhiteFormsItem =
            FilterItem(menu_greenWhiteForm_data.first, getString(R.string.property_menu_greenWhiteForm))
        greenWhiteFormsItem.children = mutableListOf()
        for (value in menu_greenWhiteForm_data.second) {
            greenWhiteFormsItem.children?.add(
                FilterItem(
                    key = value.value,
                    value = value.name,
                )
            )
        }

        menuItems.put("greenWhiteForm", greenWhiteFormsItem)
        // Unlike the public callback, no input criteria are applied here. The delegate is told
        // that loading has finished right after the controller receives the menus.
        menuDelegate?.didGetSortItem(sortItem)

        this.menuItems = menuItems
        filterController.setFilterData(menuItems, false)
        menuDelegate?.didLoadMenuData()
        Log.i("PropertyMenuVC", "didOwnerRecieveDataUpdate - end")
    }

    /**
     * Mirrors buildPlanUserItem: keyed by the plan value, labelled with the given string, with one
     * child per contact user keyed by its value as text.
     */
    fun buildContactUser(
        contactuser: List<ContactUser>,
        key: String,
        value: String
    ): FilterItem {
        val item = FilterItem(key, value, null, mutableListOf())
        contactuser.forEach { child ->
            item.children?.add(FilterItem((child.value).toString(), child.name))
        }
        return item
    }

    /**
     * Left empty; estate lists play no part in this menu.
     */
    override fun didRequestEstate(estateList: List<EstateListItem>) {
    }

    override fun didRequestPopularEstate(PopularEstateList: List<PopularEstateListItem>) {
    }

    /**
     * Handles a pick from one of the four popups. It colors the label, replaces the entry for that
     * key in selectedCriteria, keeps mainTypes and locations in step for the oversea channel, adds
     * any popular-estate and district-id filters, and passes the list to menuDelegate.
     */
    override fun didSelectFilter(
        filter: Pair<String, String>,
        popularEstatefilter: Pair<String, String>?,
        districtIdsFilter: Pair<String, String>?,
        isByText: Boolean
    ) {

        Log.i("PropertyMenuVC", "didSelectFilter - " + filter.first + " : " + filter.second)
        if (!isAdded) {
            return
        }
        // Any pick clears the pending flag, just as onViewCreated does.
        filterPending = false
        val highlight = requireContext().getColor(R.color.color_selected)
        val neutral = requireContext().getColor(R.color.color_black)
        // The rule for each key is the same: the label lights up when the value is non-empty and
        // not equal to the key, and turns black otherwise. The more key colors the more label.
        when (filter.first) {
            "myitemMode" -> {
                if ((filter.second != "myitemMode") && filter.second.isNotEmpty())
                    locTextView?.setTextColor(highlight) else
                    locTextView?.setTextColor(neutral)
            }
            "buyRent" -> {
                if ((filter.second != "buyRent") && filter.second.isNotEmpty())
                    priceTextView?.setTextColor(highlight) else
                    priceTextView?.setTextColor(neutral)
            }
            "grade" -> {
                if ((filter.second != "grade") && filter.second.isNotEmpty()) typeTextView?.setTextColor(highlight) else typeTextView?.setTextColor(
                    neutral
                )
            }
            "priceRanges" -> {
                if ((filter.second != "priceRanges") && filter.second.isNotEmpty()) priceTextView?.setTextColor(
                    highlight
                ) else priceTextView?.setTextColor(
                    neutral
                )
            }
            "rentPriceRanges" -> {
                if ((filter.second != "rentPriceRanges") && filter.second.isNotEmpty()) priceTextView?.setTextColor(
                    highlight
                ) else priceTextView?.setTextColor(
                    neutral
                )
            }
            "locations" -> {
                if ((filter.second != "locations") && filter.second.isNotEmpty()) locTextView?.setTextColor(
                    highlight
                ) else locTextView?.setTextColor(
                    neutral
                )
            }
            "mainTypes" -> {
                if ((filter.second != "mainTypes") && filter.second.isNotEmpty()) typeTextView?.setTextColor(
                    highlight
                ) else typeTextView?.setTextColor(
                    neutral
                )
            }
            "more" -> {
                if ((filter.second != "more") && filter.second.isNotEmpty()) moreTextView?.setTextColor(
                    highlight
                ) else moreTextView?.setTextColor(
                    neutral
                )
            }
            "greenWhiteForm" -> {
                // The greenWhiteForm choice colors the type label, not the more label.
                if ((filter.second != "greenWhiteForm") && filter.second.isNotEmpty()) typeTextView?.setTextColor(
                    highlight
                )
                else typeTextView?.setTextColor(neutral)
            }
        }
        // Every entry with the same key as the picked filter, the popular filter or the district
        // filter is removed, so each key keeps at most one entry before the new values are added.
        if (selectedCriteria.size > 0) {
            selectedCriteria.removeAll { isSameKey(filter, it) }
            selectedCriteria.removeAll { matchesPopularKey(popularEstatefilter, it) }
            selectedCriteria.removeAll { matchesDistrictKey(districtIdsFilter, it) }
        }
        // Empty values and key-equals-value values are dropped. Example: (priceRanges,
        // priceRanges) removes the price entry and adds nothing.
        if (filter.second != "" && filter.first != filter.second) {
            selectedCriteria.add(filter)
        }

        val criteria = mutableListOf<String>()
        if (filter.first == "mainTypes" || filter.first == "locations") {
            // These are read after the update above, so they reflect the new choice. Each value is
            // split on commas, and a missing entry gives null, which the checks below treat as
            // false.
            var mainTypes = selectedCriteria.filter { it.first == "mainTypes" }.firstOrNull()?.second?.split(",")?.toMutableList()
            var locations = selectedCriteria.filter { it.first == "locations" }.firstOrNull()?.second?.split(",")?.toMutableList()
            // the oversea channel keeps main types and locations in step
            if (filter.first == "mainTypes") {
                // Example: if the new main type list contains the oversea type, any locations
                // entry is replaced by the oversea tag and the location label is highlighted.
                if (mainTypes?.contains(Property_Key.MobilePageChannel.OVERSEA.type()) ?: false) {
                    criteria.add("mainTypes")
                    locTextView?.setTextColor(highlight)
                    selectedCriteria.removeAll { isLocationsKey(it) }
                    selectedCriteria.add(Pair("locations", Property_Key.MobilePageChannel.OVERSEA.tag))
                } else if (locations?.contains(Property_Key.MobilePageChannel.OVERSEA.tag) ?: false) {
                    locTextView?.setTextColor(neutral)
                    selectedCriteria.removeAll { isLocationsEntry(it) }
                }
            } else if (filter.first == "locations") {
                // The mirror case: picking the oversea location replaces the mainTypes entry with
                // the oversea type, and dropping it while mainTypes holds that type removes the
                // mainTypes entry.
                if (locations?.contains(Property_Key.MobilePageChannel.OVERSEA.tag) ?: false) {
                    criteria.add("locations")
                    typeTextView?.setTextColor(highlight)
                    selectedCriteria.removeAll { isMainTypesKey(it) }
                    selectedCriteria.add(Pair("mainTypes", Property_Key.MobilePageChannel.OVERSEA.type()))
                } else if (mainTypes?.contains(Property_Key.MobilePageChannel.OVERSEA.type()) ?: false) {
                    typeTextView?.setTextColor(neutral)
                    selectedCriteria.removeAll { isMainTypesEntry(it) }
                }
            }
        }

        // These are added after the key removal above and only when their value is non-empty, so a
        // blank one simply clears the old entry.
        if (popularEstatefilter != null && popularEstatefilter.second != "") {
            selectedCriteria.add(popularEstatefilter)
        }
        if (districtIdsFilter != null && districtIdsFilter.second != "") {
            selectedCriteria.add(districtIdsFilter)
        }
        // The list itself is passed, not a copy, so the delegate sees later edits made by this
        // fragment.
        menuDelegate?.didSelectMenuCriteria(selectedCriteria, false)
    }

    /**
     * Handed to the controller as selected values in onViewCreated. applyMenuCriteria also uses it
     * to decide when to color the more label.
     */
    private val multiSelectKeys = mutableListOf(
        "more",
        "landlordAgency",
        "searchTags",
        "areaBuildSales",
        "yearRanges",
        "roomRanges",
        "areaRanges",
        "plans",
        "planusers",
        "contactusers",
        "greenWhiteForm",
        "mainTypesShortCut",
    )

    /**
     * Handles the result of the more panel. It drops all resettable keys, rebuilds mainTypes from
     * the non-shortcut types plus the newly chosen shortcuts, appends every pair from the panel
     * and reports the list to menuDelegate. It returns early when detached.
     */
    override fun didSelectMoreFilter(filterList: MutableList<Pair<String, String>>) {
        if (!isAdded) {
            return
        }
        Log.i("PropertyMenuVC", "didSelectMoreFilter size - " + filterList.size)
        for (f in filterList) {
            Log.i("PropertyMenuVC", "didSelectMoreFilter - " + f.first + " : " + f.second)
        }
        val highlight = requireContext().getColor(R.color.color_selected)
        val neutral = requireContext().getColor(R.color.color_black)
        val mainTypesShortCutItem = menuItems?.get("mainTypesShortCut")?.children

        val mainTypeItem = selectedCriteria.filter { it.first == "mainTypes" }.firstOrNull()
        val mainTypeShortCutItem =
            filterList.filter { it.first == "mainTypesShortCut" }.firstOrNull()

        // The current main type codes, or null when no mainTypes entry is selected.
        var activeCriterai = mainTypeItem?.second?.split(",")?.toMutableList()

        // Removes the codes that are shortcut keys, because the panel now decides which shortcuts
        // stay chosen.
        mainTypesShortCutItem?.forEach {
            activeCriterai?.removeIf { code -> it.key == code }
        }

        val clearingRemaining = activeCriterai?.joinToString(",") ?: ""



        // This runs after mainTypes has been read above, because mainTypes is one of the
        // resettable keys and would otherwise already be gone.
        selectedCriteria.removeAll { isResettableKey(it) }

        // Example: mainTypes 3,17, shortcut keys 17 and 18, and a panel pair (mainTypesShortCut,
        // 18) give remaining 3 and a new entry (mainTypes, 3,18).
        if (mainTypeShortCutItem?.second != null && mainTypeShortCutItem.second.isNotEmpty()) {
            selectedCriteria.add(Pair("mainTypes", clearingRemaining + "," + mainTypeShortCutItem.second))
        } else
            selectedCriteria.add(Pair("mainTypes", clearingRemaining))

        // The panel pairs are appended as given, including the mainTypesShortCut pair itself. An
        // empty panel result only turns the more label black.
        if (filterList.size > 0) {
            moreTextView?.setTextColor(highlight)
            selectedCriteria.addAll(filterList)
        } else {
            moreTextView?.setTextColor(neutral)
        }

        menuDelegate?.didSelectMenuCriteria(selectedCriteria, false)
    }

    /**
     * Only logs the position; the selection itself arrives through didSelectFilter.
     */
    override fun didSelectPosition(position: Int) {
        Log.i("PropertyMenuVC", "onItemClick " + position)
    }

    /**
     * Forwards popup visibility so the host can react while a menu is open.
     */
    override fun didShowPopupMenu(isShow: Boolean) {
        menuDelegate?.isShowPopupWindow(isShow)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A missing argument leaves buyRent null, and the price button then falls back to the sale
        // price menu.
        val name = arguments?.getString("buyRent")
        buyRent = name?.let { findBuyRentByTag(it) }
        val mtpCh = arguments?.getString("mobilePageChannel")
        mobilePageChannel = mtpCh?.let { findChannelByTag(it) }
        // Null when the fragment has no arguments. If the bundle exists but lacks the key,
        // Bundle.getBoolean returns false.
        isOwner = arguments?.getBoolean("isOwner")
        refreshAction = createRefreshAction()
        // Inflates without attaching, as Fragment requires; the container adds the view itself.
        return inflater.inflate(R.layout.fragment_property_menu_view_controller, container, false)
    }

    override fun onDestroy() {
        // Closes any open popup before the fragment is torn down, so no menu outlives its host.
        filterController.closeMenu()
        super.onDestroy()
    }

    private var mainMenu: LinearLayout? = null

    private var locTextView: TextView? = null
    private var priceTextView: TextView? = null
    private var typeTextView: TextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set up before the menu request and before the buttons, so that popup callbacks and the
        // excluded and selected key lists are in place when the controller is used.
        filterController.setFilterPopupDelegate(this)
        filterController.setExcludedValues(menuKeys)
        filterController.setSelectedValues(multiSelectKeys)

        mainMenu = requireView().findViewById(R.id.main_menu)
        this.menuViewOne = requireView().findViewById(R.id.v_menu_one)
        this.menuViewTwo = requireView().findViewById(R.id.v_menu_two)
        this.menuViewThree = requireView().findViewById(R.id.v_menu_three)
        this.menuViewFour = requireView().findViewById(R.id.v_menu_four)
        locTextView = requireView().findViewById(R.id.tv_menu_loc)
        priceTextView = requireView().findViewById(R.id.tv_menu_price)
        typeTextView = requireView().findViewById(R.id.tv_menu_type)
        moreTextView = requireView().findViewById(R.id.tv_menu_more)
        locMenuView = requireView().findViewById(R.id.main_menu_loc)
        priceMenuView = requireView().findViewById(R.id.main_menu_price)
        typeMenuView = requireView().findViewById(R.id.main_menu_type)
        moreMenuView = requireView().findViewById(R.id.main_menu_more)
        scrollLeftImage = requireView().findViewById(R.id.img_scroll_left)
        scrollRightImage = requireView().findViewById(R.id.img_scroll_right)

        menuReady = false

        // The data model receives its mode and delegate before the request, because its results
        // come back only through the delegate callbacks above.
        dataModel.buyRent = buyRent
        dataModel.mobilePageChannel = mobilePageChannel
        dataModel.isOwner = isOwner
        dataModel.delegate = this
        // The owner mode requests the owner listing menus, which answer through
        // didOwnerRecieveDataUpdate; any other value requests the buy/rent menus.
        if (isOwner == true) {
            dataModel.requestMyListing(pendingCriteria)
        } else {
            dataModel.requestDataByBuyRent(pendingCriteria)
        }
        menuReady = true
        filterPending = false


        // In owner mode the four buttons are relabelled and bound to the owner menu keys. The more
        // button uses the plans key, matching the map built in the owner callback.
        if (isOwner == true) {
            locTextView?.text = getString(R.string.property_owner_menu_myitemMode)
            priceTextView?.text = getString(R.string.property_owner_menu_buyRent)
            typeTextView?.text = getString(R.string.property_owner_menu_grade)
            moreTextView?.text = getString(R.string.property_owner_menu_plans)
            filterController.setupMenuButton(
                requireView().findViewById(R.id.main_menu_loc),
                menuKey = "myitemMode",
                ctrl = this.view,
                anchorView = menuViewOne
            )

            filterController.setupMenuButton(
                requireView().findViewById(R.id.main_menu_price),
                menuKey = "buyRent",
                ctrl = this.view,
                anchorView = menuViewTwo
            )

            filterController.setupMenuButton(
                requireView().findViewById(R.id.main_menu_type),
                menuKey = "grade",
                ctrl = this.view,
                anchorView = menuViewThree
            )

            filterController.setupMenuButton(
                requireView().findViewById(R.id.main_menu_more),
                menuKey = "plans",
                ctrl = this.view,
                hasStar = true,
                anchorView = menuViewFour
            )
        } else {
            mainMenu?.visibility = View.VISIBLE
            // The comparison is case-sensitive. A null buyRent makes the left side null, which is
            // never equal to the rent tag, so the sale price menu is used.
            if (buyRent?.tag.equals(Property_Key.BuyRent.RENT.tag, ignoreCase = false)) {
                priceTextView?.text = getString(R.string.property_menu_rent_price)
                filterController.setupMenuButton(
                    requireView().findViewById(R.id.main_menu_price),
                    menuKey = "rentPriceRanges",
                    ctrl = this.view,
                    isChannel = true,
                    anchorView = menuViewTwo
                )
            } else {
                priceTextView?.text = getString(R.string.property_menu_price)
                filterController.setupMenuButton(
                    requireView().findViewById(R.id.main_menu_price),
                    menuKey = "priceRanges",
                    ctrl = this.view,
                    isChannel = true,
                    anchorView = menuViewTwo
                )
            }
            // The locations and mainTypes buttons carry the isHomepage flag, and the more button
            // carries hasStar; the controller reads these flags when it sets up each button.
            filterController.setupMenuButton(
                requireView().findViewById(R.id.main_menu_loc),
                menuKey = "locations",
                ctrl = this.view,
                isHomepage = true,
                anchorView = menuViewOne
            )

            filterController.setupMenuButton(
                requireView().findViewById(R.id.main_menu_type),
                menuKey = "mainTypes",
                ctrl = this.view,
                isHomepage = true,
                anchorView = menuViewThree
            )

            filterController.setupMenuButton(
                requireView().findViewById(R.id.main_menu_more),
                menuKey = "more",
                ctrl = this.view,
                hasStar = true,
                anchorView = menuViewFour
            )
        }
    }
}
