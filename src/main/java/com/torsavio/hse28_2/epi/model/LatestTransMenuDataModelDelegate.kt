/*
 * Declares the callbacks through which LatestTransMenuDataModel passes a parsed MenuData or Menu,
 * or an error, to its client.
 */
package com.torsavio.hse28_2.epi.model

import app.menu.Menu
import app.menu.MenuData

interface LatestTransMenuDataModelDelegate {
    fun didRecieveDataUpdate(menuData: MenuData? = null)
    fun didOwnerRecieveDataUpdate(menu: Menu? = null)
    fun didFailWithError(errorCode:String?, errorMsg:String, fatal:Boolean, redirectTo: String?, dismissVCOnCancel:Boolean?)
}
