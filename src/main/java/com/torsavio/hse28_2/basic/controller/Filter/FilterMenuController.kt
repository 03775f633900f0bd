package com.torsavio.hse28_2.basic.controller.Filter

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key

/**
 * The filter menu of a list screen: its pop-up (one of the menu's lists, shown in
 * [popup_container]), the criteria chosen in it, and the screen's delegate that hears them.
 *
 * Menus come as maps of key -> FilterItem whose children are the choices: the "menu" map has a
 * button each, the "other" map is shown together in the "more" pop-up. A choice in a menu is
 * reported at once with didSelectFilter (several choices, comma-joined, when the key allows
 * multiple selection); the "more" pop-up collects pairs and reports them with didSelectMoreFilter.
 * The screens name the same operations differently; those names are listed at the end.
 */
class FilterMenuController(private val fragment: Fragment) {

    @set:JvmName("assignFilterPopupDelegate")
    var filterPopupDelegate: FilterPopup_ViewControllerDelegate? = null
    /** The container of the pop-up list that is open (or was open last). */
    var popup_container: View? = null
    /** Whether the pop-up is open. */
    var isShow: Boolean = false
    /** The criteria chosen in the "more" pop-up, as menu key / item pairs in the order chosen. */
    val selectedPairs: MutableList<Pair<String, FilterItem>> = mutableListOf()
    /** The items chosen in each menu, by menu key. */
    var selectedItemsByKey: MutableMap<String, MutableList<FilterItem>> = LinkedHashMap()
    /** The item chosen last: the node under which category ids are looked up. */
    var selectedFilterItem: FilterItem? = null
    /** Menu keys that have their own button and are left out of the "more" pop-up. */
    @set:JvmName("assignExcludedValues")
    var excludedValues: List<String> = emptyList()
    @set:JvmName("assignFilterContainerLayout")
    var filterContainerLayout: ViewGroup? = null
    @set:JvmName("assignMoreContainerLayout")
    var moreContainerLayout: View? = null
    @set:JvmName("assignSortContainerLayout")
    var sortContainerLayout: View? = null
    /** Keys whose menus allow several choices. */
    @set:JvmName("assignSelectedValues")
    var selectedValues: List<String> = emptyList()
    /** A heading shown above the choices of the next pop-up (none when empty). */
    @set:JvmName("assignCurrentTitle")
    var currentTitle: String = ""

    private val menus = LinkedHashMap<String, FilterItem>()
    private val others = LinkedHashMap<String, FilterItem>()
    private var moreKeys: List<String> = emptyList()
    private var isSearchType = true
    private var pendingReset = false
    private var buyRent: Property_Key.BuyRent? = null
    /** Buttons by menu key, and whether the button shows the chosen value as its title. */
    private val buttons = LinkedHashMap<String, Pair<View, Boolean>>()
    private val underlines = LinkedHashMap<String, View>()

    val activity get() = fragment.activity

    /** The screen the menu belongs to while it is attached, else null. */
    fun getFragment(): Fragment? = fragment.takeIf { it.isAdded }

    fun setFilterPopupDelegate(delegate: FilterPopup_ViewControllerDelegate?) { filterPopupDelegate = delegate }

    // ---- menu data --------------------------------------------------------------------------

    /**
     * Takes new menus; choices whose keys are in [criteria] (comma-separated values) become the
     * selections. Selections of the keys in [keep] survive unless a reset is pending.
     */
    private fun loadMenus(menu: Map<String, FilterItem>?, other: Map<String, FilterItem>?, searchType: Boolean,
                          menuKeys: List<String>? = null, otherKeys: List<String>? = null,
                          criteria: List<Pair<String, String>>? = null, keep: List<String>? = null) {
        menus.clear(); menu?.let { menus.putAll(it) }
        if (other != null) { others.clear(); others.putAll(other) }
        isSearchType = searchType
        otherKeys?.let { moreKeys = it.toList() }
        if (pendingReset) { selectedItemsByKey.clear(); selectedPairs.clear(); pendingReset = false }
        else if (keep != null) selectedItemsByKey.keys.retainAll(keep.toSet())
        criteria?.forEach { (key, value) ->
            val values = value.split(",")
            val found = (menus[key] ?: others[key])?.children?.filter { it.key in values }.orEmpty()
            if (found.isNotEmpty()) selectedItemsByKey[key] = found.toMutableList()
        }
        menuKeys?.forEach { key -> refreshTitle(key) }
        buttons.keys.forEach { refreshTitle(it) }
    }

    // ---- selections -------------------------------------------------------------------------

    private fun putSelection(items: List<FilterItem>?, key: String) {
        if (items.isNullOrEmpty()) selectedItemsByKey.remove(key)
        else { selectedItemsByKey[key] = items.toMutableList(); selectedFilterItem = items.last() }
        refreshTitle(key)
    }

    private fun putSelections(map: Map<String, List<FilterItem>>) {
        selectedItemsByKey = LinkedHashMap(map.mapValues { it.value.toMutableList() })
        buttons.keys.forEach { refreshTitle(it) }
    }

    /** The button of [key] shows the chosen values (when it follows them), else keeps its label. */
    private fun refreshTitle(key: String) {
        val (button, follows) = buttons[key] ?: return
        if (!follows || !isSearchType) return
        val text = selectedItemsByKey[key]?.mapNotNull { it.value }?.joinToString(", ")
        val label = (button as? TextView) ?: (button as? ViewGroup)?.let { findText(it) } ?: return
        // The label is kept with its key: a list's recycled button bound to another menu takes that menu's label; a button
        // bound before its menu loaded takes the title it was given since.
        val kept = label.tag as? Pair<*, *>
        if (kept?.first != key || (kept.second as? CharSequence).isNullOrEmpty() && text.isNullOrEmpty()) label.tag = key to label.text
        label.text = if (text.isNullOrEmpty()) (label.tag as Pair<*, *>).second as CharSequence else text
    }

    private fun findText(group: ViewGroup): TextView? {
        for (i in 0 until group.childCount) {
            when (val child = group.getChildAt(i)) {
                is TextView -> return child
                is ViewGroup -> findText(child)?.let { return it }
            }
        }
        return null
    }

    // ---- buttons ----------------------------------------------------------------------------

    /** Ties [button] to the menu of [key]: a tap opens its pop-up, or closes it when open. */
    private fun bindButton(button: View?, key: String, followsChoice: Boolean = true, more: Boolean = false,
                           underline: View? = null, position: Int? = null) {
        button ?: return
        buttons[key] = button to followsChoice
        underline?.let { underlines[key] = it; it.visibility = View.INVISIBLE }
        button.setOnClickListener {
            position?.let { filterPopupDelegate?.didSelectPosition(it) }
            if (isShow && openKey == key) closeMenu() else if (more) showMore(key) else showMenu(key)
        }
        refreshTitle(key)
    }

    private var openKey: String? = null

    private fun showMenu(key: String) {
        val root = menus[key] ?: others[key]
        if (root == null) { if (others.isNotEmpty()) showMore(key); return }
        val multi = key in selectedValues || root.config?.allowMultipleSelect == true
        val list = newList()
        root.children?.forEach { item -> list.addView(choiceRow(key, item, multi, false)) }
        if (multi) list.addView(actionRow(fragment.getString(android.R.string.ok)) { reportMulti(key) })
        open(key, list)
    }

    private fun showMore(key: String) {
        val list = newList()
        val keys = (moreKeys.ifEmpty { others.keys.toList() }).filter { it !in excludedValues }
        keys.forEach { k ->
            val root = others[k] ?: menus[k] ?: return@forEach
            list.addView(TextView(fragment.requireContext()).apply {
                text = root.value ?: k; setPadding(32, 24, 32, 8); setTextColor(Color.GRAY)
            })
            root.children?.forEach { item -> list.addView(choiceRow(k, item, true, true)) }
        }
        list.addView(actionRow(fragment.getString(android.R.string.ok)) { submitSearchCriteria(); closeMenu() })
        open(key, list)
    }

    private fun newList() = LinearLayout(fragment.requireContext()).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        if (currentTitle.isNotEmpty()) addView(TextView(context).apply { text = currentTitle; setPadding(32, 24, 32, 24) })
    }

    private fun isChosen(key: String, item: FilterItem, inMore: Boolean) =
        if (inMore) selectedPairs.any { it.first == key && it.second.key == item.key }
        else selectedItemsByKey[key]?.any { it.key == item.key } == true

    private fun choiceRow(key: String, item: FilterItem, multi: Boolean, inMore: Boolean): TextView =
        TextView(fragment.requireContext()).apply {
            text = item.value
            setPadding(32, 28, 32, 28)
            isSelected = isChosen(key, item, inMore)
            setTextColor(if (isSelected) Color.rgb(0, 150, 80) else Color.BLACK)
            setOnClickListener { row ->
                if (!multi) { choose(key, item); return@setOnClickListener }
                if (inMore) {
                    if (!selectedPairs.removeAll { it.first == key && it.second.key == item.key }) selectedPairs.add(key to item)
                } else {
                    val chosen = selectedItemsByKey.getOrPut(key) { mutableListOf() }
                    if (!chosen.removeAll { it.key == item.key }) chosen.add(item)
                }
                row.isSelected = isChosen(key, item, inMore)
                (row as TextView).setTextColor(if (row.isSelected) Color.rgb(0, 150, 80) else Color.BLACK)
            }
        }

    private fun actionRow(label: String, action: () -> Unit) = TextView(fragment.requireContext()).apply {
        text = label; gravity = Gravity.CENTER; setPadding(32, 32, 32, 32); setOnClickListener { action() }
    }

    /** A single choice: recorded, shown on the button, the pop-up closes and the delegate hears it. */
    private fun choose(key: String, item: FilterItem) {
        putSelection(listOf(item), key)
        closeMenu()
        filterPopupDelegate?.didSelectFilter(Pair(key, item.key ?: ""), isByText = item.isByText)
    }

    private fun reportMulti(key: String) {
        selectedItemsByKey[key]?.lastOrNull()?.let { selectedFilterItem = it }
        refreshTitle(key)
        closeMenu()
        filterPopupDelegate?.didSelectFilter(Pair(key, selectedItemsByKey[key].orEmpty().mapNotNull { it.key }.joinToString(",")))
    }

    private fun open(key: String, list: LinearLayout) {
        val container = filterContainerLayout ?: return
        container.removeAllViews()
        container.addView(ScrollView(container.context).apply { addView(list) },
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        underlines.forEach { (k, v) -> v.visibility = if (k == key) View.VISIBLE else View.INVISIBLE }
        popup_container = container
        container.visibility = View.VISIBLE
        listOfNotNull(moreContainerLayout, sortContainerLayout).forEach { block ->
            block.visibility = View.VISIBLE
            block.setOnClickListener { closeMenu() }
        }
        openKey = key
        isShow = true
        filterPopupDelegate?.didShowPopupMenu(true)
    }

    /** Closes the pop-up; the delegate hears that it is hidden. */
    fun closeMenu() {
        popup_container?.visibility = View.GONE
        listOfNotNull(moreContainerLayout, sortContainerLayout).forEach { it.visibility = View.GONE }
        underlines.values.forEach { it.visibility = View.INVISIBLE }
        openKey = null
        if (isShow) {
            isShow = false
            filterPopupDelegate?.didShowPopupMenu(false)
        }
    }

    /** Hands the criteria chosen in the "more" pop-up to the delegate, which runs the search with them. */
    fun submitSearchCriteria() {
        filterPopupDelegate?.didSelectMoreFilter(selectedPairs.map { it.first to (it.second.key ?: "") })
    }

    // ---- the names the screens use ------------------------------------------------------------

    fun setFilterContainerLayout(layout: ViewGroup?) { filterContainerLayout = layout }
    fun setMoreContainerLayout(layout: View?) { moreContainerLayout = layout }
    fun setSortContainerLayout(layout: View?) { sortContainerLayout = layout }
    fun setMenuPopUpLayout(layout: ViewGroup?) = setFilterContainerLayout(layout)
    fun setBlockAreaToolbar(layout: View?) = setMoreContainerLayout(layout)
    fun setBlockAreaList(layout: View?) = setSortContainerLayout(layout)
    fun setDelegate(delegate: FilterPopup_ViewControllerDelegate?) = setFilterPopupDelegate(delegate)

    fun setExcludedValues(keys: List<String>) { excludedValues = keys }
    fun setFilterKeys(keys: List<String>) = setExcludedValues(keys)
    fun setMoreFilterKeys(keys: List<String>) { moreKeys = keys }
    fun setSelectedValues(keys: List<String>) { selectedValues = keys }
    fun setBuyRent(mode: Property_Key.BuyRent?) { buyRent = mode }
    /** The next menu data clears every selection. */
    fun setPendingReset(reset: Boolean) { pendingReset = reset }
    fun setCurrentTitle(title: String) { currentTitle = title }
    fun setSelectedTitle(title: String) = setCurrentTitle(title)

    fun setSelectedValues(items: List<FilterItem>?, key: String) = putSelection(items, key)
    fun addFilterItems(items: List<FilterItem>?, key: String) = putSelection(items, key)
    fun setSelectedItems(items: List<FilterItem>?, key: String) = putSelection(items, key)
    fun applySelectedItems(items: List<FilterItem>?, key: String) = putSelection(items, key)
    fun selectFilter(item: FilterItem?, key: String) = putSelection(listOfNotNull(item), key)
    fun anchorViewX(item: FilterItem?, key: String) = putSelection(listOfNotNull(item), key)
    fun selectFilterItem(item: FilterItem?, key: String) = putSelection(listOfNotNull(item), key)
    fun setSingleFilterItem(item: FilterItem?, key: String) = putSelection(listOfNotNull(item), key)

    var filterItemMap: MutableMap<String, MutableList<FilterItem>>
        get() = selectedItemsByKey
        set(value) { selectedItemsByKey = value }
    var filterItems: MutableMap<String, MutableList<FilterItem>>
        get() = selectedItemsByKey
        set(value) { putSelections(value) }
    val catIdsItem get() = selectedFilterItem
    @JvmName("selectFilterItemMap")
    fun setFilterItemMap(map: Map<String, List<FilterItem>>) = putSelections(map)
    /** The chosen items by menu key: one item or a list of them each. */
    fun setFilterItemsByMenu(map: Map<String, Any?>) =
        putSelections(map.mapValues { (_, v) -> (v as? FilterItem)?.let { listOf(it) } ?: (v as? List<*>)?.filterIsInstance<FilterItem>().orEmpty() })
    fun setFilterItemsByMenu(items: List<FilterItem>?, key: String) = putSelection(items, key)
    fun setSelectedFilters(map: Map<String, List<FilterItem>>) = putSelections(map)
    @JvmName("selectedItemsByKeyMap")
    fun getSelectedItemsByKey() = selectedItemsByKey
    fun getSelectedFilterMap() = selectedItemsByKey
    @JvmName("selectedPairList")
    fun getSelectedPairs() = selectedPairs
    @JvmName("lastSelectedFilterItem")
    fun getSelectedFilterItem() = selectedFilterItem
    fun getCategoryItem() = selectedFilterItem

    /** [excludeService]: whether the lists are search menus (a choice becomes the button's title). */
    fun setFilterData(items: Map<String, FilterItem>?, excludeService: Boolean?) = loadMenus(items, null, excludeService != false)
    fun setFilterItems(items: Map<String, FilterItem>?, isSearchType: Boolean) = loadMenus(items, null, isSearchType)
    fun setFilterDataWithMenuKeys(items: Map<String, FilterItem>?, sectionKeys: List<String>? = null) =
        loadMenus(items, null, true, menuKeys = sectionKeys)
    fun setFilterData(menu: Map<String, FilterItem>?, other: Map<String, FilterItem>?, isSearchType: Boolean, excludeService: Boolean?,
                      menuKeys: List<String>?, otherKeys: List<String>?, criteria: List<Pair<String, String>>? = null) =
        loadMenus(menu, other, isSearchType, menuKeys, otherKeys, criteria)
    fun setFilterDataWithMenuLists(menu: Map<String, FilterItem>?, other: Map<String, FilterItem>?, isSearchType: Boolean, excludeService: Boolean?,
                                   menuKeys: List<String>?, otherKeys: List<String>?) =
        loadMenus(menu, other, isSearchType, menuKeys, otherKeys)
    fun setFilterDataFull(menu: Map<String, FilterItem>?, other: Map<String, FilterItem>?, isSearchType: Boolean, menuKeyList: List<String>? = null,
                          othersKeyList: List<String>? = null, extraCriteria: List<Pair<String, String>>? = null) =
        loadMenus(menu, other, isSearchType, menuKeyList, othersKeyList, extraCriteria)
    fun setFilterMaps(filterItemsByIndex: Map<String, FilterItem>?, subMenuItemsByIndex: Map<String, FilterItem>?, isSearchType: Boolean,
                      indexes: List<String>? = null, subIndexes: List<String>? = null) =
        loadMenus(filterItemsByIndex, subMenuItemsByIndex, isSearchType, indexes, subIndexes)
    fun applyFilterMaps(menu: Map<String, FilterItem>?, other: Map<String, FilterItem>?, isSearchType: Boolean) = loadMenus(menu, other, isSearchType)
    fun setMenuData(menu: Map<String, FilterItem>?, other: Map<String, FilterItem>?, isMapView: Boolean, menuIndexes: List<String>? = null,
                    otherKeys: List<String>? = null, sortCriteria: List<Pair<String, String>>? = null) =
        loadMenus(menu, other, true, menuIndexes, otherKeys, sortCriteria)
    fun setMenuData(menu: Map<String, FilterItem>?, other: Map<String, FilterItem>?, isSearchType: Boolean?, menuKeys: List<String>?,
                    othersKeys: List<String>?, criteria: List<Pair<String, String>>?) =
        loadMenus(menu, other, isSearchType != false, menuKeys, othersKeys, criteria)
    fun applyMenuCriteriaLocal(menu: Map<String, FilterItem>?, other: Map<String, FilterItem>?, isSearchType: Boolean, menuKeysSnapshot: List<String>? = null,
                               otherKeysSnapshot: List<String>? = null, selectedCriteria: List<Pair<String, String>>? = null) =
        loadMenus(menu, other, isSearchType, menuKeysSnapshot, otherKeysSnapshot, selectedCriteria)
    /** [defaultVals] are chosen where nothing is; selections of [loadedFilters] are kept. */
    fun applyFilterData(items: Map<String, FilterItem>?, excludeService: Boolean?, isMenuLoaded: Boolean,
                        defaultVals: Map<String, List<FilterItem>>? = null, loadedFilters: List<String>? = null) {
        loadMenus(items, null, excludeService != false, keep = if (isMenuLoaded) loadedFilters else null)
        defaultVals?.forEach { (key, items) -> if (selectedItemsByKey[key].isNullOrEmpty()) putSelection(items, key) }
    }

    fun bindMenuButton(button: View, key: String, hideView: View?, isCurrentTitle: Boolean = true) =
        bindButton(button, key, followsChoice = isCurrentTitle)
    fun bindMenuButton(button: View, filterKey: String, onHideAllMenuView: View?, isEstateFilters: Boolean?) =
        bindButton(button, filterKey, followsChoice = isEstateFilters == true)
    fun setupAnchorButton(button: View, key: String, hideView: View?, showArrow: Boolean = true) =
        bindButton(button, key, followsChoice = showArrow)
    fun setupMenuButton(button: View?, menuKey: String, ctrl: View?, anchorView: View? = null, hasStar: Boolean = false,
                        isChannel: Boolean = false, isHomepage: Boolean = false) =
        bindButton(button, menuKey, more = hasStar, underline = anchorView)
    fun attachMenu(button: View, key: String, ctrl: View?, isSort: Boolean, isMore: Boolean, isChannel: Boolean, isHomepage: Boolean,
                   anchorView: View?, position: Int) =
        bindButton(button, key, followsChoice = !isSort, more = isMore, underline = anchorView, position = position)
    fun attachMenuView(button: View, key: String, ctrl: View?, isSort: Boolean = false, anchorView: View? = null) =
        bindButton(button, key, followsChoice = !isSort, underline = anchorView)
    fun setupMenuItem(sourceItemView: View, itemKey: String, textRefreshItem: View?, morePopup: Boolean, underLineView: View?, position: Int) =
        bindButton(sourceItemView, itemKey, more = morePopup, underline = underLineView, position = position)
    fun setupMenuItem(containerConstraintLayout: View, menuType: String?, strArray: View?, hasSubmenu: Boolean, underline: View?,
                      globalPosition: Int, disableMenuArray: Any? = null) =
        bindButton(containerConstraintLayout, menuType ?: "", more = hasSubmenu, underline = underline, position = globalPosition)

    fun dismiss() = closeMenu()
    fun dismissPopup() = closeMenu()
    /** Closes the pop-up and lets go of the screen's views and delegate. */
    fun release() {
        closeMenu()
        buttons.clear(); underlines.clear()
        filterContainerLayout = null; moreContainerLayout = null; sortContainerLayout = null; popup_container = null
        filterPopupDelegate = null
    }
}
