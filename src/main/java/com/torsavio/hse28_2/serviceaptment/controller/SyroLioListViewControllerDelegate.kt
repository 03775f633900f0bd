/*
 * Callback through which a list screen reports a newly chosen currency string.
 */
package com.torsavio.hse28_2.serviceaptment.controller

interface SyroLioListViewControllerDelegate {
    fun didUpdateCurrency(currency: String)
}
