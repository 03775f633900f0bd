/*
 * Sets the enabled state, image and click handler of the controller's reset icon from a list of
 * key/value criteria. In map marker mode the icon becomes a map search button. Otherwise it is
 * disabled with a greyed image, and it is re-enabled as a reset button only when some criterion
 * differs from the menu's current state.
 */
package com.torsavio.hse28_2.property.controller

import hk.com.squarefoot.app.R

class MapButtonStateUpdater(
    private val controller: PropertyViewController,
    private val criteria: List<Pair<String, String>>
) {

    /**
     * Does nothing unless the controller is attached. The first criterion that qualifies
     * configures the icon and ends the method.
     */
    fun update() {
        if (controller.isAdded) {
            if (PropertyViewController.isMapMarkerMode(controller)) {
                PropertyViewController.getResetIcon(controller)?.isEnabled = true
                PropertyViewController.getResetIcon(controller)?.setImageResource(R.drawable.map_marker_black)
                PropertyViewController.getResetIcon(controller)?.setOnClickListener(MapSearchClickListener(controller))
            } else {
                PropertyViewController.getResetIcon(controller)?.isEnabled = false
                PropertyViewController.getResetIcon(controller)?.setImageResource(R.drawable.disable_reset)

                val menuKeys = PropertyViewController.getMenuKeys(controller)
                val menuFragment = PropertyViewController.getMenuFragmentOf(controller)

                // The rule used depends on whether the menu fragment already has selected
                // criteria. An empty criteria list leaves the icon disabled.
                if (criteria.size > 0 && menuFragment.selectedCriteria.size == 0) {
                    // Enable reset when a menu key carries a non-empty, non-default value
                    for (item in criteria) {
                        // For example, ("price", "500") qualifies when menuKeys holds "price" but
                        // not "500". A pair whose value is blank or is itself a menu key is
                        // skipped.
                        if ((menuKeys.contains(item.first)) &&
                            !(menuKeys.contains(item.second)) &&
                            !(item.second == "")) {
                            if (controller.isAdded) {
                                PropertyViewController.getResetIcon(controller)?.isEnabled = true
                                PropertyViewController.getResetIcon(controller)?.setImageResource(R.drawable.icons8_recurring_appointment)
                                PropertyViewController.getResetIcon(controller)?.setOnClickListener(
                                    ResetFilterClickListener(controller)
                                )
                            }
                            return
                        }
                    }
                } else if (criteria.size > 0 && menuFragment.selectedCriteria.size > 0) {
                    // Enable reset when a criterion is not among the menu's selected ones
                    for (item in criteria) {
                        // Pair equality compares both parts, so the same key with a different
                        // value counts as missing and enables the refresh action.
                        val existing = menuFragment.selectedCriteria.firstOrNull { it == item }
                        if (existing == null) {
                            if (controller.isAdded) {
                                PropertyViewController.getResetIcon(controller)?.isEnabled = true
                                PropertyViewController.getResetIcon(controller)?.setImageResource(R.drawable.icons8_recurring_appointment)
                                PropertyViewController.getResetIcon(controller)?.setOnClickListener(
                                    RefreshClickListener(controller)
                                )
                            }
                            return
                        }
                    }
                }
            }
        }
    }
}
