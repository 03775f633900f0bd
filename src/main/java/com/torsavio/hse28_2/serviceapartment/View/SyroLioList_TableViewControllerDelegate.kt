/*
 * Callback interface for a list screen to report a chosen currency string.
 */
package com.torsavio.hse28_2.serviceapartment.View

interface SyroLioList_TableViewControllerDelegate {
    fun didUpdateCurrency(currency: String)
}
