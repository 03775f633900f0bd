/*
 * Host callbacks for showing a bottom sheet, reporting a payment-and-discount selection, and
 * scrolling to or refreshing an item.
 */
package com.torsavio.hse28_2.newproperties.Adapter

interface RoomTypeDetailAdapterDelegate {
    fun showBottomSheetDialog()
    fun didSelectedPaymentNDiscount(selected: Pair<String, List<String>>)
    fun didScrollToPositionItem(position: Int)
    fun didRefreshPositionItem(tag: Int)
}
