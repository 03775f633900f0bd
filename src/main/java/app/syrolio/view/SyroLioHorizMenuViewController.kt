package app.syrolio.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.menu.Config
import app.menu.Menu
import app.menu.MenuItem
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.controller.Filter.FilterMenuController
import com.torsavio.hse28_2.basic.controller.Filter.FilterPopup_ViewControllerDelegate
import com.torsavio.hse28_2.serviceaptment.controller.SyroLioHorizMenuViewControllerDelegate
import com.torsavio.hse28_2.serviceaptment.model.syrolio.SyroLioMenuDataModel
import com.torsavio.hse28_2.serviceaptment.model.syrolio.SyroLioMenuDataModelDelegate
import hk.com.squarefoot.app.R

/**
 * The service-apartment menu bar: three popup buttons (location, size, price; their keys come from
 * setMenuIndexes) filled from the server's menu, and the sort item handed to the delegate. Every
 * choice is reported to the delegate as the whole list of menu criteria.
 */
class SyroLioHorizMenuViewController : ErrorHandlingFragment(), FilterPopup_ViewControllerDelegate,
    SyroLioMenuDataModelDelegate {

    private val logTag = "SyroLioHorizMenuVC"
    private var menuDelegate: SyroLioHorizMenuViewControllerDelegate? = null
    private var firstContainer: FrameLayout? = null
    private var secondContainer: FrameLayout? = null
    private var thirdContainer: FrameLayout? = null
    private var menuIndexes: List<String> = listOf()
    private var selectedCriteria: MutableList<Pair<String, String>> = mutableListOf()
    private var menuButtons: List<TextView> = listOf()

    /** The criteria the last loaded menu starts with (each field's default); the screen compares against it to enable reset. */
    var criteriaSummary: List<Pair<String, String>> = listOf()
        private set

    private val filterController: FilterMenuController by lazy { FilterMenuController(this) }
    private val dataModel: SyroLioMenuDataModel by lazy { SyroLioMenuDataModel(requireContext()) }

    fun setMenuIndexes(keys: List<String>) { menuIndexes = keys }
    fun setFirstContainer(container: FrameLayout?) { firstContainer = container }
    fun setSecondContainer(container: FrameLayout?) { secondContainer = container }
    fun setThirdContainer(container: FrameLayout?) { thirdContainer = container }
    fun setMenuDelegate(delegate: SyroLioHorizMenuViewControllerDelegate?) { menuDelegate = delegate }

    /** Puts the chosen criteria back into the popups and the button highlights. */
    fun reloadFilterController() {
        selectedCriteria.forEach { filterController.selectFilter(FilterItem(it.second, ""), it.first) }
        notifyMenuAdapterChanged()
    }

    /** reload asks the server for the menu again (with criteria, e.g. after a currency change); otherwise only the buttons are redrawn. */
    fun refreshMenu(reload: Boolean = false, criteria: List<Pair<String, String>>? = null) {
        if (reload && isAdded) dataModel.requestMenu(criteria) else notifyMenuAdapterChanged()
    }

    fun applyMenuCriteria(criteria: List<Pair<String, String>>) {
        selectedCriteria = criteria.toMutableList()
        if (criteria.isEmpty()) {
            filterController.selectedItemsByKey.clear()
            filterController.selectedPairs.clear()
        }
        reloadFilterController()
    }

    fun notifyMenuAdapterChanged() {
        menuButtons.forEachIndexed { i, button ->
            button.isSelected = selectedCriteria.any { it.first == menuIndexes.getOrNull(i) && it.second.isNotEmpty() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_service_apt_menu_view_controller, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        filterController.setFilterPopupDelegate(this)
        filterController.setFilterContainerLayout(firstContainer)
        filterController.setMoreContainerLayout(secondContainer)
        filterController.setSortContainerLayout(thirdContainer)
        menuButtons = listOf(R.id.tv_syroLio_menu_loc, R.id.tv_syroLio_menu_size, R.id.tv_syroLio_menu_price).map { view.findViewById(it) }
        menuButtons.forEachIndexed { i, button -> menuIndexes.getOrNull(i)?.let { filterController.bindMenuButton(button, it, null) } }
        dataModel.delegate = this
        dataModel.requestMenu(null)
    }

    override fun onDestroy() {
        filterController.closeMenu()
        super.onDestroy()
    }

    private fun buildMenuGroup(key: String, name: String, items: List<MenuItem>?, config: Config? = null): FilterItem =
        FilterItem(key, name, null, items?.map {
            if (it.children.isNullOrEmpty()) FilterItem(it.value, it.name, config = it.config) else buildMenuGroup(it.value, it.name, it.children, it.config)
        }, config)

    override fun didRecieveDataUpdate(menuData: Menu?) {
        if (!isAdded || menuData == null) return
        val groups = LinkedHashMap<String, FilterItem>()
        val defaults = mutableListOf<Pair<String, String>>()
        menuData.menuFields?.filter { !it.menuItems.isNullOrEmpty() }?.forEach {
            groups[it.field] = buildMenuGroup(it.field, it.fieldName, it.menuItems, it.config)
            if (it.defaultValue.isNotEmpty()) defaults.add(Pair(it.field, it.defaultValue))
        }
        menuButtons.forEachIndexed { i, button -> menuData.menuFields?.firstOrNull { it.field == menuIndexes.getOrNull(i) }?.let { button.text = it.fieldName } }
        filterController.setFilterData(groups, true)
        criteriaSummary = defaults
        val sortItem = menuData.sortByItems?.takeIf { it.isNotEmpty() }?.let { buildMenuGroup("sorting", menuData.sortBy, it) }
        sortItem?.let { menuDelegate?.didGetSortItem(it) }
        menuDelegate?.didLoadMenuData(defaults, sortItem, groups.keys.toList(), menuData.customBtns)
    }

    override fun didSelectFilter(filter: Pair<String, String>, popularEstatefilter: Pair<String, String>?, districtIdsFilter: Pair<String, String>?, isByText: Boolean) {
        selectedCriteria.removeAll { it.first == filter.first }
        if (filter.second.isNotEmpty()) selectedCriteria.add(filter)
        notifyMenuAdapterChanged()
        menuDelegate?.didSelectMenuCriteria(selectedCriteria.toList(), true)
    }

    override fun didSelectMoreFilter(filterList: List<Pair<String, String>>) {}

    override fun didSelectPosition(position: Int) {}

    override fun didShowPopupMenu(isShow: Boolean) {
        menuDelegate?.isShowPopupWindow(isShow)
    }

    override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        if (isAdded) showError(errorMsg, errorCode)
    }
}
