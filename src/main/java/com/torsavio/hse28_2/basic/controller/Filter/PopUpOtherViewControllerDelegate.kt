/*
 * Receives a pop-up's submitted filter pairs with their selected items, or notice that it was
 * cancelled.
 */
package com.torsavio.hse28_2.basic.controller.Filter

interface PopUpOtherViewControllerDelegate {
    fun didSubmitMoreFilter(
        filter: List<Pair<String, String>>,
        selectedfilter: List<Pair<String, FilterItem>>
    )

    fun didCancelMorePopup()
}
