/*
 * Callbacks the property view controller sends to its owner about navigation and company info
 * display.
 */
package com.torsavio.hse28_2.property.controller

interface PropertyViewControllerDelegate {
    fun simpleCompanyInfo(isDownwards: Boolean)
    fun didPropertyView()
    fun didPopBackStackImmediate()
}
