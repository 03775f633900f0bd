/*
 * Shows a five-part filter bar for furniture listings (category, price, new/old, district, sort)
 * and keeps each label's styling and a list of chosen criteria in step with a
 * FilterMenuController. onCreateView wires the data model and controller delegates and passes in
 * the container frames. onViewCreated starts the menu load and binds each bar layout to its menu
 * key. The data model answers through didRecieveDataUpdate, which builds one FilterItem tree per
 * key and hands the trees to the controller. User picks come back through didSelectFilter, which
 * restyles the label, updates menuCriteria and reports the list to menuDelegate.
 */
package com.torsavio.hse28_2.furniture.Controller

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.furniture.Model.FurnitureMenuCategory
import com.torsavio.hse28_2.furniture.Model.FurnitureMenuDataModel
import com.torsavio.hse28_2.furniture.Model.FurnitureMenuDistrict
import com.torsavio.hse28_2.furniture.Model.FurnitureMenuDataModel.FurnitureMenu_DataModelDelegate
import hk.com.squarefoot.app.R
import prefs.AppPreferences

class FurnitureMenuViewController : ErrorHandlingFragment(),
    FurnitureMenu_DataModelDelegate,
    FilterPopup_ViewControllerDelegate {

    val TAG: String = "FurnitureMenuVC"

    /**
     * Receives the full criteria list after each pick and after each menu data update, plus popup
     * show and hide events.
     */
    var menuDelegate: FurnitureMenu_ViewControllerDelegate? = null
    var viewCreated: Boolean = false

    /**
     * Root FilterItem per menu key, replaced whole on each data update; it stays null until the
     * first update, so criteria lookups before then find nothing.
     */
    var menuItems: Map<String, FilterItem>? = null

    /**
     * Assigned in onCreateView; calling it asks the data model to load again, which ends in
     * didRecieveDataUpdate.
     */
    var reloadAction: (() -> Unit)? = null

    var popupShowing = false

    /**
     * Anchor views passed to attachMenu, one per menu in the order category, price, new/old,
     * district, sort.
     */
    var menuOneView: View? = null
    var menuTwoView: View? = null
    var menuThreeView: View? = null
    var menuFourView: View? = null
    var menuFiveView: View? = null

    var catMenuLayout: RelativeLayout? = null
    var priceMenuLayout: RelativeLayout? = null
    var typeMenuLayout: RelativeLayout? = null
    var locMenuLayout: RelativeLayout? = null
    var sortMenuLayout: RelativeLayout? = null

    /**
     * Bar labels restyled to show whether their menu has an active value; they stay null until
     * onViewCreated, and the style helpers skip null labels.
     */
    var catLabel: TextView? = null
    var priceLabel: TextView? = null
    var typeLabel: TextView? = null
    var locLabel: TextView? = null
    var sortLabel: TextView? = null

    /**
     * Read once in onCreateView and handed to the controller, so they must be assigned before the
     * view is created.
     */
    var dropdownFrame: FrameLayout? = null
    var centerFrame: FrameLayout? = null
    var bottomFrame: FrameLayout? = null

    /**
     * Ordered (menu key, value) pairs; didSelectFilter removes a key before adding it, so picks
     * made there leave at most one entry per key. applyMenuCriteria stores the caller's list
     * itself, so later picks change that same list.
     */
    var menuCriteria: MutableList<Pair<String, String>> = mutableListOf()

    /**
     * Passed to the controller as excluded values only in onCreateView; later changes are not
     * passed on by this class.
     */
    var selectedFilters: MutableList<String> = mutableListOf()
    /** The criteria keys the host screen owns (menu keys, keywords, all), set by Furniture_ViewController. */
    var criteriaKeys: List<String> = listOf()
    var selectedIndex: Int = -1
    var queryText: String = ""

    private val gson: Gson by lazy {
        createGson()
    }

    private val languageCode: String by lazy {
        readAppLang()
    }

    /**
     * Kotlin lazy caches the first result, so if first read while the fragment has no context it
     * stays null for the fragment's life.
     */
    val dataModel: FurnitureMenuDataModel? by lazy {
        createDataModel()
    }

    /**
     * Built on first use with this fragment as its argument.
     */
    private val filterController: FilterMenuController? by lazy {
        createFilterController()
    }

    private fun createGson() = Gson()
    /**
     * Reads the stored "appLang" preference, falling back to APP_LANG.Unknow's app_lang when none
     * is stored.
     */
    private fun readAppLang() = AppPreferences.get("appLang", APP_LANG.Unknow.app_lang)

    fun createFilterController() = FilterMenuController(this)

    /**
     * Returns null when the fragment is not attached to a context; otherwise builds the model with
     * that context.
     */
    fun createDataModel() :FurnitureMenuDataModel?
    {
        if (this.context != null) {
            return FurnitureMenuDataModel(this.context!!)
        }
        else
        {
            return null
        }

    }

    /**
     * The closure reads dataModel when invoked, not when created, and does nothing if the model is
     * null.
     */
    private fun createReloadAction(): () -> Unit {
        return {
            dataModel?.loadMenu()
        }
    }

    /**
     * Does nothing while the fragment is not added; otherwise closes the open dropdown. Labels and
     * menuCriteria are left unchanged.
     */
    fun resetFilters()
    {
        if (!isAdded()) {
            return
        }

        filterController?.closeMenu()
    }

    /**
     * Looks only at grandchildren of the root stored under menuIndex and returns null when menus
     * are not loaded or the key is absent. For example, a grandchild key "12,34" matches selected
     * "34", but not "3", because parts are compared whole.
     */
    fun findFilterItem(menuIndex: String, selected: String) : FilterItem?
    {
        var output: FilterItem? = null
        var menu = menuItems?.get(menuIndex)
        menu?.children?.forEach {

            it.children?.forEach{
                // Matches the whole key or one of its comma-separated parts, and the first
                // grandchild that matches is kept.
                if (output == null && (it.key == selected || it.key.orEmpty().split(",").contains(selected))) {
                    output = it
                }
            }
        }
        return output
    }

    /**
     * Restores the default look of all five labels and gives the controller an empty map through
     * setFilterItemsByMenu, so only criteria applied afterwards end up highlighted.
     */
    fun resetMenuLabels()
    {
        styleLabel(catLabel, R.color.color_LightGray, R.color.color_black, R.drawable.sort_down_2)
        styleLabel(priceLabel, R.color.color_LightGray, R.color.color_black, R.drawable.sort_down_2)
        styleLabel(typeLabel, R.color.color_LightGray, R.color.color_black, R.drawable.sort_down_2)
        styleLabel(locLabel, R.color.color_LightGray, R.color.color_black, R.drawable.sort_down_2)
        styleSortLabel(sortLabel, R.color.color_black)
        val map = LinkedHashMap<String, FilterItem>()
        filterController?.setFilterItemsByMenu(map)
    }

    /**
     * The isAdded check comes first because requireContext throws when the fragment is detached.
     */
    fun styleLabel(label: TextView?, color: Int, tintColor: Int, drawable: Int) {
        if (!isAdded() || label == null) return

        AppUtils.applyTextViewStyleDefaults (
            label,
            this.requireContext(),
            color,
            tintColor,
            drawable,
            14,
            3,
            false,
            false,
            true
        )
    }

    /**
     * Uses the button's own context, so unlike styleLabel it needs no isAdded check. It passes one
     * colour for both text and tint, with the sort_by icon.
     */
    fun styleSortLabel(button: TextView?, color: Int) {
        if (button == null) return

        AppUtils.applyTextViewStyleDefaults (
            button,
            button.context,
            color,
            color,
            R.drawable.sort_by,
            15,
            1,
            false,
            false,
            false
        )
    }

    /**
     * A pair whose value is empty or equals its own key counts as unset. For example,
     * ("furn_price", "furn_price") leaves the price label plain, while ("furn_price", "x")
     * highlights it and then tries to select "x" in the price menu.
     */
    fun applyMenuCriteria(menuCriteria: MutableList<Pair<String, String>>) {
        this.menuCriteria = menuCriteria
        resetMenuLabels()

        menuCriteria.forEach { argMenuCriteria ->

            if (argMenuCriteria.second != argMenuCriteria.first && argMenuCriteria.second != "") {
                when (argMenuCriteria.first) {
                    "furn_price" -> styleLabel(priceLabel, R.color.color_selected, R.color.color_selected, R.drawable.sort_down_2)
                    "furn_district" -> styleLabel(locLabel, R.color.color_selected, R.color.color_selected, R.drawable.sort_down_2)
                    "furn_newold" -> styleLabel(typeLabel, R.color.color_selected, R.color.color_selected, R.drawable.sort_down_2)
                    "furn_cat" -> styleLabel(catLabel, R.color.color_selected, R.color.color_selected, R.drawable.sort_down_2)
                    "sortings" -> styleSortLabel(sortLabel, R.color.color_selected)
                    else -> {}
                }

                // Tries an exact key match among the root's direct children first; it is null for
                // keys that have no menu, such as any key reaching the else branch above.
                var filterItem = menuItems?.get(argMenuCriteria.first)?.children?.find{ it -> it.key == argMenuCriteria.second }

                if (filterItem != null) {
                    filterController?.selectFilterItem(filterItem, argMenuCriteria.first)
                }
                else
                {
                    // Fall back to searching the second level of the menu
                    var foundItem = findFilterItem(argMenuCriteria.first, argMenuCriteria.second)
                    if (foundItem != null) {
                        filterController?.selectFilterItem(foundItem, argMenuCriteria.first)
                    }
                }
            }
        }
    }

    /**
     * Closes any dialogs shown by this fragment and logs the message. Menus, labels and criteria
     * keep their last state.
     */
    override fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        AppUtils.dismissFragmentDialogs(this)
        Log.e(TAG, "didFailWithError - " + errorMsg)
    }

    /**
     * Each menu's root is built from the first element of its argument, and its children from the
     * list. The sort root takes sort_data.first with an empty second argument. The finished map
     * replaces menuItems and goes to the controller.
     */
    override fun didRecieveDataUpdate(
        menu_category_data: Pair<Pair<String,String>, MutableList<FurnitureMenuCategory>>,
        menu_price_data: Pair<Pair<String,String>, MutableList<Pair<String,String>>>,
        menu_new_old_data: Pair<Pair<String,String>, MutableList<Pair<String,String>>>,
        menu_district_data: Pair<Pair<String, String>, MutableList<FurnitureMenuDistrict>>,
        sort_data: Pair<String, MutableList<Pair<String, String>>>
    )
    {
        var tag = TAG + " - " + "didRecieveDataUpdate - com"
        println(tag);

        // Local map that shadows the property until it is stored below.
        var menuItems =  mutableMapOf<String, FilterItem>()

        // The trees are built by FurnitureMenuMapper's categoryToFilterItem and districtToFilterItem.

        var categoryRootFilter: FilterItem = FilterItem(
            menu_category_data.first.first,
            menu_category_data.first.second
        )

        val categories = menu_category_data.second
        if (categories != null) {
            categoryRootFilter.children = categories.map { category ->
                categoryToFilterItem(category)
            }
        }

        // These five keys must match the keys given to attachMenu and the keys checked in
        // applyMenuCriteria and didSelectFilter.
        menuItems["furn_cat"] = categoryRootFilter;

        var priceRootFilter: FilterItem = FilterItem(
            menu_price_data.first.first,
            menu_price_data.first.second
        )

        val prices = menu_price_data.second
        if (prices != null) {
            priceRootFilter.children = prices.map { price  ->
                (FilterItem(
                    price.first,
                    price.second
                ))
            }
        }

        menuItems["furn_price"] = priceRootFilter;

        var newOldRootFilter: FilterItem = FilterItem(
            menu_new_old_data.first.first,
            menu_new_old_data.first.second
        )

        val newOldList = menu_new_old_data.second
        if (newOldList != null) {
            newOldRootFilter.children = newOldList.map { newOldArg  ->
                (FilterItem(
                    newOldArg.first,
                    newOldArg.second
                ))
            }
        }

        menuItems["furn_newold"] = newOldRootFilter;

        var districtRootFilter: FilterItem = FilterItem(
            menu_district_data.first.first,
            menu_district_data.first.second
        )

        val districts = menu_district_data.second
        if (districts != null) {
            districtRootFilter.children = districts.map { district ->
                districtToFilterItem(district)
            }
        }

        menuItems["furn_district"] = districtRootFilter;

        var sortRootFilter: FilterItem = FilterItem(
            sort_data.first,
            ""
        )

        val sortings = sort_data.second
        if (sortings != null) {
            sortRootFilter.children = sortings.map { sorting  ->
                (FilterItem(
                    sorting.first,
                    sorting.second
                ))
            }
        }

        menuItems["sortings"] = sortRootFilter;

        // Stored before the controller call and before the delegate callback, so any
        // applyMenuCriteria run from that callback can already find items.
        this.menuItems = menuItems;
        this.filterController?.setFilterData(menuItems, true)

        tag = TAG + " - " + "didRecieveDataUpdate - menuItems> " + menuItems;
        println(tag);

        // The existing criteria are sent to the host only once the menus exist; an empty list
        // sends nothing.
        if (menuCriteria.size > 0)
        {
            this.menuDelegate?.didSelectMenuCriteria(menuCriteria);
        }
    }

    /**
     * Only filter is used here: first is the menu key, second the picked value. The other three
     * arguments are ignored.
     */
    override fun didSelectFilter(
        filter: Pair<String, String>,
        popularEstatefilter: Pair<String, String>?,
        districtIdsFilter: Pair<String, String>?,
        isByText: Boolean
    ) {
        var tag = TAG + " - didSelectFilter - " + filter.first + " : " + filter.second
        println(tag);

        popupShowing = false

        // toggle menu label color
        when (filter.first) {
            "furn_price" -> {
                if (filter.second != "furn_price" && filter.second != "") {
                    styleLabel(priceLabel, R.color.color_selected, R.color.color_selected, R.drawable.sort_down_2)
                }
                else
                {
                    styleLabel(priceLabel, R.color.color_LightGray, R.color.color_black, R.drawable.sort_down_2)
                }
            }
            "furn_district" -> {
                if (filter.second != "furn_district" && filter.second != "") {
                    styleLabel(locLabel, R.color.color_selected, R.color.color_selected, R.drawable.sort_down_2)
                }
                else
                {
                    styleLabel(locLabel, R.color.color_LightGray, R.color.color_black, R.drawable.sort_down_2)
                }
            }
            "furn_newold" -> {
                if (filter.second != "furn_newold" && filter.second != "") {
                    styleLabel(typeLabel, R.color.color_selected, R.color.color_selected, R.drawable.sort_down_2)
                }
                else
                {
                    styleLabel(typeLabel, R.color.color_LightGray, R.color.color_black, R.drawable.sort_down_2)
                }
            }
            "furn_cat" -> {
                if (filter.second != "furn_cat" && filter.second != "") {
                    styleLabel(catLabel, R.color.color_selected, R.color.color_selected, R.drawable.sort_down_2)
                }
                else
                {
                    styleLabel(catLabel, R.color.color_LightGray, R.color.color_black, R.drawable.sort_down_2)
                }
            }
            "sortings" -> {
                if (filter.second != "sortings" && filter.second != "") {
                    styleSortLabel(sortLabel, R.color.color_selected)
                }
                else
                {
                    styleSortLabel(sortLabel, R.color.color_black)
                }
            }
        }

        if (menuCriteria.size > 0) {

            // Drops the earlier value for this menu, so a new pick replaces it instead of adding
            // to it.
            menuCriteria.removeAll { it.first == filter.first }

        }

        // Stores the second comma-separated part of the picked value. For example, "x,12,34"
        // becomes ["12","34"], so ("furn_price", "12") is stored. A value with no comma, such as
        // "" or the key itself, adds nothing, so picking it clears that menu's criterion.
        var key = filter.second.split(",").drop(1).toTypedArray()
        if (key.isNotEmpty()) {
            menuCriteria.add(Pair(filter.first, key[0]))
        }

        // Called even when the list is now empty, so the host also learns about cleared filters.
        this.menuDelegate?.didSelectMenuCriteria(menuCriteria);

    }

    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {
    }

    override fun didSelectPosition(position: Int) {
    }

    /**
     * Forwards the controller's popup visibility to the host without changing any state here.
     */
    override fun didShowPopupMenu(isShow: Boolean) {
        this.menuDelegate?.isShowPopupWindow(isShow)
    }

    /**
     * Wires delegates and containers before the layout is inflated; onViewCreated's loadMenu
     * relies on the data model delegate already being this fragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Logs whatever criteria the instance already holds when its view is rebuilt.
        this.menuCriteria?.let {Log.i(TAG, "restoreMenuCriteria:" + it)}

        dataModel?.delegate = this
        filterController?.setFilterPopupDelegate(this)
        // Only the list held at this moment is handed over.
        filterController?.setExcludedValues(selectedFilters)

        filterController?.setFilterContainerLayout(dropdownFrame)
        filterController?.setMoreContainerLayout(centerFrame)
        filterController?.setSortContainerLayout(bottomFrame)

        reloadAction = createReloadAction()

        return inflater.inflate(R.layout.fragment_furniture_menu_view_controller, container, false)
    }

    /**
     * Closes any open dropdown before the fragment is destroyed.
     */
    override fun onDestroy() {
        filterController?.closeMenu()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Starts the menu load, finds the bar views, binds each bar layout to its menu key and gives
     * every label its default look.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        viewCreated = false

        // The load is skipped when restoring from saved state; menus then stay as the last data
        // update or reloadAction left them.
        if (savedInstanceState == null) {
            dataModel?.loadMenu()
        }

        viewCreated = true
        popupShowing = false

        menuOneView = requireView().findViewById(R.id.v_menu_one)
        menuTwoView = requireView().findViewById(R.id.v_menu_two)
        menuThreeView = requireView().findViewById(R.id.v_menu_three)
        menuFourView = requireView().findViewById(R.id.v_menu_four)
        menuFiveView = requireView().findViewById(R.id.v_menu_five)

        catMenuLayout = requireView().findViewById<RelativeLayout>(R.id.main_menu_cat)
        priceMenuLayout = requireView().findViewById<RelativeLayout>(R.id.main_menu_price)
        typeMenuLayout = requireView().findViewById<RelativeLayout>(R.id.main_menu_type)
        locMenuLayout = requireView().findViewById<RelativeLayout>(R.id.main_menu_loc)
        sortMenuLayout = requireView().findViewById<RelativeLayout>(R.id.main_menu_sort)

        catLabel = requireView().findViewById<TextView>(R.id.tv_main_menu_cat)
        priceLabel = requireView().findViewById<TextView>(R.id.tv_main_menu_price)
        typeLabel = requireView().findViewById<TextView>(R.id.tv_main_menu_type)
        locLabel = requireView().findViewById<TextView>(R.id.tv_main_menu_loc)
        sortLabel = requireView().findViewById<TextView>(R.id.tv_main_menu_sort)


        // Binds each tappable layout to its menu key and anchor view. The false flags and the
        // trailing 0 are the same for all five menus.
        catMenuLayout?.let { filterController?.attachMenu(it, "furn_cat", getView(), false, false, false, false,
            menuOneView, 0) }
        priceMenuLayout?.let { filterController?.attachMenu(it, "furn_price", getView(), false, false, false, false,
            menuTwoView, 0) }
        typeMenuLayout?.let { filterController?.attachMenu(it, "furn_newold", getView(), false, false, false, false,
            menuThreeView, 0) }
        locMenuLayout?.let { filterController?.attachMenu(it, "furn_district", getView(), false, false, false, false,
            menuFourView, 0) }
        sortMenuLayout?.let { filterController?.attachMenu(it, "sortings", getView(), false, false, false, false,
            menuFiveView, 0) }

        // Default styling only; unlike resetMenuLabels this does not clear the controller's
        // per-menu selection.
        styleLabel(catLabel, R.color.color_LightGray, R.color.color_black, R.drawable.sort_down_2)
        styleLabel(priceLabel, R.color.color_LightGray, R.color.color_black, R.drawable.sort_down_2)
        styleLabel(typeLabel, R.color.color_LightGray, R.color.color_black, R.drawable.sort_down_2)
        styleLabel(locLabel, R.color.color_LightGray, R.color.color_black, R.drawable.sort_down_2)
        styleSortLabel(sortLabel, R.color.color_black)
    }
}
