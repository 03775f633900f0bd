/*
 * Receives a more-filters menu's result: the submitted filter pairs with their selected items, or
 * its cancellation.
 */
package com.torsavio.hse28_2.basic.controller.Filter

interface DynamicMoreMenuViewControllerDelegate {
    fun didSubmitMoreFilter( filter : List<Pair<String, String>>,
                             selectedfilter: List<Pair<String, FilterItem>>)
    fun didCancelMorePopup()
}
