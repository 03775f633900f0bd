/*
 * Callback interface for a detail screen to report a chosen currency string.
 */
package com.torsavio.hse28_2.serviceapartment.View

interface SyroLioDetail_ViewControllerDelegate {
    fun didUpdateCurrency(currency: String)
}
