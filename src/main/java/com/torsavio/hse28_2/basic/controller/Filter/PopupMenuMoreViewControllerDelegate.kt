/*
 * Receives a more-menu popup's submitted filters and chosen items, or its cancellation.
 */
package com.torsavio.hse28_2.basic.controller.Filter

interface PopupMenuMoreViewControllerDelegate {
    fun didSubmitMoreFilter(
        filter: List<Pair<String, String>>,
        selectedfilter: List<Pair<String, FilterItem>>
    )
    fun didCancelMorePopup()
}
