package com.torsavio.hse28_2.basic.controller.Filter

import android.view.View
import androidx.fragment.app.Fragment

/**
 * The filter menu of a list screen: its pop-up (one of the menu's lists, shown in
 * [popup_container]), the criteria chosen in it, and the screen's delegate that hears them.
 * Members here are the ones the shared filter listeners use; the menu screens add theirs.
 */
class FilterMenuController(private val fragment: Fragment) {

    @set:JvmName("assignFilterPopupDelegate")
    var filterPopupDelegate: FilterPopup_ViewControllerDelegate? = null
    /** The container of the pop-up list that is open (or was open last). */
    var popup_container: View? = null
    /** Whether the pop-up is open. */
    var isShow: Boolean = false
    /** The criteria chosen in the menu, as name/value pairs in the order chosen. */
    val selectedPairs: MutableList<Pair<String, String>> = mutableListOf()

    /** The screen the menu belongs to while it is attached, else null. */
    fun getFragment(): Fragment? = fragment.takeIf { it.isAdded }

    fun setFilterPopupDelegate(delegate: FilterPopup_ViewControllerDelegate?) { filterPopupDelegate = delegate }

    /** Closes the pop-up; the delegate hears that it is hidden. */
    fun closeMenu() {
        popup_container?.visibility = View.GONE
        if (isShow) {
            isShow = false
            filterPopupDelegate?.didShowPopupMenu(false)
        }
    }

    /** Hands the chosen criteria to the delegate, which runs the search with them. */
    fun submitSearchCriteria() {
        filterPopupDelegate?.didSelectMoreFilter(selectedPairs.toList())
    }
}
