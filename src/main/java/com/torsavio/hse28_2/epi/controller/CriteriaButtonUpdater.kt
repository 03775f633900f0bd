package com.torsavio.hse28_2.epi.controller

import hk.com.squarefoot.app.R
import kotlin.Pair

/**
 * Decides whether the reset icon is enabled, and which click listener it gets, for the given
 * criteria.
 */
internal class CriteriaButtonUpdater(private val controller: LatestTransViewController, private val criteria: List<Pair<String, String>>) {

    fun run() {

        // Views are touched only while the fragment is attached.
        if (controller.isAdded) {
            // Starts from disabled, so empty criteria or no match leave the icon disabled.
            LatestTransViewController.getResetIconOf(controller)?.isEnabled = false
            LatestTransViewController.getResetIconOf(controller)?.setImageResource(R.drawable.disable_reset)
            // With no selection yet, the icon is enabled only if some criterion's key is a menu
            // key and its value is non-empty and not itself a menu key.
            if (criteria.size > 0 && LatestTransViewController.getHorizMenuControllerOf(controller).selectedCriterias.size == 0) {
                val hasTargetButtons = criteria.find { (first, second): Pair<String, String> -> LatestTransViewController.getMenuKeysOf(controller).contains(first)
                        && !LatestTransViewController.getMenuKeysOf(controller).contains(second)
                        && second.isNotEmpty()} != null

                if (hasTargetButtons) {
                    LatestTransViewController.getResetIconOf(controller)?.isEnabled = true
                    // Attachment is checked again before changing the image and listener.
                    if (controller.isAdded) {
                        LatestTransViewController.getResetIconOf(controller)?.setImageResource(R.drawable.icons8_recurring_appointment)
                        LatestTransViewController.getResetIconOf(controller)?.setOnClickListener(ResetClickListener(
                            controller
                        ))
                    }
                }

            } // check show reset icon
            else if (criteria.size > 0 && LatestTransViewController.getHorizMenuControllerOf(controller).selectedCriterias.size > 0) {
                for ((first, second) in criteria) {
                    // Pairs match only when both key and value are equal.
                    if (LatestTransViewController.getHorizMenuControllerOf(controller).selectedCriterias.find { pair->pair.first==first&&pair.second==second } == null) {
                        LatestTransViewController.getResetIconOf(controller)?.isEnabled = true
                        if (controller.isAdded) {
                            LatestTransViewController.getResetIconOf(controller)?.setImageResource(R.drawable.icons8_recurring_appointment)
                            LatestTransViewController.getResetIconOf(controller)?.setOnClickListener(ReloadClickListener(
                                controller
                            ))
                        }

                        // One differing pair is enough, so the remaining pairs are not checked.
                        break
                    }
                }
            } // check show reset icon
        }
    }

}
