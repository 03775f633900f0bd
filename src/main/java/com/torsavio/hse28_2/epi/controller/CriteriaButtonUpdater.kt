/*
 * Decides whether the reset icon of a LatestTransViewController is usable by comparing the given
 * key-value criteria with the controller's menu keys and its horizontal menu's current criteria.
 * The icon is disabled first and re-enabled only when a criterion qualifies, with a
 * ResetClickListener or ReloadClickListener attached.
 */
package com.torsavio.hse28_2.epi.controller

import hk.com.squarefoot.app.R
import kotlin.Pair

internal class CriteriaButtonUpdater(private val controller: LatestTransViewController, private val criteria: List<Pair<String, String>>) {

    fun run() {

        // Nothing changes when the controller is not added, and empty criteria leave the icon
        // disabled.
        if (controller.isAdded) {
            controller.resetIcon?.isEnabled = false
            controller.resetIcon?.setImageResource(R.drawable.disable_reset)
            if (criteria.size > 0 && controller.horizMenuController.menuCriteria.size == 0) {
                // For example, the criterion ("a","x") enables the icon when menuKeys holds "a"
                // but not "x". An empty second value does not enable it.
                val hasTargetButtons = criteria.find { (first, second): Pair<String, String> -> controller.menuKeys.contains(first)
                        && !controller.menuKeys.contains(second)
                        && second.isNotEmpty()} != null

                if (hasTargetButtons) {
                    controller.resetIcon?.isEnabled = true
                    if (controller.isAdded) {
                        controller.resetIcon?.setImageResource(R.drawable.icons8_recurring_appointment)
                        controller.resetIcon?.setOnClickListener(ResetClickListener(
                            controller
                        ))
                    }
                }

            } // check show reset icon
            else if (criteria.size > 0 && controller.horizMenuController.menuCriteria.size > 0) {
                for ((first, second) in criteria) {
                    // The first criterion with no exact key-and-value match in the menu is enough
                    // to enable the icon, hence the break.
                    if (controller.horizMenuController.menuCriteria.find { pair->pair.first==first&&pair.second==second } == null) {
                        controller.resetIcon?.isEnabled = true
                        if (controller.isAdded) {
                            controller.resetIcon?.setImageResource(R.drawable.icons8_recurring_appointment)
                            controller.resetIcon?.setOnClickListener(ReloadClickListener(
                                controller
                            ))
                        }

                        break
                    }
                }
            } // check show reset icon
        }
    }

}
