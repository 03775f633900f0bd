/*
 * Receives the string of the plan a user picks from a list.
 */
package com.torsavio.hse28_2.basic.controller.Filter

interface FormPlanUserListViewControllerDelegate {
    fun didPlanSelected(selected: String)
}
