/*
 * Drives the top filter bar of a map property search. It turns location data from the map search
 * model and main-type data from the menu model into FilterItem trees in menuItemsByIndex, hands
 * them to a FilterMenuController, and forwards the user's choices to a
 * PropertyMapSearchMenuViewControllerDelegate. Location data and main-type data arrive through
 * separate delegate callbacks in either order; flags record which has arrived, the second arrival
 * builds the menu, and only the first build applies the channel's default main type. Selections
 * coming back from the controller restyle the bar labels, start a new map request when a type is
 * chosen, and report location, type or combined criteria to the delegate. Frames and the delegate
 * are set before onViewCreated, which wires the controller and starts both requests; onDestroyView
 * clears the view references and the loaded state.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import app.menu.Config
import app.menu.Menu
import app.menu.MenuData
import app.menu.MenuItem
import app.data.model.BuyRent
import app.data.model.Grade
import app.data.model.MyItemMode
import app.data.model.Plan
import app.data.model.Sorting
import app.map.model.MapResult
import app.map.model.ResultCat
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
import app.search.AppNavigation
import estate.PopularEstateListItem
import estate3.EstateListItem
import hk.com.squarefoot.app.R
import listing.model.PropertyItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs
import com.torsavio.hse28_2.basic.model.applyTextViewStyleDefaults
import com.torsavio.hse28_2.basic.model.findBuyRentByTag
import com.torsavio.hse28_2.basic.model.findChannelByTag
import com.torsavio.hse28_2.property.model.PropertyMenuDataModel
import com.torsavio.hse28_2.property.model.PropertyMenuDataModelDelegate
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.propertymapsearch.model.PropertyMapSearchDataModel
import com.torsavio.hse28_2.propertymapsearch.model.PropertyMapSearchDataModelDelegate

/**
 * Acts as delegate for both data models and for the filter popup, so all data and selection
 * callbacks land in this one fragment. Several of them do nothing when the fragment is not added,
 * because they need a context or views.
 */
class PropertyMapSearchMenuViewController: ErrorHandlingFragment(), PropertyMenuDataModelDelegate, FilterPopup_ViewControllerDelegate, PropertyMapSearchDataModelDelegate {
    companion object {
        /**
         * Stores the two tags as strings under "buyRent" and "mobilePageChannel". onCreateView
         * reads the same keys back through findBuyRentByTag and findChannelByTag, so the key
         * strings here and there must match.
         */
        fun newInstance(buyRent: Property_Key.BuyRent, mobilePageChannel: Property_Key.MobilePageChannel): PropertyMapSearchMenuViewController {
            val fragment = PropertyMapSearchMenuViewController()
            fragment.arguments = Bundle().apply {
                putString("buyRent", buyRent.tag)
                putString("mobilePageChannel", mobilePageChannel.tag)
            }
            return fragment
        }
    }

    /**
     * Both are null until onCreateView resolves them from the arguments. A null buyRent turns
     * every map request in this class into a no-op, because each one is guarded by buyRent?.let.
     */
    private var buyRent: Property_Key.BuyRent? = null
    private var mobilePageChannel: Property_Key.MobilePageChannel? = null
    /**
     * Built in onCreateView, so it is null before the view is created. Other code can read it, but
     * only this class sets it.
     */
    var resetAction: (() -> Unit)? = null
        private set
    /**
     * Receives location, type, criteria, menu-loaded and popup-visibility notifications; while it
     * is null they are dropped.
     */
    private var menuDelegate: PropertyMapSearchMenuViewControllerDelegate? = null
    /**
     * Third field written into child location keys by buildLocationItem, giving keys such as
     * "lat,lng,15,name".
     */
    private val defaultRadius = 15
    /**
     * Zoom level sent with every didSelectLocation call.
     */
    private val defaultZoom = 13f
    /**
     * locationsReceived and mainTypeReceived record which of the two data callbacks has already
     * arrived. The callback that arrives second finds the other flag set and builds the menu.
     */
    private var locationsReceived = false
    private var mainTypeReceived = false
    /**
     * Location tree kept from a map result that arrived before any MenuData; the MenuData handler
     * uses it and substitutes an empty FilterItem when it is null.
     */
    private var pendingLocationItem: FilterItem? = null
    /**
     * Main-type tree from the most recent MenuData that had mainType items. An update without such
     * items leaves the previous tree in place.
     */
    private var mainTypeItem: FilterItem? = null
    private var menuLoaded = false
    /**
     * Passed unchanged to every requestDataByBuyRent call.
     */
    private var menuRequestCriteria = mutableListOf<Pair<String, String>>()
    /**
     * Handed to the filter controller as its excluded values in onViewCreated, and cleared in
     * onDestroyView.
     */
    private var excludeIndex = mutableListOf<String>()
    /**
     * Root FilterItem for each menu group key, such as "locations" and "mainType". The find
     * methods and applyMenuCriteria look items up here, and the whole map is handed to the filter
     * controller.
     */
    private var menuItemsByIndex = mutableMapOf<String, FilterItem>()
    /**
     * Current criteria as key/value pairs. applyMenuCriteria replaces the list;
     * didSelectMoreFilter rewrites it and sends it to the delegate.
     */
    private var selectedValues = mutableListOf<Pair<String, String>>()
    private var selectedValues2 = mutableListOf<Pair<String, String>>()
    private var selectedIndex = -1
    private var currentMenuIndex = ""
    private var useCustomMenuOne = false
    private var popupWindow: PopupWindow? = null
    private var menuOneView: View? = null
    private var menuTwoView: View? = null
    private var locationMenuLayout: RelativeLayout? = null
    private var typeMenuLayout: RelativeLayout? = null
    private var locationText: TextView? = null
    private var typeText: TextView? = null
    private var moreText: TextView? = null
    /**
     * Group keys passed to the controller as the "more" filter keys in onViewCreated.
     */
    private val menuKeys = listOf(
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
        "mainTypesShortCut"
    )
    /**
     * These containers reach the filter controller only once, in onViewCreated, so setting them
     * after the view is created has no effect on the controller.
     */
    private var moreFrame: FrameLayout? = null
    private var sortFrame: FrameLayout? = null
    private var popupFrame: FrameLayout? = null
    /**
     * True until the first menu build, and only that build picks the default main type from
     * mobilePageChannel. onDestroyView does not reset it, so a recreated view skips the default.
     */
    private var isFirstLoadMainType = true
    /**
     * Group keys reported to the controller as loaded. The MenuData handler clears the list, and
     * both builders add "locations" before passing it on.
     */
    private val loadedFilters = mutableListOf<String>()
    /**
     * Lazy, so each model and the controller is created on first use. The two models call
     * requireContext, so first access throws if the fragment is not attached.
     */
    private val menuDataModel: PropertyMenuDataModel by lazy { PropertyMenuDataModel(requireContext()) }
    private val mapSearchDataModel: PropertyMapSearchDataModel by lazy { PropertyMapSearchDataModel(requireContext()) }
    private val filterController: FilterMenuController by lazy { FilterMenuController(this) }

    /**
     * The returned lambda reads buyRent when it runs, not when it is created. It repeats the
     * initial loads: menu data with the stored criteria, and a map request with an empty
     * mainTypeId.
     */
    private fun createResetAction(): () -> Unit {
        return {
            menuDataModel.requestDataByBuyRent(menuRequestCriteria)
            buyRent?.let { buyRent ->
                mapSearchDataModel.requestPropertyMap(
                    listOf(
                        "buyRent" to buyRent.tag,
                        "mainTypeId" to ""
                    )
                )
            }
        }
    }

    /**
     * Closes any open filter menu before the fragment is destroyed. Unlike clearFilterController,
     * it does not check isAdded.
     */
    override fun onDestroy() {
        filterController.closeMenu()
        super.onDestroy()
    }

    /**
     * Touches the controller only while the fragment is attached, so calls after detachment do
     * nothing.
     */
    fun clearFilterController() {
        if (isAdded) {
            filterController.closeMenu()
        }
    }

    /**
     * Sets this fragment as the map model's delegate before requesting, so the result reaches
     * didRecieveDataUpdate(MapResult). Unlike onViewCreated, it sends an empty mainTypeId instead
     * of the channel type.
     */
    fun loadMapSearchData() {
        buyRent?.let { buyRent ->
            mapSearchDataModel.delegate = this
            mapSearchDataModel.requestPropertyMap(
                listOf(
                    "buyRent" to buyRent.tag,
                    "mainTypeId" to ""
                )
            )
        }
    }

    /**
     * Resets both bar labels to the unselected black style and empties the controller's selection
     * maps. Nothing happens when the fragment is not added.
     */
    fun clearMenuSelections() {
        if (isAdded) {
            styleMenuText(locationText, R.color.color_black, R.drawable.icons8_price_tag_usd)
            styleMenuText(typeText, R.color.color_black, R.drawable.icons8_data_pending)
            filterController.selectedItemsByKey?.clear()
            filterController.selectedPairs?.clear()
        }
    }

    // Builds a FilterItem from a ResultCat location, adding an "any" entry plus its children.
    fun buildLocationItem(location: ResultCat): FilterItem {
        // The parent key joins latitude, longitude, 12 and the name with commas. Its child list
        // starts empty and stays empty for a location without children.
        val item = FilterItem(
            "${location.latitude},${location.longitude},12,${location.name}",
            location.name,
            location.count,
            mutableListOf()
        )
        // A null children list counts as zero, so such a location becomes a leaf with no "any"
        // entry.
        val children = location.children
        val childSize = children?.size ?: 0
        // The "any" entry reuses the parent's key exactly, so choosing it selects the whole parent
        // area. findSelectedItemsByKey relies on this shared key to tell a parent selection from a
        // child one.
        if (childSize > 0) {
            (item.children as? MutableList<FilterItem>)?.add(
                FilterItem(
                    "${location.latitude},${location.longitude},12,${location.name}",
                    getString(R.string.common_any),
                    children = mutableListOf()
                )
            )
            // Each child key uses the child's own coordinates with defaultRadius, for example
            // "22.3,114.1,15,Name", and the child keeps its own count.
            children?.forEach { cat ->
                (item.children as? MutableList<FilterItem>)?.add(
                    FilterItem(
                        "${cat.latitude},${cat.longitude},${defaultRadius},${cat.name}",
                        cat.name,
                        cat.count
                    )
                )
            }
        }
        return item
    }

    // Finds, for each value, the first child FilterItem of the parent whose key matches it.
    fun findSelectedItems(item: FilterItem?, values: List<String>): List<FilterItem>? {
        // For each value in order, the first child with an equal key is added, so repeated values
        // give repeated items. A null parent or missing children yields an empty list, not null.
        val matches = mutableListOf<FilterItem>()
        values.forEach { value ->
            item?.children?.firstOrNull { child -> child.key == value }?.let { child ->
                matches.add(child)
            }
        }
        return matches
    }

    // Searches a menu group (by index) for two-level children whose key matches `values`, returning the matching
    // children and their parents, or the matching top-level items when no child matches.
    fun findSelectedItemsByKey(byIndex: String, values: List<String>): List<FilterItem>? {
        // matches collects the hits; resultCatItems collects each top-level item that owned at
        // least one matching child.
        val matches = mutableListOf<FilterItem>()
        val resultCatItems = mutableListOf<FilterItem>()
        // A child matches only when its key equals a value that is not also its parent's own key,
        // which skips the "any" entry. Example: parent "A" has children "A" (any) and "B". Value
        // "B" returns [B, A]. Value "A" finds no child, so the fallback below returns [A].
        menuItemsByIndex[byIndex]?.children?.forEach { item ->
            var resultCat: FilterItem? = null
            values.forEach { value ->
                item.children?.forEach { subItem ->
                    if (subItem.key == value && item.key != value) {
                        matches.add(subItem)
                        resultCat = item
                    }
                }
            }
            resultCat?.let { resultCatItems.add(it) }
        }
        // Top-level items are compared only when no child matched at all. Once any child matched,
        // the owning parents are appended after the child matches instead, and top-level keys are
        // not checked.
        if (resultCatItems.size == 0) {
            menuItemsByIndex[byIndex]?.children?.forEach { item ->
                if (values.contains(item.key)) {
                    matches.add(item)
                }
            }
        } else {
            resultCatItems.forEach { resultCatItem ->
                matches.add(resultCatItem)
            }
        }
        return matches

    }

    // Searches a menu group (by index) for third-level items whose key contains any of `values`.
    fun findMatchingItems(byIndex: String, values: List<String>): List<FilterItem>? {
        // Walks three levels below the group root: the group's children, their children, then
        // theirs. Only that third level is tested.
        val matches = mutableListOf<FilterItem>()
        values.forEach { value ->
            menuItemsByIndex[byIndex]?.children?.forEach { item ->
                item.children?.forEach { subItem ->
                    subItem.children?.forEach {
                        // This is a substring test, not equality: value "3" matches keys "3" and
                        // "13" alike. An item whose key contains two of the values is added twice.
                        if (it.key?.contains(value) == true) {
                            matches.add(it)
                        }
                    }
                }
            }
        }
        return matches

    }

    fun applyMenuCriteria(criteria: List<Pair<String, String>>) {
        // The given criteria replace selectedValues outright, and clearMenuSelections resets
        // labels and controller selections before each pair is re-applied. Pairs not in the new
        // list therefore end up unselected.
        selectedValues = criteria.toMutableList()
        clearMenuSelections()

        // A pair whose value equals its key is a placeholder and is skipped entirely, so it
        // neither styles nor selects anything.
        selectedValues.forEach { (key, value) ->
            if (value == key) return@forEach

            // Only locations and mainType change label colours; every key, these two included,
            // still goes through the lookup below.
            when (key) {
                "locations" -> {
                    if (value == "locations") {
                        styleMenuText(locationText, R.color.color_black, R.drawable.icons8_price_tag_usd)
                    } else {
                        styleMenuText(locationText, R.color.color_selected, R.drawable.icons8_price_tag_usd)
                    }
                }
                "mainType" -> {
                    // mainType is shown as selected only for a non-empty value other than the
                    // placeholder.
                    if (value != "mainType" && value.isNotEmpty()) {
                        styleMenuText(typeText, R.color.color_selected, R.drawable.icons8_data_pending)
                    } else {
                        styleMenuText(typeText, R.color.color_black, R.drawable.icons8_data_pending)
                    }
                }
            }
            // Range values are kept whole, the others are comma separated lists
            val values = if (key != "priceRanges" && key != "rentPriceRanges" && key != "yearRanges" && key != "areaRanges") {
                // split always returns at least one element, so an empty value is looked up as the
                // single key "" instead of being skipped.
                value.split(",").toMutableList()
            } else {
                mutableListOf(value)
            }
            // Picks the lookup by key. locations uses parent/child key matching, and cat_ids
            // searches the children of the controller's selected item. district_ids and
            // house_other_sub_main_type_ids match by substring in the locations and mainType
            // trees. Every other key uses findSelectedItemsByKey on its own group.
            val keys = when {
                values.size > 0 && key == "locations" -> findSelectedItemsByKey(key, values)
                values.size > 0 && key == "cat_ids" -> findSelectedItems(filterController.selectedFilterItem, values)
                values.size > 0 && key == "district_ids" -> findMatchingItems("locations", values)
                values.size > 0 && key == "house_other_sub_main_type_ids" -> findMatchingItems("mainType", values)
                else -> findSelectedItemsByKey(key, values)
            }

            // The controller receives the found items under the criteria key. A key with no group
            // in menuItemsByIndex gets an empty list.
            filterController.setSelectedValues(keys, key)
        }
    }

    /**
     * The three frame setters must run before onViewCreated, which is the only place the frames
     * are read.
     */
    fun setPopupFrame(frame: FrameLayout?) {
        popupFrame = frame
    }

    fun setSortFrame(frame: FrameLayout?) {
        sortFrame = frame
    }

    fun setMoreFrame(frame: FrameLayout?) {
        moreFrame = frame
    }

    /**
     * Can be changed at any time, because each callback reads the current value.
     */
    fun setMenuDelegate(listener: PropertyMapSearchMenuViewControllerDelegate?) {
        menuDelegate = listener
    }

    private fun createMenuItem(
        key: String,
        label: String,
        options: List<MenuItem>,
        isFlag: Boolean = false,
        config: Config? = null,
        selected: Boolean = false,
    ): FilterItem {
        // The returned item has no count and an empty child list that is filled from options.
        // Entries whose value equals the OVERSEA channel type are left out, and each kept child
        // carries its MenuItem's config.
        val filterItem = FilterItem(key, label, null, mutableListOf())
        options.forEach { menuItem ->
            if (menuItem.value != Property_Key.MobilePageChannel.OVERSEA.type()) {
                (filterItem.children as? MutableList<FilterItem>)?.add(
                    FilterItem(menuItem.value, menuItem.name, null, null, menuItem.config)
                )
            }
        }
        return filterItem
    }

    /**
     * A null view is ignored. The text size is set to 7 points after the shared defaults, so the
     * final size is 7pt whatever applyTextViewStyleDefaults applied.
     */
    fun styleMenuText(textView: TextView?, textColor: Int, drawable: Int) {
        textView?.let {
            applyTextViewStyleDefaults(
                it,
                requireContext(),
                textColor,
                textColor,
                drawable,
                14,
                Typeface.BOLD
            )
        }
        textView?.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7f)
    }

    /**
     * These delegate callbacks are required by the interfaces but ignored here.
     */
    override fun didRecieveDataUpdate(data: List<PropertyItem>?) {}

    override fun didOwnerRecieveDataUpdate(menu: Menu?) {}

    override fun didRequestEstate(estateList: List<EstateListItem>) {}

    override fun didRequestPopularEstate(PopularEstateList: List<PopularEstateListItem>) {}

    override fun didSelectFilter(
        filter: Pair<String, String>,
        popularEstatefilter: Pair<String, String>?,
        districtIdsFilter: Pair<String, String>?,
        isByText: Boolean
    ) {

        // Callbacks that arrive while the fragment is detached are logged but otherwise ignored.
        Log.i("PropertyMapSearchMenuVC", "didSelectFilter - ${filter.first} : ${filter.second}")
        if (isAdded) {
            useCustomMenuOne = false
            when (filter.first) {
                "locations" -> {
                    // The "hkonly" value and an empty value both send an empty location string to
                    // the delegate; any other value is passed on unchanged.
                    if (filter.second == "hkonly" || filter.second == "") {
                        menuDelegate?.didSelectLocation("", zoomLevel = defaultZoom)
                    } else {
                        menuDelegate?.didSelectLocation(filter.second, zoomLevel = defaultZoom)
                    }
                    // The location selection is cleared from the controller after reporting, so
                    // the location menu keeps no checked item.
                    filterController.selectedItemsByKey?.get("locations")?.clear()
                }

                "mainType" -> {
                    // A real type id highlights the label. An empty or placeholder value instead
                    // clears the controller's mainType selection and restores the black label.
                    if (filter.second != "mainType" && filter.second != "") {
                        styleMenuText(typeText, R.color.color_selected, R.drawable.icons8_data_pending)
                    } else {
                        filterController.selectedItemsByKey?.get("mainType")?.clear()
                        styleMenuText(typeText, R.color.color_black, R.drawable.icons8_data_pending)
                    }
                    // The map is reloaded for the chosen type id. Once the main types have
                    // arrived, that result rebuilds the location menu directly in
                    // didRecieveDataUpdate(MapResult).
                    buyRent?.tag?.let { buyRent ->
                        mapSearchDataModel.requestPropertyMap(
                            listOf(
                                "buyRent" to buyRent,
                                "mainTypeId" to filter.second
                            )
                        )
                    }
                    menuDelegate?.didSelectType(filter.second)
                }
            }
        }
    }

    override fun didSelectPosition(position: Int) {}

    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {

        if (isAdded) {
            val contXtColor1 = requireContext().getColor(R.color.color_selected)
            val contXtColor = requireContext().getColor(R.color.color_black)
            // The shortcut options are the children of the mainTypesShortCut group, and their keys
            // are the type ids a shortcut can add.
            val mainTypesShortCutOptions = menuItemsByIndex["mainTypesShortCut"]?.children
            // ✅ Find existing mainType from selectedValues
            val selectedMainType = selectedValues
                .firstOrNull { it.first == "mainType" }

            // ✅ Find new mainTypesShortCut selection
            val newMainTypeShortcut = filterList
                .firstOrNull { it.first == "mainTypesShortCut" }

            // ✅ Parse existing mainType IDs
            var existingMainTypeIds = selectedMainType?.second
                ?.split(",")
                ?.toMutableList()

            // ✅ Remove shortcut-controlled IDs
            mainTypesShortCutOptions?.forEach { shortcutItem ->
                existingMainTypeIds?.removeIf { filter -> filter == shortcutItem.key }
            }

            // ✅ Remaining manual selections
            val manualMainTypeIds = existingMainTypeIds?.joinToString(",") ?: ""

            // ✅ Remove the multi-select filter keys
            selectedValues.removeAll {
                // Every multi-select key from the more panel, plus the previous mainTypes entry,
                // is dropped so that the new filterList below replaces them instead of stacking.
                it.first == "landlordAgency" ||
                        it.first == "roomRanges" ||
                        it.first == "searchTags" ||
                        it.first == "yearRanges" ||
                        it.first == "areaRanges" ||
                        it.first == "areaBuildSales" ||
                        it.first == "plans" ||
                        it.first == "planusers" ||
                        it.first == "contactusers" ||
                        it.first == "mainTypes" ||
                        it.first == "mainTypesShortCut"
            }

            // ✅ Handle mainType combining
            val combinedValue = if (newMainTypeShortcut != null &&
                newMainTypeShortcut.second.isNotEmpty()
            ) {
                // Example: selectedValues has mainType "5,12", and the shortcut options include
                // "12". The manual ids become "5", and a new shortcut "30" gives "5,30". With no
                // manual ids left, the result is just "30".
                listOf(manualMainTypeIds, newMainTypeShortcut.second).filter { it.isNotEmpty() }.joinToString(",")
            } else {
                // Empty id lists are skipped when combining above, so no leading comma is produced.
                manualMainTypeIds
            }
            // The combined ids are stored under mainTypes, a key distinct from the mainType key
            // read above, and the entry is added even when empty.
            selectedValues.add("mainTypes" to combinedValue)

            // The More label turns to the selected colour when any more-filter is active, and back
            // to black otherwise.
            if (filterList.isNotEmpty()) {
                moreText?.setTextColor(contXtColor1)
                selectedValues.addAll(filterList)

            } else {
                moreText?.setTextColor(contXtColor)
            }

            // The full rebuilt criteria go to the delegate with false as the second argument.
            menuDelegate?.didSelectMenuCriteria(selectedValues, false)
        }

    }

    /**
     * Only forwards popup visibility to the delegate.
     */
    override fun didShowPopupMenu(isShow: Boolean) {
        menuDelegate?.isShowPopupWindow(isShow)
    }

    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Dialogs are dismissed only while the fragment is attached, but the error is always
        // logged and passed to showError.
        if (isAdded) {
            dismissFragmentDialogs(this)
        }
        Log.e("PropertyMapSearchMenuVC", "didFailWithError - $errorMsg")
        showError(errorMsg, errorCode)
    }

    /**
     * Server-request failures are ignored here.
     */
    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    ) {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Resolved here rather than once per fragment, so every new view re-reads the arguments; a
        // missing argument leaves the value null.
        buyRent = arguments?.getString("buyRent")?.let { findBuyRentByTag(it) }
        mobilePageChannel = arguments?.getString("mobilePageChannel")?.let { findChannelByTag(it) }
        // A fresh reset lambda is made for each view.
        resetAction = createResetAction()
        return inflater.inflate(R.layout.fragment_property_map_search_menu_view_controller, container, false)
    }

    /**
     * Clearing both arrival flags and the pending items makes the next view wait for both
     * callbacks again before it builds the menu. View references are dropped so they are not held
     * after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        locationsReceived = false
        mainTypeReceived = false
        pendingLocationItem = null
        mainTypeItem = null
        menuLoaded = false
        menuItemsByIndex.clear()
        selectedValues.clear()
        selectedValues2.clear()
        excludeIndex.clear()
        popupWindow = null
        menuOneView = null
        menuTwoView = null
        locationMenuLayout = null
        typeMenuLayout = null
        locationText = null
        typeText = null
        moreText = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            Log.i("testTerminateApplication", "savedInstanceState!!!!!!!!!savedInstanceState!!!!!!!!!here!!!!!!!!!here!!!!!!!!!here!!!!!!!!!here!!!!!!!!!")
        }
        // The controller gets its delegate, exclusions, keys and containers before any menu is
        // attached below. The frames passed are whatever the setters stored before this call.
        filterController.apply {
            setFilterPopupDelegate(this@PropertyMapSearchMenuViewController)
            setExcludedValues(excludeIndex)
            setMoreFilterKeys(menuKeys)
            setFilterContainerLayout(moreFrame)
            setMoreContainerLayout(sortFrame)
            setSortContainerLayout(popupFrame)
        }
        menuOneView = view.findViewById(R.id.v_menu_one)
        menuTwoView = view.findViewById(R.id.v_menu_two)
        locationMenuLayout = view.findViewById(R.id.main_menu_loc)
        typeMenuLayout = view.findViewById(R.id.main_menu_type)
        locationText = view.findViewById(R.id.tv_main_menu_loc)
        typeText = view.findViewById(R.id.tv_main_menu_type)
        moreText = view.findViewById(R.id.tv_menu_more)

        // Both requests start after the delegates are set, so their results come back to this
        // fragment. The map request uses the channel type as the initial mainTypeId, or "" when
        // there is no channel.
        menuLoaded = false
        menuDataModel.buyRent = buyRent
        menuDataModel.mobilePageChannel = mobilePageChannel
        menuDataModel.delegate = this
        menuDataModel.requestDataByBuyRent(menuRequestCriteria)
        buyRent?.let { buyRent ->
            mapSearchDataModel.delegate = this
            mapSearchDataModel.requestPropertyMap(
                listOf(
                    "buyRent" to buyRent.tag,
                    "mainTypeId" to (mobilePageChannel?.type() ?: "")
                )
            )
        }
        menuLoaded = true
        useCustomMenuOne = false

        styleMenuText(locationText, R.color.color_black, R.drawable.icons8_price_tag_usd)
        styleMenuText(typeText, R.color.color_black, R.drawable.icons8_data_pending)

        // The !! operator throws if the layout lacks main_menu_loc or main_menu_type. Each bar
        // entry is tied to its group key and anchored to its own view.
        filterController.attachMenuView(locationMenuLayout!!, "locations", view, isSort = false, anchorView = menuOneView)

        filterController.attachMenuView(typeMenuLayout!!, "mainType", view, isSort = false, anchorView = menuTwoView)
        typeMenuLayout?.visibility = View.GONE

    }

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
        Log.i("PropertyMapSearchMenuVC", "didRecieveDataUpdate - start")
        if (isAdded) {
            // Builds the main-type tree from the typed data. An "any" entry with key "" comes
            // first, then one entry per type keyed by its id as a string; the OVERSEA slug is
            // skipped.
            val typeItem = FilterItem(
                menu_type_data.first,
                getString(R.string.property_menu_type)
            )

            typeItem.children = mutableListOf()
            (typeItem.children as? MutableList<FilterItem>)?.add(FilterItem("", requireContext().getString(R.string.common_any)))
            menu_type_data.second.forEach { itb ->
                if (itb.slug != Property_Key.MobilePageChannel.OVERSEA.tag) {
                    (typeItem.children as? MutableList<FilterItem>)?.add(
                        FilterItem(
                            "${itb.id}",
                            itb.name,
                            null,
                            mutableListOf()
                        )
                    )
                }
            }

            // Only the mainType group is replaced here. It reaches the controller through
            // setFilterData rather than applyFilterData, and the delegate is told the menu loaded.
            menuItemsByIndex["mainType"] = typeItem
            filterController.setFilterData(menuItemsByIndex, excludeService = false)
            menuDelegate?.didLoadMenuData()
            Log.i("PropertyMapSearchMenuVC", "didRecieveDataUpdate - end")

        }
    }

    /**
     * Runs without an isAdded check. It sets mainTypeReceived at the end even when menuData is
     * null or has no mainType field.
     */
    override fun didRecieveDataUpdate(menuData: MenuData?) {
        // Collect loaded filter keys
        loadedFilters.clear()

        // Only a mainType field with items replaces mainTypeItem and marks the group as loaded.
        menuData?.menu?.menuFields?.find { field -> field.fieldName == "mainType" }?.let {
            if (!it.menuItems.isNullOrEmpty()) {
                mainTypeItem = createMenuItem(it.fieldName, it.field, it.menuItems, false, null, false)
                loadedFilters.add(it.fieldName)
            }
        }

        // The menu is set up once both the locations and the main types have arrived
        if (locationsReceived) {
            // On the first build, the default main type is the child whose key equals
            // mobilePageChannel's type. It is passed to the controller as a default and applied
            // through applyMenuCriteria, so the type label is styled too. When nothing matches, an
            // empty FilterItem and an empty criteria value are used instead.
            if (isFirstLoadMainType) {
                isFirstLoadMainType = false

                var firstMainType: FilterItem? = null
                mobilePageChannel?.type()?.let { type ->
                    Log.i("PropertyMapSearchMenuVC", "mainType - $type")
                    firstMainType = mainTypeItem?.children?.firstOrNull { it.key == type }
                }

                menuItemsByIndex["locations"] = pendingLocationItem ?: FilterItem()
                menuItemsByIndex["mainType"] = mainTypeItem ?: FilterItem()
                filterController.applyFilterData(
                    menuItemsByIndex,
                    excludeService = null,
                    isMenuLoaded = true,
                    defaultVals = mapOf(Pair("mainType", listOf(firstMainType ?: FilterItem()))),
                    loadedFilters.apply { add("locations") },
                )

                applyMenuCriteria(
                    listOf(
                        Pair("mainType", firstMainType?.key ?: "")
                    )
                )
            } else {
                // pendingLocationItem is set only when a map result arrives before any MenuData,
                // and this path reuses it as it was stored then.
                menuItemsByIndex["locations"] = pendingLocationItem ?: FilterItem()
                menuItemsByIndex["mainType"] = mainTypeItem ?: FilterItem()
                filterController.applyFilterData(
                    menuItemsByIndex,
                    excludeService = null,
                    isMenuLoaded = true,
                    loadedFilters = loadedFilters.apply { add("locations") },
                )
            }
            menuDelegate?.didLoadMenuData()
        } else {
        }
        // Set after the build check, so a map result that arrives later builds the menu itself.
        mainTypeReceived = true
    }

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
    }

    override fun didRecieveDataUpdate(data: MapResult?) {
        Log.i("PropertyMapSearchMenuVC", "didRecieveDataUpdate - start")
        if (isAdded) {
            // Builds the location tree from resultCats with buildLocationItem; a null result gives
            // a locations root with no children.
            val locationItem = FilterItem("locations", getString(R.string.property_menu_loc))
            locationItem.children = mutableListOf()
            data?.resultCats?.forEach { location ->
                (locationItem.children as? MutableList<FilterItem>)?.add(buildLocationItem(location))
            }
            // If the main types are already in, this result rebuilds both groups right away.
            // Otherwise it is stored as pendingLocationItem for the MenuData handler to use.
            if (mainTypeReceived) {
                // Runs the same first-build logic as the MenuData handler; whichever callback
                // arrives second runs it, and isFirstLoadMainType keeps it to one run.
                if (isFirstLoadMainType) {
                    isFirstLoadMainType = false

                    var firstMainType: FilterItem? = null
                    mobilePageChannel?.type()?.let { type ->
                        Log.i("PropertyMapSearchMenuVC", "mainType - $type")
                        firstMainType = mainTypeItem?.children?.firstOrNull { it.key == type }
                    }

                    menuItemsByIndex["locations"] = locationItem
                    menuItemsByIndex["mainType"] = mainTypeItem ?: FilterItem()
                    filterController.applyFilterData(
                        menuItemsByIndex,
                        excludeService = null,
                        isMenuLoaded = true,
                        defaultVals = mapOf(Pair("mainType", listOf(firstMainType ?: FilterItem()))),
                        loadedFilters.apply { add("locations") },
                    )

                    applyMenuCriteria(listOf(Pair("mainType", firstMainType?.key ?: "")))
                } else {
                    menuItemsByIndex["locations"] = locationItem
                    menuItemsByIndex["mainType"] = mainTypeItem ?: FilterItem()
                    filterController.applyFilterData(
                        menuItemsByIndex,
                        excludeService = null,
                        isMenuLoaded = true,
                        loadedFilters = loadedFilters.apply { add("locations") },
                    )
                }
                menuDelegate?.didLoadMenuData()
            } else {
                locationsReceived = true
                pendingLocationItem = locationItem
            }

            Log.i("PropertyMapSearchMenuVC", "didRecieveDataUpdate - end")
        }
    }
}
