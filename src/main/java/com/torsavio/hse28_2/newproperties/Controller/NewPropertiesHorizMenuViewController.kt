/*
 * A fragment that shows a horizontal strip of filter categories for new properties and opens a
 * FilterMenuController popup for each one. onViewCreated asks NewPropertiesMenuDataModel for menu
 * data, hands the controller the three host FrameLayouts and fills the strip with four fixed
 * categories. didRecieveDataUpdate then replaces those categories with groups built from the
 * returned fields. Choices come back through didSelectFilter, which keeps selectedCriteria as
 * key/value pairs, highlights categories that hold a non-empty value and forwards the list to
 * menuDelegate. Mode, containers and excluded keys are read once in onViewCreated, so the host
 * must set them before the view is created.
 */
package com.torsavio.hse28_2.newproperties.Controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.menu.Config
import app.menu.MenuFieldList
import app.menu.MenuFieldsItem
import app.menu2.MenuListAdapter
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesMenuDataModel
import com.torsavio.hse28_2.newproperties.Model.NewPropertiesMenuDataModelDelegate
import hk.com.squarefoot.app.R

class NewPropertiesHorizMenuViewController : ErrorHandlingFragment(), FilterPopup_ViewControllerDelegate,
    NewPropertiesMenuDataModelDelegate {

    private var argParam1: String? = null
    private var argParam2: String? = null

    val logTag = "NewPropertiesHorizMenuVC"
    private var dataBound = false
    var menuDelegate: NewPropertiesHorizMenuViewControllerDelegate? = null
    var isAlternateMenu = false

    private var horizontalMenuView: RecyclerView? = null
    private var scrollLeftImage: ImageView? = null
    private var scrollRightImage: ImageView? = null
    /**
     * Groups built in the last didRecieveDataUpdate, keyed by field name, the same map handed to
     * the filter controller.
     */
    private var menuItemsByName: Map<String, FilterItem>? = null
    private var menuReady = false

    /**
     * The three containers go to the controller in onViewCreated, as the filter, "more" and sort
     * layouts in that order.
     */
    var containerOne: FrameLayout? = null
    var containerTwo: FrameLayout? = null
    var containerThree: FrameLayout? = null

    /**
     * Categories currently shown in the strip. Their isSelect flags are recomputed from the
     * criteria on every selection or restore, and the list is then resubmitted.
     */
    val menuItems = mutableListOf<app.menu2.MenuItem>()

    // Selected criteria as (key, value) pairs
    private var selectedCriteria: MutableList<Pair<String, String>> = mutableListOf()


    /**
     * Passed once to setExcludedValues in onViewCreated; later changes do not reach the
     * controller.
     */
    var filterKeys: List<String> = ArrayList()


    /**
     * Only keys are compared, so a new ("price", x) replaces any earlier price pair whatever its
     * value.
     */
    private fun matchesFilterKey(pair: Pair<String, String>, other: Pair<String, String>): Boolean {
        return other.first == pair.first
    }

    /**
     * Matches the marker pair that didSelectFilter adds when a price was entered as text.
     */
    private fun isPriceByTextPair(pair: Pair<String, String>): Boolean {
        return pair.first == "price_by_text"
    }

    private fun isPriceByTextPairAlt(pair: Pair<String, String>): Boolean {
        return pair.first == "price_by_text"
    }


    /**
     * Created on first use and given this fragment; setFilterPopupDelegate in onViewCreated later
     * registers the popup callbacks.
     */
    private val filterController: FilterMenuController by lazy {
        createFilterController()
    }

    private fun createFilterController(): FilterMenuController {
        return FilterMenuController(
            this
        )
    }


    /**
     * Lazy because requireContext throws before attach; setupRecyclerView is the first to touch
     * it.
     */
    private val menuAdapter: MenuListAdapter by lazy {
        createMenuAdapter()
    }

    private fun createMenuAdapter(): MenuListAdapter {
        return MenuListAdapter(
            requireContext(),
            filterController
        )
    }

    /**
     * Starting categories shown before menu data arrives. The alternate menu puts release_year in
     * place of price and uses a different label for permit_year. Labels come from string
     * resources, so the fragment must be attached.
     */
    private fun buildMenuItems(): List<app.menu2.MenuItem> {
        return if (isAlternateMenu) {
            listOf(
                app.menu2.MenuItem(
                    menuFieldsItem = MenuFieldsItem(
                        field = "district_id",
                        fieldName =  getString(R.string.new_properties_loc)
                    )
                ),
                app.menu2.MenuItem(
                    menuFieldsItem = MenuFieldsItem(
                        field = "release_year",
                        fieldName =  getString(R.string.new_properties_entrance)
                    )
                ),
                app.menu2.MenuItem(
                    menuFieldsItem = MenuFieldsItem(
                        field = "permit_year",
                        fieldName =  getString(R.string.new_properties_released)
                    )
                ),
                app.menu2.MenuItem(
                    menuFieldsItem = MenuFieldsItem(
                        field = "developer_id",
                        fieldName = getString(R.string.new_properties_developer)
                    )
                )
            )
        } else {
            listOf(
                app.menu2.MenuItem(
                    menuFieldsItem = MenuFieldsItem(
                        field = "district_id",
                        fieldName = getString(R.string.new_properties_loc)
                    )
                ),
                app.menu2.MenuItem(
                    menuFieldsItem = MenuFieldsItem(
                        field = "price",
                        fieldName =  getString(R.string.new_properties_price)
                    )
                ),
                app.menu2.MenuItem(
                    menuFieldsItem = MenuFieldsItem(
                        field = "permit_year",
                        fieldName = getString(R.string.new_properties_permit_year)
                    )
                ),
                app.menu2.MenuItem(
                    menuFieldsItem = MenuFieldsItem(
                        field = "developer_id",
                        fieldName =  getString(R.string.new_properties_developer)
                    )
                )
            )
        }
    }

    /**
     * Needs the inflated view, so it runs at the end of onViewCreated.
     */
    private fun setupRecyclerView() {
        horizontalMenuView = requireView().findViewById(R.id.rv_horizontal_menu_item)
        horizontalMenuView?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        horizontalMenuView?.adapter = menuAdapter
        horizontalMenuView?.let {
            it.setHasFixedSize(true)
            // With no item animator, resubmitting the list after each selection redraws rows
            // without change animations.
            it.itemAnimator = null
            (it.adapter as MenuListAdapter).submit(buildMenuItems())
        }
    }

    /**
     * Turns a menu tree into FilterItems in which each item's value becomes the key and its name
     * the label. With valueToId the result is one flat level and any children are ignored.
     * Otherwise an item with children recurses. For example, district_id with item "1" holding two
     * children yields district_id → "1" → two leaves.
     */
    fun buildMenuGroup(
        name: String,
        displayName: String,
        menuItems: List<app.menu.MenuItem>?,
        valueToId: Boolean = false,
        config: Config? = null
    ): FilterItem {
        // The parent's config is set only when one is passed. Its children list is created
        // mutable, so the casts below succeed.
        val parent = if (config != null) FilterItem(
            key = name,
            value = displayName,
            children = mutableListOf<FilterItem>(),
            config = config
        ) else {
            FilterItem(
                key = name,
                value = displayName,
                children = mutableListOf<FilterItem>()
            )
        }
        if (valueToId) {
            menuItems?.forEach {
                (parent.children as? MutableList<FilterItem>)?.add(FilterItem(it.value, it.name, config = it.config))
            }
        } else {
            menuItems?.forEach {
                // Null children count as zero, so such an item becomes a leaf.
                if ((it.children?.size ?: 0) > 0) {
                    (parent.children as? MutableList<FilterItem>)?.add(buildMenuGroup(it.value, it.name, it.children, config = it.config))
                } else {
                    (parent.children as? MutableList<FilterItem>)?.add(FilterItem(it.value, it.name, config = it.config))
                }
            }
        }
        return parent
    }

    /**
     * Lazy for the same reason as the adapter: it needs a context.
     */
    val dataModel: NewPropertiesMenuDataModel by lazy {
        createDataModel()
    }

    private fun createDataModel(): NewPropertiesMenuDataModel {
        return NewPropertiesMenuDataModel(requireContext())
    }

    /**
     * Exposes the controller's own selection map, keyed by filter key.
     */
    fun getFilterMenuData(): Map<String, List<FilterItem>>? {
        return filterController.selectedItemsByKey
    }

    /**
     * Redraws every row from the adapter's current data without resubmitting anything.
     */
    fun refreshMenu() {
        horizontalMenuView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Restores criteria given by the host. Pairs whose value differs from the key are pushed into
     * the controller, so the popup shows them as chosen. Pairs such as ("price", "price") are
     * skipped.
     */
    fun setMenuCriteria(menuCriteria: List<Pair<String, String>>) {

        selectedCriteria = menuCriteria.toMutableList()
        selectedCriteria.forEach {pair ->
            if (pair.second != pair.first) {
                filterController.anchorViewX(FilterItem(pair.second, ""), pair.first)
            }
        }
        if (menuCriteria.size > 0) {
            // A category is highlighted only if some pair has its field and a non-empty value. For
            // example, [("price","1-2"),("district_id","")] highlights price alone.
            menuItems.forEach { it.isSelect = menuCriteria.any { it1 -> it.menuFieldsItem.field == it1.first && it1.second != "" } }
            (horizontalMenuView?.adapter as MenuListAdapter).submit(menuItems.toList())
        } else {
            // An empty list clears every highlight and also wipes the controller's stored
            // selections.
            menuItems.forEach { it.isSelect = false }
            (horizontalMenuView?.adapter as MenuListAdapter).submit(menuItems.toList())
            filterController.selectedItemsByKey?.clear()
            filterController.selectedPairs?.clear()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            argParam1 = it.getString("param1")
            argParam2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_new_properties_horiz_menu_view_controller, container, false)
    }

    /**
     * Closes any open popup before the fragment goes, so the popup does not outlive it.
     */
    override fun onDestroy() {
        filterController.closeMenu()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dataBound = false
        // The delegate is set before requestMenu so that the reply reaches this fragment.
        dataModel.delegate = this
        // isAlternateMenu picks which menu is requested, so setOfficeMode must come before this.
        dataModel.requestMenu(isAlternateMenu)
        dataBound = true
        filterController.setFilterPopupDelegate(this)
        filterController.setExcludedValues(filterKeys)
        filterController.setFilterContainerLayout(containerOne)
        filterController.setMoreContainerLayout(containerTwo)
        filterController.setSortContainerLayout(containerThree)
        scrollLeftImage = requireView().findViewById(R.id.img_scroll_left)
        scrollRightImage = requireView().findViewById(R.id.img_scroll_right)
        menuReady = false
        setupRecyclerView()
    }

    /**
     * Nothing is done with this overload; the strip is built from the MenuFieldList overload
     * below.
     */
    override fun didRecieveDataUpdate(
        menu_district_data: Pair<String, List<Any>>,
        menu_developer_data: Pair<String, List<Any>>,
        menu_price_data: Pair<String, List<Any>>,
        menu_permit_year_data: Pair<String, List<Any>>
    ) {

    }

    /**
     * Rebuilds the strip and the controller's data from scratch. A field with null or empty
     * menuItems gets no category and no group.
     */
    override fun didRecieveDataUpdate(menuFields: MenuFieldList?) {
        val menuGroupByName = mutableMapOf<String, FilterItem>()
        menuItems.clear()
        menuFields?.forEach {
            if (!it.menuItems.isNullOrEmpty()) {
                val menu = buildMenuGroup(it.field, it.fieldName, it.menuItems, config = it.config)
                menuGroupByName[it.field] = menu
                // Entries are appended to menuItems, which is cleared first, so each call rebuilds
                // the list.
                menuItems.add(app.menu2.MenuItem(it))
            }
        }

        (horizontalMenuView?.adapter as MenuListAdapter).submit(menuItems)

        menuItemsByName = menuGroupByName

        filterController.setFilterData(menuGroupByName, true)

    }

    override fun didSelectPosition(position: Int) {

    }

    /**
     * Merges one popup choice into selectedCriteria, refreshes the highlights and reports the full
     * list to the host.
     */
    override fun didSelectFilter(
        filter: Pair<String, String>,
        popularEstatefilter: Pair<String, String>?,
        districtIdsFilter: Pair<String, String>?,
        isByText: Boolean
    ) {

        // Drop any earlier value for the same key
        if (selectedCriteria.size > 0) {
            // Drops every earlier pair with this key before the new one is considered.
            selectedCriteria.removeAll { matchesFilterKey(filter, it) }
        }
        // A pair whose value equals its key acts as a clear: the old value is removed and nothing
        // is added. An empty value is kept, but it does not highlight the category.
        if (filter.second != filter.first || filter.second == "") {
            selectedCriteria.add(filter)
        }
        // For price, a text-entered value adds one ("price_by_text","1") marker. A range choice
        // removes the marker.
        if (filter.first == "price") {
            if (isByText) {
                selectedCriteria.removeAll { isPriceByTextPair(it) }
                selectedCriteria.add(Pair("price_by_text", "1"))
            } else {
                selectedCriteria.removeAll { isPriceByTextPairAlt(it)}
            }
        }

        if (selectedCriteria.size > 0) {
            menuItems.forEach { it.isSelect = selectedCriteria.any { it1 -> it.menuFieldsItem.field == it1.first && it1.second != "" } }
            (horizontalMenuView?.adapter as MenuListAdapter).submit(menuItems.toList())
        } else {
            menuItems.forEach { it.isSelect = false }
            (horizontalMenuView?.adapter as MenuListAdapter).submit(menuItems.toList())
            // With no criteria left, the controller's stored selections are cleared too.
            filterController.selectedItemsByKey?.clear()
            filterController.selectedPairs?.clear()
        }

        // The live selectedCriteria list is passed, not a copy.
        menuDelegate?.didSelectMenuCriteria(selectedCriteria)
    }

    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {

    }

    /**
     * Popup visibility is only forwarded to the host.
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
        // Errors that arrive after the fragment is detached are dropped. The fatal and redirectTo
        // values are not used here.
        if (isAdded) {
            showError(errorMsg, errorCode)
        }
    }

    /**
     * Setters the host calls before the view is created. The popup frame becomes the filter
     * container, and updateCriteria and onReturnedToFront delegate to setMenuCriteria and
     * refreshMenu.
     */
    fun setOfficeMode(office: Boolean) { isAlternateMenu = office }
    fun setDelegate(delegate: NewPropertiesHorizMenuViewControllerDelegate?) { menuDelegate = delegate }
    fun getFragmentTag(): String = logTag
    fun setMenuPopUpFrame(frame: FrameLayout?) { containerOne = frame }
    fun setBlockAreaToolbarFrame(frame: FrameLayout?) { containerTwo = frame }
    fun setBlockAreaListFrame(frame: FrameLayout?) { containerThree = frame }
    fun setCriteriaKeys(keys: List<String>) { filterKeys = keys }
    fun updateCriteria(menuCriteria: List<Pair<String, String>>) = setMenuCriteria(menuCriteria)
    fun onReturnedToFront() = refreshMenu()

    companion object
}
